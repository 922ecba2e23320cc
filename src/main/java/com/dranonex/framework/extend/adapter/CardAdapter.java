/*
 * Shows a vertical list of answer cards in which only the card at index 0 is active: binding
 * position 0 stores its holder in firstHolder and calls requestMusic, which asks
 * WxJsFunctionUtil.requestQuickUrl to load that card's media with jsResult as the callback.
 * jsResult then updates the active holder's loading, reload, lyric and pause views, or, through
 * onPlayVideo, switches the card to video. In video mode, playVideo builds a VideoView inside the
 * top view's card_lay, and that view's playback states are sent back into the same jsResult
 * callbacks. One shared click listener reads each card's bean from a view tag and turns taps into
 * named events on ICardViewCall, sending "toLogin" instead when the user id is 0. The host drives
 * timing by calling setTime, showPauseView and showPop on this adapter.
 */
package com.dranonex.framework.extend.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.lyrics.Lrc;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.util.DeviceUtil;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.dranonex.framework.BMWXApplication;
import com.dranonex.framework.R;
import com.dranonex.framework.bean.CardInfoBean;
import com.dranonex.framework.bean.VideoBean;
import com.dranonex.framework.extend.comoponents.view.ClickLikeView;
import com.dranonex.framework.play.DemoQuickPlayInstance;
import com.dranonex.framework.utils.BMHookGlide;
import com.dranonex.framework.utils.BackGroundUtil;
import com.dranonex.framework.utils.JsVideoResult;
import com.dranonex.framework.utils.WxJsFunctionUtil;
import com.dranonex.framework.view.LrcViewNew;
import com.dranonex.framework.view.TextTimeView;
import com.dranonex.framework.view.card.RoundAngleRelativelayout;
import com.dranonex.framework.view.swipeback.ICardViewCall;
import com.google.gson.Gson;
import com.player.player.VideoView;
import com.taobao.weex.utils.WXLogUtils;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kuwo.cn.login.info.UserInfoManager;

/**
 * Most state here concerns index 0 only: firstHolder, holdMId, videoView, suspendTime and
 * lastZeroTime all refer to the active card, and most methods do nothing when firstHolder is null.
 */
public class CardAdapter extends RecyclerView.Adapter{
    Context context;
    private List<CardInfoBean> list;
    /**
     * Holder last bound at position 0; it is replaced each time position 0 is rebound, so a
     * recycled holder may still be referenced until then.
     */
    public CardViewHolder firstHolder;
    /**
     * Copied into every Music request as its psrc, but only when non-empty.
     */
    public String pSrc;
    /**
     * Answer id sent by the last requestMusic call; onBindViewHolder compares it so that rebinding
     * position 0 with the same card, say id 42 again, does not request the media a second time.
     */
    private long holdMId;
    /**
     * Set once per adapter instance, so the slider pop counter in MMKV is raised at most once per
     * adapter.
     */
    private boolean hasShowPop; //是否展示过pop

    /**
     * Shared by every clickable child; the bean comes from the R.id.card_key tag set in
     * onBindViewHolder, so a view without that tag is ignored.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CardInfoBean bean = (CardInfoBean) v.getTag(R.id.card_key);
            if (bean!=null) {
                switch (v.getId()) {
                    case R.id.rl_head_pic:
                        Map<String,Object> map = new HashMap<>();
                        map.put("data",JSONObject.parse(new Gson().toJson(bean)));
                        iCardViewCall.IFireEvent("headPic", map);
                        break;
                    case R.id.iv_share:
                        // A uid of 0 is treated as logged out, so share and menu fire "toLogin" in
                        // place of their own event.
                        if (UserInfoManager.getInstance().getLoginInfo().getUid()==0){
                            iCardViewCall.IFireEvent("toLogin", null);
                        }else {
                            iCardViewCall.IFireEvent("share", null);
                        }
                        break;
                    case R.id.iv_menu:
                        if (UserInfoManager.getInstance().getLoginInfo().getUid()==0){
                            iCardViewCall.IFireEvent("toLogin", null);
                        }else {
                            iCardViewCall.IFireEvent("menu", null);
                        }
                        break;
                    case R.id.iv_head_pic:
                        Map<String,Object> map2 = new HashMap<>();

                        // The bean in the list is changed in place: its songId becomes the id the
                        // player is currently playing before the bean is serialised for the event.
                        bean.getAnswerInfo().setSongId(String.valueOf(DemoQuickPlayInstance.getInstance().getCurrentMusicId()));
                        map2.put("data",JSONObject.parse(new Gson().toJson(bean)));

                        iCardViewCall.IFireEvent("headPic", map2);
                        break;
                    case R.id.bt_reload:
                        requestMusic();
                        break;
                    // The pause icon and the progress ring act alike: while audio plays, a tap
                    // asks the host to skip (or to log in, carrying the card data); otherwise it
                    // requests the media for index 0 again.
                    case R.id.iv_pause:
                    case R.id.hc_circleProgressBar:
                        if (DemoQuickPlayInstance.getInstance().isPlaying()){
                            Map<String,Object> params2 = new HashMap<>();
                            params2.put("data",JSONObject.parse(new Gson().toJson(bean)));
                            if (UserInfoManager.getInstance().getLoginInfo().getUid()==0){
                                iCardViewCall.IFireEvent("toLogin", params2);
                            }else{
                                iCardViewCall.IFireEvent("skip", params2);
                            }

                        }else{
                            requestMusic();
                        }
                        break;
                }
            }
        }
    };
    /**
     * Toggled by setTime: a video position of 0 sets it, and the next call then skips the video
     * countdown once and clears it.
     */
    private boolean suspendTime=false;
    /**
     * When false, a successful load pauses the player right away and leaves the pause icon
     * showing.
     */
    private boolean onThisPage=true;

    public void setOnThisPage(boolean onThisPage) {
        this.onThisPage = onThisPage;
    }

    public CardAdapter(ICardViewCall iCardViewCall, Context context, List<CardInfoBean> list, String pSrc){
        this.iCardViewCall=iCardViewCall;
        this.context = context;
        this.list = list;
        this.pSrc = pSrc;
    }

    /**
     * For a video card the video is paused or resumed first; then the audio player and pause icon
     * are toggled, and for a video card the icon is finally set from the real video state.
     */
    public void showPauseView(boolean isPause){
        // 如果是视频模式
        if (firstHolder!=null&&firstHolder.getAdapterPosition()>=0&&firstHolder.getAdapterPosition()<list.size()&&list.get(firstHolder.getAdapterPosition()).getVideoBean()!=null) {
            if (isPause){
                onPauseVideo();
            }else{
                onResumeVideo();
            }
            // Resuming while the icon is already hidden stops here, so the audio player's resume
            // is not called for a running video.
            if ( firstHolder.pause.getVisibility() == View.GONE&& !isPause )
                return;
        }
        if (firstHolder!=null&&firstHolder.pause!=null){
            if (isPause){
                firstHolder.pause.setVisibility(View.VISIBLE);
                DemoQuickPlayInstance.getInstance().pause();
            }else{
                firstHolder.pause.setVisibility(View.GONE);
                DemoQuickPlayInstance.getInstance().resume();
            }
            // The audio toggle above has already run; this guard only protects the list lookup
            // that follows.
            if (firstHolder.getAdapterPosition()<0||firstHolder.getAdapterPosition()>=list.size()){
                return;
            }
            if (list.get(firstHolder.getAdapterPosition()).getVideoBean()!=null){
                // The final icon state follows videoView.isPlaying rather than the isPause
                // argument.
                if (videoView!=null&&!videoView.isPlaying()){
                    firstHolder.pause.setVisibility(View.VISIBLE);
                }else{
                    firstHolder.pause.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reports false when no VideoView has been created yet.
     */
    public boolean isVideoPlaying(){
        if  (videoView!=null)
            return videoView.isPlaying();
        return false;
    }

    /**
     * True only while a VideoView exists and is visible; releaseVideo hides it, so this turns
     * false after a release.
     */
    public boolean isVideoView(){
        return videoView!=null&&videoView.getVisibility()==View.VISIBLE;
    }

    /**
     * Acts only when the active card's video container is visible and a VideoView exists;
     * otherwise the call is ignored.
     */
    public void onResumeVideo(){
        if (firstHolder!=null&&firstHolder.cardView.getVisibility()==View.VISIBLE){
            if (videoView!=null){
                if (firstHolder.pause!=null)
                    firstHolder.pause.setVisibility(View.GONE);
                startVideo();
            }
        }
    }

    /**
     * Mirror of onResumeVideo with the same visibility and null requirements.
     */
    public void onPauseVideo(){
        if (firstHolder!=null&&firstHolder.cardView.getVisibility()==View.VISIBLE){
            if (videoView!=null){
                if (firstHolder.pause!=null)
                    firstHolder.pause.setVisibility(View.VISIBLE);
                pauseVideo();
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every item uses the same card_item layout; getItemViewType is not overridden.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item,parent,false);
        return new CardViewHolder(view);
    }

    /**
     * Nothing is requested when audio is already playing, when the list is empty, or when the user
     * id is 0.
     */
    public void playFirstItem(){
        if (DemoQuickPlayInstance.getInstance().isPlaying())
            return;
        if (list.size() == 0){
            return;
        }
        long uid = UserInfoManager.getInstance().getLoginInfo().getUid();
        if (uid!=0){
            requestMusic();
        }
    }

    /**
     * Lyrics go to the active holder only; with no active holder they are dropped.
     */
    public void setLyric(List<Lrc> lyrics){
        if (firstHolder!=null)
            firstHolder.lyric.setLrcData(lyrics);
    }

    /**
     * Refreshes the countdown on the ring and the lyric position for index 0. Video: remaining
     * seconds are (duration − position) / 1000 with integer division, e.g. 30000 − 12000 = 18000
     * gives 18. Audio: the answer duration minus play time in ms / 1000, e.g. 60 − 15500/1000 = 60
     * − 15 = 45.
     */
    public void setTime(){
        if (firstHolder!=null&&list.size()>0){
            CardInfoBean bean = list.get(0);
            if (bean.getVideoBean()!=null&&videoView!=null){
                if (!suspendTime){
                    String currentUrl =  this.videoView.getUri();
                    // A VideoView still holding an earlier card's URL leaves the countdown
                    // untouched until the new URL is loaded.
                    if (currentUrl==null||!currentUrl.equals(bean.getVideoBean().getVideourl())) {
                        return;
                    }
                    float durationMs = videoView.getDuration();
                    firstHolder.progressBar.setDrawText((int) (durationMs - videoView.getCurrentPosition()) / 1000);
                    if (videoView.getCurrentPosition()==0) {
                        suspendTime = true;
                    }else{
                        suspendTime=false;
                    }
                    // In video mode the lyrics are cleared on every tick.
                    if (firstHolder!=null)
                        firstHolder.lyric.setLrcData(null);
                }else{
                    suspendTime=false;
                }

            }
            // The audio countdown is written only while the player's current id matches the card
            // at index 0, which keeps a stale track from updating the new card.
            if (bean.getAnswerInfo().getId()!= DemoQuickPlayInstance.getInstance().getCurrentMusicId()){
                return;
            }
            // The ring is looked up in the host's top view by id, not taken from firstHolder, so
            // the host decides which ring gets the text.
            TextTimeView progressBar = iCardViewCall.getTopView().findViewById(R.id.hc_circleProgressBar);
            if (progressBar ==firstHolder.progressBar){
                progressBar = firstHolder.progressBar;
            }
            progressBar.setDrawText((int) (bean.getAnswerInfo().getDuration()-(DemoQuickPlayInstance.getInstance().getPlayTimeInt()/1000)));
            if (firstHolder!=null)
                firstHolder.lyric.updateTime(DemoQuickPlayInstance.getInstance().getPlayTimeInt());
        }
    }

    /**
     * Clears only the lyric data; visibility and the countdown are left as they are.
     */
    public void resetViewState(){
        if (firstHolder!=null) {
            firstHolder.lyric.setLrcData(null);
        }
    }

    /**
     * Receives all events fired by this adapter and supplies the top view used by setTime and
     * playVideo; playVideo and showPop check it for null.
     */
    ICardViewCall iCardViewCall;
    /**
     * Passed to requestQuickUrl and also called from the VideoView state listener, so audio and
     * video loads report through the same four methods.
     */
    private JsVideoResult jsResult = new JsVideoResult() {
        @Override
        public void success() {
            // View changes are posted with MsgMgr.asyncRun, which lets this callback run off the
            // UI thread; in both branches the lyric shows only while the video container is
            // hidden.
            if (!onThisPage){
                DemoQuickPlayInstance.getInstance().pause();
                if (firstHolder != null) {
                    MsgMgr.asyncRun(new MsgMgr.Runner() {
                        @Override
                        public void call() {

                            firstHolder.text.setVisibility(View.GONE);
                            firstHolder.reLoad.setVisibility(View.GONE);
                            firstHolder.lyric.setVisibility(View.VISIBLE);
                            if (firstHolder.cardView.getVisibility()==View.VISIBLE){
                                firstHolder.lyric.setVisibility(View.GONE);
                            }else{
                                firstHolder.lyric.setVisibility(View.VISIBLE);
                            }
                            firstHolder.pause.setVisibility(View.VISIBLE);
                        }
                    });
                }
            } else if (firstHolder != null) {
                MsgMgr.asyncRun(new MsgMgr.Runner() {
                    @Override
                    public void call() {
                        firstHolder.text.setVisibility(View.GONE);
                        firstHolder.reLoad.setVisibility(View.GONE);
                        if (firstHolder.cardView.getVisibility()==View.VISIBLE){
                            firstHolder.lyric.setVisibility(View.GONE);
                        }else{
                            firstHolder.lyric.setVisibility(View.VISIBLE);
                        }

                        firstHolder.pause.setVisibility(View.GONE);
                    }
                });
            }
        }

        @Override
        public void fail() {
            if (firstHolder!=null){
                firstHolder.text.setText("音乐加载失败");
                firstHolder.text.setVisibility(View.VISIBLE);
                firstHolder.reLoad.setVisibility(View.VISIBLE);
                firstHolder.lyric.setVisibility(View.GONE);
            }
        }

        @Override
        public void complete() {
            if (list.size()==0)
                return;
            requestMusic();
        }

        @Override
        public void onPlayVideo(Music music, String url) {
            WXLogUtils.d("wuqiang",url);
            VideoBean bean = new VideoBean();
            bean.setVideourl(url);
            bean.setType(1);
            bean.setId(music.getMid());
            list.get(0).setVideoBean(bean);
            playVideo(url);
        }
    };


    /**
     * Created lazily in playVideo and reused across cards; releaseVideo releases and detaches it
     * but does not set it back to null.
     */
    VideoView videoView=null;

    /**
     * Needs firstHolder to be set, since it is used without a null check. The old video is
     * released and the container shown at once; the player itself is built 800 ms later in the top
     * view's card_lay.
     */
    public void playVideo(String url){
        releaseVideo();
        firstHolder.cardView.setVisibility(View.VISIBLE);
        firstHolder.cardView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (iCardViewCall==null){
                    return;
                }
                // The container comes from the host's top view, not from firstHolder, and all its
                // children are removed before the VideoView is added.
                RoundAngleRelativelayout cardView = iCardViewCall.getTopView().findViewById(R.id.card_lay);
                cardView.removeAllViews();
                if (videoView==null){
                    videoView = new VideoView(context);
                }
                videoView.setVisibility(View.VISIBLE);
                cardView.addView(videoView);
                videoView.setUrl(url,null);
                videoView.setLooping(true);
                // Playback starts from position 5 with looping on, and the listener added next
                // maps player states onto jsResult.
                videoView.seekTo(5);
                videoView.start();
                videoView.onOpt(new VideoView.OnStateChangeListener() {
                    @Override
                    public void onPlayerStateChanged(int playerState) {

                    }

                    @Override
                    public void onPlayStateChanged(int playState) {
                        // Completed maps to complete, prepared to success plus a resize, and error
                        // to fail; other states are ignored.
                        if(playState==VideoView.STATE_PLAYBACK_COMPLETED) {
                            jsResult.complete();
                        }else if(playState ==VideoView.STATE_PREPARED){
                            jsResult.success();
                            changeVideoSize();
                        }else if (playState == VideoView.STATE_ERROR){
                            jsResult.fail();
                        }
                    }

                    // Square video, e.g. 720×720, pins only the container's left and top to the
                    // parent; any other size, e.g. 1280×720, pins all four sides.
                    private void changeVideoSize() {
                        int [] videoSize= videoView.getVideoSize();
                        if (videoSize[0] == videoSize[1]){
                            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) cardView.getLayoutParams();
                            layoutParams.leftToLeft =androidx.constraintlayout.widget.ConstraintSet.PARENT_ID;
                            layoutParams.topToTop = androidx.constraintlayout.widget.ConstraintSet.PARENT_ID;
                        }else{
                            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) cardView.getLayoutParams();
                            layoutParams.leftToLeft =androidx.constraintlayout.widget.ConstraintSet.PARENT_ID;
                            layoutParams.topToTop = androidx.constraintlayout.widget.ConstraintSet.PARENT_ID;
                            layoutParams.bottomToBottom = androidx.constraintlayout.widget.ConstraintSet.PARENT_ID;
                            layoutParams.rightToRight = androidx.constraintlayout.widget.ConstraintSet.PARENT_ID;
                        }
                    }
                });
            }
        },800);



    }

    /**
     * Also shows the pause icon when an active holder exists; without a VideoView nothing happens.
     */
    public void pauseVideo(){
        if (videoView!=null){
            videoView.pause();
            if (firstHolder!=null)
                firstHolder.pause.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Hides the pause icon after starting; this is the step that onResumeVideo and showPauseView
     * rely on.
     */
    public void startVideo(){
        if (videoView!=null){
            videoView.start();
            if (firstHolder!=null)
                firstHolder.pause.setVisibility(View.GONE);
        }
    }



    /**
     * The parent is cast to RoundAngleRelativelayout, then hidden and emptied, so the VideoView
     * leaves it and the container stays hidden until playVideo shows it again.
     */
    public void releaseVideo(){
        if (videoView!=null) {
            videoView.release();
            videoView.setVisibility(View.GONE);
            if (videoView.getParent()!=null){
                ((RoundAngleRelativelayout) videoView.getParent()).setVisibility(View.GONE);
                ((RoundAngleRelativelayout) videoView.getParent()).removeAllViews();
            }
        }
    }

    /**
     * Time of the last position-0 bind that reached the pop step; binds within 500 ms of it stop
     * before the pop logic.
     */
    long lastZeroTime;

    /**
     * buildTime is captured when the callback is made, so single taps within 500 ms of binding are
     * ignored. A multi-tap follows the card's user only while the follow view is visible; a
     * logged-out user gets "toLogin", otherwise the icon is hidden and "attention" fired.
     * Exceptions are swallowed.
     */
    public ClickLikeView.ClickCallBack getOnClickListener(View follow,CardInfoBean cardInfoBean){
        long buildTime = System.currentTimeMillis();
        return new ClickLikeView.ClickCallBack() {


            @Override
            public void oneClick() {
                if (System.currentTimeMillis()-buildTime>500)
                    iCardViewCall.IFireEvent("play", null);

            }

            @Override
            public void moreClick() {
                try {

                    if (follow.getVisibility()==View.VISIBLE){
                        Map<String,Object> map2 = new HashMap<>();
                        map2.put("data",JSONObject.parse(new Gson().toJson(cardInfoBean)));
                        if (UserInfoManager.getInstance().getLoginInfo().getUid()==0){
                            iCardViewCall.IFireEvent("toLogin", map2);
                        }else{
                            follow.setVisibility(View.GONE);
                            iCardViewCall.IFireEvent("attention", map2);
                        }
                    }
                }catch (Exception e){}
            }
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only CardViewHolder instances come from onCreateViewHolder, so the cast holds.
        final CardViewHolder viewHolder = (CardViewHolder) holder;
        ImageView backImageView =viewHolder.backImageView;
        ImageView headPic =viewHolder.headPic;
        TextView  userName =viewHolder.userName;
        TextView  songName=viewHolder.songName;
        TextView qIntro = viewHolder.qIntro;
        ImageView share = viewHolder.share;
        ImageView menu = viewHolder.menu;
        ImageView follow = viewHolder.follow;
        ImageView pause = viewHolder.pause;
        Button reLoad = viewHolder.reLoad;
        FrameLayout flUp = viewHolder.flUp;
        // Height is set to the container's current width; before the first layout the width is 0.
        viewHolder.cardView.getLayoutParams().height =viewHolder.cardView.getWidth();
        View bottom = viewHolder.bottom;
        ClickLikeView clickLikeView = viewHolder.likeView;
        RelativeLayout headPicRl = viewHolder.headPicRl;
        TextTimeView progressBar = viewHolder.progressBar;
        CardInfoBean bean = list.get(position);
        share.setOnClickListener(onClickListener);
        headPic.setOnClickListener(onClickListener);
        menu.setOnClickListener(onClickListener);
        progressBar.setOnClickListener(onClickListener);
        pause.setOnClickListener(onClickListener);
        headPicRl.setOnClickListener(onClickListener);
        reLoad.setOnClickListener(onClickListener);
        // Each clickable view carries its card's bean, which is how the shared listener knows
        // which card was tapped.
        share.setTag(R.id.card_key,bean);
        headPic.setTag(R.id.card_key,bean);
        headPicRl.setTag(R.id.card_key,bean);
        menu.setTag(R.id.card_key,bean);
        progressBar.setTag(R.id.card_key,bean);
        pause.setTag(R.id.card_key,bean);
        reLoad.setTag(R.id.card_key,bean);
        Music music = new Music();
        music.setDemo(true);
        music.setMid(bean.getAnswerInfo().getId());
        music.setType(bean.getAnswerInfo().getType());
        if (!TextUtils.isEmpty(pSrc)){
            music.setPsrc(pSrc);
        }
        progressBar.resetTime();
        progressBar.setVisibility(View.VISIBLE);
        if (bean!=null){
            CardInfoBean.AnswerInfoBean answerInfoBean = bean.getAnswerInfo();
            // Follow is hidden when followStatus is 1, or when the answer's replier is the
            // logged-in user.
            follow.setVisibility(answerInfoBean.getFollowStatus()==1?View.GONE:View.VISIBLE);
            if (bean.getAnswerInfo().getReplyUid() == UserInfoManager.getInstance().getLoginInfo().getUid()){
                follow.setVisibility(View.GONE);
            }
            // Cards are always given the white style here; the dark branch of setStyle is not
            // reached from this method.
            setStyle(true, viewHolder);
            flUp.setBackground(BackGroundUtil.getThirdTopRectDrawable(DeviceUtil.dp2px(context, 16), context.getResources().getColor(R.color.kw_common_translate),
                    context.getResources().getColor(R.color.kw_common_cl_black_alpha_20)));
            if (answerInfoBean!=null){
                // For musicType 3, which requestMusic also flags as video, the cover is always
                // blurred; other types follow the bean's own blur flag.
                if(bean.getAnswerInfo().getMusicType()==3) {
                    CardHelper.loadBlurImage(backImageView,answerInfoBean.getCover(),true,true);
                    bottom.setBackground(BackGroundUtil.getThirdBottomRectDrawable(DeviceUtil.dp2px(context,16),
                            context.getResources().getColor(R.color.kw_common_cl_black_alpha_60),context.getResources().getColor(R.color.kw_common_translate)));
                }else {
                    CardHelper.loadBlurImage(backImageView,answerInfoBean.getCover(),answerInfoBean.isCoverBlur(),true);
                    bottom.setBackground(BackGroundUtil.getThirdBottomRectDrawable(DeviceUtil.dp2px(context,16),
                            context.getResources().getColor(R.color.kw_common_cl_black_alpha_60),context.getResources().getColor(R.color.kw_common_translate)));
                }
                BMHookGlide.load(BMWXApplication.getWXApplication(),answerInfoBean.getHeadPic()).apply(RequestOptions.bitmapTransform(new CircleCrop()).placeholder(R.drawable.default_singer_card).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).into(headPic);
                userName.setText("@"+answerInfoBean.getUserName());
                songName.setText(answerInfoBean.getDemoName());
                qIntro.setText(answerInfoBean.getIntro());
            }
        }
        // Only position 0 gets the multi-tap handler, touch enabled, the hidden pause icon and the
        // firstHolder role.
        if (position==0){

            long now = System.currentTimeMillis();
            clickLikeView.setmOnClickListener(getOnClickListener(follow,bean));
            clickLikeView.enableTouch(true);
            pause.setVisibility(View.GONE);
            firstHolder=viewHolder;
            // The request happens before the 500 ms debounce below, so a changed card at index 0
            // is always requested.
            if (holdMId != bean.getAnswerInfo().getId()){
                requestMusic();
            }
            if (now-lastZeroTime<500){
                return;
            }
            lastZeroTime=System.currentTimeMillis();
            // The pop is shown at most three times in total, counted in MMKV under "slider_pop",
            // and is posted 500 ms later anchored on the ring.
            if (!hasShowPop) {
                hasShowPop = true;
                int times = MMKV.defaultMMKV().getInt("slider_pop", 0);
                if (times < 3) {
                    MMKV.defaultMMKV().putInt("slider_pop", times + 1);
                    MsgMgr.asyncRun(500, new MsgMgr.Runner() {
                        @Override
                        public void call() {
                            if (iCardViewCall != null) {
                                iCardViewCall.IPopShow(viewHolder.progressBar, true);
                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * Needs firstHolder to be set; only the callback is checked for null.
     */
    public void showPop(){
        if (iCardViewCall!=null) {
            iCardViewCall.IPopShow(firstHolder.progressBar, true);
        }
    }

    /**
     * true gives light text and white icons on the reload button and labels; false gives the dark
     * set. The flag is kept on the holder as isWhite.
     */
    private void setStyle(boolean isWhite,CardViewHolder viewHolder) {
        if (viewHolder==null){
            return;
        }
        viewHolder.isWhite = isWhite;
        if (isWhite) {
            viewHolder.reLoad.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.reLoad.setBackground(BackGroundUtil.getRoundRectDrawable(DeviceUtil.dp2px(context, 50), Color.parseColor("#FD2A55"), true, 0));
            viewHolder.text.setTextColor(context.getResources().getColor(R.color.kw_common_cl_white_alpha_60));
            viewHolder.userName.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.songName.setTextColor(context.getResources().getColor(R.color.kw_common_cl_white_alpha_80));
            viewHolder.qIntro.setTextColor(context.getResources().getColor(R.color.kw_common_cl_white_alpha_80));
            viewHolder.menu.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.menu_white));
            viewHolder.share.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.share_white));
            viewHolder.lyric.setLyricTextColor(context.getResources().getColor(R.color.kw_common_cl_white),context.getResources().getColor(R.color.kw_common_cl_white_alpha_60));
            viewHolder.progressBar.setTextColor(context.getResources().getColor(R.color.kw_common_cl_white));

        } else {
            viewHolder.reLoad.setTextColor(context.getResources().getColor(R.color.black));
            viewHolder.reLoad.setBackground(BackGroundUtil.getRoundRectDrawable(DeviceUtil.dp2px(context, 50), context.getResources().getColor(R.color.kw_common_cl_black_alpha_10), true, 0));
            viewHolder.text.setTextColor(context.getResources().getColor(R.color.kw_common_cl_black_alpha_60));
            viewHolder.userName.setTextColor(context.getResources().getColor(R.color.black));
            viewHolder.songName.setTextColor(context.getResources().getColor(R.color.kw_common_cl_black_alpha_80));
            viewHolder.qIntro.setTextColor(context.getResources().getColor(R.color.kw_common_cl_black_alpha_80));
            viewHolder.menu.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.menu_black));
            viewHolder.share.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.share_black));
            viewHolder.lyric.setLyricTextColor(context.getResources().getColor(R.color.black),context.getResources().getColor(R.color.kw_common_cl_black_alpha_60));
            viewHolder.progressBar.setTextColor(context.getResources().getColor(R.color.kw_back));
        }
    }

    /**
     * Always requests the card at index 0, whatever position triggered it, and records its id in
     * holdMId before the request is sent.
     */
    final void requestMusic() {
        if (list==null||list.size()==0){
            return;
        }
        if (firstHolder != null) {
            // The loading message is shown while reload and lyrics are hidden; jsResult later
            // replaces this state.
            firstHolder.text.setText("音乐加载中...");
            firstHolder.reLoad.setVisibility(View.GONE);
            firstHolder.lyric.setVisibility(View.GONE);
        }
        Music music = new Music();
        CardInfoBean bean = list.get(0);
        music.setMid(holdMId=bean.getAnswerInfo().getId());
        music.setVideo(bean.getAnswerInfo().getMusicType()==3);
        music.setType(bean.getAnswerInfo().getType());
        music.setDemo(true);
        if (!TextUtils.isEmpty(pSrc)){
            music.setPsrc(pSrc);
        }
        // The result comes back through jsResult: success, fail, complete, or onPlayVideo for
        // video media.
        WxJsFunctionUtil.requestQuickUrl(music,jsResult);
    }






    /**
     * Holds direct references to each child view so that binding and the playback methods avoid
     * repeated lookups.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder{
        public ImageView backImageView;
        public ImageView headPic;
        public ImageView follow;
        public TextView userName;
        public TextView songName;
        public TextView qIntro;
        public ImageView share;
        public ImageView menu;
        public ImageView pause;
        public LrcViewNew lyric;
        public ClickLikeView likeView;
        public View up,bottom;
        public TextTimeView progressBar;
        public Button reLoad;
        public TextView text;
        public View root;
        public RelativeLayout headPicRl;
        public FrameLayout flUp;
        public boolean isWhite;
        public RoundAngleRelativelayout cardView;

        CardViewHolder(View itemView){
            super(itemView);

            this.progressBar=itemView.findViewById(R.id.hc_circleProgressBar);
            backImageView=itemView.findViewById(R.id.iv_back);
            headPic=itemView.findViewById(R.id.iv_head_pic);
            userName=itemView.findViewById(R.id.tv_user_name);
            songName=itemView.findViewById(R.id.tv_song_name);
            share=itemView.findViewById(R.id.iv_share);
            menu=itemView.findViewById(R.id.iv_menu);
            lyric=itemView.findViewById(R.id.lrc_view);
            qIntro=itemView.findViewById(R.id.tv_user_tro);
            headPicRl = itemView.findViewById(R.id.rl_head_pic);
            follow=itemView.findViewById(R.id.iv_follow);
            up = itemView.findViewById(R.id.up);
            pause= itemView.findViewById(R.id.iv_pause);
            likeView = itemView.findViewById(R.id.like_view);
            bottom = itemView.findViewById(R.id.bottom);
            reLoad= itemView.findViewById(R.id.bt_reload);
            text = itemView.findViewById(R.id.tv_text);
            root =itemView.findViewById(R.id.root);
            flUp=itemView.findViewById(R.id.fl_up);
            // The lyric view is configured here once per holder, before any binding.
            lyric.setCount(2);
            cardView=itemView.findViewById(R.id.card_lay);

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Only acts when the first card's answer id matches; status 0 hides the follow icon and any
     * other value shows it.
     */
    public void refreshFirstFollow(int status,int answerId){
        if (list.size()>0&&firstHolder!=null){
            if (list.get(0).getAnswerInfo().getId()==answerId){
                firstHolder.follow.setVisibility(status==0? View.GONE:View.VISIBLE);
            }
        }
    }

    /**
     * Items are appended to the same list the adapter reads; a null list ignores the call, and no
     * change notification is sent from here.
     */
    public void addData( List<CardInfoBean> list) {
        if (this.list != null) {
            this.list.addAll(list);
        }
    }
}
