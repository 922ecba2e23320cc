/*
 * A Weex component that shows a three-column grid of lottery cards and a "remaining chances"
 * label, and runs the draw flow. The remaining-draw count (checkCount) is fetched when the host
 * view is built, after a "signSuccess" RxBus event, after an EventBus login event and from the JS
 * onLogin call; isLoadCountSucc records whether a fetch has ever succeeded. Releasing a card
 * (onUpspring) requests an award and shows a full-screen popup whose BigCardView starts from the
 * tapped cell and flies to the card-bag icon of a Cardbag component found by ref. BigCardView
 * callbacks (onFlyEnd, onClose, onRotationEnd) close the popup or re-enable the grid, and destroy
 * releases both event subscriptions.
 */
package com.dranonex.framework.extend.comoponents;

import android.content.Context;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranonex.framework.R;
import com.dranonex.framework.bean.CheckAward;
import com.dranonex.framework.extend.comoponents.view.BigCardView;
import com.dranonex.framework.extend.comoponents.view.TouchRecyclerView;
import com.dranonex.framework.extend.comoponents.view.TouchViewProxy;
import com.dranonex.framework.utils.DataHelper;
import com.dranonex.framework.utils.JsDataResult;
import com.dranonex.framework.utils.UMEventManager;
import com.dranonex.framework.utils.WxJsFunctionUtil;
import com.dranonex.framework.utils.WxToastUtils;
import com.dranonex.framework.utils.rx.RxBus;
import com.dranonex.framework.view.CommonLoadingView;
import com.dranonex.framework.view.LoadingView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.WXViewUtils;

import io.reactivex.disposables.Disposable;

import kuwo.cn.login.info.LoginInfo;
import kuwo.cn.login.info.UserInfoManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the adapter's tap callbacks and BigCardView's animation and click callbacks, so both
 * call back into this component.
 */
public class LotteryCard extends WXComponent<RelativeLayout> implements TouchViewProxy.ITap, BigCardView.IAnimListener, BigCardView.IOnClickListener {

    TouchRecyclerView recyclerView;
    /**
     * -1 means not loaded yet; every check treats values of 0 or less as no chances left.
     */
    int checkCount = -1;
    private int interval = 250;

    /**
     * setRemainTimes puts the count between prefix and suffix and enlarges only the count.
     */
    private String prefix = "剩余  ";
    private String suffix = "  次机会";

    RelativeLayout cardRootView;
    BigCardView bigCardView;

    /**
     * Timestamps for throttling: count requests at build time, card presses, and count retries
     * after a press.
     */
    private long lastReqTime = 0;
    private long lastPress = 0;
    private long lastReqCheckCount = 0;

    LoadingView mLoadingView;
    private CommonLoadingView mCenterLoadingView;


    private Disposable mDisposable;

    /**
     * Does nothing when there is no login info. An Integer result is stored and shown, with
     * negatives shown as "0". Any other result, and fail and success, only hide the spinner.
     */
    private void getCheckCount() {
        if (UserInfoManager.getInstance().getLoginInfo() != null) {
            WxJsFunctionUtil.reqCheckCount(UserInfoManager.getInstance().getLoginInfo().getUid(), UserInfoManager.getInstance().getLoginInfo().getToken(), new JsDataResult() {
                @Override
                public void onResult(Object o) {
                    if (o instanceof Integer) {
                        checkCount = (int) o;
                        if (remainTimes != null) {
                            setRemainTimes(checkCount > 0 ? checkCount + "" : 0 + "");
                        }
                        // A stored count of 0 or more marks the load as successful, which lets
                        // onUpspring tell "zero chances" apart from "never loaded".
                        if (checkCount >= 0) {
                            isLoadCountSucc = true;
                        }
                    }
                    hideLoadingView();
                }

                @Override
                public void fail() {
                    hideLoadingView();
                }

                @Override
                public void complete() {

                }

                @Override
                public void success() {
                    hideLoadingView();
                }
            });
        }
    }

    private void initEventBus() {
        // Only a true payload triggers a refresh; the Disposable is kept so destroy and
        // onActivityDestroy can unregister it.
        mDisposable = RxBus.getDefault().register("signSuccess", Boolean.class).subscribe(b -> {
            if (b) {
                getCheckCount();
            }
        });
    }

    /**
     * The spinner and the count label are toggled together, so only one of them is visible at a
     * time.
     */
    private void hideLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.endAnimation();
            mLoadingView.setVisibility(View.GONE);
        }
        if (remainTimes != null) {
            remainTimes.setVisibility(View.VISIBLE);
        }
    }

    private void showLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.startAnimation();
        }
        if (remainTimes != null) {
            remainTimes.setVisibility(View.GONE);
        }
    }

    /**
     * Centered overlay that stays up while an award request is running.
     */
    private void showCenterLoadingView() {
        if (mCenterLoadingView != null) {
            mCenterLoadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideCenterLoadingView() {
        if (mCenterLoadingView != null) {
            mCenterLoadingView.setVisibility(View.GONE);
        }
    }

    public LotteryCard(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
        init();
    }

    public LotteryCard(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, int type) {
        super(instance, dom, parent, type);
        init();
    }

    public LotteryCard(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId, boolean isLazy) {
        super(instance, dom, parent, instanceId, isLazy);
        init();
    }

    public LotteryCard(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent, isLazy);
        init();
    }

    TextView remainTimes;

    EventBusProcess eventBusProcess;

    /**
     * Runs from every constructor; the zero lastReqTime lets the first host-view build request the
     * count.
     */
    private void init() {
        lastReqTime = 0L;
        eventBusProcess = new EventBusProcess();
    }


    @Override
    protected RelativeLayout initComponentHostView(@NonNull Context context) {
        cardRootView = (RelativeLayout) View.inflate(context, R.layout.layout_lottery, null);
        recyclerView = cardRootView.findViewById(R.id.recycle);
        mLoadingView = cardRootView.findViewById(R.id.wx_loading);
        mCenterLoadingView = cardRootView.findViewById(R.id.center_loading);
        mCenterLoadingView.setTextMessage("开奖中");
        remainTimes = cardRootView.findViewById(R.id.times_title);
        // Lifts the count label by 5 dp.
        remainTimes.setTranslationY(WXViewUtils.dip2px(-5));

        GridLayoutManager layoutManager = new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.generateLayoutParams(new RecyclerView.LayoutParams(WXViewUtils.getScreenWidth(context),(int)(WXViewUtils.getScreenWidth(context)*7/5f)));
        recyclerView.setLayoutManager(layoutManager);

        // One margin value is used for the item offsets and for the item width passed to the
        // adapter.
        int margin = WXViewUtils.dip2px(6.25f);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Adapter positions 0–2 form the first row, so that row gets no top gap and the
                // grid starts flush.
                if (position < 3) {
                    outRect.top = 0;
                } else {
                    outRect.top = margin;
                }

                outRect.left = margin;
                outRect.right = margin;
                outRect.bottom = margin;
            }
        });

        // Item width is a third of the screen minus three margins; with a 1080 px screen and a 19
        // px margin that is 360 − 57 = 303 px.
        LotteryCardAdapter adapter = new LotteryCardAdapter(context, WXViewUtils.getScreenWidth(context) / 3 - margin * 3);
        adapter.setITap(this);
        recyclerView.setAdapter(adapter);

        // Skips the request if the host view was built less than 50 ms ago.
        if (lastReqTime == 0 || System.currentTimeMillis() - lastReqTime > 50) {
            lastReqTime = System.currentTimeMillis();

            // A uid of 0 is treated as logged out here and in onUpspring, so no count is
            // requested.
            if (UserInfoManager.getInstance().getLoginInfo().getUid() != 0) {
                showLoadingView();
                getCheckCount();
            }

            // Shows a count already held from an earlier load right away, without waiting for the
            // request.
            if (checkCount > 0) {
                setRemainTimes(checkCount + "");
                hideLoadingView();
            }
        }


        // Both subscriptions are set up on every host-view build; EventBusProcess checks
        // isRegistered before registering.
        initEventBus();
        eventBusProcess.regist();
        return cardRootView;
    }

    /**
     * The span runs from prefix.length() to prefix.length() + times.length(). With the 4-character
     * prefix and times "12" it covers characters 4–6, so only "12" is drawn at 18 dp.
     */
    private void setRemainTimes(String times) {
        SpannableString spannableString = new SpannableString(prefix + times + suffix);
        spannableString.setSpan(new AbsoluteSizeSpan(WXViewUtils.dip2px(18f)), prefix.length(), prefix.length() - 1 + times.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        remainTimes.setText(spannableString);
    }

    /**
     * Disables the grid for 300 ms after a release so a second touch is not taken during that
     * time.
     */
    @Override
    public void up(View view) {
        recyclerView.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setEnabled(true);
            }
        }, 300L);
    }

    private View clickView;

    private int[] targetP = new int[2];
    private boolean isLoadCountSucc = false;

    /**
     * Checks run in order: test mode, a 500 ms press throttle, login, then the count. A positive
     * count requests an award. A count that never loaded is re-fetched, at most once per 500 ms. A
     * loaded count of zero only shows a toast.
     */
    @Override
    public void onUpspring(View view) {
        if (isLocalTest) {
            test(view);
            return;
        }

        // lastPress is only updated when a press gets past this check, so rapid presses keep
        // getting rejected until 500 ms after the last accepted one.
        if (System.currentTimeMillis() - lastPress < 500L) {
            WxToastUtils.showCustomToastShort("操作太频繁了呀！");
            return;
        }
        lastPress = System.currentTimeMillis();

        if (UserInfoManager.getInstance().getLoginInfo().getUid() == 0) {

            // Events are fired only if the JS side bound them.
            if (getDomObject().getEvents().contains("handleClick")) {
                fireEvent("handleClick");
            }
            WxToastUtils.showCustomToastShort("您还没有登录哦！");
            if (getDomObject().getEvents().contains("toLogin")) {
                fireEvent("toLogin");
            }
            return;
        }

        if (checkCount > 0) {
            if (cardbag==null){
                cardbag = findCardbag();
            }
            if (cardbag!=null) {
                // The bag icon position is read before the request so showBigCard has a fly
                // target.
                targetP = cardbag.getCardBagIconPosition();
            }
            // The tapped cell is kept so the pick-up animation can start from its on-screen
            // bounds.
            clickView = view;
            if (UserInfoManager.getInstance().getLoginInfo() != null) {
                showCenterLoadingView();
                WxJsFunctionUtil.reqCheckinAward(UserInfoManager.getInstance().getLoginInfo().getUid(), UserInfoManager.getInstance().getLoginInfo().getToken(), mAwardJsResul);
                UMEventManager.getSingleton().clickLotteryItem(UserInfoManager.getInstance().getLoginInfo(), true);
            }
        } else if (!isLoadCountSucc) {
            if (System.currentTimeMillis() - lastReqCheckCount > 500L) {
                lastReqCheckCount = System.currentTimeMillis();
                showLoadingView();
                getCheckCount();
            }
        } else {
            WxToastUtils.showCustomToastShort("暂无翻卡机会，听歌打卡获取机会...");
            UMEventManager.getSingleton().clickLotteryItem(UserInfoManager.getInstance().getLoginInfo(), false);
        }

    }

    /**
     * On a CheckAward result it opens the popup and binds the award. The count is decremented
     * locally instead of being re-fetched, and the pick-up animation starts from the tapped cell.
     * Other result types only hide the overlay.
     */
    JsDataResult mAwardJsResul = new JsDataResult() {


        @Override
        public void onResult(Object object) {
            hideCenterLoadingView();
            if (object instanceof CheckAward) {
                showBigCard();
                CheckAward check = (CheckAward) object;
                if (bigCardView != null) {
                    bigCardView.setCheckAward(check);
                }
                // The decrement runs only when the count is positive, so it never drops below zero
                // here.
                if (checkCount > 0) {
                    checkCount--;
                    setRemainTimes(checkCount + "");
                    startPickUpAnim();
                }
            }


        }

        @Override
        public void success() {

        }

        @Override
        public void fail() {
            // Nothing is scheduled when no BigCardView has been created yet. Otherwise, after 250
            // ms the label is restored (negatives shown as 0) and the popup is closed.
            hideCenterLoadingView();
            if (bigCardView != null) {
                bigCardView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRemainTimes((checkCount > 0 ? checkCount : 0) + "");
                        closePopWindow();
                    }
                }, 250L);
            }
        }

        @Override
        public void complete() {

        }
    };

    /**
     * createPopupWindow assigns this field and returns it, so the local variable in showBigCard
     * refers to the same window that closePopWindow dismisses.
     */
    PopupWindow popupWindow = null;

    /**
     * Builds a new full-screen popup on each call and looks up the card bag again. targetP[0] > 0
     * serves as the "position known" check; otherwise the big card gets no fly target.
     */
    public void showBigCard() {
        PopupWindow popupWindow = createPopupWindow();
        View view = View.inflate(getContext(), R.layout.lottery_card, null);
        popupWindow.setContentView(view);

        // With clipping disabled the popup may extend past the screen edges.
        popupWindow.setClippingEnabled(false);
        bigCardView = view.findViewById(R.id.lottery_big_card);


        cardbag = findCardbag();
        if (cardbag!=null) {
            targetP = cardbag.getCardBagIconPosition();
            WXLogUtils.d("wq", "cardbag targetP==>" + targetP);
        }

        if (targetP[0] > 0) {
            bigCardView.setFlyTo(targetP[0], targetP[1]);
        }

        popupWindow.setContentView(view);
      popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Passes the tapped cell's screen position and size so the big card starts exactly over it;
     * nothing happens if no cell was recorded.
     */
    private void startPickUpAnim() {
        if (clickView != null) {
            int[] location = new int[2];
            clickView.getLocationOnScreen(location);
            bigCardView.startPickUpAnim(location[0], location[1], clickView.getWidth(), clickView.getHeight());
            bigCardView.setIAnimListener(this);
        }
    }


    private PopupWindow createPopupWindow() {
        try {

            // Full width and height, focusable and touchable with outside touches off, so the
            // popup takes all input while the card animates.
            popupWindow = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(false);

        } catch (Exception e) {
            WXLogUtils.d("wq", e);
        }

        return popupWindow;
    }


    /**
     * Clearing the field means a second call does not dismiss the window again.
     */
    private void closePopWindow() {
        if (bigCardView != null) {
            bigCardView.destroy();
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Re-enables the grid as soon as the card's rotation finishes, which can be sooner than the
     * 300 ms timer in up.
     */
    @Override
    public void onRotationEnd() {
        if (recyclerView != null) {
            recyclerView.setEnabled(true);
        }
    }

    /**
     * After the card reaches the bag, the popup closes and the bag plays its effect.
     */
    @Override
    public void onFlyEnd() {
        closePopWindow();
        if (cardbag != null) {
            cardbag.playLottiesMusic();
        }
    }

    @Override
    public void onClose() {
        closePopWindow();
    }

    @Override
    public void onPressed(View view) {

    }


    @Override
    public String getRef() {
        String ref = super.getRef();
        WXLogUtils.d("wq", "=ref=>" + ref);
        return ref;
    }

    @Override
    public void onTap(View v) {
        if (v != null) {
            if (v.getId() == R.id.receive) {

            }
        }
    }


    /**
     * Closes any open popup and drops both the RxBus and the EventBus subscriptions.
     */
    @Override
    public void destroy() {

        super.destroy();
        closePopWindow();
        RxBus.getDefault().unregister(mDisposable);
        if (eventBusProcess != null) {
            eventBusProcess.unRegist();
            eventBusProcess = null;
        }

    }


    private Cardbag cardbag;

    /**
     * The ref comes from the shared DataHelper instance. If no Cardbag is found, the previous
     * cardbag value is kept and returned, which may be null.
     */
    private Cardbag findCardbag() {

        String ref = DataHelper.sInstance.getRef();
        if (ref != null) {
            WXComponent component = this.findComponent(ref);
            if (component instanceof Cardbag) {
                cardbag = (Cardbag)component;
            }
        }
        return cardbag;
    }


    /**
     * When true, presses go to test() instead of the network flow.
     */
    private boolean isLocalTest = false;

    /**
     * Offline draw: opens the popup, hides the big card's loading after 250 ms, then starts the
     * pick-up 250 ms later. No award is bound and the count is unchanged.
     */
    private void test(View view) {
        if (cardbag==null){
            cardbag = findCardbag();
        }
        if (cardbag!=null) {
            targetP = cardbag.getCardBagIconPosition();
        }
        clickView = view;
        showBigCard();
        bigCardView.postDelayed(new Runnable() {
            @Override
            public void run() {
                bigCardView.hideLoading();
                bigCardView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startPickUpAnim();
                    }
                }, 250L);
            }
        }, 250L);
    }

    /**
     * Callable from JS after login: shows the spinner and re-fetches the count.
     */
    @JSMethod()
    public void onLogin() {
        showLoadingView();
        getCheckCount();
    }

    /**
     * Only the RxBus subscription is dropped here; the EventBus one is released in destroy.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        RxBus.getDefault().unregister(mDisposable);
    }

    public class EventBusProcess {

        public void regist() {
            try {
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                    WXLogUtils.d("wq", "regist");
                }

            } catch (Exception e) {
                WXLogUtils.e("wq", e.getMessage());
            }
            WXLogUtils.d("wq", "-regist");
        }

        public void unRegist() {
            try {
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                    WXLogUtils.d("wq", "unregist");
                }
            } catch (Exception e) {
                WXLogUtils.e("wq", e.getMessage());
            }
            WXLogUtils.d("wq", "-unregist");
        }


        /**
         * A login event from EventBus refreshes the count, the same as the JS onLogin call.
         */
        @Subscribe
        public void onLogin(LoginInfo.LoginInfoVO vo) {
            showLoadingView();
            getCheckCount();
            WXLogUtils.d("wq", "onlogin");
        }


    }


}
