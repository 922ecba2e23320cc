package cn.zenrevik.service.remote.kwplayer;

import android.text.TextUtils;

import cn.zenrevik.player.bean.EqualizerItem;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.NetResource;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.messagemgr.ThreadMessageHandler;
import cn.zenrevik.player.util.KwDebug;
import cn.zenrevik.player.util.KwFileUtils;
import cn.zenrevik.player.util.KwTimer;
import cn.zenrevik.service.DownloadDelegate;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.service.Quality;
import cn.zenrevik.service.remote.downloader.DownloadMgr;

import com.tencent.mmkv.MMKV;

import org.ijkplayer.IMediaPlayer;
import org.ijkplayer.IjkMediaPlayer;

/**
 * 基于ijkplayer的播放控制，运行在播放线程；网络歌曲边下边播（PLAY下载任务）
 */
public class IjkPlayerPlayCtrl implements IPlayCtrl {
    /**
     * Milliseconds between progress reports.
     */
    private static final int PROGRESS_INTERVAL = 1000;

    private AIDLPlayDelegate delegate;
    private ThreadMessageHandler messageHandler;
    private IjkMediaPlayer player;
    private PlayProxy.Status status = PlayProxy.Status.INIT;
    private Music music;
    private int startPos;
    /**
     * -1, or any value at or below 0, means no cut-off.
     */
    private int endTime = -1;
    private int bitrate;
    private int bufferPercent;
    private boolean fromNet;
    private int downloadId = -1;
    private boolean fftEnable;
    private boolean spectrumEnable;
    private EqualizerItem eqItem;
    private int effectType;
    private short bassStrength;
    private short virtualizerStrength;
    private short strength;
    /**
     * leftVol, rightVol and volumeScale are percentages. applyVolume multiplies them and divides
     * by 10000. For example, scale 80 and left 50 give 0.4.
     */
    private int leftVol = 100;
    private int rightVol = 100;
    private float volumeScale = 100F;
    private final boolean[] sound3DChannels = new boolean[PlayManager.CHANNEL_COUNT];
    private boolean sound3DEnable;
    private IMediaPlayer.OnPreparedListener pendingPrepared; // 缓冲中暂停时已准备好的，resume时再开始

    private final KwTimer progressTimer = new KwTimer(new KwTimer.Listener() {
        @Override
        public void onTimer(KwTimer timer) {
            // The timer can still fire after a pause or release. Only a playing player reports.
            if (player == null || status != PlayProxy.Status.PLAYING) {
                return;
            }
            final int pos = getCurrentPos();
            // Reaching endTime counts as a natural end. With endTime 60000, playback stops at 60 s
            // as if the song had completed.
            if (endTime > 0 && pos >= endTime) {
                onEnd();
                return;
            }
            final int duration = getDuration();
            final int buffer = getBufferPos();
            notifyDelegate(new Call() {
                @Override
                public void call(AIDLPlayDelegate d) throws Exception {
                    d.PlayDelegate_PlayProgress(duration, pos, buffer);
                }
            });
        }
    });

    /**
     * Wraps each delegate call so AIDL exceptions are caught in one place.
     */
    private interface Call {
        void call(AIDLPlayDelegate d) throws Exception;
    }

    public void setDelegate(AIDLPlayDelegate delegate) {
        this.delegate = delegate;
    }

    public void setMessageHandler(ThreadMessageHandler handler) {
        this.messageHandler = handler;
    }

    public void setFFTDataEnableReceive(boolean enable) {
        fftEnable = enable;
    }

    private void notifyDelegate(final Call call) {
        // delegate is read when the runner runs, not when the call is posted. Calls still queued
        // after setDelegate(null) are dropped. Exceptions go to KwDebug.classicAssert and are not
        // rethrown.
        MsgMgr.asyncRun(new MsgMgr.Runner() {
            @Override
            public void call() {
                if (delegate != null) {
                    try {
                        call.call(delegate);
                    } catch (Exception e) {
                        KwDebug.classicAssert(false, e);
                    }
                }
            }
        });
    }

    @Override
    public PlayDelegate.ErrorCode playLocal(Music music, boolean autoPlay, PlayDelegate.PlayContent content, int startPos) {
        // The file is checked before anything is cancelled, so a missing file leaves the current
        // playback and download untouched.
        if (!KwFileUtils.isExist(music.filePath)) {
            return PlayDelegate.ErrorCode.FILENOTEXIST;
        }
        cancelDownload();
        this.music = music;
        this.fromNet = false;
        this.bitrate = bitrateOf(music);
        return open(music.filePath, startPos);
    }

    @Override
    public PlayDelegate.ErrorCode playNet(final Music music, boolean autoPlay, final int startPos) {
        cancelDownload();
        // Until DownloadDelegate_Start opens a source there is no player, and the status is
        // BUFFERING.
        releasePlayer();
        this.music = music;
        this.fromNet = true;
        this.startPos = startPos;
        status = PlayProxy.Status.BUFFERING;
        // Returns SUCCESS right away. Failures come later through notifyFailed. Callbacks run on
        // messageHandler's handler.
        downloadId = DownloadMgr.getInstance(DownloadProxy.DownGroup.MUSIC).addTask(music, false,
                DownloadProxy.DownType.PLAY, playQuality(), new PlayDownloadDelegate(music), messageHandler.getHandler());
        return PlayDelegate.ErrorCode.SUCCESS;
    }

    /**
     * 边下边播：拿到地址或缓存文件后开始播放，下完通知应用
     */
    private final class PlayDownloadDelegate extends DownloadDelegate {
        private final Music target;

        PlayDownloadDelegate(Music target) {
            this.target = target;
        }

        @Override
        public void DownloadDelegate_Start(int id, String url, String savePath, int totalLen, int curLen, int rate, DataSrc dataSrc) {
            // Drops callbacks from a download for a song that has since been replaced. Once a
            // player is open, a repeated Start is ignored.
            if (target != music || player != null) {
                return;
            }
            bitrate = rate;
            // A fully cached file is played from savePath. Otherwise the url is streamed.
            if (open(dataSrc == DataSrc.LOCAL_FULL ? savePath : url, startPos) != PlayDelegate.ErrorCode.SUCCESS) {
                cancelDownload();
                status = PlayProxy.Status.STOP;
                notifyFailed(PlayDelegate.ErrorCode.IO_ERROR);
            }
        }

        @Override
        public void DownloadDelegate_Progress(int id, int totalLen, int curLen, float speed) {
        }

        @Override
        public void DownloadDelegate_Finish(int id, ErrorCode error, final String savePath) {
            if (target != music) {
                return;
            }
            // Cleared so a later cancelDownload does not try to remove the finished task.
            downloadId = -1;
            if (error == ErrorCode.SUCCESS) {
                notifyDelegate(new Call() {
                    @Override
                    public void call(AIDLPlayDelegate d) throws Exception {
                        d.PlayDelegate_DownloadFinished(savePath);
                    }
                });
            } else if (player == null) {
                // A failure is reported only if no player was ever opened. A player already
                // streaming keeps going, and its own error listener reports.
                status = PlayProxy.Status.STOP;
                notifyFailed(error == ErrorCode.NO_NET || error == ErrorCode.NET_ERROR
                        ? PlayDelegate.ErrorCode.NO_NETWORK : PlayDelegate.ErrorCode.IO_ERROR);
            }
        }
    }

    /**
     * Any previous player is released first. seekPos is stored in the field because onPrepared,
     * and a later resume, read startPos.
     */
    private PlayDelegate.ErrorCode open(String source, final int seekPos) {
        releasePlayer();
        this.startPos = seekPos;
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                applyVolume();
                // Seeks before starting so playback begins at startPos.
                if (startPos > 0) {
                    player.seekTo(startPos);
                }
                // Paused while preparing: the player stays paused and this listener is kept, so
                // resume can replay it.
                if (status == PlayProxy.Status.PAUSE) {
                    player.pause();
                    pendingPrepared = this;
                    return;
                }
                player.start();
                status = PlayProxy.Status.PLAYING;
                progressTimer.start(PROGRESS_INTERVAL);
                // Reports the start position, not the current position.
                final long pos = startPos;
                notifyDelegate(new Call() {
                    @Override
                    public void call(AIDLPlayDelegate d) throws Exception {
                        d.PlayDelegate_RealStart(pos);
                    }
                });
            }
        });
        bufferPercent = 0;
        player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                bufferPercent = percent;
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                onEnd();
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Any player error ends playback with STOP. Returning true marks the error as
                // handled.
                releasePlayer();
                status = PlayProxy.Status.STOP;
                // Only MEDIA_ERROR_IO in extra maps to IO_ERROR. Every other code becomes
                // DECODE_FAILE.
                notifyFailed(extra == IMediaPlayer.MEDIA_ERROR_IO ? PlayDelegate.ErrorCode.IO_ERROR
                        : PlayDelegate.ErrorCode.DECODE_FAILE);
                return true;
            }
        });
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    notifyDelegate(new Call() {
                        @Override
                        public void call(AIDLPlayDelegate d) throws Exception {
                            d.PlayDelegate_WaitForBuffering();
                        }
                    });
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    notifyDelegate(new Call() {
                        @Override
                        public void call(AIDLPlayDelegate d) throws Exception {
                            d.PlayDelegate_WaitForBufferingFinish();
                        }
                    });
                }
                return true;
            }
        });
        // A failure here only returns IO_ERROR. Reporting it to the app is up to the caller.
        try {
            player.setDataSource(source);
            player.prepareAsync();
        } catch (Exception e) {
            releasePlayer();
            return PlayDelegate.ErrorCode.IO_ERROR;
        }
        // A pause made before or during buffering is kept, so onPrepared does not start playback.
        if (status != PlayProxy.Status.PAUSE) {
            status = PlayProxy.Status.BUFFERING;
        }
        return PlayDelegate.ErrorCode.SUCCESS;
    }

    private void onEnd() {
        // Read before release. Afterwards the position reads 0 and the duration falls back to the
        // song's stored value.
        final int pos = getCurrentPos();
        final int duration = getDuration();
        releasePlayer();
        status = PlayProxy.Status.STOP;
        // Copied because the call runs later, and music may change before then.
        final Music ended = music;
        notifyDelegate(new Call() {
            @Override
            public void call(AIDLPlayDelegate d) throws Exception {
                // true marks a natural end. stop() sends false.
                d.PlayDelegate_Stop(ended, pos, duration, true, "", 0);
            }
        });
    }

    private void notifyFailed(final PlayDelegate.ErrorCode code) {
        notifyDelegate(new Call() {
            @Override
            public void call(AIDLPlayDelegate d) throws Exception {
                // The code crosses AIDL as an ordinal, so the order of ErrorCode constants must
                // match on both sides.
                d.PlayDelegate_Failed(code.ordinal());
            }
        });
    }

    private void releasePlayer() {
        progressTimer.stop();
        // Cleared so resume cannot replay onPrepared on a released player.
        pendingPrepared = null;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void cancelDownload() {
        if (downloadId > -1) {
            // false keeps the part already downloaded.
            DownloadMgr.removeTask(downloadId, false);
            downloadId = -1;
        }
    }

    private static Quality playQuality() {
        // Stored setting: 1, the default, is Q_AUTO, 3 is Q_LOSSLESS, and any other value is
        // Q_HIGH.
        int playQuality = MMKV.defaultMMKV().getInt("play_quality", 1);
        return playQuality == 1 ? Quality.Q_AUTO : playQuality == 3 ? Quality.Q_LOSSLESS : Quality.Q_HIGH;
    }

    private static int bitrateOf(Music music) {
        NetResource nr = music.getDownloadResource();
        // Falls back to 128 when there is no resource or its bitrate is not positive.
        return nr != null && nr.getBitrate() > 0 ? nr.getBitrate() : 128;
    }

    @Override
    public void stop() {
        cancelDownload();
        // The download is cancelled regardless, but no second Stop callback is sent once stopped
        // or never started.
        if (status == PlayProxy.Status.INIT || status == PlayProxy.Status.STOP) {
            return;
        }
        final int pos = getCurrentPos();
        final int duration = getDuration();
        releasePlayer();
        status = PlayProxy.Status.STOP;
        final Music stopped = music;
        notifyDelegate(new Call() {
            @Override
            public void call(AIDLPlayDelegate d) throws Exception {
                d.PlayDelegate_Stop(stopped, pos, duration, false, "", 0);
            }
        });
    }

    @Override
    public void pause() {
        // In BUFFERING with no player yet, this only marks PAUSE. open later keeps that status.
        if (status != PlayProxy.Status.PLAYING && status != PlayProxy.Status.BUFFERING) {
            return;
        }
        if (player != null) {
            player.pause();
        }
        progressTimer.stop();
        status = PlayProxy.Status.PAUSE;
        notifyDelegate(new Call() {
            @Override
            public void call(AIDLPlayDelegate d) throws Exception {
                d.PlayDelegate_Pause();
            }
        });
    }

    @Override
    public void resume() {
        if (status != PlayProxy.Status.PAUSE) {
            return;
        }
        if (pendingPrepared != null) {
            // Set before replaying so onPrepared does not see PAUSE and pause again. The replay
            // starts playback, seeks to startPos and sends RealStart, not Continue.
            status = PlayProxy.Status.BUFFERING;
            pendingPrepared.onPrepared(player);
            pendingPrepared = null;
            return;
        }
        if (player != null) {
            player.start();
        }
        progressTimer.start(PROGRESS_INTERVAL);
        status = PlayProxy.Status.PLAYING;
        notifyDelegate(new Call() {
            @Override
            public void call(AIDLPlayDelegate d) throws Exception {
                d.PlayDelegate_Continue();
            }
        });
    }

    @Override
    public void seek(int pos) {
        // With no player the seek is dropped, and startPos is not updated.
        if (player != null) {
            player.seekTo(pos);
        }
    }

    @Override
    public PlayProxy.Status getStatus() {
        return status;
    }

    @Override
    public int getDuration() {
        // Uses the player's duration once known. Before that, the song's stored duration is used,
        // or 0 with no song.
        if (player != null && player.getDuration() > 0) {
            return (int) player.getDuration();
        }
        return music == null ? 0 : music.getDuration();
    }

    @Override
    public int getCurrentPos() {
        return player == null ? 0 : (int) player.getCurrentPosition();
    }

    @Override
    public int getBufferPos() {
        // Buffered milliseconds from the percentage: 45% of 200000 ms gives 90000.
        return player == null ? 0 : getDuration() * bufferPercent / 100;
    }

    @Override
    public int getPreparingPercent() {
        // Outside BUFFERING this always reports 100.
        return status == PlayProxy.Status.BUFFERING ? bufferPercent : 100;
    }

    @Override
    public void beginDownloadMusicFile(long mid, String name, int quality) {
        // Only the current song, matched by mid, is saved. quality is a Quality ordinal. With no
        // delegate, no callbacks come back.
        if (music != null && music.getMid() == mid) {
            DownloadMgr.getInstance(DownloadProxy.DownGroup.MUSIC).addTask(music, false, DownloadProxy.DownType.SONG,
                    Quality.values()[quality], null, messageHandler.getHandler());
        }
    }

    @Override
    public void getPlayLogInfo(PlayLogInfo info) {
        info.bitrate = bitrate;
        info.download = fromNet;
    }

    @Override
    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    @Override
    public void setVolume(float left, float right) {
        // The quieter side sets one scale used for both channels.
        volumeScale = Math.min(left, right);
        applyVolume();
    }

    private void applyVolume() {
        if (player != null) {
            // Without a player, the volume is applied at the next onPrepared.
            player.setVolume(volumeScale * leftVol / 10000F, volumeScale * rightVol / 10000F);
        }
    }

    public void setEqParam(EqualizerItem item) {
        eqItem = item;
    }

    public void setEffectType(int type) {
        effectType = type;
    }

    public void setSpectrumEnable(boolean enable) {
        // FFT receiving must already be on. Turning it on later does not enable the spectrum.
        spectrumEnable = enable && fftEnable;
    }

    public void set3DSoundEnable(boolean enable) {
        sound3DEnable = enable;
    }

    public void set3DSoundChannel(int channel, boolean enable) {
        // An out-of-range channel is ignored.
        if (channel >= 0 && channel < sound3DChannels.length) {
            sound3DChannels[channel] = enable;
        }
    }

    public float getSampleRate() {
        NetResource nr = music == null ? null : music.getDownloadResource();
        try {
            // A missing resource or an unparsable sample rate gives 0.
            return nr == null ? 0F : Float.parseFloat(nr.getSamplerate());
        } catch (NumberFormatException e) {
            return 0F;
        }
    }

    public float getBitRate() {
        return bitrate;
    }

    public void setBassStrength(short value) {
        bassStrength = value;
    }

    public void setVirtualizerStrength(short value) {
        virtualizerStrength = value;
    }

    public void setVoiceBalance(int left, int right) {
        leftVol = left;
        rightVol = right;
        applyVolume();
    }

    public void setStrength(short value) {
        strength = value;
    }
}
