/*
 * Hosts a swipeable card stack as a Weex component. The card_view layout is inflated once. JSON
 * card lists arriving through the data prop or updateData are parsed with Gson into CardInfoBean
 * objects and given to a CardAdapter, while a CardLayoutManager and an ItemTouchHelper drive the
 * swipe gestures. The stack reports back through the ICardViewCall methods, which forward events
 * to JS with fireEvent and toggle playback through DemoQuickPlayInstance. A KwTimer ticking every
 * 500 ms polls login state, closes the popup when asked and applies level-bar data that arrived
 * before the host view existed. Lyrics messages and EventBus login info also feed the adapter and
 * level bar; destroy detaches the observer, unregisters from EventBus and stops the timer set up
 * in initComponentHostView.
 */
package com.dranonex.framework.extend.comoponents;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.lyrics.ILyrics;
import cn.zenrevik.player.lyrics.LyricsDefine;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.observers.ext.LyricsObserver;
import cn.zenrevik.player.util.DeviceUtil;
import cn.zenrevik.player.util.KwTimer;

import com.airbnb.lottie.LottieAnimationView;
import com.dranonex.framework.R;
import com.dranonex.framework.bean.CardInfoBean;
import com.dranonex.framework.bean.LevelUpgradeBean;
import com.dranonex.framework.extend.adapter.CardAdapter;
import com.dranonex.framework.extend.adapter.CardHelper;
import com.dranonex.framework.extend.comoponents.listener.CardSwipeListener;
import com.dranonex.framework.extend.comoponents.view.KwLevelBarView;
import com.dranonex.framework.play.DemoQuickPlayInstance;
import com.dranonex.framework.utils.BackGroundUtil;
import com.dranonex.framework.view.swipeback.CardItemTouchHelperCallback;
import com.dranonex.framework.view.swipeback.CardLayoutManager;
import com.dranonex.framework.view.swipeback.ICardViewCall;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kuwo.common.CommonViewUtil;
import com.kuwo.common.ScreenUtil;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXLogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kuwo.cn.login.info.LoginInfo;
import kuwo.cn.login.info.UserInfoManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CoverCard extends WXComponent<LinearLayout> implements KwTimer.Listener, ICardViewCall, View.OnClickListener {
    private String TAG = "cad_wq";
    private LottieAnimationView lottieAnimationView;
    private CardAdapter cardAdapter;
    RecyclerView recyclerView;
    CardLayoutManager cardLayoutManager;
    private LinearLayout jsonView;
    public String pSrc;
    /**
     * Popup from CommonViewUtil.showCoverSlidePop; while it is null or not showing, IPopShow may
     * create a new one.
     */
    private PopupWindow pop;
    /**
     * Started with 500 ms in initComponentHostView and stopped in destroy; each tick runs onTimer
     * on this component.
     */
    private KwTimer kwTimer;
    private LottieAnimationView clickDis;
    private LottieAnimationView clickPick;
    /**
     * Last card reported through ICardSwiped and passed to the level bar in setLevelBarData, so it
     * stays null until the first swipe.
     */
    private CardInfoBean mCardInfoBean;
    /**
     * Swipe callback built in setData; onClick reads its interrputTime and onTimer its
     * isNeedDisMiss, and both skip that work while it is null.
     */
    private CardItemTouchHelperCallback cardCallback;

    public CoverCard(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    public CoverCard(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, int type) {
        super(instance, dom, parent, type);
    }

    public CoverCard(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId, boolean isLazy) {
        super(instance, dom, parent, instanceId, isLazy);
    }

    public CoverCard(WXSDKInstance instance, WXDomObject node, WXVContainer parent, boolean implicitCreated) {
        super(instance, node, parent, implicitCreated);
    }

    @Override
    protected LinearLayout initComponentHostView(@NonNull Context context) {
        // Both registrations are undone in destroy, so the lyrics observer and the @Subscribe
        // handler stay active for as long as the host view does.
        MsgMgr.attachMessage(MsgID.OBSERVER_LYRICS, mLyricObserver);
        EventBus.getDefault().register(this);
        LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.card_view, null);
        lottieAnimationView = layout.findViewById(R.id.lottie);
        recyclerView = layout.findViewById(R.id.recyclerView);

        jsonView = layout.findViewById(R.id.ll_json);
        clickDis = layout.findViewById(R.id.lottie_dis);
        clickPick = layout.findViewById(R.id.lottie_pick);
        clickDis.setOnClickListener(this);
        clickPick.setOnClickListener(this);

        // The timer runs for the life of the component; onTimer relies on it to apply animData
        // queued by setAniQueue.
        kwTimer = new KwTimer(this);
        kwTimer.start(500);

        initLevelBarView(layout);
        // Set last, after the level bar is found, so setAniQueue knows it can apply data at once
        // instead of storing it in animData.
        isInitComponentHostView = true;
        return layout;
    }


    @Override
    public void destroy() {
        super.destroy();
        DemoQuickPlayInstance.getInstance().stopQuickPlay();
        MsgMgr.detachMessage(MsgID.OBSERVER_LYRICS, mLyricObserver);
        EventBus.getDefault().unregister(this);
        // The popup is dismissed and cleared only while showing; a hidden popup reference is left
        // as it is.
        if (pop != null) {
            if (pop.isShowing()) {
                pop.dismiss();
                pop = null;
            }
        }
        if (kwTimer != null) {
            if (kwTimer.isRunnig())
                kwTimer.stop();
        }

        if (cardAdapter != null) {
            cardAdapter.releaseVideo();
        }
    }

    /**
     * Expects a JSON object with integer status and id fields, e.g. {"status":1,"id":42}, and
     * passes them to the adapter's refreshFirstFollow; malformed JSON or a missing field is caught
     * and ignored, leaving the cards unchanged.
     */
    @JSMethod
    public void attentionStatus(String json) {
        try {
            JsonParser jsonParser = new JsonParser();
            JsonObject asJsonObject = (JsonObject) jsonParser.parse(json);
            int attention = asJsonObject.get("status").getAsInt();
            int userId = asJsonObject.get("id").getAsInt();
            if (cardAdapter != null) {
                cardAdapter.refreshFirstFollow(attention, userId);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Reports the quick-play state to JS as status "play" or "pause"; with a null callback nothing
     * is sent.
     */
    @JSMethod()
    public void getPlayStatus(JSCallback jsCallback) {
        if (null != jsCallback) {
            Map<String, Object> map = new HashMap<>();
            map.put("status", DemoQuickPlayInstance.getInstance().isPlaying() ? "play" : "pause");
            jsCallback.invoke(map);
        }
    }

    // 处理数据
    @WXComponentProp(name = "data")
    public void setData(String data) {

        // Each array element is serialised again and mapped to CardInfoBean; if parsing fails
        // midway the cards parsed so far are kept and the rest dropped, so a bad second element
        // leaves a one-card stack.
        WXLogUtils.d(TAG, "optin===>" + data);
        List<CardInfoBean> cards = new ArrayList<>();
        try {
            JsonParser jsonParser = new JsonParser();
            JsonArray asJsonArray = (JsonArray) jsonParser.parse(data);
            for (int i = 0; i < asJsonArray.size(); i++) {
                String cardJson = asJsonArray.get(i).toString();
                CardInfoBean card = new Gson().fromJson(cardJson, CardInfoBean.class);
                cards.add(card);
            }
        } catch (Exception e) {

        }
        // Every call builds a new adapter, callback, touch helper and layout manager rather than
        // reusing earlier ones.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        CardHelper.setParentClip(recyclerView, false);
        cardAdapter = new CardAdapter(this, getContext(), cards, pSrc);
        // An empty or unparseable list shows ll_no_more, hides the stack and ll_json, and gives
        // the host a 6 dp rounded background; otherwise the two button animations are loaded.
        if (cards.size() == 0) {
            LinearLayout llNoMore = getHostView().findViewById(R.id.ll_no_more);
            llNoMore.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            jsonView.setVisibility(View.GONE);
            getHostView().setBackgroundDrawable(BackGroundUtil.getRoundRectDrawable(DeviceUtil.dp2px(getContext(), 6), getContext().getResources().getColor(R.color.kw_back), true, 0));
        } else {
            clickDis.setAnimation("lottie/card/click_diss.json");
            clickPick.setAnimation("lottie/card/click_pick.json");
        }
        recyclerView.setAdapter(cardAdapter);
        // The callback is built from the adapter just installed, so it has to follow setAdapter;
        // it reports swipes back to this component as ICardViewCall.
        cardCallback = new CardItemTouchHelperCallback(recyclerView.getAdapter(), cards, this);
        cardCallback.setOnSwipedListener(new CardSwipeListener(lottieAnimationView, getContext(), this));
        ItemTouchHelper touchHelper = new ItemTouchHelper(cardCallback);

        // CardLayoutManager is handed the touch helper, and the helper is attached to the
        // RecyclerView only after the layout manager is installed.
        cardLayoutManager = new CardLayoutManager(recyclerView, touchHelper);
        recyclerView.setLayoutManager(cardLayoutManager);//设置卡片布局管理器
        touchHelper.attachToRecyclerView(recyclerView);

        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Stores the play source and patches an existing adapter; setData passes pSrc to any adapter
     * built later, so the two props work in either order.
     */
    @WXComponentProp(name = "psrc")
    public void setPsrc(String src) {
        pSrc = src;
        WXLogUtils.d(TAG, "psrc" + src);
        if (cardAdapter != null) {
            cardAdapter.pSrc = src;
        }

    }

    /**
     * Appends rather than replaces; because addData sits inside the try after the loop, any parse
     * failure drops the whole batch, unlike setData.
     */
    @JSMethod()
    public void updateData(String data) {
        WXLogUtils.d(TAG, "upoptin===>" + data);
        List<CardInfoBean> cards = new ArrayList<>();
        try {

            JsonParser jsonParser = new JsonParser();
            JsonArray asJsonArray = (JsonArray) jsonParser.parse(data);
            for (int i = 0; i < asJsonArray.size(); i++) {
                String cardJson = asJsonArray.get(i).toString();
                CardInfoBean card = new Gson().fromJson(cardJson, CardInfoBean.class);
                cards.add(card);
            }
            if (cardAdapter != null) {
                cardAdapter.addData(cards);
                cardAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

        }


    }


    /**
     * The adapter call is run through MsgMgr.asyncRun, and cardAdapter is checked inside the
     * runner at the moment it runs.
     */
    @JSMethod()
    public void play() {
        try {
            MsgMgr.asyncRun(new MsgMgr.Runner() {
                @Override
                public void call() {
                    if (cardAdapter != null) {
                        cardAdapter.playFirstItem();
                    }
                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * Stops quick play and then releases the adapter's video; exceptions from either call are
     * caught and ignored.
     */
    @JSMethod()
    public void stop() {
        try {
            DemoQuickPlayInstance.getInstance().stopQuickPlay();
            cardAdapter.releaseVideo();
        } catch (Exception e) {

        }

    }

    /**
     * Shows the pause overlay and pauses the adapter's video; quick-play audio is not touched
     * here.
     */
    @JSMethod()
    public void pause() {
        try {
            if (cardAdapter != null) {
                cardAdapter.showPauseView(true);
                cardAdapter.pauseVideo();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Only hides the pause overlay; no player call is made here.
     */
    @JSMethod()
    public void continuePlay() {
        try {
            if (cardAdapter != null) {
                cardAdapter.showPauseView(false);
            }
        } catch (Exception e) {

        }

    }

    /**
     * The uid check fires once: when lastUid is still 0 and a login appears, the adapter redraws
     * and lastUid is stored, so a later logout and login do not trigger it again.
     */
    @Override
    public void onTimer(KwTimer kwTimer) {
        long userId = UserInfoManager.getInstance().getLoginInfo().getUid();
        if (lastUid == 0 && userId != 0) {
            if (cardAdapter != null) {
                cardAdapter.notifyDataSetChanged();
            }
            lastUid = userId;
        }

        // The popup is closed when the swipe callback asks for it; pop is nulled only if it was
        // showing.
        if (cardCallback != null && cardCallback.isNeedDisMiss()) {
            if (pop != null) {
                if (pop.isShowing()) {
                    pop.dismiss();
                    pop = null;
                }
            }
        }

        if (cardAdapter != null)
            cardAdapter.setTime();
        // Applies level-bar data queued before the host view existed, then clears animData so it
        // is applied only once.
        if (isInitComponentHostView) {
            if (animData != null) {
                setLevelBarData(animData);
                animData = null;
            }
        }
    }


    /**
     * A new popup is created only when none is showing and coverCardDisappear has not marked the
     * page hidden.
     */
    @Override
    public void IPopShow(View hostView, boolean isOwn) {
        if (pop == null || !pop.isShowing()) {
            if (isOnThisPage)
                pop = CommonViewUtil.showCoverSlidePop(hostView, getContext(), isOwn);
        }
    }


    /**
     * Position 0 fires a jump to demoReviewHistory and position 1 a jump to demoReviewRule; any
     * other position does nothing.
     */
    @Override
    public void IJumpPop(int pos) {
        if (pos == 0) {
            Map<String, Object> param = new HashMap<>();
            param.put("name", "demoReviewHistory");
            fireEvent("jump", param);
        } else if (pos == 1) {
            Map<String, Object> param = new HashMap<>();
            param.put("name", "demoReviewRule");
            fireEvent("jump", param);
        }
    }

    /**
     * Every event goes to JS first; a few names, matched case-insensitively, also change native
     * state.
     */
    @Override
    public void IFireEvent(String name, Map<String, Object> param) {
        fireEvent(name, param);
        // clear shows the same empty state as setData with no cards, but leaves the background
        // unchanged.
        if ("clear".equalsIgnoreCase(name)) {
            LinearLayout llNoMore = getHostView().findViewById(R.id.ll_no_more);
            llNoMore.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            jsonView.setVisibility(View.GONE);
        }else if("moveChange".equalsIgnoreCase(name)){
            // For moveChange, the adapter's view state is reset and quick play stopped, both only
            // when an adapter exists.
            if (cardAdapter != null) {
                cardAdapter.resetViewState();
                DemoQuickPlayInstance.getInstance().stopQuickPlay();
            }
        } else if ("play".equalsIgnoreCase(name) && cardAdapter != null&&Math.abs(nowSliderX)<50) {
            // For a video card only the overlay follows the video state; for other cards quick
            // play is toggled and the overlay set to match.
            if (cardAdapter.isVideoView()) {
                if (cardAdapter.isVideoPlaying()) {
                    cardAdapter.showPauseView(true);
                } else {
                    cardAdapter.showPauseView(false);
                }
            } else {
                if (DemoQuickPlayInstance.getInstance().isPlaying()) {
                    DemoQuickPlayInstance.getInstance().pause();
                    cardAdapter.showPauseView(true);
                } else {
                    DemoQuickPlayInstance.getInstance().resume();
                    cardAdapter.showPauseView(false);
                }
            }
        }
    }

    /**
     * Remembers the swiped card for the level bar and releases any playing video.
     */
    @Override
    public void ICardSwiped(CardInfoBean cardInfoBean) {
        mCardInfoBean = cardInfoBean;
        cardAdapter.releaseVideo();
    }

    /**
     * Latest horizontal slide offset from ICardSlideX; IFireEvent reads it to tell a tap from a
     * drag.
     */
    private float nowSliderX;

    @Override
    public void ICardSlideX(float x) {
        nowSliderX = x;
    }

    /**
     * Returns the first child whose translationY is exactly 0 as the top card; null when none
     * matches or there are no children.
     */
    @Override
    public View getTopView() {
        for (int i = 0; i < cardLayoutManager.getChildCount(); i++) {
            View view = cardLayoutManager.getChildAt(i);
            if (view.getTranslationY() == 0) {
                return view;
            }
        }
        return null;
    }

    /**
     * Every click first requires a login: with uid 0 a toLogin event is fired and nothing else
     * happens, the level bar included.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        long userId = UserInfoManager.getInstance().getLoginInfo().getUid();
        if (userId == 0) {
            IFireEvent("toLogin", null);
            return;
        }
        if (id == R.id.lottie_dis) {
            // Taps are ignored while a button animation runs; the flag is cleared in
            // onAnimationEnd.
            if (isButtonAnimPlaying) return;
            if (cardCallback != null) {
                // Milliseconds since the callback's interrputTime; within interTime the adapter's
                // popup is shown instead of starting a swipe.
                int sinceRelease = (int) (System.currentTimeMillis() - cardCallback.interrputTime);
                if (sinceRelease < CardItemTouchHelperCallback.interTime) {
                    if (cardAdapter != null)
                        cardAdapter.showPop();
                } else {
                    // Each accepted tap adds another listener; on end it clears the flag and
                    // rewinds to frame 0 and progress 0, so the next tap plays from the start.
                    clickDis.playAnimation();
                    isButtonAnimPlaying = true;
                    clickDis.addAnimatorListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isButtonAnimPlaying = false;
                            clickDis.setFrame(0);
                            clickDis.setProgress(0);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    // The drag runs from the screen centre 300 dp to the left; e.g. width 1080 px
                    // with 300 dp = 900 px goes from 540 to -360.
                    int width = DeviceUtil.getScreenWid(getContext());
                    int triWidth = ScreenUtil.dp2px(getContext(), 300);
                    autoMove(width / 2, (width / 2) - triWidth);
                }
            }
        } else if (id == R.id.lottie_pick) {
            if (isButtonAnimPlaying) return;
            if (cardCallback != null) {
                int sinceRelease = (int) (System.currentTimeMillis() - cardCallback.interrputTime);
                if (sinceRelease < CardItemTouchHelperCallback.interTime) {
                    if (cardAdapter != null)
                        cardAdapter.showPop();
                } else {
                    clickPick.playAnimation();
                    isButtonAnimPlaying = true;
                    clickPick.addAnimatorListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isButtonAnimPlaying = false;
                            clickPick.setFrame(0);
                            clickPick.setProgress(0);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    // Same drag as the lottie_dis button but to the right: 540 to 1440 in the same
                    // example.
                    int width = DeviceUtil.getScreenWid(getContext());
                    int triWidth = ScreenUtil.dp2px(getContext(), 300);
                    autoMove(width / 2, (width / 2) + triWidth);
                }
            }
        } else if (id == R.id.level_bar) {
            // Users whose grade auth is OFFICIAL_INSPECT_USER stay on the page; anyone else
            // triggers a jump to appraiser.
            if (levelUpgradeBean != null && levelUpgradeBean.getGrade() != null && levelUpgradeBean.getGrade().getAuth() == KwLevelBarView.OFFICIAL_INSPECT_USER) {
                return;
            }
            Map<String, Object> param = new HashMap<>();
            param.put("name", "appraiser");
            fireEvent("jump", param);

        }
    }

    // Simulates a horizontal drag across the card stack via synthetic touch events
    private void autoMove(int start_x, int end_x) {
        // Without the RecyclerView there is nothing to drag.
        if (recyclerView == null) return;
        // The animator counts from 1 to 100 over 500 ms, and each value picks a point between
        // start_x and end_x.
        ValueAnimator va = ValueAnimator.ofFloat(1, 100);
        va.setIntValues();
        va.setDuration(500);
        int y = DeviceUtil.getScreenHei(getContext());
        // One MotionEvent is reused for down, move and up at half the screen height; its down and
        // event times stay at the moment of the down.
        MotionEvent motionEvent =
                MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(),
                        MotionEvent.ACTION_DOWN, start_x, y / 2, 0);
        recyclerView.dispatchTouchEvent(motionEvent);
        va.addUpdateListener(animation -> {
            float cur = (float) animation.getAnimatedValue();
            // Linear interpolation: with start 540, end -360 and cur 50, m = 540 + (-900) * 0.5 =
            // 90.
            float m = start_x + (end_x - start_x) * (cur / 100);
            motionEvent.setLocation(m,
                    y / 2);
            motionEvent.setAction(MotionEvent.ACTION_MOVE);
            recyclerView.dispatchTouchEvent(motionEvent);
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                va.removeAllUpdateListeners();
                // On end the same event becomes ACTION_UP at its last position, finishing the
                // gesture.
                motionEvent.setAction(MotionEvent.ACTION_UP);
                recyclerView.dispatchTouchEvent(motionEvent);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        va.start();
    }


    /**
     * Becomes true at the end of initComponentHostView and decides whether setAniQueue applies
     * data now or queues it.
     */
    private boolean isInitComponentHostView = false;

    /**
     * Uid that onTimer saw when a login first appeared; 0 until then.
     */
    long lastUid;
    /**
     * Shared by both buttons, so a running animation on one also blocks taps on the other.
     */
    private boolean isButtonAnimPlaying;

    /**
     * On a successful lyrics download for a type 4 demo track, the adapter gets the lyrics
     * manager's current lyrics or null; for other statuses the adapter's lyrics are cleared when
     * there is no track or it is such a demo.
     */
    private LyricsObserver mLyricObserver = new LyricsObserver() {
        @Override
        public void ILyricObserver_Lyrics(Music curMusic, LyricsDefine.DownloadStatus status, ILyrics lyrics, ILyrics oldLyric, boolean hasLyric) {
            if (status == LyricsDefine.DownloadStatus.SUCCESS) {
                if (curMusic != null && curMusic.getType() == 4 && curMusic.isDemo()) {

                    ILyrics nowLyrics = ModMgr.getLyricsMgr().getLyrics();
                    if (cardAdapter != null) {
                        if (nowLyrics != null) {
                            cardAdapter.setLyric(nowLyrics.getNewTypeList());
                        } else {
                            cardAdapter.setLyric(null);
                        }
                    }

                }
            } else {
                if ((curMusic == null || (curMusic.getType() == 4 && curMusic.isDemo())) && cardAdapter != null)
                    cardAdapter.setLyric(null);
            }

        }
    };

    private KwLevelBarView levelBarView;

    LevelUpgradeBean levelUpgradeBean;
    /**
     * Set by coverCardDisappear; while false, IPopShow creates no popup.
     */
    private boolean isOnThisPage = true;

    /**
     * isDis true marks the page hidden: the adapter and level bar are told, and a showing popup is
     * dismissed while its reference is kept.
     */
    @JSMethod()
    public void coverCardDisappear(boolean isDis) {
        isOnThisPage = !isDis;
        if (cardAdapter != null) {
            cardAdapter.setOnThisPage(!isDis);
        }
        if (levelBarView != null) {
            levelBarView.coverCardDisappear();
        }
        if (pop != null) {
            if (pop.isShowing()) {
                pop.dismiss();
            }
        }
        WXLogUtils.e(TAG, "coverCardDisappear==>" + System.currentTimeMillis());
    }

    /**
     * Level-bar JSON held until the host view exists; onTimer applies it and clears it.
     */
    String animData;

    /**
     * Before the host view is ready only the newest string is kept, since each call overwrites
     * animData.
     */
    @JSMethod()
    public void setAniQueue(String str) {
        if (isInitComponentHostView) {
            setLevelBarData(str);
            animData = null;
        } else {
            animData = str;
        }


    }

    /**
     * Expects a JSON object that maps to LevelUpgradeBean; the bar is shown and filled only when
     * grade or card is present, with the last swiped card passed along, and parse errors are
     * printed while the bar stays as it was.
     */
    private void setLevelBarData(String str) {
        try {
            WXLogUtils.d(TAG, "saq.uid=>" + UserInfoManager.getInstance().getLoginInfo().getUid());
            WXLogUtils.d(TAG, "saq.data=>" + str);
            JsonParser jsonParser = new JsonParser();
            JsonObject asJsonObject = (JsonObject) jsonParser.parse(str);
            levelUpgradeBean = new Gson().fromJson(asJsonObject, LevelUpgradeBean.class);
            if (levelUpgradeBean != null && (levelUpgradeBean.getGrade() != null || levelUpgradeBean.getCard() != null)) {
                if (levelBarView != null) {
                    levelBarView.setVisibility(View.VISIBLE);
                    updateCardLayoutBottom();
                    levelBarView.setData(levelUpgradeBean, mCardInfoBean, this);
                }
                WXLogUtils.d(TAG, "saq>>>>>" + str);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Plays a bundled raw sound through RingtoneManager using an android.resource URI built from
     * the package name and resource id; failures are logged.
     */
    @JSMethod()
    public void startAskSingSound() {
        try {
            String uri = "android.resource://" + getContext().getPackageName() + "/" + R.raw.qiucang;
            Ringtone ringtone = RingtoneManager.getRingtone(getContext(), Uri.parse(uri));
            ringtone.play();
        } catch (Exception e) {
            WXLogUtils.e(TAG, e.getMessage());

        }
    }

    private void updateCardLayoutBottom() {
        if (levelBarView != null) {
            RelativeLayout.LayoutParams recyclerlp = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            recyclerlp.bottomMargin = levelBarView.getVisibility() == View.VISIBLE ? DeviceUtil.dp2px(getContext(), 0) : DeviceUtil.dp2px(getContext(), 0);
        }

    }

    /**
     * Must run before isInitComponentHostView is set, since setLevelBarData needs levelBarView;
     * clicks on the bar go to onClick, while its head opens personalHomepage or asks for login.
     */
    private void initLevelBarView(ViewGroup layout) {
        levelBarView = layout.findViewById(R.id.level_bar);
        updateCardLayoutBottom();
        WXLogUtils.d(TAG, ">intba>>>>>");
        levelBarView.setOnClickListener(this);
        levelBarView.setLevelHeadOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoManager.getInstance().getLoginInfo().getUid() == 0) {
                    IFireEvent("toLogin", null);
                } else {
                    Map<String, Object> param = new HashMap<>();
                    param.put("name", "personalHomepage");
                    fireEvent("jump", param);
                }
            }
        });
    }

    /**
     * EventBus delivers login info here, and a non-null head picture is loaded into the level bar.
     */
    @Subscribe
    public void setNativeUserInfo(LoginInfo.LoginInfoVO vo) {
        if (vo != null && vo.getHeadPic() != null) {
            if (levelBarView != null)
                levelBarView.loadUserImage(vo.getHeadPic());
        }
    }

    /**
     * When the activity pauses, the level bar and the adapter's video are paused; quick-play audio
     * is not paused here.
     */
    @Override
    public void onActivityPause() {
        super.onActivityPause();
        if (levelBarView != null) {
            levelBarView.pause();
        }
        if (cardAdapter != null) {
            cardAdapter.pauseVideo();
        }
    }
}
