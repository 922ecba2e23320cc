/*
 * Full-screen card reveal: startPickUpAnim grows the card back from a caller-given screen
 * rectangle to its laid-out size, then chains into startRotationAnim. That method flips back to
 * face with the two inflated animator sets, fills in the award text and slides in the receive
 * button. Releasing that button runs startFlyAnim, which shrinks and moves the face to the point
 * stored by setFlyTo and hides the whole view. The isAnimating flag is shared by these stages to
 * block restarts while one runs. Results reach the host through IAnimListener and
 * IOnClickListener, and setCheckAward must come before a run for the award text to show.
 */
package com.dranonex.framework.extend.comoponents.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.dranonex.framework.R;
import com.dranonex.framework.bean.CheckAward;
import com.dranonex.framework.log.LogHelper;
import com.dranonex.framework.view.CommonLoadingView;
import com.dranonex.widget.utils.BaseCommonUtil;
import com.taobao.weex.utils.WXViewUtils;

/**
 * 卡片全屏展示动画
 */
public class BigCardView extends ITakeLotteryView {
    private ImageView bg;
    private View face,back;
    private FrameLayout bigCardLay;
    /**
     * cardin drives the face and cardout the back during the flip; a permanent listener on cardout
     * clears isAnimating, so the flip counts as finished only when cardout ends.
     */
    private AnimatorSet cardin,cardout;
    /**
     * inteval is the duration in ms (300) of the grow, fade, slide and fly animations;
     * flyToX/flyToY are screen coordinates, compared against getLocationOnScreen in startFlyAnim.
     */
    private int inteval = 300,flyToX,flyToY;

    private TouchTextView receiveBtn;
    private TextView mCardShowWordsView;

    private LottieAnimationView lottie;
    private TextView subWords;

    private CommonLoadingView loadingView;

    public BigCardView(Context context) {
        this(context,null);
    }

    public BigCardView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BigCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the layout's children become children of this view before init
        // looks them up by id.
        LayoutInflater.from(getContext()).inflate(R.layout.big_card_view, this, true);
        init();
    }

    private void init() {
        // With no award, setCardInfo leaves the text views untouched until setCheckAward is
        // called.
        checkAward = null;
        face = findViewById(R.id.big_face);
        bg = findViewById(R.id.bg);
        mCardShowWordsView = findViewById(R.id.cardShowWords);
        bigCardLay = findViewById(R.id.big_card_lay);
        lottie = findViewById(R.id.lottie);
        subWords = findViewById(R.id.sub_words);
        loadingView = findViewById(R.id.wx_loading);

        back = findViewById(R.id.big_back);
        receiveBtn = findViewById(R.id.receive);
        // Tapping stays disabled until the button's slide-in ends in startRotationAnim.
        receiveBtn.setEnableTap(false);
        receiveBtn.setITap(new TouchViewProxy.ITap() {
            @Override
            public void onPressed(View view) {
                receiveBtn.setBackgroundResource(R.drawable.btn_red_pressed);
                if (mOnClickListener != null){
                    mOnClickListener.onTap(receiveBtn);
                }
                if(lottie != null){
                    lottie.cancelAnimation();
                }
                LogHelper.sendLotteryLog(LogHelper.LotteryType.GET);
            }

            @Override
            public void onUpspring(View view) {
                // Disabled first so a second press cannot start another fly.
                receiveBtn.setEnableTap(false);
                receiveBtn.setBackgroundResource(R.drawable.btn_red_normal);
                // Targets within 100dp of the top use forceTarget, which shrinks toward the card's
                // top-right corner and lands that corner on the target; lower targets land the
                // card's centre. Example: flyToY 60 px on a density-2 screen is below 200 px, so
                // forceTarget is true.
                if (flyToY < WXViewUtils.dip2px(100)) {
                    startFlyAnim(flyToX,flyToY,true);
                } else {
                    startFlyAnim(flyToX,flyToY,false);
                }
            }

            @Override
            public void up(View view) {

            }
        });

        View back_icon = findViewById(R.id.back_icon);
        FrameLayout.LayoutParams backIconLay = (FrameLayout.LayoutParams) back_icon.getLayoutParams();
        // Pushes the close icon below the status bar; the params object is changed in place before
        // the first layout.
        backIconLay.topMargin = BaseCommonUtil.getStatusBarHeight(getContext());
        back_icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAnimListener != null){
                    // onClose only notifies; hiding this view is left to the listener.
                    mAnimListener.onClose();
                }
            }
        });
        initAnimator();
        setCameraDistance();
        // The star background loops until cancelled; it starts only after the receive button has
        // appeared and stops on press, fly or destroy.
        lottie.setRepeatCount(ValueAnimator.INFINITE);
        lottie.setRepeatMode(ValueAnimator.RESTART);
        lottie.setAnimation("lottie/card/star_bg.json");
    }

    private void initAnimator(){
        // Both sets come from XML resources and are reused for every flip; startRotationAnim sets
        // their targets each time.
        cardin = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.fcard_in);
        cardout = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.fcard_out);
        cardout.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The only place a flip clears isAnimating, so new pick-ups and flips stay blocked
                // until cardout ends.
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Flip stage: shows back, face and background, clears old transforms, then waits 200 ms before
     * starting cardin on the face and cardout on the back together, so the pivots are computed
     * from laid-out sizes.
     */
    private void startRotationAnim(int fromX, int fromY) {
        if (isAnimating) {
            return;
        }
        isAnimating = true;
        setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        face.setVisibility(View.VISIBLE);
        bg.setVisibility(View.VISIBLE);
        resetAnim();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                face.setPivotX(face.getWidth()/2);
                face.setPivotY(face.getHeight()/2);
                back.setPivotX(back.getWidth()/2);
                back.setPivotY(back.getHeight()/2);
                cardin.setTarget(face);
                cardout.setTarget(back);
                cardout.start();
                cardin.start();
                // Added on each run and removed on its first end, so the button reveal happens
                // once per flip while the permanent listener from initAnimator stays.
                cardout.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        cardout.removeListener(this);
                        if (mAnimListener != null){
                            mAnimListener.onRotationEnd();
                        }
                        // Runs after onRotationEnd, so an award set by the listener there is
                        // shown.
                        setCardInfo();
                        receiveBtn.setVisibility(View.VISIBLE);
                        receiveBtn.setEnableTap(false);
                        // The button rises from 50dp below its place while fading from 0 to 1,
                        // both over inteval ms; tap is enabled and the lottie started only when
                        // this group ends.
                        ObjectAnimator move = ObjectAnimator.ofFloat(receiveBtn, "translationY",WXViewUtils.dip2px(50), 0);
                        move.setDuration(inteval);
                        ObjectAnimator alpha = ObjectAnimator.ofFloat(receiveBtn, "alpha", 0, 1f);
                        alpha.setDuration(inteval);
                        AnimatorSet group = new AnimatorSet();
                        group.play(move).with(alpha);
                        group.start();
                        group.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (receiveBtn != null) {
                                    receiveBtn.setEnableTap(true);
                                }
                                if(lottie != null){
                                    lottie.playAnimation();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
        },200);
    }

    /**
     * Entry point: fromX, fromY, w and h give the screen rectangle the card starts from. The back
     * is made visible at alpha 0.01 so it takes part in layout almost unseen, and posting to back
     * defers the measuring until after layout.
     */
    public void startPickUpAnim(final int fromX, final int fromY, final int w, final int h) {
        if (isAnimating) {
            return;
        }
        isAnimating = true;
        setCardInfo();
        resetAnim();
        back.setAlpha(0.01f);
        back.setVisibility(View.VISIBLE);
        face.setVisibility(View.GONE);
        bg.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
        final int[] loc = new int[2];
        back.post(new Runnable() {
            @Override
            public void run() {

                // The whole view fades in over the same 300 ms as the grow.
                ObjectAnimator alpha = ObjectAnimator.ofFloat(BigCardView.this, "alpha", 0, 1f);
                alpha.setDuration(inteval);
                alpha.start();

                back.setAlpha(1);
                back.getLocationOnScreen(loc);
                // Start scale is source size over laid-out size: w 100 on a 400 px-wide back gives
                // 0.25, growing to 1.
                PropertyValuesHolder x = PropertyValuesHolder.ofFloat("scaleX", (float) w / back.getWidth(), 1);
                PropertyValuesHolder y = PropertyValuesHolder.ofFloat("scaleY", (float) h / back.getHeight(), 1);
                ObjectAnimator scale = ObjectAnimator.ofPropertyValuesHolder(back, x, y);
                scale.setDuration(inteval);
                // The start offset puts the back's centre on the source centre: fromX 50, w 100,
                // loc[0] 200 and width 400 give 50+50-(200+200) = -300 px, animating to 0; the
                // halves use integer division.
                PropertyValuesHolder px = PropertyValuesHolder.ofFloat("translationX", fromX + w / 2 - (loc[0] + back.getWidth() / 2), 0);
                PropertyValuesHolder py = PropertyValuesHolder.ofFloat("translationY", fromY + h / 2 - (loc[1] + back.getHeight() / 2), 0);
                ObjectAnimator trans = ObjectAnimator.ofPropertyValuesHolder(back, px, py);
                trans.setDuration(inteval);
                AnimatorSet ani = new AnimatorSet();
                ani.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Cleared before chaining because startRotationAnim returns at once while
                        // isAnimating is true.
                        isAnimating = false;
                        startRotationAnim(fromX, fromY);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                ani.play(scale).with(trans);
                ani.start();
            }
        });
    }

    /**
     * Exit stage, not guarded by isAnimating: stops the lottie, resets transforms and shows only
     * the face, then after a post hides the button and background and shrinks the face from 1 to 0
     * while moving it to (toX, toY) in screen coordinates.
     */
    public void startFlyAnim(final int toX, final int toY,final boolean forceTarget){
        if(lottie != null){
            lottie.cancelAnimation();
        }
        resetAnim();
        setVisibility(View.VISIBLE);
        back.setVisibility(View.GONE);
        face.setVisibility(View.VISIBLE);
        bg.setVisibility(View.VISIBLE);
        face.setAlpha(1);
        final int[] loc = new int[2];
        face.post(new Runnable() {
            @Override
            public void run() {
                if (receiveBtn != null) {
                    receiveBtn.hide();
                }
                // The pivot matches the point that must land on the target: the centre, or the
                // top-right corner when forceTarget is set.
                if (!forceTarget){
                    face.setPivotX(face.getWidth()/2);
                    face.setPivotY(face.getHeight()/2);
                } else {
                    face.setPivotX(face.getWidth());
                    face.setPivotY(0);
                }
                bg.setVisibility(View.GONE);
                PropertyValuesHolder x = PropertyValuesHolder.ofFloat("scaleX", 1, 0);
                PropertyValuesHolder y = PropertyValuesHolder.ofFloat("scaleY", 1, 0);
                ObjectAnimator scale = ObjectAnimator.ofPropertyValuesHolder(face, x, y);
                scale.setInterpolator(new OvershootInterpolator(0.5f));
                scale.setDuration(inteval);

                // The container fades out in 50 ms while scale and move run 300 ms.
                ObjectAnimator alpha = ObjectAnimator.ofFloat(BigCardView.this, "alpha", 1f, 0);
                alpha.setDuration(50);
                alpha.setInterpolator(new OvershootInterpolator(0.5f));

                face.getLocationOnScreen(loc);
                // Example, face at screen (100, 400), 200x300: with forceTarget and target (500,
                // 50) the translation is (500-100-200, 50-400) = (200, -350), putting the
                // top-right corner on the target; without it, target (500, 800) gives (300, 250),
                // putting the centre there.
                PropertyValuesHolder px = PropertyValuesHolder.ofFloat("translationX", 0, toX - loc[0] - (forceTarget ? face.getWidth() : face.getWidth()/2));
                PropertyValuesHolder py = PropertyValuesHolder.ofFloat("translationY", 0, forceTarget ? toY - loc[1] : toY - loc[1] - face.getHeight()/2);
                ObjectAnimator trans = ObjectAnimator.ofPropertyValuesHolder(face, px, py);
                trans.setInterpolator(new OvershootInterpolator(0.5f));
                trans.setDuration(inteval);
                AnimatorSet ani = new AnimatorSet();
                ani.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clears isAnimating and hides everything before onFlyEnd, so a new
                        // startPickUpAnim can run from the listener.
                        isAnimating = false;
                        face.setVisibility(View.GONE);
                        bg.setVisibility(View.GONE);
                        setVisibility(View.GONE);
                        if(mAnimListener != null){
                            mAnimListener.onFlyEnd();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                ani.play(alpha).with(scale).with(trans);
                ani.start();
            }
        });
    }

    /**
     * Returns scale, rotation and translation of both card views to identity so each stage starts
     * clean; alpha, pivots and visibility are left to the callers.
     */
    private void resetAnim() {
        face.setScaleX(1);
        face.setScaleY(1);
        face.setRotationX(0);
        face.setRotationY(0);
        face.setTranslationX(0);
        face.setTranslationY(0);
        face.clearAnimation();

        back.setScaleX(1);
        back.setScaleY(1);
        back.setRotationX(0);
        back.setRotationY(0);
        back.setTranslationX(0);
        back.setTranslationY(0);
        back.clearAnimation();
    }

    // 改变视角距离
    private void setCameraDistance() {
        // 16*1200 = 19200, times density (57600 at density 3); a large camera distance keeps the
        // rotationX/rotationY flips from looking stretched or being clipped near the camera.
        int distance = 16 * 1200;
        float scale = getResources().getDisplayMetrics().density * distance;
        face.setCameraDistance(scale);
        back.setCameraDistance(scale);
    }

    /**
     * Stops a flip in progress; an Android animator cancelled while running also reports
     * onAnimationEnd, so cardout's listeners still run and clear isAnimating.
     */
    public void cancelAllAnim() {
        if(null != cardin) {
            cardin.cancel();
        }

        if(null != cardout) {
            cardout.cancel();
        }
    }

    CheckAward checkAward;
    /**
     * Read by setCardInfo at pick-up start and again after the flip.
     */
    public void setCheckAward(CheckAward checkAward){
        this.checkAward = checkAward;
    }

    public void hideLoading(){
        if (loadingView != null){
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the text as count followed by unit and makes only the count's characters 70dp bold:
     * count 12 with unit "x" gives "12x" with spans over characters 0 to 2. It also shifts the
     * main text up 16dp and the subtitle down 30dp; with no award or text view it does nothing.
     */
    private void setCardInfo(){
        if(mCardShowWordsView != null && checkAward != null){
            mCardShowWordsView.setVisibility(View.VISIBLE);
            subWords.setVisibility(View.VISIBLE);
            SpannableString spannableString = new SpannableString(checkAward.getCardShowCount() + checkAward.getCardShowUnit());
            AbsoluteSizeSpan span = new AbsoluteSizeSpan(WXViewUtils.dip2px(70));
            StyleSpan span1 = new StyleSpan(Typeface.BOLD);
            int len_count = new Integer(checkAward.getCardShowCount()).toString().length();
            spannableString.setSpan(span,0,len_count,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(span1,0,len_count,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mCardShowWordsView.setText(spannableString);
            mCardShowWordsView.setTranslationY(WXViewUtils.dip2px(-16));
            subWords.setTranslationY(WXViewUtils.dip2px(30));
        }
    }

    /**
     * onRotationEnd fires after the flip and before the button reveal, onFlyEnd after the fly
     * hides the view, onClose from the close icon.
     */
    IAnimListener mAnimListener;
    public void setIAnimListener(IAnimListener listener){
        mAnimListener = listener;
    }
    public interface IAnimListener{
        void onRotationEnd();
        void onFlyEnd();
        void onClose();
    }

    /**
     * onTap fires on press of the receive button, before the fly starts.
     */
    IOnClickListener mOnClickListener;
    public void setIOnClickListener(IOnClickListener listener){
        mOnClickListener = listener;
    }
    public interface IOnClickListener{
        void onTap(View view);
    }

    /**
     * Hides the loading view and stops the star loop; the card animators are stopped separately by
     * cancelAllAnim.
     */
    public void destroy(){
        if (loadingView != null){
            loadingView.setVisibility(GONE);
        }
        if(lottie != null){
            lottie.cancelAnimation();
        }
    }

    @Override
    public void takeLottery() {

    }

    /**
     * Set at pick-up and flip start; cleared when the grow ends just before chaining, when cardout
     * ends, and when the fly ends.
     */
    private boolean isAnimating = false;
    /**
     * Screen coordinates read when the receive button is released; until this is called both are
     * 0.
     */
    public void setFlyTo(int x,int y){
        flyToX = x;
        flyToY = y;
    }

}
