/*
 * Shows the lyric line for the current play position, plus a translation when one exists, by
 * polling the player and lyrics manager every 300 ms through a handler. A translation is found
 * when the chosen lyric entry has the same timestamp as the entry before it. The text style
 * switches between a one-line layout and a two-line layout only when the mode changes. Polling
 * starts in the constructor, stops on onPause or detach, and restarts on onResume. The isUpdating
 * flag keeps more than one loop from being queued.
 */
package cn.zenrevik.player.lockscreen;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.R;
import cn.zenrevik.player.lyrics.ILyrics;
import cn.zenrevik.player.lyrics.Lrc;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 给musicPlayer的锁屏歌词专用
 */
public class LockScreenLyricView extends RelativeLayout implements CommonHandler.MessageHandler {

    private static final int MSG_UPDATE_LYRIC = 0;
    private static final int SPACING_ENG = DeviceUtil.dp2px(PlayerApp.getContext(), 4);
    private static final int SPACING_CHI = DeviceUtil.dp2px(PlayerApp.getContext(), 9);

    private static final int UPDATE_LYRIC_DURATION = 300;

    private TextView mLyric;
    private TextView mTranslate;

    /**
     * Written when there are no lyrics but never read in this class.
     */
    private int mCurrentLine = -1;
    private Handler mHandler;
    private boolean isUpdating = false;
    private boolean isTranslate = false;
    /**
     * Reused on every poll and cleared each time, so the list getUpdateTimeText returns is only
     * valid until the next call.
     */
    ArrayList<String> lrcTexts;

    public LockScreenLyricView(Context context) {
        this(context, null);
    }

    public LockScreenLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockScreenLyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.lockscreen_lyric_view, this);
        mLyric = findViewById(R.id.tv_lyric);
        mTranslate = findViewById(R.id.tv_translate);

        // Starts polling right after inflation, so lyrics update even before the hosting activity
        // calls onResume.
        mHandler = new CommonHandler(this);
        startUpdateLyric();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopUpdateLyric();
    }

    public void onResume() {
        startUpdateLyric();
    }

    public void onPause() {
        stopUpdateLyric();
    }

    private void startUpdateLyric() {
        if (!isUpdating) {
            // The flag check stops a second onResume from starting a parallel loop that would poll
            // twice as often.
            mHandler.sendEmptyMessage(MSG_UPDATE_LYRIC);
            isUpdating = true;
        }
    }

    private void stopUpdateLyric() {
        if (isUpdating) {
            // Passing null removes every pending message, which ends the self-rescheduling loop in
            // handleMessage.
            mHandler.removeCallbacksAndMessages(null);
            isUpdating = false;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_UPDATE_LYRIC) {
            updateLyric();
            // Each update posts the next one, so the loop continues until stopUpdateLyric removes
            // the pending message.
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_LYRIC, UPDATE_LYRIC_DURATION);
        }
    }

    private void updateLyric() {
        if (ModMgr.getLyricsMgr().getLyrics() == null) {
            // With no lyrics loaded, a fixed line of text is shown in the single-line style.
            updateLyricText("翻茄音乐 让好音乐复兴");
            mCurrentLine = -1;
            return;
        }

        if (ModMgr.getLyricsMgr().getLyrics() == null) {
            mCurrentLine = -1;
            return;
        }

        List<String> timeText = getUpdateTimeText();
        if (timeText != null && timeText.size() == 2) {
            String lyricText = timeText.get(0);
            String translateText = timeText.get(1);
            // With an empty lyric line, for example before the first timestamp, nothing is changed
            // and the previous text stays on screen.
            if (!TextUtils.isEmpty(lyricText) && !TextUtils.isEmpty(translateText)) {
                updateLyricAndTranslateText(lyricText, translateText);
            } else if (!TextUtils.isEmpty(lyricText)) {
                updateLyricText(lyricText);
            }
        }
    }

    /**
     * 获得当前歌词及其翻译
     *
     * @return
     */
    private List<String> getUpdateTimeText() {
        ModMgr.getPlayControl().getNowPlayingMusic();
        long currentTime = ModMgr.getPlayControl().getCurrentPos();
        if (lrcTexts == null) {
            lrcTexts = new ArrayList<>();
        } else {
            lrcTexts.clear();
        }
        List<Lrc> lrcList = null;
        ILyrics iLyrics = ModMgr.getLyricsMgr().getLyrics();
        int curLrcIndex;
        String currentLyricText = "";
        String currentLyricTranslate = "";
        if (iLyrics != null) {
            lrcList = iLyrics.getNewTypeList();
        }
        if (lrcList == null || lrcList.size() == 0) {
            return null;
        }
        int size = lrcList.size();
        curLrcIndex = -1;
        // Finds the entry whose time is at or before currentTime and before the next entry's time,
        // or the last entry once its time is reached. For times [0, 5000, 5000, 9000] and
        // currentTime 6000, index 1 fails because 6000 is not below 5000, and index 2 is chosen.
        for (int i = 0; i < lrcList.size(); i++) {
            Lrc nowLrc = lrcList.get(i);
            if (currentTime >= nowLrc.getTime()) {
                if (i == size - 1) {
                    Lrc lastLrc = lrcList.get(size - 1);
                    currentLyricText = lastLrc.getText();
                    curLrcIndex = i;
                } else if (currentTime < lrcList.get(i + 1).getTime()) {
                    Lrc lrc = lrcList.get(i);
                    currentLyricText = lrc.getText();
                    curLrcIndex = i;
                }
            }
        }

        // Index 0 has no earlier entry and gets no translation. In the example above, entries 2
        // and 1 share 5000 ms, so entry 2 becomes the lyric and entry 1 the translation.
        if (curLrcIndex > 0) {
            Lrc curLrc = lrcList.get(curLrcIndex);
            Lrc lastLrc = null;
            curLrcIndex--;
            if (curLrcIndex >= 0) {
                lastLrc = lrcList.get(curLrcIndex);
            }
            if (curLrc != null && lastLrc != null && curLrc.getTime() == lastLrc.getTime()) {
                currentLyricTranslate = lastLrc.getText();
            }
        }

        lrcTexts.add(currentLyricText);
        lrcTexts.add(currentLyricTranslate);
        return lrcTexts;
    }

    private void updateIsTranslate(boolean isTranslate) {
        // Styles are changed only when the mode flips, so the 300 ms poll does not reapply text
        // size and spacing each time.
        if (this.isTranslate == isTranslate) {
            return;
        }
        this.isTranslate = isTranslate;
        if (isTranslate) {
            // In translation mode the lyric is larger (27 dp) with the 4 dp line spacing. The
            // single-line mode uses 22 dp with 9 dp spacing and hides the translation view.
            mLyric.setLineSpacing(SPACING_ENG, 1.0f);
            mLyric.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 27);
            mTranslate.setVisibility(VISIBLE);
        } else {
            mLyric.setLineSpacing(SPACING_CHI, 1.0f);
            mLyric.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            mTranslate.setVisibility(GONE);
        }
    }

    private void updateLyricText(String lyric) {
        updateIsTranslate(false);
        mLyric.setText(lyric);
    }

    private void updateLyricAndTranslateText(String lyric, String translate) {
        updateIsTranslate(true);
        mLyric.setText(lyric);
        mTranslate.setText(translate);
    }
}
