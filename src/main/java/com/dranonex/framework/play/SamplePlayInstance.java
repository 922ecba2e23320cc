/*
 * A singleton that plays one audio URL at a time on Android's MediaPlayer and reports prepare,
 * error and completion to a JsResult. quickPlay rejects calls within 1000 ms of the last accepted
 * one, releases any earlier player and prepares the new one asynchronously. An info listener
 * records buffering start and end in isBuffering. The completion callback releases the player,
 * after which the queries fall back to 0 or "none".
 */
package com.dranonex.framework.play;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.dranonex.framework.BMWXApplication;
import com.dranonex.framework.utils.JsResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SamplePlayInstance {

    private static final String TAG = "SamplePlayInstance";
    private static SamplePlayInstance _instance = new SamplePlayInstance();
    private long lastTime;

    public static SamplePlayInstance getInstance() {
        return _instance;
    }

    private boolean isBuffering = false;

    private SamplePlayInstance() {

    }


    /**
     * MediaPlayer.stop can throw IllegalStateException in some states. It is caught here so that
     * release and the null assignment still run.
     */
    public void stopQuickPlay() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
            player.release();
            player = null;
        }
    }

    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    public boolean pause() {
        if (player != null) {
            player.pause();
        }
        return false;
    }

    public void resume() {
        if (player != null) {
            player.start();
        }
    }

    protected MediaPlayer player;

    public void quickPlay(String url, final JsResult result) {
        long currentTime = System.currentTimeMillis();
        // For accepted calls at 1000 ms and then 1500 ms, the 500 ms gap is under 1000, so the
        // second call fails and lastTime is unchanged.
        if ((currentTime - lastTime) < 1000) {
            if (result != null) {
                result.fail();
            }
            return;
        }
        lastTime = currentTime;
        // The previous player is released first, so only one MediaPlayer is alive at a time.
        stopQuickPlay();

        player = new MediaPlayer();

        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
            }
        });

        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START://701
                        isBuffering = true;
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END://702
                        isBuffering = false;
                        break;
                }

                // The event is reported as handled for every info code, including ones this switch
                // ignores.
                return true;
            }
        });

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (result != null) {
                    result.success();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (result != null) {
                    result.fail();
                }

                // Returning false tells MediaPlayer the error was not handled. MediaPlayer then
                // calls the completion listener, so the JsResult also gets complete and the player
                // is released there.
                return false;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (result != null) {
                    result.complete();
                }
                // After the release, getPlayTimeInt, getPlayTotalTimeInt and getPlayTime report 0
                // or "none" until the next quickPlay.
                if (player != null) {
                    player.release();
                    player = null;
                }
            }
        });
        try {
            player.setDataSource(BMWXApplication.getWXApplication(), Uri.parse(url));
            // success arrives asynchronously in onPrepared. An IOException from setDataSource is
            // reported through fail below instead.
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            if (result != null) {
                result.fail();
            }
        }
    }

    /**
     * The flag is not reset when a new play starts. It keeps its last value until the next
     * buffering start or end event.
     */
    public boolean isBuffering() {
        return isBuffering;
    }

    public long getPlayTimeInt() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public long getPlayTotalTimeInt() {
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    public Map<String, Object> getPlayTime() {
        Map<String, Object> map = new HashMap<>(8);
        // "time", the current position in milliseconds, is added only while playing. Otherwise the
        // map holds just "status" set to "none".
        if (player != null && player.isPlaying()) {
            map.put("status", "play");
            map.put("time", player.getCurrentPosition());
        } else {
            map.put("status", "none");
        }
        return map;
    }
}
