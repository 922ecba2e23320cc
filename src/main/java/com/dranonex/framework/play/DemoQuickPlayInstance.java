/*
 * Plays one audio URL at a time as a singleton on IjkMediaPlayer, and reports prepare, error and
 * completion to the caller's JsResult. quickPlay rejects calls that come too soon after the last
 * accepted one, stops and releases any earlier player, then prepares the new one asynchronously.
 * The player field is shared by stopQuickPlay, the completion callback and the query methods; null
 * means nothing is loaded, and queries then return 0 or "none".
 */
package com.dranonex.framework.play;

import android.media.AudioManager;
import android.net.Uri;

import com.dranonex.framework.BMWXApplication;
import com.dranonex.framework.utils.JsResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ijkplayer.IMediaPlayer;
import org.ijkplayer.IjkMediaPlayer;

public class DemoQuickPlayInstance {

    private static final String TAG = "RecentPlayListMgr";

    private static DemoQuickPlayInstance _instance = new DemoQuickPlayInstance();

    private long lastTime;

    public static DemoQuickPlayInstance getInstance() {
        return _instance;
    }

    private DemoQuickPlayInstance() {

    }


    public void stopQuickPlay() {
        if (player != null) {
            try {
                player.stop();
                player.release();
                player = null;
            } catch (Exception e) {
            }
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
        // The return value is false in every case, whether or not a player was paused.
        return false;
    }

    public void resume() {
        if (player != null) {
            player.start();
        }
    }
    private long currentMusicId;
    IjkMediaPlayer player;

    public void quickPlay(long songId, String url, final JsResult result) {
        long currentTime = System.currentTimeMillis();
        // This throttles quick repeats. For accepted calls at 1000 ms and then 1300 ms, the gap of
        // 300 is under 500, so the second call fails and lastTime stays at 1000. Only accepted
        // calls move lastTime forward.
        if ((currentTime - lastTime) < 500) {
            if (result != null) {
                result.fail();
            }
            return;
        }
        // The id is stored only after the throttle check, so a rejected call leaves the previous
        // id in place.
        this.currentMusicId = songId;
        lastTime = currentTime;
        // The old player is released before a new one is made, so at most one player exists at a
        // time.
        stopQuickPlay();

        player = new IjkMediaPlayer();

        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                if (result != null) {
                    result.success();
                }
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) throws IOException {
                if (result != null) {
                    result.fail();
                }

                return false;
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (result != null) {
                    result.complete();
                }
                // After playback ends the player is released and nulled, so later position,
                // duration and getPlayTime queries fall back to 0 or "none".
                if (player != null) {
                    player.release();
                    player = null;
                }
            }
        });
        try {
            player.setDataSource(BMWXApplication.getWXApplication(), Uri.parse(url));
            // prepareAsync returns at once. success is reported later from onPrepared, and fail is
            // reported from onError or from the catch below.
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            if (result != null) {
                result.fail();
            }
        }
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
        // The map always holds "status". "time", the current position in milliseconds, is added
        // only while playing.
        Map<String, Object> map = new HashMap<>(8);

        if(player != null && player.isPlaying()){
            map.put("status", "play");
            map.put("time", player.getCurrentPosition());
        }else {
            map.put("status", "none");
        }
        return map;
    }

    public long getCurrentMusicId() {
        return currentMusicId;
    }
}
