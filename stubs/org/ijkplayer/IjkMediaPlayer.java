/*
 * Stand-in for ijkplayer's IjkMediaPlayer (ijkplayer is not served, and its native libraries cannot load on the JVM):
 * a plain audio device that makes no sound. It prepares by opening the file or fetching the URL (HttpURLConnection,
 * so the JVM proxy settings apply), takes the duration from the data (WAV header; raw 16-bit PCM at the s16le
 * format's defaults, 44.1 kHz mono, when the player option "iformat" is "s16le"; else the size at 128 kbit/s),
 * starts playing once prepared (ijkplayer's start-on-prepared, on by default), moves the position with SystemClock
 * while started, and reports buffering, completion and errors to its listeners on the looper of the thread that
 * created it.
 */
package org.ijkplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_PLAYER = 4;
    private static final int BYTES_PER_SECOND = 128 * 1000 / 8;
    private static final int S16LE_BYTES_PER_SECOND = 44100 * 2;
    private static final int HEAD_BYTES = 4096;
    private static final long TICK_MS = 100;
    // data ahead of the position needed to leave buffering
    private static final long RESUME_MS = 1000;

    private final Handler handler;
    private final Runnable tick = this::onTick;

    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;
    private OnCompletionListener onCompletionListener;
    private OnInfoListener onInfoListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;

    private String source;
    // bumped by stop/reset/release: a load of an older generation is dropped
    private int generation;
    private HttpURLConnection connection;
    private boolean preparing, prepared, started, buffering, looping, released, s16le;

    // the data: where the audio starts, its byte rate, the total bytes (-1 unknown), what has arrived
    private boolean laidOut;
    private long dataStart, byteRate = BYTES_PER_SECOND, totalBytes = -1, arrivedBytes;
    private boolean allArrived;
    private long duration;
    private int lastPercent = -1;
    // an onData is waiting on the looper
    private boolean dataPosted;

    // the position was 'position' ms at uptime 'since'
    private long position, since;

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public synchronized void setDataSource(String pathOrUrl) throws IOException {
        if (pathOrUrl == null || pathOrUrl.isEmpty()) {
            throw new IOException("no data source");
        }
        source = pathOrUrl.startsWith("file:") ? Uri.parse(pathOrUrl).getPath() : pathOrUrl;
    }

    /**
     * The context is ignored and the URI goes on as its string, so a content: URI is not opened
     * here, whereas ijkplayer opens such a URI through the ContentResolver.
     */
    public void setDataSource(Context context, Uri uri) throws IOException {
        setDataSource(uri == null ? null : uri.toString());
    }

    public synchronized void prepareAsync() {
        if (released || source == null || preparing || prepared) {
            return;
        }
        preparing = true;
        clearData();
        final int gen = generation;
        final String src = source;
        if (src.startsWith("http://") || src.startsWith("https://")) {
            Thread loader = new Thread(() -> load(gen, src), "IjkMediaPlayer-load");
            loader.setDaemon(true);
            loader.start();
        } else {
            handler.post(() -> open(gen, src));
        }
    }

    public synchronized void start() {
        if (!prepared || started) {
            return;
        }
        if (position >= duration) {
            position = 0;
        }
        started = true;
        since = SystemClock.uptimeMillis();
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public synchronized void pause() {
        position = now();
        started = false;
        handler.removeCallbacks(tick);
    }

    public synchronized void stop() {
        pause();
        cancelLoad();
        prepared = false;
        buffering = false;
    }

    public synchronized void reset() {
        stop();
        source = null;
        clearData();
    }

    public synchronized void release() {
        reset();
        released = true;
        onPreparedListener = null;
        onErrorListener = null;
        onCompletionListener = null;
        onInfoListener = null;
        onSeekCompleteListener = null;
        onBufferingUpdateListener = null;
    }

    public synchronized boolean isPlaying() {
        return started;
    }

    public synchronized long getCurrentPosition() {
        return now();
    }

    public synchronized long getDuration() {
        return laidOut ? duration : 0;
    }

    public void seekTo(long ms) {
        final boolean bufferingEnd;
        synchronized (this) {
            if (!prepared && !preparing) {
                return;
            }
            position = Math.max(0, laidOut ? Math.min(ms, duration) : ms);
            since = SystemClock.uptimeMillis();
            // the tick finds out whether the new position has data
            bufferingEnd = buffering;
            buffering = false;
            if (started) {
                handler.removeCallbacks(tick);
                handler.post(tick);
            }
        }
        handler.post(() -> {
            OnSeekCompleteListener l = onSeekCompleteListener;
            if (l != null) {
                l.onSeekComplete(this);
            }
            if (bufferingEnd) {
                info(MEDIA_INFO_BUFFERING_END);
            }
        });
    }

    /**
     * Only the player option "iformat" has an effect here, and only the value "s16le" changes
     * anything; every other option is dropped, whereas ijkplayer hands each option to its native
     * player.
     */
    public synchronized void setOption(int category, String name, String value) {
        if (category == OPT_CATEGORY_PLAYER && "iformat".equals(name)) {
            s16le = "s16le".equals(value);
        }
    }

    /**
     * Both volumes are ignored because nothing is ever heard, whereas ijkplayer sets the volume of
     * its native audio output.
     */
    public void setVolume(float left, float right) {
    }

    public synchronized void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    // Position now: moves with the clock while started and not buffering, up to the duration and the data there.
    private long now() {
        if (!started || buffering) {
            return position;
        }
        return Math.max(position, Math.min(position + SystemClock.uptimeMillis() - since, available()));
    }

    // Milliseconds of audio that have arrived.
    private long available() {
        if (allArrived) {
            return duration;
        }
        return Math.min(duration, Math.max(0, arrivedBytes - dataStart) * 1000 / byteRate);
    }

    private void clearData() {
        laidOut = false;
        dataStart = 0;
        byteRate = BYTES_PER_SECOND;
        totalBytes = -1;
        arrivedBytes = 0;
        allArrived = false;
        duration = 0;
        lastPercent = -1;
        dataPosted = false;
        position = 0;
    }

    private void cancelLoad() {
        generation++;
        preparing = false;
        if (connection != null) {
            final HttpURLConnection c = connection;
            connection = null;
            new Thread(c::disconnect, "IjkMediaPlayer-close").start();
        }
    }

    // Local file, on the player's looper.
    private void open(int gen, String path) {
        byte[] head = new byte[HEAD_BYTES];
        int headLen;
        long size;
        try (FileInputStream in = new FileInputStream(path)) {
            size = in.getChannel().size();
            headLen = readFully(in, head);
        } catch (IOException e) {
            fail(gen);
            return;
        }
        synchronized (this) {
            if (gen != generation) {
                return;
            }
            layOut(head, headLen, size);
            arrivedBytes = size;
            allArrived = true;
        }
        onData(gen);
    }

    // URL, on a thread of its own; what arrives is counted, not kept.
    private void load(int gen, String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            synchronized (this) {
                if (gen != generation) {
                    return;
                }
                connection = conn;
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            long length = conn.getContentLengthLong();
            byte[] head = new byte[HEAD_BYTES];
            byte[] buf = new byte[8192];
            int headLen = 0;
            long got = 0;
            try (InputStream in = conn.getInputStream()) {
                int n;
                while ((n = in.read(buf)) >= 0) {
                    if (headLen < HEAD_BYTES) {
                        int k = Math.min(n, HEAD_BYTES - headLen);
                        System.arraycopy(buf, 0, head, headLen, k);
                        headLen += k;
                    }
                    got += n;
                    synchronized (this) {
                        if (gen != generation) {
                            return;
                        }
                        if (!laidOut && headLen == HEAD_BYTES) {
                            layOut(head, headLen, length);
                        }
                        arrivedBytes = got;
                        if (!dataPosted) {
                            dataPosted = true;
                            handler.post(() -> onData(gen));
                        }
                    }
                }
            }
            synchronized (this) {
                if (gen != generation) {
                    return;
                }
                if (!laidOut) {
                    layOut(head, headLen, got);
                }
                allArrived = true;
                connection = null;
            }
            handler.post(() -> onData(gen));
        } catch (IOException e) {
            fail(gen);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // Forced s16le: raw PCM at 44.1 kHz mono; else finds the audio in a RIFF/WAVE header (fmt byte rate, data chunk);
    // any other data is taken at 128 kbit/s.
    private void layOut(byte[] head, int len, long total) {
        laidOut = true;
        totalBytes = total;
        long dataSize = total;
        if (s16le) {
            byteRate = S16LE_BYTES_PER_SECOND;
        } else if (len >= 12 && tag(head, 0, "RIFF") && tag(head, 8, "WAVE")) {
            long rate = 0;
            int p = 12;
            while (p >= 0 && p + 8 <= len) {
                long size = le32(head, p + 4);
                if (tag(head, p, "fmt ") && p + 20 <= len) {
                    rate = le32(head, p + 16);
                } else if (tag(head, p, "data")) {
                    if (rate > 0) {
                        dataStart = p + 8;
                        byteRate = rate;
                        // a streamed WAV may give no size (0 or 0xffffffff)
                        boolean sized = size > 0 && size < 0xffffffffL;
                        dataSize = total >= 0 ? total - dataStart : -1;
                        if (sized && (dataSize < 0 || size < dataSize)) {
                            dataSize = size;
                        }
                        if (totalBytes < 0 && sized) {
                            totalBytes = dataStart + size;
                        }
                    }
                    break;
                }
                p = (int) Math.min(Integer.MAX_VALUE - 8, p + 8 + size + (size & 1));
            }
        }
        if (dataSize < 0) {
            laidOut = false;
            return;
        }
        // Non-WAV data is timed by its byte count alone, so a 1,600,000-byte MP3 gets 1,600,000 *
        // 1000 / 16,000 = 100,000 ms whatever its real bit rate, whereas ijkplayer reads the
        // duration from the decoded stream.
        duration = dataSize * 1000 / byteRate;
    }

    // On the player's looper: data arrived (or all of it).
    private void onData(int gen) {
        boolean nowPrepared = false, bufferingEnd = false, noAudio = false;
        int percent = -1;
        synchronized (this) {
            dataPosted = false;
            if (gen != generation) {
                return;
            }
            boolean audio = laidOut && arrivedBytes > dataStart;
            if (!prepared && !audio) {
                if (!allArrived) {
                    return;
                }
                // all of it came and there is nothing to play
                generation++;
                preparing = false;
                noAudio = true;
            } else {
                if (!prepared) {
                    prepared = true;
                    preparing = false;
                    nowPrepared = true;
                    // ijkplayer's start-on-prepared (on by default): it plays once prepared
                    started = true;
                    since = SystemClock.uptimeMillis();
                    handler.post(tick);
                }
                percent = allArrived ? 100 : totalBytes > 0 ? (int) Math.min(100, arrivedBytes * 100 / totalBytes) : 0;
                if (percent == lastPercent) {
                    percent = -1;
                } else {
                    lastPercent = percent;
                }
                if (buffering && (allArrived || available() - position >= Math.min(RESUME_MS, duration - position))) {
                    buffering = false;
                    bufferingEnd = true;
                    since = SystemClock.uptimeMillis();
                    if (started) {
                        handler.removeCallbacks(tick);
                        handler.post(tick);
                    }
                }
            }
        }
        if (noAudio) {
            failNow();
            return;
        }
        OnPreparedListener p = onPreparedListener;
        if (nowPrepared && p != null) {
            p.onPrepared(this);
        }
        OnBufferingUpdateListener b = onBufferingUpdateListener;
        if (percent >= 0 && b != null) {
            b.onBufferingUpdate(this, percent);
        }
        if (bufferingEnd) {
            info(MEDIA_INFO_BUFFERING_END);
        }
    }

    // On the player's looper while started: completion, looping, running out of data.
    private void onTick() {
        boolean complete = false, bufferingStart = false;
        synchronized (this) {
            handler.removeCallbacks(tick);
            if (!started || buffering) {
                return;
            }
            long t = SystemClock.uptimeMillis();
            long pos = now();
            if (pos >= duration) {
                if (looping) {
                    // start over, keeping what went past the end
                    position = duration > 0 ? (position + t - since) % duration : 0;
                    since = t;
                    handler.postDelayed(tick, Math.max(1, Math.min(TICK_MS, duration)));
                    return;
                }
                position = duration;
                started = false;
                complete = true;
            } else if (pos >= available()) {
                position = pos;
                buffering = true;
                bufferingStart = true;
            } else {
                handler.postDelayed(tick, Math.max(1, Math.min(TICK_MS, available() - pos)));
            }
        }
        OnCompletionListener c = onCompletionListener;
        if (complete && c != null) {
            c.onCompletion(this);
        }
        if (bufferingStart) {
            info(MEDIA_INFO_BUFFERING_START);
        }
    }

    private void info(int what) {
        OnInfoListener l = onInfoListener;
        if (l != null) {
            try {
                l.onInfo(this, what, 0);
            } catch (IOException ignored) {
            }
        }
    }

    private void fail(final int gen) {
        handler.post(() -> {
            synchronized (this) {
                if (gen != generation) {
                    return;
                }
                // drop the rest of this load
                position = now();
                generation++;
                preparing = false;
                prepared = false;
                started = false;
                buffering = false;
                handler.removeCallbacks(tick);
            }
            failNow();
        });
    }

    private void failNow() {
        OnErrorListener l = onErrorListener;
        if (l != null) {
            try {
                l.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
            } catch (IOException ignored) {
            }
        }
    }

    private static int readFully(InputStream in, byte[] buf) throws IOException {
        int len = 0, n;
        while (len < buf.length && (n = in.read(buf, len, buf.length - len)) >= 0) {
            len += n;
        }
        return len;
    }

    private static boolean tag(byte[] b, int at, String tag) {
        for (int i = 0; i < 4; i++) {
            if (b[at + i] != tag.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static long le32(byte[] b, int at) {
        return (b[at] & 0xffL) | (b[at + 1] & 0xffL) << 8 | (b[at + 2] & 0xffL) << 16 | (b[at + 3] & 0xffL) << 24;
    }
}
