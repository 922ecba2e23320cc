/*
 * Provides the page's video: a VideoView subclass plus Wrapper, the component view that holds a
 * cover image and a player created only on demand. Wrapper keeps the URI and loop setting itself
 * so that a player created later picks them up. It registers as the player's state listener to
 * hide the cover on playback and to pass each play state to a VideoPlayListener. Tapping pauses a
 * playing video, or otherwise asks IPlay to play.
 */
package com.dranonex.framework.extend.comoponents.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.dranonex.framework.extend.controller.IPlay;
import com.player.player.VideoView;

/**
 * 页面里的视频（bmivideo）：Wrapper是组件的视图，放封面和视频，视频在要播或可见时才创建
 */
public class BBVideoView extends VideoView {

    public BBVideoView(Context context) {
        super(context);
    }

    /**
     * 播放状态：-1出错 0空闲 1准备中 2已准备 3播放 4暂停 5完成 6缓冲中 7缓冲完；stop为调用了停止
     */
    public interface VideoPlayListener {
        void onError();

        void onComplete();

        void onPreparing();

        void onPrepared();

        void onPause();

        void onStart();

        void onBuffering();

        void onBuffered();

        void onAbort();

        void onIdle();

        void stop();
    }

    /**
     * Registers itself as the state listener on each player it creates.
     */
    public static class Wrapper extends RelativeLayout implements VideoView.OnStateChangeListener {
        private final ImageView mCover;
        /**
         * One drawable carries both the background colour and the corner radii. With
         * setClipToOutline(true), its rounded outline also clips the cover and the video.
         */
        private final GradientDrawable mBackground = new GradientDrawable();
        /**
         * Stays null until createIfNotExist, so every method except play, replay and resume checks
         * it first.
         */
        private BBVideoView mVideoView;
        private IPlay mIPlay;
        private VideoPlayListener mListener;
        private Uri mUri;
        /**
         * mUri and mLoop persist across calls so a player created after setVideoURI or setLoop
         * still gets them.
         */
        private boolean mLoop;

        public Wrapper(Context context) {
            super(context);
            mBackground.setColor(Color.BLACK);
            setBackground(mBackground);
            setClipToOutline(true);
            mCover = new ImageView(context);
            mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(mCover, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // 点一下：播放中暂停，否则播放
            setOnClickListener(v -> {
                // With no player and no IPlay set, a tap does nothing.
                if (mVideoView != null && mVideoView.isPlaying()) {
                    pause();
                } else if (mIPlay != null) {
                    mIPlay.lplay();
                }
            });
        }

        public void setIPlay(IPlay iPlay) {
            mIPlay = iPlay;
        }

        public void setOnVideoListener(VideoPlayListener listener) {
            mListener = listener;
        }

        public BBVideoView getVideoView() {
            return mVideoView;
        }

        public void createIfNotExist() {
            if (mVideoView == null) {
                mVideoView = new BBVideoView(getContext());
                // With no URI yet, the player gets a null URL.
                mVideoView.setUrl(mUri == null ? null : mUri.toString(), null);
                mVideoView.setLooping(mLoop);
                mVideoView.addOnStateChangeListener(this);
                // Index 0 puts the video under the cover image, so the cover stays on top until
                // playback hides it.
                addView(mVideoView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }

        public void createVideoViewIfVisible() {
            // getLocalVisibleRect returns true only when part of the view is on screen, so
            // wrappers off screen get no player here.
            if (mVideoView == null && getLocalVisibleRect(new Rect())) {
                createIfNotExist();
            }
        }

        /**
         * 换地址：之前的视频停掉
         */
        public void setVideoURI(Uri uri) {
            // Once a player exists, uri must not be null because toString is called on it. The old
            // playback is released and the new URL is set without starting.
            mUri = uri;
            if (mVideoView != null) {
                mVideoView.release();
                mVideoView.setUrl(uri.toString(), null);
            }
        }

        public void setStyle(boolean isWhite) {
            mBackground.setColor(isWhite ? Color.WHITE : Color.BLACK);
        }

        /**
         * GradientDrawable takes eight values, an x and y radius per corner, clockwise from
         * top-left. For example, (16, 16, 0, 0) rounds only the top corners.
         */
        public void setRadius(int topLeft, int topRight, int bottomRight, int bottomLeft) {
            mBackground.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                    bottomRight, bottomRight, bottomLeft, bottomLeft});
        }

        public void loadCover(String url) {
            Glide.with(getContext()).load(url).into(mCover);
        }

        /**
         * 自动播放的视频不显示封面
         */
        public void onAutoPlay(int autoPlay) {
            // Only the value 1 hides the cover; every other value shows it.
            mCover.setVisibility(autoPlay == 1 ? GONE : VISIBLE);
        }

        public void setLoop(boolean loop) {
            mLoop = loop;
            if (mVideoView != null) {
                mVideoView.setLooping(loop);
            }
        }

        public void play() {
            // Creates the player on demand, so playing works even when the wrapper was off screen.
            createIfNotExist();
            mVideoView.start();
        }

        /**
         * 出错或停止后重新播放
         */
        public void resume() {
            play();
        }

        public void replay() {
            // play comes first because it creates the player, which seekTo(0) then uses to restart
            // from the beginning.
            play();
            mVideoView.seekTo(0);
        }

        public void pause() {
            if (mVideoView != null) {
                mVideoView.pause();
            }
        }

        public void seekTo(int msec) {
            if (mVideoView != null) {
                mVideoView.seekTo(msec);
            }
        }

        public void stop() {
            // After release mVideoView stays non-null, so a later play reuses the same player with
            // its URL instead of creating a new one.
            release();
            if (mListener != null) {
                mListener.stop();
            }
        }

        public void release() {
            if (mVideoView != null) {
                mVideoView.release();
            }
        }

        @Override
        public void onPlayerStateChanged(int playerState) {
        }

        @Override
        public void onPlayStateChanged(int playState) {
            // The cover is hidden before the listener check, so it disappears even when no
            // listener is set.
            if (playState == STATE_PLAYING) {
                mCover.setVisibility(GONE);
            }
            if (mListener == null) {
                return;
            }
            // Each known play state maps to exactly one callback; any other state is ignored.
            switch (playState) {
                case STATE_ERROR:
                    mListener.onError();
                    break;
                case STATE_IDLE:
                    mListener.onIdle();
                    break;
                case STATE_PREPARING:
                    mListener.onPreparing();
                    break;
                case STATE_PREPARED:
                    mListener.onPrepared();
                    break;
                case STATE_PLAYING:
                    mListener.onStart();
                    break;
                case STATE_PAUSED:
                    mListener.onPause();
                    break;
                case STATE_PLAYBACK_COMPLETED:
                    mListener.onComplete();
                    break;
                case STATE_BUFFERING:
                    mListener.onBuffering();
                    break;
                case STATE_BUFFERED:
                    mListener.onBuffered();
                    break;
            }
        }
    }
}
