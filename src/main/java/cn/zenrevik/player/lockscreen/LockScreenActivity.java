/*
 * Shows a music lock screen over the system keyguard, with the clock, date, weekday, current
 * track, blurred album art, a lyric view and previous, play/pause and next buttons. onCreate sets
 * the window flags and inflates the layout. It registers a play-control observer and a minute-tick
 * receiver, then builds a two-page pager that starts on the control page. The observer keeps the
 * buttons and track text in step with the player, and the tick receiver redraws the clock only
 * while isShowing is true. onResume refreshes everything, because ticks and changes that arrive
 * while hidden are skipped. onDestroy removes the observer and the receiver that onCreate added.
 */
package cn.zenrevik.player.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.R;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.observers.ext.PlayControlObserver;
import cn.zenrevik.player.playcontrol.IPlayControl;
import cn.zenrevik.player.playcontrol.PlayMode;
import cn.zenrevik.player.util.DeviceUtil;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class LockScreenActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "LockScreenActivity";
    /**
     * Set to true in onResume and to false in onStop. The tick receiver reads it, so the clock is
     * redrawn only while the activity is visible.
     */
    public static volatile boolean isShowing = false;
    /**
     * Set to true at the end of onCreate and to false at the start of onDestroy.
     */
    public static boolean sIsAlived = false;

    private View mLockScreenLayout = null; //锁屏布局
    private TextView mTimeText = null;
    private TextView mDateText = null;
    private TextView mWeekDayText = null;
    private TextView mArtistText = null;
    private TextView mSongText = null;
    private ImageView mAlbumPicBlur = null;
    private ImageView mPlayNextBtn = null;
    private ImageView mPlayPreBtn = null;
    private ImageView mPlayOrPauseBtn = null;

    private LockScreenViewPager mLockScreenViewPager = null;
    private LockScreenViewPagerAdapter mScreenViewPagerAdapter = null;

    private LockScreenLyricView lyricView;
    private View bottomAnimLayout;

    private IPlayControl mPlayControl;
    /**
     * Hides the bottom control panel while a page is being dragged. It shows the panel again once
     * the pager rests with a zero pixel offset.
     */
    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (positionOffsetPixels > 0) {
                bottomAnimLayout.setVisibility(View.INVISIBLE);
            } else {
                bottomAnimLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageSelected(int position) {
        }
    };

    /**
     * Passed to LockScreenViewPager, which calls these methods. onUnlock only re-adds the
     * keyguard-dismiss flag; onFinish and onOpenKugou close the activity with no transition.
     */
    private final LockScreenViewPager.UnlockCallback mUnlockCallback = new LockScreenViewPager.UnlockCallback() {

        @Override
        public void onUnlock() {
            LockScreenActivity.this.unlock();
        }

        @Override
        public void onFinish() {
            LockScreenActivity.this.finishActivity();
        }

        @Override
        public void onOpenKugou() {
            // This runs before finish(), and onOpenKugoufinishActivity calls it a second time
            // after finish().
            LockScreenActivity.this.overridePendingTransition(0, 0);
            LockScreenActivity.this.onOpenKugoufinishActivity();
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //在锁屏之上显示并解除键盘锁，必须放在setContentView()之前
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.lock_screen_acticity);
        // From Lollipop on, the layout is drawn under a transparent status bar. On KitKat only the
        // translucent status flag is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        mPlayControl = ModMgr.getPlayControl();

        // Must be matched by detachMessage in onDestroy, or the observer would keep a reference to
        // this destroyed activity.
        MsgMgr.attachMessage(MsgID.OBSERVER_PLAYCONTROL, playControlObserver);

        // setupView needs mPlayControl, so it must run after ModMgr.getPlayControl().
        setupView();         //加载到Activity中去

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        // ACTION_TIME_TICK is sent once a minute and is only delivered to receivers registered in
        // code, which is why it is registered here and not in the manifest.
        registerReceiver(mBroadcastReceiver, filter);

        sIsAlived = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * 初始化UI
     */
    private void setupView() {
        // initLockScreenLayout must run first, because initViewPager adds mLockScreenLayout as a
        // page and the text setters use views found inside it.
        initLockScreenLayout();
        initViewPager();
        setSystemTimeText();
        refreshMusicInfo();
        setToggleButtonImage();
    }

    /**
     * Builds the two pages: page 0 is the left layout and page 1 is the control layout.
     * setCurrentItem(1) opens on the control page, so the left page is reached by swiping.
     */
    private void initViewPager() {

        ArrayList<View> arrayList = new ArrayList<>();
        arrayList.add(getLayoutInflater().inflate(R.layout.lock_screen_left_layout, null));

        arrayList.add(mLockScreenLayout);
        mLockScreenLayout.setOnClickListener(this);
        mScreenViewPagerAdapter = new LockScreenViewPagerAdapter(this);
        mScreenViewPagerAdapter.setDatas(arrayList);
        mLockScreenViewPager = findViewById(R.id.lock_screen_view_pager);

        mLockScreenViewPager.setLockScreenViewPagerAdapter(mScreenViewPagerAdapter);       //将适配器设置到ViewPager
        mLockScreenViewPager.setCurrentItem(1);
        mLockScreenViewPager.setUnlockCallback(mUnlockCallback);
        mLockScreenViewPager.addOnPageChangeListener(mPageChangeListener);
    }


    /**
     * 初始化第二个layout
     */
    private void initLockScreenLayout() {
        mLockScreenLayout = getLayoutInflater().inflate(R.layout.lock_screen_layout, null);

        bottomAnimLayout = this.mLockScreenLayout.findViewById(R.id.bottom_control_panel);
        mAlbumPicBlur = mLockScreenLayout.findViewById(R.id.album_pic_blur);
        lyricView = mLockScreenLayout.findViewById(R.id.lock_LyricView);
        mTimeText = mLockScreenLayout.findViewById(R.id.lock_screen_time_text);
        mDateText = mLockScreenLayout.findViewById(R.id.lock_screen_date_text);
        mWeekDayText = mLockScreenLayout.findViewById(R.id.lock_screen_week_day_text);
        mArtistText = mLockScreenLayout.findViewById(R.id.lock_screen_artist_text);
        mSongText = mLockScreenLayout.findViewById(R.id.lock_screen_song_title_text);
        // Runs before the view is attached, so the changed margin is used in the first layout
        // pass.
        updateLyricViewPos();
        ImageView up_arrow = mLockScreenLayout.findViewById(R.id.getup_arrow);
        ((AnimationDrawable)up_arrow.getDrawable()).start();


        mPlayNextBtn = mLockScreenLayout.findViewById(R.id.lock_screen_next_button);
        mPlayPreBtn = mLockScreenLayout.findViewById(R.id.lock_screen_pre_button);
        mPlayOrPauseBtn = mLockScreenLayout.findViewById(R.id.toggleLayout);

        mPlayNextBtn.setOnClickListener(this);
        mPlayPreBtn.setOnClickListener(this);
        mPlayOrPauseBtn.setOnClickListener(this);
    }

    /**
     * 在onStart()中解除键盘锁，onStop()中取消
     */
    @Override
    protected void onStart() {
        super.onStart();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    private void setViewBgResource(final View view, int resid) {
        if (null == view) {
            return;
        }
        try {
            view.setBackgroundResource(resid);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShowing = true;
        setToggleButtonImage();
        setSystemTimeText();
        refreshMusicInfo();
        if (ModMgr.getPlayControl().isPlaying() && lyricView != null) {
            lyricView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lyricView != null) {
            lyricView.onPause();
        }
    }

    @Override
    protected void onStop() {
        // Clears the flag that onStart adds, so the keyguard is dismissed only while this activity
        // is started.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        super.onStop();
        isShowing = false;
    }

    @Override
    protected void onDestroy() {
        sIsAlived = false;
        super.onDestroy();
        // Passing null hits the null guard in setAlbumBitmap, so no image load is started.
        setAlbumBitmap(null);
        unregisterReceiver(mBroadcastReceiver);
        MsgMgr.detachMessage(MsgID.OBSERVER_PLAYCONTROL, playControlObserver);
    }

    /**
     * 设置专辑图片
     *
     * @param music
     */
    private void setAlbumBitmap(Music music) {
        // With no track or no album the blurred image is left as it was, so the previous track's
        // art stays on screen.
        if (music != null && music.getAlbum() != null) {
            loadUrlInBlur(mAlbumPicBlur, music.getAlbum().getPic());
        }
    }

    /**
     * 设置系统时间，日期或者星期
     */
    private void setSystemTimeText() {
        // Time supplies the hour and minute, Date supplies the "MM月dd日" date text, and getDayweek
        // takes a separate new Date() for the weekday.
        Time t = new Time();
        t.setToNow(); // 取得系统时间。
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        final int hour = t.hour; // 0-23
        final int minute = t.minute;
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        mDateText.setText(sdf.format(date));
        // 判断是24小时还是12小时模式
        boolean is24HourFormat = false;
        String strTimeFormat = android.provider.Settings.System.getString(
                this.getContentResolver(),
                android.provider.Settings.System.TIME_12_24);
        // A null setting, meaning the user never chose a format, is treated as 12-hour.
        if (strTimeFormat != null) {
            if (strTimeFormat.equals("24")) {
                is24HourFormat = true;
            }
        }
        int displayHour = hour;
        if (!is24HourFormat) {
            // Converts a 0–23 hour to 1–12: 0 → 12, 12 → 12, 13 → 1, 23 → 11.
            displayHour = displayHour % 12 == 0 ? 12 : displayHour % 12;
        }

        // Zero-pads the hour and minute. For example, 13:05 in 12-hour mode gives displayHour 1,
        // so the text is "01:" + "05" = "01:05".
        String hourStr = (displayHour < 10 ? "0" + displayHour + ":" : displayHour + ":");

        String minuteStr = (minute < 10 ? "0" + minute : String.valueOf(minute));
        mTimeText.setText(hourStr + minuteStr);
        mWeekDayText.setText(getDayweek(new Date()));
    }

    private void refreshMusicInfo() {
        Music curMusic = ModMgr.getPlayControl().getNowPlayingMusic();
        if (curMusic != null) {
            mArtistText.setText(curMusic.getArtistsName());
            mSongText.setText(curMusic.getName());
        }
        // Called even when curMusic is null. In that case the artist and title views keep their
        // previous text.
        setAlbumBitmap(curMusic);
    }

    private void updateLyricViewPos() {
        if (lyricView == null) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) lyricView.getLayoutParams());
        // Places the lyrics 30% of the screen height down from the top. It edits the existing
        // params object in place.
        layoutParams.topMargin = Math.round(DeviceUtil.getScreenHei(this) * 0.3F);
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Returns false without calling super, so Activity's default back handling never sees
            // the key.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_TIME_TICK.equals(action)) {
                // Ticks that arrive while hidden are dropped. onResume calls setSystemTimeText to
                // catch up.
                if (isShowing) {
                    setSystemTimeText();
                }
            }
        }
    };

    private void unlock() {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    private void finishActivity() {
        // Moves the task to the back before finishing, so whatever was behind it stays hidden, and
        // overridePendingTransition(0, 0) removes the closing animation.
        moveTaskToBack(false);
        finish();
        overridePendingTransition(0, 0);
    }

    private void onOpenKugoufinishActivity() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * 根据日期取得星期几
     *
     * @param date
     * @return
     */
    public static String getDayweek(Date date) {
        String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int w = cal.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so w - 1 indexes the array. For
        // example, Monday is 2, which selects "周一".
        return weekDays[w - 1];
    }

    private void setToggleButtonImage() {
        // Picks the icon from the player's state at the moment of the call: the pause icon while
        // playing, the play icon otherwise.
        if (ModMgr.getPlayControl().isPlaying()) {
            mPlayOrPauseBtn.setImageResource(R.drawable.player_btn_pause_selector);
        } else {
            mPlayOrPauseBtn.setImageResource(R.drawable.player_btn_play_selector);
        }
    }

    private void toggleBtnClick() {
        // This reads the state before pause or continue is called. The observer callbacks below
        // update the icon again once the state changes.
        setToggleButtonImage();
        PlayProxy.Status playerStatus = mPlayControl.getStatus();
        // Buffering is treated as playing, so the button pauses it. Any status other than PLAYING,
        // BUFFERING or PAUSE restarts the current list at the stored index, and an empty or null
        // list does nothing.
        if (playerStatus == PlayProxy.Status.PLAYING || playerStatus == PlayProxy.Status.BUFFERING) {
            mPlayControl.pause();
        } else if (playerStatus == PlayProxy.Status.PAUSE) {
            mPlayControl.continuePlay();
        } else {
            MusicList playList = ModMgr.getPlayControl().getNowPlayingList();
            if (playList != null && playList.size() > 0) {
                ModMgr.getPlayControl().play(playList, ModMgr.getPlayControl().getNowPlayMusicIndex());
            }
        }
    }

    /**
     * Every callback resets the play/pause icon. Only RealPlay also reloads the title, artist and
     * album art, because only it signals a new track.
     */
    private PlayControlObserver playControlObserver = new PlayControlObserver() {
        @Override
        public void IPlayControlObserver_RealPlay() {
            Log.i(TAG, "MiLockService [IPlayControlObserver_RealPlay] ");
            setToggleButtonImage();
            refreshMusicInfo();
        }

        @Override
        public void IPlayControlObserver_Pause() {
            Log.i(TAG, "MiLockService [IPlayControlObserver_Pause]");
            setToggleButtonImage();

        }

        @Override
        public void IPlayControlObserver_Continue() {
            Log.i(TAG, "MiLockService [IPlayControlObserver_Continue]");
            setToggleButtonImage();
        }

        @Override
        public void IPlayControlObserver_PlayFailed(PlayDelegate.ErrorCode errorCode) {
            setToggleButtonImage();
        }

        @Override
        public void IPlayControlObserver_PlayStop(Music music, int playTime, int duration, boolean end) {
            setToggleButtonImage();
        }

    };

    @Override
    public void onClick(final View v) {

        // The click listener is also set on the whole control layout in initViewPager; its id
        // matches none of these, so a click there does nothing.
        final int resId = v.getId();
        if (R.id.toggleLayout == resId) {
            toggleBtnClick();
        } else if (R.id.lock_screen_next_button == resId) {
            mPlayControl.playNext();
        } else if (R.id.lock_screen_pre_button == resId) {
            mPlayControl.playPre();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Called when the user leaves through Home or the recents screen, so the lock screen does
        // not stay in the task history.
        finishActivity();
    }

    private void setPlayModeState(ImageView button, int state) {
        if (state == 0) {
            button.setBackground(generatePressedSelector(R.drawable.lockscreen_single_circle_pressed,
                    R.drawable.lockscreen_single_circle_normal));
            ModMgr.getPlayControl().setPlayMode(PlayMode.MODE_SINGLE_CIRCLE);
        } else {
            button.setBackground(generatePressedSelector(R.drawable.lockscreen_list_circle_pressed,
                    R.drawable.lockscreen_list_circle_normal));
            ModMgr.getPlayControl().setPlayMode(PlayMode.MODE_ALL_CIRCLE);
        }
    }


    /**
     * StateListDrawable uses the first state set that matches. The pressed entry comes first, and
     * the empty set, which matches every state, is the fallback. The drawables are loaded through
     * the application context. On API levels above GINGERBREAD_MR1, state changes cross-fade over
     * 500 ms.
     */
    public static Drawable generatePressedSelector(int pressedResId, int normalResId) {
        StateListDrawable sl = new StateListDrawable();
        sl.addState(new int[]{android.R.attr.state_pressed},
                PlayerApp.getContext().getResources().getDrawable(pressedResId));
        sl.addState(new int[]{}, PlayerApp.getContext().getResources().getDrawable(normalResId));
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            sl.setEnterFadeDuration(500);
            sl.setExitFadeDuration(500);
        }
        return sl;
    }

    public static void showImage(ImageView imageView, String url, int placeholder) {
        showImage(imageView, url, placeholder, null);
    }

    /**
     * Loads with center-crop, high priority and a 300 ms cross-fade. A null errorDrawable means no
     * error image is set.
     */
    public static void showImage(ImageView imageView, String url, int placeholder, Drawable errorDrawable) {
        RequestOptions options = new RequestOptions().centerCrop().placeholder(placeholder).error(errorDrawable)
                .priority(Priority.HIGH);
        Glide.with(PlayerApp.getContext()).load(url).apply(options)
                .transition(DrawableTransitionOptions.withCrossFade(300)).into(imageView);
    }

    public static void loadUrlInBlur(ImageView imageView, String url) {
        // BlurTransformation(25, 2) blurs with radius 25 after downsampling by 2. Because
        // Glide.with gets the application context, the load is not tied to this activity's
        // lifecycle.
        Glide.with(PlayerApp.getContext()).load(url).apply(new RequestOptions().transform(new BlurTransformation(25, 2)))
                .into(imageView);
    }

}
