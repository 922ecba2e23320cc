/*
 * Publishes the current track's play state and metadata to the system's RemoteControlClient so the
 * lock screen can show and control playback. onCreate takes audio focus, routes media-button
 * broadcasts to HeadsetControlReceiver, registers the client, and subscribes an observer to
 * play-control messages. Each observer callback then sets the client's play state, and a real play
 * also reloads metadata. Metadata is written asynchronously once Glide finishes fetching the album
 * art. onDestroy unregisters what onCreate registered and detaches the observer.
 */
package cn.zenrevik.player.lockscreen.milock;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.R;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.observers.ext.PlayControlObserver;
import cn.zenrevik.player.playcontrol.HeadsetControlReceiver;
import cn.zenrevik.player.playcontrol.IPlayControl;
import cn.zenrevik.service.PlayProxy;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * 锁屏播放信息展示（仅适用于小米设备）
 * 类简述：锁屏播放信息展示
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class MiLockService extends Service {

    public static final String TAG = "MiLockService";

    /**
     * Play-control module, set in init and queried for the play status and the now-playing Music.
     */
    private IPlayControl mPlayControl;
    /**
     * Points at HeadsetControlReceiver; both the media-button registration and the client's
     * PendingIntent use it.
     */
    private ComponentName mEventReceiver;
    private AudioManager mAudioManager;
    private RemoteControlClient mRemoteControlClient;

    /**
     * Kept in a field so onDestroy can abandon focus with the same listener that requested it.
     */
    AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener;

    @Override
    public void onCreate() {
        // init must run first, because the status check and updateMiLockScreen below use
        // mPlayControl and mRemoteControlClient, which init sets.
        init();

        // Covers a service started while a track is already playing; otherwise metadata would only
        // be written by the observer's RealPlay callback.
        if (PlayProxy.Status.PLAYING == mPlayControl.getStatus()) {
            updateMiLockScreen();
            mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        }
        MsgMgr.attachMessage(MsgID.OBSERVER_PLAYCONTROL, playControlObserver);
    }

    private void init() {
        mPlayControl = ModMgr.getPlayControl();

        mEventReceiver = new ComponentName(getPackageName(), HeadsetControlReceiver.class.getName());
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Focus changes are ignored; the listener exists only to request focus and later abandon
        // it.
        mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int i) {
            }
        };

        mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mAudioManager.registerMediaButtonEventReceiver(mEventReceiver);
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setComponent(mEventReceiver);
        // The client fires this intent when a lock-screen transport button is pressed, delivering
        // ACTION_MEDIA_BUTTON to the receiver above.
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

        mRemoteControlClient = new RemoteControlClient(mediaPendingIntent);
        mAudioManager.registerRemoteControlClient(mRemoteControlClient);

        // These flags choose the transport buttons the lock screen offers: previous, play,
        // play/pause, pause and next. Stop is not among them.
        mRemoteControlClient
                .setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                        RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                        RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                        RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                        RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
    }

    /**
     * Attached in onCreate and detached in onDestroy; it maps play-control events onto the
     * client's play states.
     */
    private PlayControlObserver playControlObserver = new PlayControlObserver() {

        @Override
        public void IPlayControlObserver_RealPlay() { // 实际播放
            Log.i(TAG, "MiLockService [IPlayControlObserver_RealPlay] ");
            mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            // Only a real play reloads metadata. Continue and Pause keep whatever metadata is
            // already shown.
            updateMiLockScreen();
        }

        @Override
        public void IPlayControlObserver_Pause() { // 播放暂停
            Log.i(TAG, "MiLockService [IPlayControlObserver_Pause]");
            mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
        }

        @Override
        public void IPlayControlObserver_Continue() { // 恢复播放
            Log.i(TAG, "MiLockService [IPlayControlObserver_Continue]");
            mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        }

        @Override
        public void IPlayControlObserver_PlayStop(Music music, int playTime, int duration, boolean end) {
            // The stop arguments are not used; only the play state changes.
            mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
        }
    };

    @Override
    public void onDestroy() {
        Log.i(TAG, "MiLockService [onDestroy]");
        // Releases in reverse order of init: first the client, then the media-button receiver,
        // then focus, and finally the message subscription.
        mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
        mAudioManager.unregisterRemoteControlClient(mRemoteControlClient);
        mAudioManager.unregisterMediaButtonEventReceiver(mEventReceiver);
        mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);

        MsgMgr.detachMessage(MsgID.OBSERVER_PLAYCONTROL, playControlObserver);
    }

    private void updateMiLockScreen() {
        // The now-playing Music must be non-null, because getBitmap reads its name at once.
        getBitmap(mPlayControl.getNowPlayingMusic());
    }

    private void getBitmap(final Music music) {
        Log.i(TAG, "MiLockService name :" + music.getName());
        // Glide loads the album picture as a Bitmap asynchronously. Metadata is written in one of
        // the two callbacks, so the lock screen does not change until the load ends.
        Glide.with(PlayerApp.getContext()).asBitmap().load(music.getAlbumPic()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                // editMetadata(true) starts from empty, so fields from the previous track are
                // cleared rather than merged.
                RemoteControlClient.MetadataEditor metaBuilder = mRemoteControlClient.editMetadata(true);
                metaBuilder.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, music.getName());
                metaBuilder.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, music.getAlbumName());
                metaBuilder.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, music.getArtistsName());
                metaBuilder.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, music.getDuration());
                // Artwork is added only for a usable bitmap; the text fields and duration are
                // applied either way.
                if (bitmap != null && !bitmap.isRecycled()) {
                    metaBuilder.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap);
                }
                metaBuilder.apply();
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // Writes the same text fields as a successful load, so the title and artist still
                // appear without art.
                RemoteControlClient.MetadataEditor metaBuilder = mRemoteControlClient.editMetadata(true);
                metaBuilder.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, music.getName());
                metaBuilder.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, music.getAlbumName());
                metaBuilder.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, music.getArtistsName());
                metaBuilder.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, music.getDuration());
                // The bundled default picture is decoded only when Glide supplies no error
                // drawable; when it does supply one, no artwork is set.
                if (errorDrawable == null) {
                    metaBuilder.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, BitmapFactory.decodeResource(getResources(), R.drawable.notification_default_music_pic));
                }
                metaBuilder.apply();
            }
        });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Works only as a started service; binding returns no interface.
        return null;
    }
}
