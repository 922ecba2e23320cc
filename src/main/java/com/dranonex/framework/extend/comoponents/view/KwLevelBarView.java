/*
 * Custom RelativeLayout that shows the user's avatar, a score progress bar and a level icon, and
 * animates the change from one LevelUpgradeBean to the next. setData stores the new bean and calls
 * setSelfData, deferring it until layout when the bar has no width yet. setSelfData either applies
 * the values at once through setCurProgress or starts an animated chain in
 * loadProgressIncrementAnim. That chain is either a level-up (bar fill and pulse, full-screen
 * Lottie burst, a badge flying to the level icon, then a ranking card) or a score count-up
 * followed by a floating "+score" bubble and the ranking card. lastUpBean keeps the previously
 * applied bean for comparison, animator references sit in fields so clearAllAnim can cancel them,
 * and isAnimRunable and enableAnimRunable must both be true for any stage to start; chain endings
 * fire "startAskSingTimesAni" through ICardViewCall when the bean asks for it.
 */
package com.dranonex.framework.extend.comoponents.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import cn.zenrevik.player.util.DeviceUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.dranonex.framework.BMWXApplication;
import com.dranonex.framework.R;
import com.dranonex.framework.bean.CardInfoBean;
import com.dranonex.framework.bean.LevelUpgradeBean;
import com.dranonex.framework.extend.adapter.CardHelper;
import com.dranonex.framework.utils.BMHookGlide;
import com.dranonex.framework.utils.BackGroundUtil;
import com.dranonex.framework.utils.FontUtils;
import com.dranonex.framework.view.swipeback.ICardViewCall;
import com.google.gson.Gson;
import com.kuwo.common.ScreenUtil;
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.WXViewUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import jp.wasabeef.glide.transformations.BlurTransformation;

import kuwo.cn.login.info.UserInfoManager;

public class KwLevelBarView extends RelativeLayout {
    /**
     * Auth values read from getGrade().getAuth(): NORMAL_USER and INSPECT_USER make noScoreBar
     * visible, both inspector values add a ring and tag around the avatar, and only
     * OFFICIAL_INSPECT_USER shows the level icon.
     */
    public static final int NORMAL_USER = 0;
    public static final int INSPECT_USER = 1;
    public static final int OFFICIAL_INSPECT_USER = 2;

    /**
     * Tag passed to every debug log call in this view.
     */
    private String TAG = "wq";

    /**
     * Four step tags, each keeping the int 1 to 4 given to its constructor; a StepInfo carries one
     * of them.
     */
    public enum Step {
        STEP_TEMP_1(1),
        STEP_TEMP_2(2),
        STEP_TEMP_3(3),
        STEP_TEMP_4(4);

        private int step;

        Step(int v) {
            this.step = v;
        }
    }

    /**
     * Listener type handed down the level-up chain; playRinkingCardAnim calls endCall when the
     * ranking card finishes, and endCall forwards to onAnimationEnd, so a subclass overriding
     * onAnimationEnd receives the end of the whole chain.
     */
    class AnimCallback extends AnimatorListenerAdapter {

        void endCall(StepInfo info, Animator animation) {
            onAnimationEnd(animation);
        }
    }

    /**
     * Holder pairing a Step with a payload of any type, passed to AnimCallback.endCall.
     */
    public class StepInfo<T> {
        Step step;
        T t;
    }

    /**
     * Width of the progress bar in px, read in initVW; while it is 0 the methods that need it
     * defer their work with post() or skip the icon-clearing math.
     */
    private float levelPBarW = 0;   //有效宽度
    /**
     * Level icon width, 25 dp in px; the bar fill is kept at least this wide plus 12 dp, and the
     * flying badge shrinks to this width.
     */
    private float levelIconW = 0;
    /**
     * Width of the light sweep bar, 10 dp in px; half of it is added to the sweep's end offset.
     */
    private float lAnimBarW = 0;

    /**
     * Screen position of levelIcon, the target of the badge flight; filled in initVW or
     * getBadgeInitGoToLoc only while still zero.
     */
    private int[] toLoc = new int[2];
    /**
     * Screen position of the badge inside the popup, the start of the flight; captured by
     * getBadgeInitGoToLoc.
     */
    private int[] fromLoc = new int[2];
    /**
     * Screen position of the progress bar, captured once in initVW.
     */
    private int[] pBarLoc = new int[2]; //进度条坐标

    private CircleImageView lUserImg;   //头像视图
    private ProgressBar lpBar;

    private RelativeLayout noScoreBar;
    private View lpMask;

    private ImageView levelIcon;
    private ImageView circleImage;
    private ImageView tagImage;

    private ImageView levelAnimBar; //流动光

    private volatile boolean noDataDefInit = false;
    /**
     * Cleared when the view leaves VISIBLE or pause runs; set by setData, resume and
     * setVisibility(VISIBLE). Every animator start checks it together with enableAnimRunable.
     */
    private volatile boolean isAnimRunable = true;   //动画开关
    /**
     * Set only by setData and cleared by coverCardDisappear, so once cleared it stays off through
     * resume and visibility changes until the next setData.
     */
    private volatile boolean enableAnimRunable = true;   //动画开关

    /**
     * Bean currently shown; restored from JSON in onRestoreInstanceState.
     */
    private LevelUpgradeBean curUpBean;
    /**
     * Last bean applied by setCurProgress, kept only when its grade is above 0 or its totalScore
     * is above 0; a grade in curUpBean above this one's grade triggers the level-up animation.
     */
    private LevelUpgradeBean lastUpBean;
    /**
     * Card data used only by setCardStyle for the ranking card's cover image and color.
     */
    private CardInfoBean mCardInfoBean;
    private boolean loadHeadSucc = false;

    /**
     * Full-screen popup hosting the level-up burst, the badge flight and the ranking card; at most
     * one is kept, and dismissMaskWin closes it before a new one opens.
     */
    private PopupWindow mpWin;
    /**
     * Small non-touchable popup holding the "+score" bubble.
     */
    private PopupWindow qiPaoPopWin;

    /**
     * Bubble window size, 60 dp by 120 dp in px, set in initVW; qiPaoWinH also sets the vertical
     * offset that lifts the bubble above the bar.
     */
    private int qiPaoWinH;
    private int qiPaoWinW;
    /**
     * Set once initVW finishes without an exception; onLayout keeps calling initVW until then.
     */
    boolean initVW = false;

    /**
     * Start time in ms used only to log how long animation stages take.
     */
    private long startAnimTime = 0;
    /**
     * Bubble text sizes in dp for large (above 9), medium (above 7) and other addScore values.
     */
    private int fontSH = 24;
    private int fontSM = 20;
    private int fontSL = 16;
    /**
     * Horizontal padding in dp added on each side of the bubble text when measuring its width.
     */
    private int scPading = 10;
    /**
     * Badge size and top margin in px, computed in initVW and applied by resetBadgeLoc.
     */
    private float badgeImgH; //图片徽章高度
    private float badgeImgW; //图片徽章宽度
    private float badgeImgTop; //徽章顶部距离
    private float density; //屏幕密度
    /**
     * 8 dp in px, the corner radius of the ranking card backgrounds built in setCardStyle.
     */
    private int dp8Px;
    /**
     * Left and right card margins, both 15 dp in px, set in initVW.
     */
    private int lefttMargin; //卡片边距
    private int rightMargin; //卡片边距
    private ICardViewCall iCardViewCall;
    /**
     * Starting alpha for the popup mask fade.
     */
    private float maskAlpha = 0.5f;


    public KwLevelBarView(Context context) {
        this(context, null);
    }

    public KwLevelBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KwLevelBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All three constructors end here, so inflation and view lookup happen once per instance
        // whichever one is used.
        initView(context, attrs, defStyleAttr);
    }

    /**
     * Inflates the layout into this view, looks up the child views, and starts loading the
     * logged-in user's avatar; curUpBean and lastUpBean start empty, so the first setData takes
     * the no-animation path.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.level_progress_layout, this);
        context.obtainStyledAttributes(attrs, R.styleable.KwLevelBarView, defStyleAttr, 0);
        lUserImg = findViewById(R.id.level_user_image);
        lpBar = findViewById(R.id.level_progressbar);
        noScoreBar = findViewById(R.id.progressbar_lay_noScore);
        lpMask = findViewById(R.id.progressbar_mask);
        levelIcon = findViewById(R.id.level_icon);
        // Pivot at the top-left corner so any scaling of the level icon keeps that corner in
        // place.
        levelIcon.setPivotX(0);
        levelIcon.setPivotY(0);
        circleImage = findViewById(R.id.iv_image_circle);
        tagImage = findViewById(R.id.iv_image_tag);
        levelAnimBar = findViewById(R.id.level_anim_bar);
        curUpBean = null;
        lastUpBean = null;
        // Uses the head picture of the current login at construction time; loadUserImage returns
        // early on an empty URL.
        loadUserImage(UserInfoManager.getInstance().getLoginInfo().getHeadPic());
    }

    /**
     * Entry point for new data: re-enables both animation flags, closes both popups and cancels
     * every running animator before storing the beans, so a stage still running from the previous
     * bean cannot act on the new one.
     */
    public void setData(final LevelUpgradeBean bean, final CardInfoBean cardInfoBean, final ICardViewCall iCardViewCall) {
        this.iCardViewCall = iCardViewCall;
        isAnimRunable = true;
        enableAnimRunable = true;
        dismissMaskWin();
        dismissQiPaoWin();
        clearAllAnim();
        curUpBean = bean;
        mCardInfoBean = cardInfoBean;
        // A width of 0 means the bar has not been laid out yet, and setSelfData needs real sizes;
        // post() runs it after the pending layout pass. A null bar goes straight to setSelfData.
        if (lpBar != null && lpBar.getWidth() <= 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    setSelfData();
                }
            });
        } else {
            setSelfData();
        }
    }

    /**
     * 设置进度
     */
    public void setProgress(int progress) {
        if (lpBar != null) {
            lpBar.setProgress(progress);
        }
    }

    /**
     * 进度条数值
     */
    public int getProgress() {
        if (lpBar != null) {
            return lpBar.getProgress();
        }
        return 0;
    }

    /**
     * 设置进度条最大值
     */
    public void setMax(int max) {
        // Values of 0 or below are ignored, so the bar keeps its previous max.
        if (lpBar != null && max > 0) {
            lpBar.setMax(max);
        }
    }

    /**
     * 获取进度条最大值
     */
    public int getMax() {
        if (lpBar != null) {
            return lpBar.getMax();
        }
        return 0;
    }

    public void setLBarVisible(int visibility) {
        if (lpBar != null) {
            lpBar.setVisibility(visibility);
        }
    }

    //-----------------------------------------------

    private void setSelfData() {
        // Applies the avatar style for the bean's auth, then picks a path: no bean gives the
        // placeholder; a first bean (lastUpBean null) gives static progress plus the ranking card
        // if present; a non-zero totalScore starts the animated path; a totalScore of 0 animates
        // only a grade rise; anything else gives static progress plus the ranking card. Exceptions
        // are logged and dropped.
        if (curUpBean != null && curUpBean.getGrade() != null) {
            int auth = curUpBean.getGrade().getAuth();

            // noScoreBar shows for auth 0 and 1 and hides for 2 and any other value.
            if (auth == NORMAL_USER || auth == INSPECT_USER) {
                noScoreBar.setVisibility(View.VISIBLE);
            } else {
                noScoreBar.setVisibility(View.GONE);
            }
            setHeader(auth);
        }
        try {
            if (curUpBean == null) { //无数据逻辑
                setCurProgress();
            } else if (lastUpBean == null) { //第一次加载逻辑（没有动画）
                // No previous bean to compare with, so the bar is set directly without a count-up.
                initProgressScore();
                if (curUpBean.getCard() != null) {
                    playRankingCardAnim(null);
                }
            } else if (curUpBean.getGrade() != null) {
                // With a non-zero totalScore, a rise or no change in grade both go to
                // startLightAnim; loadProgressIncrementAnim then compares grades to choose
                // level-up or score count-up.
                if (curUpBean.getGrade().getTotalScore() != 0) {
                    WXLogUtils.d(TAG, "ssd>>>tsor>>" + curUpBean.getGrade().getTotalScore());
                    startLightAnim();
                } else if (lastUpBean.getGrade() != null) {
                    // totalScore is 0, so only a higher grade than last time is animated; an equal
                    // or lower grade is set directly.
                    if (curUpBean.getGrade().getGrade() > lastUpBean.getGrade().getGrade()) {
                        //升级动画
                        startLightAnim();
                    } else {
                        //设置进度
                        setCurProgress();

                        if (curUpBean.getCard() != null) {
                            playRankingCardAnim(null);
                        }
                    }
                } else {
                    setCurProgress();
                    if (curUpBean.getCard() != null) {
                        playRankingCardAnim(null);
                    }
                }
            } else {
                // Bean without grade data: logged, then the bar is set from whatever lastUpBean
                // still holds.
                WXLogUtils.d(TAG, "ssd>>>cub>>" + curUpBean);
                setCurProgress();
                if (curUpBean.getCard() != null) {
                    playRankingCardAnim(null);
                }
            }
        } catch (Exception e) {
            WXLogUtils.d(TAG, e);
        }
    }

    /**
     * Styles the avatar by auth: both inspector values get 1 dp padding, no background, and a
     * visible ring and tag with their own drawables; any other value gets 2 dp padding, the
     * default head background, and hides ring and tag.
     */
    private void setHeader(int auth) {
        if (auth == KwLevelBarView.INSPECT_USER) {

            int padding = ScreenUtil.dp2px(BMWXApplication.getWXApplication(), 1);

            lUserImg.setPadding(padding, padding, padding, padding);
            circleImage.setVisibility(View.VISIBLE);
            tagImage.setVisibility(View.VISIBLE);
            lUserImg.setBackground(null);
            circleImage.setBackground(BMWXApplication.getWXApplication().getResources().getDrawable(R.drawable.super_appreciate));
            tagImage.setBackground(BMWXApplication.getWXApplication().getResources().getDrawable(R.drawable.text_super_appreciate));
        } else if (auth == KwLevelBarView.OFFICIAL_INSPECT_USER) {
            int padding = ScreenUtil.dp2px(BMWXApplication.getWXApplication(), 1);
            lUserImg.setPadding(padding, padding, padding, padding);
            circleImage.setVisibility(View.VISIBLE);
            tagImage.setVisibility(View.VISIBLE);
            lUserImg.setBackground(null);
            circleImage.setBackground(BMWXApplication.getWXApplication().getResources().getDrawable(R.drawable.appreciate));
            tagImage.setBackground(BMWXApplication.getWXApplication().getResources().getDrawable(R.drawable.text_appreciate));
        } else {
            int padding = ScreenUtil.dp2px(BMWXApplication.getWXApplication(), 2);
            lUserImg.setPadding(padding, padding, padding, padding);
            lUserImg.setBackground(BMWXApplication.getWXApplication().getResources().getDrawable(R.drawable.level_user_head_bg));
            circleImage.setVisibility(View.GONE);
            tagImage.setVisibility(View.GONE);
        }
    }


    /**
     * Measures and caches sizes that depend on layout and density. Each value is computed only
     * while it is still 0, so repeated calls cost little and a value that reads 0, such as an
     * unmeasured bar width, is read again on the next call.
     */
    private void initVW() {
        try {
            // A zero x coordinate counts as not yet captured.
            if (toLoc[0] == 0) {
                levelIcon.getLocationOnScreen(toLoc);
            }
            if (levelPBarW == 0) {
                levelPBarW = lpBar.getWidth();
            }
            if (pBarLoc[0] == 0) {
                lpBar.getLocationOnScreen(pBarLoc);
            }
            if (levelIconW == 0) {
                // Fixed at 25 dp, matching the level icon size used in the fill checks.
                levelIconW = WXViewUtils.dip2px(25);
            }
            if (lAnimBarW == 0) {
                lAnimBarW = WXViewUtils.dip2px(10);
            }
            if (density == 0) {
                density = WXViewUtils.getScreenDensity(getContext());
            }
            if (dp8Px == 0) {
                dp8Px = WXViewUtils.dip2px(8);
            }
            if (badgeImgH == 0 || badgeImgW == 0 || badgeImgTop == 0) {
                badgeImgH = WXViewUtils.dip2px(58);
                badgeImgW = WXViewUtils.dip2px(64);
                // The top margin mixes density and the badge height; for example with density 3
                // and badgeImgH 174 it is 550 * 3 / 1.5 - 174 * 1.5 / 3 = 1100 - 87 = 1013 px.
                badgeImgTop = 550 * density / 1.5f - ((badgeImgH * 1.5f) / density);
            }

            if (lefttMargin == 0) {
                lefttMargin = WXViewUtils.dip2px(15f);
                rightMargin = lefttMargin;
            }
            // Either value still 0 recomputes both.
            if (qiPaoWinH == 0 || qiPaoWinW == 0) {
                qiPaoWinH = WXViewUtils.dip2px(60f);
                qiPaoWinW = WXViewUtils.dip2px(120f);
            }
            initVW = true;
        } catch (Exception e) {
            WXLogUtils.d(TAG, e);
        }
    }

    /**
     * 无数据逻辑
     */
    private void noDataInitBar() {
        // Placeholder state for missing data: 5 of 50, a tenth of the bar filled, with the level-0
        // icon.
        try {
            lpBar.setMax(50);
            lpBar.setProgress(5);
            loadLevelIcon(0);
        } catch (Exception e) {
            WXLogUtils.d(TAG, e);
        }
    }

    /**
     * 按当前数据设置进度与等级图标
     */
    private void setCurProgress() {
        // Applies curUpBean to the bar without animation and, when the bean has usable grade data,
        // promotes it to lastUpBean; nothing happens unless the view is VISIBLE. Exceptions are
        // logged and dropped.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        try {

            if (getVisibility() == View.GONE) {
                return;
            }

            if (curUpBean != null) {

                if (curUpBean.getGrade() != null) {
                    // Grade 0 or below means no level reached yet.
                    if (curUpBean.getGrade().getGrade() <= 0) {
                        // No total either, so the display falls back on lastUpBean.
                        if (curUpBean.getGrade().getTotalScore() <= 0) {
                            if (lastUpBean != null && lastUpBean.getGrade() != null) {
                                // The previous bean had no level either, so the placeholder is
                                // shown.
                                if (lastUpBean.getGrade().getGrade() <= 0) {
                                    noDataInitBar();
                                } else {
                                    // The previous bean had a level but no total, so its full bar
                                    // and its level icon are kept; a previous bean with a total
                                    // leaves the bar unchanged.
                                    if (lastUpBean.getGrade().getTotalScore() <= 0) {
                                        lpBar.setMax(50);
                                        lpBar.setProgress(50);
                                        loadLevelIcon(lastUpBean.getGrade().getGrade());
                                    }
                                }
                            } else {
                                noDataInitBar();
                            }
                        } else { //只显示加分，不显示升级逻辑
                            // Score toward the first level out of totalScore, shown with the
                            // level-0 icon; both values are cut to int.
                            lpBar.setMax((int) curUpBean.getGrade().getTotalScore());
                            lpBar.setProgress((int) curUpBean.getGrade().getScore());
                            loadLevelIcon(0);
                        }
                    } else {


                        // A level with no total to the next one is shown as a full bar, 50 of 50.
                        if (curUpBean.getGrade().getTotalScore() <= 0) {
                            lpBar.setMax(50);
                            lpBar.setProgress(50);
                            loadLevelIcon(curUpBean.getGrade().getGrade());
                        } else {
                            // A score above totalScore is passed as is, and ProgressBar clamps
                            // progress at max, so the bar shows full.
                            if (curUpBean.getGrade().getTotalScore() < curUpBean.getGrade().getScore()) { //防止数值取整后，相等或超值发生
                                lpBar.setMax((int) curUpBean.getGrade().getTotalScore());
                                lpBar.setProgress((int) curUpBean.getGrade().getScore());
                                loadLevelIcon(curUpBean.getGrade().getGrade());
                            } else { //进度条位置防止遮住升级图标
                                // Sizes are unknown before layout, so the clearance math runs in a
                                // posted task after initVW fills them; the icon is set right away.
                                if (levelPBarW <= 0 || levelIconW <= 0) {
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            initVW();
                                            lpBar.setMax((int) curUpBean.getGrade().getTotalScore());
                                            // Same clearance rule as the branch below, applied
                                            // after layout.
                                            if (levelPBarW * curUpBean.getGrade().getScore()
                                                    / curUpBean.getGrade().getTotalScore()
                                                    < levelIconW + WXViewUtils.dip2px(12)) {
                                                lpBar.setProgress((int) ((levelIconW + WXViewUtils.dip2px(12))
                                                        * curUpBean.getGrade().getTotalScore() / levelPBarW));
                                            } else {
                                                lpBar.setProgress((int) curUpBean.getGrade().getScore());
                                            }
                                        }
                                    });
                                    loadLevelIcon(curUpBean.getGrade().getGrade());
                                } else {
                                    lpBar.setMax((int) curUpBean.getGrade().getTotalScore());
                                    // Keeps the fill at least levelIconW + 12 dp wide so it clears
                                    // the level icon. With a bar of 600 px, levelIconW 75 and
                                    // dip2px(12) 36, totalScore 100 and score 10 give 60 px < 111
                                    // px, so progress becomes (int)(111 * 100 / 600) = 18 instead
                                    // of 10.
                                    if (levelPBarW * curUpBean.getGrade().getScore() / curUpBean.getGrade().getTotalScore()
                                            < levelIconW + WXViewUtils.dip2px(12)) {
                                        lpBar.setProgress((int) ((levelIconW + WXViewUtils.dip2px(12))
                                                * curUpBean.getGrade().getTotalScore() / levelPBarW));
                                    } else {
                                        lpBar.setProgress((int) curUpBean.getGrade().getScore());
                                    }
                                    loadLevelIcon(curUpBean.getGrade().getGrade());
                                    WXLogUtils.d(TAG, "lpbw>>" + levelPBarW + ",,,," + levelIconW);
                                }
                            }
                        }
                    }

                    // A bean with grade 0 or below becomes lastUpBean only if it has a total; a
                    // bean with a level always does.
                    if (curUpBean.getGrade().getGrade() <= 0) {
                        if (curUpBean.getGrade().getTotalScore() > 0) {
                            lastUpBean = curUpBean;
                        }
                    } else {
                        lastUpBean = curUpBean;
                    }

                } else { //走缓存if有
                    // No grade data: an earlier bean with a grade keeps the bar as it is,
                    // otherwise the placeholder is shown.
                    if (lastUpBean == null || lastUpBean.getGrade() == null) {
                        noDataInitBar();
                    }
                }
            } else { //curUpBean==null
                // Same fallback when there is no current bean at all.
                if (lastUpBean == null || lastUpBean.getGrade() == null) {
                    noDataInitBar();
                }
            }
        } catch (Exception e) {
            WXLogUtils.d(TAG, e);
        }
    }


    /**
     * First-load path: any leftover bubble is closed before the bar is set directly.
     */
    private void initProgressScore() {
        dismissQiPaoWin();
        setCurProgress();
    }

    /**
     * 设置头像点击监听
     */
    public void setLevelHeadOnClickListener(View.OnClickListener onClickListener) {
        // Click listener goes on the avatar image only.
        if (lUserImg != null) {
            lUserImg.setOnClickListener(onClickListener);
        }
    }

    /**
     * 发光动画 升级 回调
     */
    private void startLightAnim() {
        // Starts the animated update, right away if the bar width is known, otherwise after the
        // bar's next layout via lpBar.post; nothing happens unless the view is VISIBLE.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        lpBar.clearAnimation();
        if (levelPBarW > 0) {
            loadProgressIncrementAnim();
        } else {
            lpBar.post(new Runnable() {
                @Override
                public void run() {
                    loadProgressIncrementAnim();
                }
            });
        }
    }

    /**
     * Weak reference to the light sweep so clearAllAnim can cancel it; the end listener nulls it.
     */
    WeakReference<ObjectAnimator> lightAnim;

    /**
     * 发光动画
     */
    private void startSelfLightAnim() {
        // Slides levelAnimBar from 0 to the current fill edge, then hands over to
        // loadProgressIncrementAnim when the sweep ends; with animations gated the bar is set
        // directly instead.
        clearAllAnim();

        float startX = 0;
        // Pixel position of the fill edge: bar width times progress / max.
        float transX = levelPBarW * lpBar.getProgress() / lpBar.getMax();
        startAnimTime = System.currentTimeMillis();
        WXLogUtils.d(TAG, "startAnimTimeLight>>>>>>>>" + startAnimTime);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(levelAnimBar,
                "translationX", startX, transX + lAnimBarW / 2 -
                        DeviceUtil.dp2px(BMWXApplication.getWXApplication(),
                                BMWXApplication.getWXApplication().getResources()
                                        .getDimension(R.dimen.seek_bar_light)));
        objectAnimator.setInterpolator(new OvershootInterpolator(0.5f));
        lightAnim = new WeakReference<>(objectAnimator);
        // Duration scales with the fill: 30 of 100 gives 30 * 1000 / 100 = 300 ms, and a full bar
        // gives 1000 ms.
        long time = (long) ((float) (lpBar.getProgress() * 1000) / lpBar.getMax());
        objectAnimator.setDuration(time);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                levelAnimBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                levelAnimBar.setVisibility(View.GONE);
                lightAnim = null;
                WXLogUtils.d(TAG, "endAnimTimeLight>>>>>>>>" + (System.currentTimeMillis() - startAnimTime));
                //升级
                loadProgressIncrementAnim();
            }
        });
        if (isAnimRunable && enableAnimRunable) {
            objectAnimator.start();
        } else {
            setCurProgress();
        }
    }


    /**
     * Weak references to the level-up set and the count-up animator, nulled by their end listeners
     * and cancelled by clearAllAnim.
     */
    WeakReference<AnimatorSet> progAnimSet;
    WeakReference<ValueAnimator> progAnim;

    /**
     * Second stage of the animated path. Without grade data it sets the bar directly and may fire
     * the event; otherwise it cancels running animators and either plays the level-up sequence,
     * when the grade is above lastUpBean's, or counts the bar up to the new score. It expects
     * lastUpBean with a grade whenever curUpBean has one.
     */
    private void loadProgressIncrementAnim() {
        if (curUpBean == null || curUpBean.getGrade() == null) {
            setCurProgress();
            if (iCardViewCall != null && curUpBean != null && curUpBean.getAskSingTimes()) {
                HashMap<String, Object> eventParams = new HashMap<>();
                iCardViewCall.IFireEvent("startAskSingTimesAni", eventParams);
            }
            return;
        }
        clearAllAnim();

        //升级
        if (curUpBean.getGrade().getGrade() > lastUpBean.getGrade().getGrade()) {
            // Pulses the bar alpha 1, 0.5, 1, 0.5, 1 over 1000 ms while the overlay lpMask is
            // visible.
            ObjectAnimator aminAlpha = ObjectAnimator.ofFloat(lpBar,
                    "alpha", 1f, 0.5f, 1f, 0.5f, 1f);
            aminAlpha.setDuration(1000);
            aminAlpha.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    lpMask.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    lpMask.setVisibility(View.GONE);
                }
            });
            // Fills the bar from its current progress to max in 250 ms before the level-up popup.
            ValueAnimator progAnimVA = ValueAnimator.ofInt(lpBar.getProgress(), lpBar.getMax());
            progAnimVA.setDuration(250);
            progAnimVA.setInterpolator(new LinearInterpolator());
            progAnimVA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int progress = (int) animation.getAnimatedValue();
                    lpBar.setProgress(progress);
                }
            });
            AnimatorSet propAnim = new AnimatorSet();
            progAnimSet = new WeakReference<>(propAnim);
            // The fill runs first and the pulse starts when it ends, about 1250 ms in all.
            propAnim.play(aminAlpha).after(progAnimVA);
            propAnim.addListener(new AnimCallback() {
                // cancel() on an AnimatorSet also calls onAnimationEnd, so this flag stops a
                // cancelled level-up from still opening the popup.
                boolean canceled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    canceled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    progAnimSet = null;
                    // Alpha is reset because a cancel can stop the pulse at 0.5.
                    lpBar.setAlpha(1f);
                    if (!canceled) {
                        showLevelUpgradePop(null);
                    }
                }
            });
            if (isAnimRunable && enableAnimRunable) {
                propAnim.start();
            } else {
                setCurProgress();
            }
        } else {
            // Count-up path: mineS is the current fill rescaled to the new total, so the animation
            // starts where the bar visibly is; a bar at 20 of 50 with a new totalScore of 200
            // starts at 80.
            int maxS = (int) curUpBean.getGrade().getTotalScore();
            int mineS = (int) (curUpBean.getGrade().getTotalScore() * lpBar.getProgress() / lpBar.getMax());
            int levelS = (int) curUpBean.getGrade().getScore();
            // When the new score's fill would fall under the icon, the start moves to the
            // icon-clearing value, and the end is raised to at least the start so the count never
            // runs backwards.
            if (levelPBarW > 0) {
                int levelTotalS = (int) ((levelIconW + WXViewUtils.dip2px(12)) * curUpBean.getGrade().getTotalScore() / levelPBarW);
                float pl = levelPBarW * curUpBean.getGrade().getScore() / curUpBean.getGrade().getTotalScore();
                float tmpL = (levelIconW + WXViewUtils.dip2px(12));
                if (pl < tmpL) {
                    mineS = levelTotalS;
                }
                if (levelS < mineS) {
                    levelS = mineS;
                }
            }
            // Max is set to the new total before animating so start and end values fall on the
            // same scale.
            lpBar.setMax(maxS);
            //动画累加加分
            ValueAnimator progAnimVA = ValueAnimator.ofInt(mineS, levelS);
            progAnimVA.setInterpolator(new LinearInterpolator());
            progAnimVA.setDuration(250);
            progAnim = new WeakReference<>(progAnimVA);
            progAnimVA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int progress = (int) animation.getAnimatedValue();
                    lpBar.setProgress(progress);
                }
            });
            progAnimVA.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    progAnim = null;
                    // setCurProgress runs first and may promote curUpBean to lastUpBean, which
                    // startBonusPointsAnim then reads; a positive addScore shows the bubble,
                    // otherwise the event fires right away.
                    setCurProgress();
                    if (curUpBean.getGrade().getAddScore() > 0) {
                        startBonusPointsAnim();
                    } else {
                        if (iCardViewCall != null && curUpBean != null && curUpBean.getAskSingTimes()) {
                            HashMap<String, Object> eventParams = new HashMap<>();
                            iCardViewCall.IFireEvent("startAskSingTimesAni", eventParams);
                        }
                    }

                }
            });
            if (isAnimRunable && enableAnimRunable) {
                progAnimVA.start();
            } else {
                setCurProgress();
            }
        }
    }

    /**
     * 加分动画
     */
    private void startBonusPointsAnim() {

        // Shows a "+addScore" bubble over the bar's fill edge and animates it; with animations
        // gated, or with no positive addScore in lastUpBean, only the event fires.
        if (isAnimRunable && enableAnimRunable) {
            // A missing grade, a total of 0 or an addScore of 0 or below skips the bubble.
            if (lastUpBean.getGrade() == null || lastUpBean.getGrade().getTotalScore() == 0 || lastUpBean.getGrade().getAddScore() <= 0) {
                if (iCardViewCall != null && curUpBean != null && curUpBean.getAskSingTimes()) {
                    HashMap<String, Object> eventParams = new HashMap<>();
                    iCardViewCall.IFireEvent("startAskSingTimesAni", eventParams);
                }
                return;
            }
            dismissQiPaoWin();
            qiPaoPopWin = createQiPaoPopupWindow();
            View rankingQZView = LayoutInflater.from(getContext()).inflate(R.layout.level_score_text, null);
            qiPaoPopWin.setContentView(rankingQZView);
            TextView scoreText = rankingQZView.findViewById(R.id.level_score_text_view);
            scoreText.setAlpha(1f);
            // Text is taken from lastUpBean's formatted addScore.
            String addScoreStr = "+" + lastUpBean.getGrade().getFormatAddScore();
            scoreText.setText(addScoreStr);
            scoreText.setTypeface(FontUtils.getInstance().getBolderType());
            TextPaint tp = scoreText.getPaint();
            float pW;
            float pH;
            // addScore picks the bubble size: 9.5 is large (24 sp, 33 dp high), 8 is medium (20
            // sp, 27 dp) and 7 or less is small (16 sp, 21 dp).
            if (lastUpBean.getGrade().getAddScore() > 9.0f) {
                scoreText.setBackground(getContext().getResources().getDrawable(R.drawable.level_progress_score_h_bg));
                scoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSH);
                // Measured with the paint's current size, plus 10 dp padding on each side.
                pW = tp.measureText(addScoreStr) + WXViewUtils.dip2px(scPading * 2);
                pH = WXViewUtils.dip2px(33);
            } else if (lastUpBean.getGrade().getAddScore() > 7.0f) {
                scoreText.setBackground(getContext().getResources().getDrawable(R.drawable.level_progress_score_m_bg));
                scoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSM);
                pW = tp.measureText(addScoreStr) + WXViewUtils.dip2px(scPading * 2);
                pH = WXViewUtils.dip2px(27);
            } else {
                scoreText.setBackground(getContext().getResources().getDrawable(R.drawable.level_progress_score_l_bg));
                scoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSL);
                pW = tp.measureText(addScoreStr) + WXViewUtils.dip2px(scPading * 2);
                pH = WXViewUtils.dip2px(21);
            }
            // Window width is 1.5 times the measured bubble width.
            qiPaoPopWin.setWidth((int) (pW * 1.5f));
            // Despite the names, x is the vertical offset, qiPaoWinH plus 10 dp above the bar, and
            // y is the horizontal one.
            float x = -qiPaoWinH;
            x -= WXViewUtils.dip2px(10);
            float progress = (float) lpBar.getProgress() / lpBar.getMax();
            // Horizontal offset is the fill edge minus 5 dp; a 600 px bar at half progress with
            // dip2px(5) of 15 gives 285 px.
            float y = levelPBarW * progress - WXViewUtils.dip2px(5);
            // Style 0 turns off the window's own animation, leaving only the text scale and fade.
            qiPaoPopWin.setAnimationStyle(0);
            qiPaoPopWin.showAsDropDown(lpBar, (int) y, (int) x);
            // Pivot at the bottom-left so the bubble grows upward and rightward from its anchor
            // corner.
            scoreText.setPivotX(0);
            scoreText.setPivotY(pH);
            selfScoreAnim(scoreText);
            WXLogUtils.d("wq", ">>>>sssss>>>");
        } else {
            if (iCardViewCall != null && curUpBean != null && curUpBean.getAskSingTimes()) {
                HashMap<String, Object> eventParams = new HashMap<>();
                iCardViewCall.IFireEvent("startAskSingTimesAni", eventParams);
            }
        }
    }

    /**
     * Pops the bubble text from scale 0 to 1 over 1250 ms, holds it 1000 ms, fades it over 500 ms,
     * then closes the bubble and shows the ranking card, or fires the event when there is no card.
     * With animations gated nothing starts and the chain stops here.
     */
    private void selfScoreAnim(TextView tv) {
        clearAllAnim();

        ObjectAnimator scaleXAnim2 = getScaleAnim(tv, 0, 1);
        scaleXAnim2.setInterpolator(new AnticipateOvershootInterpolator());
        scaleXAnim2.setDuration(1500 - 250);
        scaleXAnim2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                clearAllAnim();
                ObjectAnimator aminAlpha = ObjectAnimator.ofFloat(tv,
                        "alpha", 1f, 0.0f);
                aminAlpha.setDuration(500);
                scoreAnimSet = new AnimatorSet();
                // The fade runs after a 1000 ms delay, so it ends about 1500 ms after the pop
                // finishes.
                scoreAnimSet.play(aminAlpha).after(1000);
                scoreAnimSet.start();
                scoreAnimSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        scoreAnimSet = null;
                        dismissQiPaoWin();
                        if (curUpBean.getCard() != null) {
                            playRankingCardAnim(null);
                        } else {
                            if (iCardViewCall != null && curUpBean != null && curUpBean.getAskSingTimes()) {
                                HashMap<String, Object> eventParams = new HashMap<>();
                                iCardViewCall.IFireEvent("startAskSingTimesAni", eventParams);
                            }
                        }
                    }
                });
            }
        });
        if (isAnimRunable && enableAnimRunable) {
            scaleXAnim2.start();
        }
    }

    private ObjectAnimator sScoreScaleAnim;

    /**
     * Fade-out set of the bubble, held directly so clearAllAnim and dismissQiPaoWin can cancel it;
     * its end listener nulls it.
     */
    private AnimatorSet scoreAnimSet;

    /**
     * Applies the same keyframes to scaleX and scaleY so the view scales evenly.
     */
    private ObjectAnimator getScaleAnim(View v, float... scales) {
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("scaleX", scales);
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("scaleY", scales);
        return ObjectAnimator.ofPropertyValuesHolder(v, p1, p2);
    }

    /**
     * Builds the full-screen, unclipped, focusable popup used for the level-up and ranking card.
     * It returns null while animations are gated or when construction throws, so callers must
     * handle null.
     */
    private PopupWindow createPopupWindow() {
        PopupWindow popupWindow = null;
        try {
            if (!isAnimRunable || !enableAnimRunable) {
                return null;
            }
            popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setClippingEnabled(false);
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(R.style.level_popupwindow_anim);

            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
            WXLogUtils.d(TAG, e);
        }
        return popupWindow;
    }

    /**
     * Builds the bubble popup: fixed height qiPaoWinH, content width, not focusable and not
     * touchable, so it takes no touches. It returns null while animations are gated.
     */
    private PopupWindow createQiPaoPopupWindow() {
        PopupWindow popupWindow = null;
        try {
            if (!isAnimRunable || !enableAnimRunable) {
                return null;
            }
            // The constructor's width argument is qiPaoWinH; the setHeight and setWidth calls
            // below replace both values.
            popupWindow = new PopupWindow(qiPaoWinH,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(false);
            popupWindow.setTouchable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setHeight(qiPaoWinH);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            WXLogUtils.d(TAG, e);
        }
        return popupWindow;


    }

    /**
     * 升级弹窗动画
     */
    private void showLevelUpgradePop(AnimCallback listenerAdapter) {
        // Opens the full-screen popup and plays a Lottie burst in it. When the burst ends the
        // event fires, the badge flies to the level icon and the upgrade sound plays. Without a
        // popup the bar is set directly, and a setup exception fires the event and closes the
        // popup.
        dismissMaskWin();
        clearAllAnim();
        mpWin = createPopupWindow();
        if (mpWin == null) {
            setCurProgress();
            return;
        }
        final View rankingCardView = View.inflate(getContext(), R.layout.level_rinking_anim_lay, null);
        mpWin.setContentView(rankingCardView);
        // Anchored at (0, 0) with no gravity, so the full-screen content covers the window from
        // its top-left corner.
        mpWin.showAtLocation(rankingCardView, Gravity.NO_GRAVITY, 0, 0);
        final LottieAnimationView lav = rankingCardView.findViewById(R.id.lottie);
        try {
            lav.setAnimation("lottie/card/baozhax2x.json");
            lav.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    if (iCardViewCall != null && curUpBean != null && curUpBean.getAskSingTimes()) {
                        HashMap<String, Object> eventParams = new HashMap<>();
                        iCardViewCall.IFireEvent("startAskSingTimesAni", eventParams);
                    }

                    flyLevelBadgeAnim(rankingCardView, listenerAdapter);
                    playUpgradeRingtone();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // Playback begins 500 ms after the window is shown, and lav becomes visible only then.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    lav.setVisibility(View.VISIBLE);
                    lav.playAnimation();
                }
            }, 500);
        } catch (Exception e) {
            if (iCardViewCall != null && curUpBean != null && curUpBean.getAskSingTimes()) {
                HashMap<String, Object> eventParams = new HashMap<>();
                iCardViewCall.IFireEvent("startAskSingTimesAni", eventParams);
            }
            dismissMaskWin();
            WXLogUtils.d(TAG, e);
        }
    }

    /**
     * 徽章飞入 等级icon 放大缩小+透明度渐变 500
     */
    private void flyLevelBadgeAnim(final View rankingCardView, final AnimCallback listenerAdapter) {

        // Prepares the badge inside the popup: mask shown, badge sized and placed but transparent,
        // image set for the new grade. The flight needs both screen positions; if the badge has no
        // position yet it retries once after a post, and if that fails it sets the bar directly
        // and goes on to the ranking card.
        final View mask = rankingCardView.findViewById(R.id.mask_view);
        final View gifView = rankingCardView.findViewById(R.id.lottie);
        final ImageView levelBadgeIcon = rankingCardView.findViewById(R.id.level_badge_icon);
        mask.setVisibility(View.VISIBLE);
        levelBadgeIcon.setAlpha(0f);
        levelBadgeIcon.setVisibility(View.VISIBLE);
        resetBadgeLoc(levelBadgeIcon);
        loadLevelBadgeAminIcon(levelBadgeIcon, curUpBean.getGrade().getGrade());
        if (getBadgeInitGoToLoc(levelBadgeIcon)) {
            flySelfLevelBadgeAnim(levelBadgeIcon, gifView, mask, listenerAdapter);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    if (getBadgeInitGoToLoc(levelBadgeIcon)) {
                        flySelfLevelBadgeAnim(levelBadgeIcon, gifView, mask, listenerAdapter);
                    } else {
                        setCurProgress();
                        WXLogUtils.d(TAG, ">>>>没有法获取徽章动画起始与结束为止");
                        if (curUpBean.getCard() != null) {
                            playRankingCardAnim(listenerAdapter);
                        }
                    }
                }
            });
        }
    }

    /**
     * Copies the badge size and top margin from initVW into the layout params; the params must be
     * RelativeLayout.LayoutParams for the margin cast.
     */
    private synchronized void resetBadgeLoc(ImageView levelBadgeIcon) {
        levelBadgeIcon.getLayoutParams().height = (int) badgeImgH;
        levelBadgeIcon.getLayoutParams().width = (int) badgeImgW;
        ((RelativeLayout.LayoutParams) levelBadgeIcon.getLayoutParams()).topMargin = (int) badgeImgTop;
    }

    /**
     * Reads the badge and icon screen positions only while either y is 0, so the first good values
     * are reused. A badge y of 0 or less returns false, meaning the badge is not placed yet.
     */
    private boolean getBadgeInitGoToLoc(ImageView levelBadgeIcon) {
        if (fromLoc[1] == 0 || toLoc[1] == 0) {
            // Top-left pivot makes the scaled badge's corner move exactly by the translation toLoc
            // - fromLoc.
            levelBadgeIcon.setPivotX(0);
            levelBadgeIcon.setPivotY(0);
            levelBadgeIcon.getLocationOnScreen(fromLoc);
            levelIcon.getLocationOnScreen(toLoc);
        }
        return fromLoc[1] > 0;
    }

    /**
     * 徽章飞行动画
     *
     * @param levelBadgeIcon 飞行图标
     * @param gifView        gif图片
     * @param mask           蒙层
     */
    private void flySelfLevelBadgeAnim(final ImageView levelBadgeIcon, View gifView,
                                       View mask, final AnimCallback listenerAdapter) {
        // Badge flight in one AnimatorSet: badge fades in over 250 ms and the burst view fades
        // from 0.5 to 0 over 500 ms. From 500 ms the badge moves to the icon, shrinks and fades
        // out over 500 ms, about 1000 ms in all. At the end the popup closes, the bar is set
        // directly, and the ranking card plays if present, otherwise the event fires.
        try {
            clearAllAnim();

            ObjectAnimator alpha = ObjectAnimator.ofFloat(levelBadgeIcon, "alpha", 0, 1);
            alpha.setDuration(250);
            ObjectAnimator alphaD = ObjectAnimator.ofFloat(mask, "alpha", maskAlpha, 0f);
            alphaD.setDuration(500);
            ObjectAnimator alphaGV = ObjectAnimator.ofFloat(gifView, "alpha", 0.5f, 0f);
            alphaGV.setDuration(500);


            //移动动画
            PropertyValuesHolder p3 = PropertyValuesHolder.ofFloat("translationX", 0, toLoc[0] - fromLoc[0]);
            PropertyValuesHolder p4 = PropertyValuesHolder.ofFloat("translationY", 0, toLoc[1] - fromLoc[1]);
            ObjectAnimator toL = ObjectAnimator.ofPropertyValuesHolder(levelBadgeIcon, p3, p4);
            toL.setDuration(500);


            // Scale target is levelIconW / badgeImgW, 25 dp / 64 dp, about 0.39 at any density.
            PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("scaleX", 1, levelIconW / badgeImgW);
            PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("scaleY", 1, levelIconW / badgeImgW);
            ObjectAnimator endSca = ObjectAnimator.ofPropertyValuesHolder(levelBadgeIcon, p1, p2);

            endSca.setDuration(500);

            ObjectAnimator endAlpha = ObjectAnimator.ofFloat(levelBadgeIcon, "alpha", 1f, 0.0f);
            endAlpha.setDuration(500);

            AnimatorSet flyAnim = new AnimatorSet();
            flyAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    badgeAnimSet = null;
                    if (curUpBean == null || curUpBean.getCard() == null) {
                        dismissMaskWin();
                        setCurProgress();
                        if (iCardViewCall != null && curUpBean != null && curUpBean.getAskSingTimes()) {
                            HashMap<String, Object> eventParams = new HashMap<>();
                            iCardViewCall.IFireEvent("startAskSingTimesAni", eventParams);
                        }
                        return;
                    }
                    try {
                        dismissMaskWin();
                        setCurProgress();
                        playRankingCardAnim(listenerAdapter);
                    } catch (Exception e) {
                        setCurProgress();
                        if (iCardViewCall != null && curUpBean != null && curUpBean.getAskSingTimes()) {
                            HashMap<String, Object> eventParams = new HashMap<>();
                            iCardViewCall.IFireEvent("startAskSingTimesAni", eventParams);
                        }
                        WXLogUtils.d(TAG, e);
                    }
                }
            });
            // Each after() adds a dependency that starts with the set: alphaGV (500 ms), a 500 ms
            // delay and alpha (250 ms). The last three animators start together once all of these
            // end, at 500 ms.
            flyAnim.play(endAlpha).with(endSca).with(toL).after(alphaGV).after(500).after(alpha);

            badgeAnimSet = new WeakReference<>(flyAnim);
            if (isAnimRunable && enableAnimRunable) {
                flyAnim.start();
            } else {
                setCurProgress();
            }
        } catch (Exception e) {
            dismissMaskWin();
            setCurProgress();
            WXLogUtils.d(TAG, e);
            if (iCardViewCall != null && curUpBean != null && curUpBean.getAskSingTimes()) {
                HashMap<String, Object> eventParams = new HashMap<>();
                iCardViewCall.IFireEvent("startAskSingTimesAni", eventParams);
            }
        }
    }

    WeakReference<AnimatorSet> mCardAnimSet;
    WeakReference<AnimatorSet> badgeAnimSet;
    public static final String TRANSLATION_X = "translationX";
    public static final String TRANSLATION_Y = "translationY";
    public static final String SCALE_X = "scaleX";
    public static final String SCALE_Y = "scaleY";
    public static final String ALPHA = "alpha";

    /**
     * 卡片动画
     */
    private void playRankingCardAnim(AnimCallback listenerAdapter) {
        // Shows the ranking card only when the bean has a card with demoDay data; otherwise it
        // returns without firing the event. Any open popup is closed first, then a new full-screen
        // one is opened and filled by playRinkingCardAnim.
        startAnimTime = System.currentTimeMillis();
        try {
            if (curUpBean == null || curUpBean.getCard() == null) {
                return;
            }

            if (curUpBean.getCard().getDemoDay() == null) {
                return;
            }

            WXLogUtils.d(TAG, "playRankingCardAnim>");

            dismissMaskWin();
            mpWin = createPopupWindow();
            final View rankingCardView = View.inflate(getContext(), R.layout.level_rinking_anim_lay, null);
            mpWin.setContentView(rankingCardView);
            mpWin.showAtLocation(rankingCardView, Gravity.NO_GRAVITY, 0, 0);
            WXLogUtils.d(TAG, "startCABeforeCast>>>>>>>>>>>>>" + (System.currentTimeMillis() - startAnimTime));

            WXLogUtils.d(TAG, "startCardAnim>>>>>>>>>>>>>" + System.currentTimeMillis());
            playRinkingCardAnim(rankingCardView, listenerAdapter);
        } catch (Exception e) {
            dismissMaskWin();
            WXLogUtils.d(TAG, e);
            if (iCardViewCall != null && curUpBean != null && curUpBean.getAskSingTimes()) {
                HashMap<String, Object> eventParams = new HashMap<>();
                iCardViewCall.IFireEvent("startAskSingTimesAni", eventParams);
            }
        }
    }

    /**
     * 卡片动画
     */
    private void playRinkingCardAnim(View rankingCardView, final AnimCallback listener) {
        // Fills the card from curUpBean and mCardInfoBean and animates it: 250 ms scale-in, shown
        // until 2000 ms, then a 500 ms fade. At the end the popup closes, the event fires, and
        // listener.endCall gets an empty StepInfo. With animations gated the popup closes at once
        // and nothing else runs.
        try {
            clearAllAnim();
            if (curUpBean == null) {
                dismissMaskWin();
                if (iCardViewCall != null && curUpBean != null && curUpBean.getAskSingTimes()) {
                    HashMap<String, Object> eventParams = new HashMap<>();
                    iCardViewCall.IFireEvent("startAskSingTimesAni", eventParams);
                }
                return;
            }
            final View demoDayView = rankingCardView.findViewById(R.id.demo_day_lay);
            TextView songNameText = rankingCardView.findViewById(R.id.tv_song_name);
            ImageView hzImg = rankingCardView.findViewById(R.id.huizhang);
            ImageView backgroundImg = rankingCardView.findViewById(R.id.ranking_card_back);
            View mask = rankingCardView.findViewById(R.id.mask_card);
            TextView titleText = rankingCardView.findViewById(R.id.title_text);
            TextView msgText = rankingCardView.findViewById(R.id.msg_text);
            View multipleBlurLay = rankingCardView.findViewById(R.id.ribang_lay);
            // When TestLevelBar.isTest is set, setCardStyle is skipped, white text is used and
            // TestLevelBar.testBlurImage fills the background.
            boolean isWhite = TestLevelBar.isTest ? true : setCardStyle(backgroundImg, mask, multipleBlurLay);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Message text auto-sizes between 16 and 18 in steps of 2; unit code 1 is
                // TypedValue.COMPLEX_UNIT_DIP.
                msgText.setAutoSizeTextTypeUniformWithConfiguration(16, 18, 2, 1);
            }

            if (TestLevelBar.isTest) {
                TestLevelBar.testBlurImage(getContext(), backgroundImg, multipleBlurLay, mask);
            }

            if (isWhite) {
                songNameText.setTextColor(getContext().getResources().getColor(R.color.kw_common_cl_white_alpha_80));
                titleText.setTextColor(getContext().getResources().getColor(R.color.kw_common_cl_white_alpha_80));
                msgText.setTextColor(Color.WHITE);
            } else {
                songNameText.setTextColor(Color.BLACK);
                titleText.setTextColor(Color.BLACK);
                msgText.setTextColor(Color.BLACK);
            }

            if (curUpBean != null && curUpBean.getCard() != null && curUpBean.getCard().getDemoDay() != null) {
                loadRinkingIcon(songNameText, hzImg, curUpBean.getCard().getDemoDay());
                titleText.setText("DEMO日榜");
                titleText.setTypeface(FontUtils.getInstance().getMediumType());

                // String concatenation shows a null message as the text "null".
                msgText.setText("" + curUpBean.getCard().getDemoDay().getMsg());
                msgText.setTypeface(FontUtils.getInstance().getBolderType());
            }


            PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("scaleX", 0, 1);
            PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("scaleY", 0, 1);
            ObjectAnimator showAnim = ObjectAnimator.ofPropertyValuesHolder(demoDayView, p1, p2);
            showAnim.setDuration(250);

            ObjectAnimator alpha = ObjectAnimator.ofFloat(demoDayView, "alpha", 1f, 0f);
            alpha.setDuration(500);

            AnimatorSet cardAnim = new AnimatorSet();
            mCardAnimSet = new WeakReference<>(cardAnim);
            cardAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    demoDayView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mCardAnimSet = null;
                    WXLogUtils.d(TAG, "endCardAnimCMills>>>>>>>>>>" + System.currentTimeMillis());
                    WXLogUtils.d(TAG, "endCardAnim>>>>>>>>>>" + (System.currentTimeMillis() - startAnimTime));
                    dismissMaskWin();
                    if (iCardViewCall != null && curUpBean != null && curUpBean.getAskSingTimes()) {
                        HashMap<String, Object> eventParams = new HashMap<>();
                        iCardViewCall.IFireEvent("startAskSingTimesAni", eventParams);
                    }
                    if (listener != null) {
                        StepInfo info = new StepInfo();
                        listener.endCall(info, animation);
                    }
                }
            });
            // The fade depends on a 2000 ms delay, the 250 ms scale-in and a 500 ms delay, all
            // starting together, so it runs from 2000 to 2500 ms.
            cardAnim.play(alpha).after(2000).after(showAnim).after(500);
            if (isAnimRunable && enableAnimRunable) {
                cardAnim.start();
            } else {
                dismissMaskWin();
            }
        } catch (Exception e) {
            dismissMaskWin();
            WXLogUtils.d(TAG, e);
            if (iCardViewCall != null && curUpBean != null && curUpBean.getAskSingTimes()) {
                HashMap<String, Object> eventParams = new HashMap<>();
                iCardViewCall.IFireEvent("startAskSingTimesAni", eventParams);
            }
        }
    }

    /**
     * 加载用户头像
     */
    public void loadUserImage(String imgUrl) {
        // Loads the avatar circle-cropped with a placeholder and the default disk cache; an empty
        // URL or a missing view returns early, and errors are logged.
        try {
            if (lUserImg == null || TextUtils.isEmpty(imgUrl)) {
                return;
            }
            RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop())
                    .placeholder(R.drawable.default_singer_card);

            options = options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            BMHookGlide.load(BMWXApplication.getWXApplication(), imgUrl)
                    .apply(options)
                    .into(lUserImg);
        } catch (Exception e) {
            WXLogUtils.e("[kwLelBar] loadImag:", e);
        }
    }

    /**
     * 设置上升特效icon
     */
    private void loadRinkingIcon(TextView riseTV, ImageView rankingImgView, final LevelUpgradeBean.RiseInfo upBean) {
        // Sets rank text and icon by flag: 1 is a plain rank (up arrow, or no icon on a drop), 2,
        // 3 and 4 show the top-10, top-5 and top-1 icons, and only flag 2 also plays the rise
        // sound here. Other flags leave the views unchanged.
        if (riseTV == null || upBean == null) {
            return;
        }
        try {
            if (upBean.getFlag() == 1) {
                setRankInfoWithDrawable(riseTV, rankingImgView, 0, upBean);
            } else if (upBean.getFlag() == 2) {
                setRankInfoWithDelayedArrow(riseTV, rankingImgView, R.drawable.rise_top10, upBean);
                playRiseRingtone();
            } else if (upBean.getFlag() == 3) {
                setRankInfoWithDelayedArrow(riseTV, rankingImgView, R.drawable.rise_top5, upBean);
            } else if (upBean.getFlag() == 4) {
                setRankInfoWithDelayedArrow(riseTV, rankingImgView, R.drawable.rise_top1, upBean);
            }
        } catch (Exception e) {
            WXLogUtils.d(TAG, e);
        }
    }

    /**
     * 设置普通累榜图标
     *
     * @param riseTV         累榜信息
     * @param rankingImgView 累榜图标
     */
    private void setRankInfoWithDrawable(TextView riseTV, ImageView rankingImgView, int drawableId, final LevelUpgradeBean.RiseInfo upBean) {


        // rankChange "new" or any value not starting with "-" shows the up arrow and plays the
        // rise sound; a value starting with "-" uses drawableId, which is 0 from loadRinkingIcon,
        // so the icon is cleared.
        riseTV.setText(upBean.getMsg());

        if ("new".equals(upBean.getRankChange())) {
            setSpan(rankingImgView, R.drawable.rise_top_arrow_up);
            playRiseRingtone();
        } else if (upBean.getRankChange().trim().startsWith("-")) {
            setSpan(rankingImgView, drawableId);
        } else {
            setSpan(rankingImgView, R.drawable.rise_top_arrow_up);
            playRiseRingtone();
        }
    }

    /**
     * 慢动作 展示 / 收回旧连榜
     */
    private void setRankInfoWithDelayedArrow(TextView riseTV, final ImageView rankingImgView,
                                             final int drawableId, final LevelUpgradeBean.RiseInfo upBean) {
        // A new entry first shows the up arrow and after 500 ms swaps to the rank icon; otherwise
        // the rank icon shows at once.
        riseTV.setText(upBean.getMsg());
        if ("new".equals(upBean.getRankChange())) {
            setSpan(rankingImgView, R.drawable.rise_top_arrow_up);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setSpan(rankingImgView, drawableId);
                }
            }, 500);
        } else {
            setSpan(rankingImgView, drawableId);
        }
    }


    /**
     * 加载等级图标
     */
    private void loadLevelIcon(final int pLevel) throws RuntimeException {
        // Only an OFFICIAL_INSPECT_USER bean shows the icon with its grade's drawable; any other
        // bean hides it and resets it to the level-0 drawable. Grades outside 0 to 8 leave the
        // image unchanged.
        if (levelIcon == null) {
            WXLogUtils.d(TAG, "levelIcon==null");
            return;
        }
        int level = pLevel;
        boolean isInspections = curUpBean != null && curUpBean.getGrade() != null
                && curUpBean.getGrade().getAuth() == OFFICIAL_INSPECT_USER;
        if (!isInspections) {
            levelIcon.setVisibility(View.GONE);
            level = 0;
        } else {
            levelIcon.setVisibility(View.VISIBLE);
        }
        switch (level) {
            case 8:
                try {
                    levelIcon.setImageResource(R.drawable.level8);
                } catch (Exception e) {
                    WXLogUtils.d(TAG, e);
                }
                break;
            case 7:
                try {
                    levelIcon.setImageResource(R.drawable.level7);
                } catch (Exception e) {
                    WXLogUtils.d(TAG, e);
                }
                break;
            case 6:
                try {
                    levelIcon.setImageResource(R.drawable.level6);
                } catch (Exception e) {
                    WXLogUtils.d(TAG, e);
                }
                break;
            case 5:
                try {
                    levelIcon.setImageResource(R.drawable.level5);
                } catch (Exception e) {
                    WXLogUtils.d(TAG, e);
                }
                break;
            case 4:
                try {
                    levelIcon.setImageResource(R.drawable.level4);
                } catch (Exception e) {
                    WXLogUtils.d(TAG, e);
                }
                break;
            case 3:
                try {
                    levelIcon.setImageResource(R.drawable.level3);
                } catch (Exception e) {
                    WXLogUtils.d(TAG, e);
                }
                break;
            case 2:
                try {
                    levelIcon.setImageResource(R.drawable.level2);
                } catch (Exception e) {
                    WXLogUtils.d(TAG, e);
                }
                break;
            case 1:
                try {
                    levelIcon.setImageResource(R.drawable.level1);
                } catch (Exception e) {
                    WXLogUtils.d(TAG, e);
                }
                break;
            case 0:
                try {
                    levelIcon.setImageResource(R.drawable.level);
                } catch (Exception e) {
                    WXLogUtils.d(TAG, e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 加载等级飞入图标
     */
    private void loadLevelBadgeAminIcon(ImageView badgeIcon, final int pLevel) {
        // Sets the large flying badge for grades 1 to 8; any other grade leaves the image as the
        // layout set it.
        try {
            if (badgeIcon == null) {
                WXLogUtils.d(TAG, "BadgeIcon==null");
                return;
            }

            switch (pLevel) {
                case 8:
                    badgeIcon.setImageResource(R.drawable.level8_anim_icon);
                    break;
                case 7:
                    badgeIcon.setImageResource(R.drawable.level7_anim_icon);
                    break;
                case 6:
                    badgeIcon.setImageResource(R.drawable.level6_anim_icon);
                    break;
                case 5:
                    badgeIcon.setImageResource(R.drawable.level5_anim_icon);
                    break;
                case 4:
                    badgeIcon.setImageResource(R.drawable.level4_anim_icon);
                    break;
                case 3:
                    badgeIcon.setImageResource(R.drawable.level3_anim_icon);
                    break;
                case 2:
                    badgeIcon.setImageResource(R.drawable.level2_anim_icon);
                    break;
                case 1:
                    badgeIcon.setImageResource(R.drawable.level1_anim_icon);
                    break;
            }
        } catch (Exception e) {
            WXLogUtils.d(TAG, e);
        }
    }

    /**
     * Elapsed-realtime stamp of the last dismissMaskWin call, used only in a log line.
     */
    private long lastTime;

    /**
     * Closes the full-screen popup only if it is showing (otherwise mpWin stays as it is) and
     * cancels the card and badge sets.
     */
    private void dismissMaskWin() {
        try {
            if (mpWin != null && mpWin.isShowing()) {
                mpWin.dismiss();
                mpWin = null;
            }
            clearSetAnim(mCardAnimSet);
            clearSetAnim(badgeAnimSet);
            lastTime = SystemClock.elapsedRealtime();
            WXLogUtils.d("wq", "dissMaskTime>>>" + lastTime);
        } catch (Exception e) {
            WXLogUtils.d(TAG, e);
        }
    }

    /**
     * cancel() also calls onAnimationEnd on the set's listeners, so the end callbacks above still
     * run, with the field already nulled by the listener.
     */
    private void clearSetAnim(WeakReference<AnimatorSet> animRef) {
        if (animRef != null && animRef.get() != null) {
            if (animRef.get().isRunning()) {
                animRef.get().cancel();
            }
            animRef.clear();
        }
    }

    private void clearValAnim(WeakReference<ValueAnimator> animRef) {
        if (animRef != null && animRef.get() != null) {
            if (animRef.get().isRunning()) {
                animRef.get().cancel();
            }
            animRef.clear();
        }
    }

    private void clearObjAnim(WeakReference<ObjectAnimator> animRef) {
        if (animRef != null && animRef.get() != null) {
            if (animRef.get().isRunning()) {
                animRef.get().cancel();
            }
            animRef.clear();
        }
    }


    /**
     * Cancels every animator this view holds references to and drops the bubble animation fields;
     * cancelled sets still run their end listeners.
     */
    private void clearAllAnim() {
        clearSetAnim(mCardAnimSet);
        clearSetAnim(badgeAnimSet);
        clearSetAnim(progAnimSet);
        clearValAnim(progAnim);
        clearObjAnim(lightAnim);
        if (sScoreScaleAnim != null && sScoreScaleAnim.isRunning()) {
            sScoreScaleAnim.cancel();
        }
        sScoreScaleAnim = null;
        if (scoreAnimSet != null && scoreAnimSet.isRunning()) {
            scoreAnimSet.cancel();
        }
        scoreAnimSet = null;
    }

    /**
     * 关闭弹窗并停止动画
     */
    public void pause() {
        // Closes both popups, turns animations off and cancels animators. The flag is cleared
        // before clearAllAnim, so any stage started from a cancelled animator's end callback finds
        // animations gated.
        try {
            if (mpWin != null && mpWin.isShowing()) {
                mpWin.dismiss();
            }
            mpWin = null;
            if (qiPaoPopWin != null && qiPaoPopWin.isShowing()) {
                qiPaoPopWin.dismiss();
            }
            qiPaoPopWin = null;
            isAnimRunable = false;
            clearAllAnim();
        } catch (Exception e) {
            WXLogUtils.d(TAG, e);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Animations follow visibility, so setting VISIBLE turns them back on even after pause.
        super.setVisibility(visibility);
        if (getVisibility() == View.VISIBLE) {
            isAnimRunable = true;
        } else {
            isAnimRunable = false;
        }
    }

    /**
     * 恢复进度并重新允许动画
     */
    public void resume() {
        // Sets the bar directly from curUpBean and turns animations back on when visible;
        // enableAnimRunable is left as it was.
        try {
            setCurProgress();
            if (getVisibility() == View.VISIBLE) {
                isAnimRunable = true;
            }
        } catch (Exception e) {
            WXLogUtils.e(TAG, e);
        }
    }

    /**
     * 覆盖卡片消失
     */
    public void coverCardDisappear() {
        // Stops everything like pause, sets the bar directly, then blocks animations until the
        // next setData through the second flag.
        pause();
        setCurProgress();
        enableAnimRunable = false;
    }

    /**
     * 播放升级铃声
     */
    private void playUpgradeRingtone() {
        // Plays the upgrade sound from the app's raw resources through RingtoneManager; only
        // isAnimRunable is checked.
        if (isAnimRunable) {
            Uri uri = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.upgrade);
            RingtoneManager.getRingtone(getContext(), uri).play();
        }

    }

    /**
     * 播放上升铃声
     */
    private void playRiseRingtone() {
        // Same as the upgrade sound, using the rise resource.
        if (isAnimRunable) {
            Uri uri = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.demodayrise);
            RingtoneManager.getRingtone(getContext(), uri).play();
        }
    }

    /**
     * Runs only while the bubble is showing; only then are the bubble's animators cancelled and
     * the window reference cleared.
     */
    private void dismissQiPaoWin() {
        try {
            if (qiPaoPopWin != null && qiPaoPopWin.isShowing()) {
                qiPaoPopWin.dismiss();
                if (sScoreScaleAnim != null && sScoreScaleAnim.isRunning()) {
                    sScoreScaleAnim.cancel();
                }
                sScoreScaleAnim = null;
                if (scoreAnimSet != null && scoreAnimSet.isRunning()) {
                    scoreAnimSet.cancel();
                }
                scoreAnimSet = null;
                qiPaoPopWin = null;
            }
        } catch (Exception e) {
            WXLogUtils.d(TAG, e);
        }
    }

    /**
     * 设置卡片样式
     */
    private boolean setCardStyle(ImageView iv, View mask, View multipleBlur) {
        // Styles the ranking card from mCardInfoBean's answer info: a non-blurred cover gets a
        // one-color background on multipleBlur, and the cover image loads with or without blur.
        // isWhite starts true and is never changed, so callers get white text.
        boolean isWhite = true;
        if (mCardInfoBean != null) {
            CardInfoBean.AnswerInfoBean answerInfo = mCardInfoBean.getAnswerInfo();
            if (answerInfo != null) {
                if (!answerInfo.isCoverBlur()) {
                    // Top and bottom take the same color, so the gradient drawable is a flat fill.
                    int topColor = CardHelper.getColor(answerInfo.getCoverPicColor());
                    int bottomColor = CardHelper.getColor(answerInfo.getCoverPicColor());
                    multipleBlur.setBackground(BackGroundUtil.getThirdHTopToBottomRectDrawable(dp8Px, topColor, bottomColor));
                }
                loadBlurImage(iv, answerInfo.getCover(), answerInfo.isCoverBlur(), isWhite);
            }
        }
        // The mask gets a flat black-alpha fill with dp8Px corners, even without card data.
        mask.setBackground(BackGroundUtil.getRectTopToBottomDrawable(dp8Px,
                getContext().getResources().getColor(R.color.kw_common_cl_black_alpha_5),
                getContext().getResources().getColor(R.color.kw_common_cl_black_alpha_5)));

        return isWhite;
    }


    /**
     * 加载高斯模糊背景图
     */
    public static void loadBlurImage(ImageView iv, String blurImageUrl,
                                     boolean isBlur, boolean isWhite) {
        // Loads the card background: blurred via BlurTransformation(100, 2), or unblurred with a
        // quarter-size thumbnail shown first. The placeholder is the white or black card
        // background depending on isWhite.
        int defaultImg = R.drawable.card_default;
        int errDefaultImg = R.drawable.demo_card_white_bg;
        if (!isWhite) {
            errDefaultImg = R.drawable.demo_card_black_bg;
        }
        if (isBlur) {
            MultiTransformation multiTransformation = new MultiTransformation<>(new BlurTransformation(100, 2));
            RequestOptions options = RequestOptions.bitmapTransform(multiTransformation)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(errDefaultImg);
            BMHookGlide.load(BMWXApplication.getWXApplication(), blurImageUrl)
                    .apply(options)
                    .into(iv);
        } else {
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(errDefaultImg);
            BMHookGlide.load(BMWXApplication.getWXApplication(), blurImageUrl)
                    .thumbnail(0.25f)
                    .apply(options)
                    .into(iv);
        }

    }


    /**
     * Standalone pop for a bubble view: scale 0.8 to 1.2 to 1 over 1250 ms, then a 500 ms fade.
     * The fade waits for both the scale and a 1000 ms delay, so it runs from 1250 to 1750 ms.
     */
    public static void startQiPaoAnim(View qiPaoView) {
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1.2f, 1f);
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1.2f, 1f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(qiPaoView, p1, p2);
        animator.setDuration(1250);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator alphaD = ObjectAnimator.ofFloat(qiPaoView, "alpha", 1.0f, 0f);
        alphaD.setDuration(500);

        AnimatorSet set = new AnimatorSet();
        set.setTarget(qiPaoView);
        set.play(alphaD).after(1000).after(animator);

        set.start();
    }


    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // 当Activity被回收的时候，拿到保存的数据
            Gson gson = new Gson();
            String cj = bundle.getString(CUR_LEVLE_BEAN);
            lastUpBean = null;
            if (!TextUtils.isEmpty(cj)) {
                curUpBean = gson.fromJson(cj, LevelUpgradeBean.class);
            }
            setCurProgress();
            super.onRestoreInstanceState(bundle.getParcelable(STATE_SAVEDSTATE));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    private static final String STATE_SAVEDSTATE = "saved_state";
    private static final String CUR_LEVLE_BEAN = "CUR_LEVLE_BEAN";

    @Override
    protected Parcelable onSaveInstanceState() {

        Gson gson = new Gson();
        Bundle bundle = new Bundle();
        bundle.putParcelable(STATE_SAVEDSTATE, super.onSaveInstanceState());
        if (curUpBean != null) {
            bundle.putString(CUR_LEVLE_BEAN, gson.toJson(curUpBean));
        }
        return bundle;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!initVW) {
            initVW();
        }
    }

    /**
     * Sets the rank icon drawable, then starts a Scroller moving from 0 to 9.5 dp vertically;
     * errors are logged.
     */
    private void setSpan(ImageView iv, int drawableId) {
        try {
            iv.setImageResource(drawableId);
            //开始动画
            Scroller scroller = new Scroller(getContext());
            //设置你想要显示的最终位置
            scroller.setFinalY(WXViewUtils.dip2px(9.5f));
            //开始动画
            scroller.startScroll(0, 0, 0, scroller.getFinalY());
        } catch (Exception e) {
            WXLogUtils.d(TAG, e);
        }
    }

    /**
     * 文字自适应
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private int fitTextToWidth(final TextView tv, final String text, int start, int minWidth) {
        // Shrinks text until a prefix fits this view's width. The prefix of length start is
        // measured and returned if narrower. Otherwise a per-character size is estimated, set with
        // the prefix as text, and the method recurses with one fewer character until the size
        // would reach minWidth. For example, 10 characters measuring 500 px against a 400 px view
        // with no letter spacing give size 50; with minWidth 30 it retries with 9 characters.
        float w = tv.getPaint().measureText(text.substring(0, start));
        if (w < getWidth()) {
            return start;
        } else {
            int tvW = (int) (w - start * tv.getPaint().getLetterSpacing()) / start;
            if (tvW > minWidth) {
                tv.getPaint().setTextSize(tvW);
                tv.setText(text.substring(0, start));
                return fitTextToWidth(tv, text, start - 1, minWidth);
            } else {
                return start;
            }
        }
    }

}
