/*
 * Binds one MusicVoBean to a card page held by the bannerview library's BaseViewHolder. The
 * constructor looks up every view once, and bindData fills the author, title, pay badge, like
 * icon, cover/original badge and background artwork for each item. The icon container is sized
 * from mIconWidthAndHeight, which only setBoxHeight assigns, so setBoxHeight must run before
 * bindData or the container gets width and height 0. The views are public final so the owning
 * adapter can drive the lyric view, seek bar, loading view and tips directly, and getLrcView also
 * returns the lyric view.
 */
package com.dranonex.framework.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import cn.zenrevik.player.util.MarqueeTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dranonex.framework.R;
import com.dranonex.framework.activity.LikeBean;
import com.dranonex.framework.model.MusicVoBean;
import com.dranonex.framework.utils.AppUtils;
import com.dranonex.framework.utils.CommonUtil;
import com.dranonex.framework.utils.Dimensions;
import com.dranonex.framework.view.CommonLoadingView;
import com.dranonex.framework.view.LrcView;
import com.dranonex.framework.view.RoundSeekBar;
import com.zhpan.bannerview.BaseViewHolder;

import java.util.List;

public class RecommendHolder extends BaseViewHolder<MusicVoBean> {
    /**
     * Side length in pixels of the square icon container; it stays 0 until setBoxHeight is called.
     */
    private int mIconWidthAndHeight;
    public final CardView cardRootview;
    public final TextView tvGetType, tvAuthor, tvTrylistenTip, tvVipTips;
    public final MarqueeTextView tvTitle;
    public final ImageView ivType, ivLike, ivPause, ivBg, ivCoverOrOriginal;
    public final RelativeLayout rlNoLrc, rlVipTip, rlIconView, rlBg;
    public final LrcView lrcView;
    public final CommonLoadingView wxLoading;
    public final RoundSeekBar seekBar;
    /**
     * Fallback artworks. bindData picks one entry for both placeholder and error, so the same
     * default image shows while loading and if loading fails.
     */
    private int[] icon_default = { R.drawable.icon_music_default1, R.drawable.icon_music_default2 };

    public RecommendHolder(View itemView) {
        super(itemView);
        cardRootview = itemView.findViewById(R.id.card_rootview);
        rlNoLrc = itemView.findViewById(R.id.rl_no_lrc);
        tvAuthor = itemView.findViewById(R.id.tv_author);
        ivPause = itemView.findViewById(R.id.iv_pause);
        tvTitle = itemView.findViewById(R.id.tv_title);
        lrcView = itemView.findViewById(R.id.lrc_view);
        seekBar = itemView.findViewById(R.id.seekBar);
        ivType = itemView.findViewById(R.id.iv_type);
        ivBg = itemView.findViewById(R.id.iv_bg);
        rlVipTip = itemView.findViewById(R.id.rl_vip_tip);
        tvTrylistenTip = itemView.findViewById(R.id.tv_trylisten_tip);
        tvGetType = itemView.findViewById(R.id.tv_get_type);
        wxLoading = itemView.findViewById(R.id.wx_loading);
        rlIconView = itemView.findViewById(R.id.rl_icon_view);
        ivCoverOrOriginal = itemView.findViewById(R.id.iv_cover_or_original);
        ivLike = itemView.findViewById(R.id.iv_like);
        tvVipTips = itemView.findViewById(R.id.tv_tips);
        rlBg = itemView.findViewById(R.id.rl_bg);
    }

    @Override
    public void bindData(MusicVoBean data, int position, int pageSize) {

        // The author shows the first artist's name. An empty string is written when the list is
        // null or empty or its first entry is null, so a recycled card never keeps the previous
        // song's author.
        List<MusicVoBean.ArtistBean> artist = data.getArtist();
        if (artist != null && artist.size() > 0) {
            MusicVoBean.ArtistBean artistBean = artist.get(0);
            tvAuthor.setText((artistBean != null) ? artistBean.getName() : "");
        } else {
            tvAuthor.setText("");
        }
        setPayStatus(data);
        tvTitle.setText(data.getName());
        //圆角
        RoundedCorners roundedCorners = new RoundedCorners(22);
        // Center-crop runs before the 22-pixel rounded corners, so the corners are cut on the
        // already cropped image.
        RequestOptions options = new RequestOptions();
        // The index comes from CommonUtil.getRandomNum called with the array length, and it is
        // reused for both placeholder and error.
        int index = CommonUtil.getRandomNum(icon_default.length);
        options.error(icon_default[index]);
        options.placeholder(icon_default[index]);
        options.transform(new CenterCrop(), roundedCorners);

        setImage();//动态调整icon

        //判断是否喜欢
        setMusicLike(data);

        //CoverOrOriginal
        setMusicType(data);

        // Loading is skipped when AppUtils has no context, and ivBg then keeps whatever it showed
        // before.
        if (AppUtils.getContext() != null) {
            Glide.with(AppUtils.getContext()).load(data.getAlbum().getPic()).apply(options).into(ivBg);
        }
    }

    /**
     * 是否喜欢操作
     * @param data
     */
    private void setMusicLike(MusicVoBean data) {
        LikeBean likeBean = data.getLike();
        if (likeBean != null) {
            // A null LikeBean is treated as not liked.
            ivLike.setImageResource(likeBean.isLike ? R.drawable.icon_like : R.drawable.icon_unlike);
        } else {
            ivLike.setImageResource(R.drawable.icon_unlike);
        }
    }

    /**
     * CoverOrOriginal
     * @param data
     */
    private void setMusicType(MusicVoBean data) {
        // Only type 1 gets the cover badge; every other value, including 0, shows the original
        // badge.
        if (data.getType() == 1) {//type:1翻唱,其他原创
            ivCoverOrOriginal.setImageResource(R.drawable.icon_type_cover);
        } else {
            ivCoverOrOriginal.setImageResource(R.drawable.icon_type_original);
        }
    }

    /**
     * 歌曲是否收费 动态调整
     * @param data
     */
    private void setPayStatus(MusicVoBean data) {
        //收费状态 payStatus 2是付费 3是限免 其他免费
        int payStatus = data.getPayStatus();
        // Value 2 shows the VIP badge and 3 the limited-free badge. Any other value hides the
        // badge with GONE, so it takes no space in the layout.
        switch (payStatus) {
            case 2: //付费
                ivType.setVisibility(View.VISIBLE);
                ivType.setImageResource(R.drawable.icon_vip);
                break;
            case 3: //限免
                ivType.setVisibility(View.VISIBLE);
                ivType.setImageResource(R.drawable.icon_limit);
                break;
            default: //免费
                ivType.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 调整图片大小
     */
    private void setImage() {
        // The cast requires rlIconView's parent to be a RelativeLayout. The params are set back
        // with setLayoutParams so the new size and margins take effect in the next layout pass.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlIconView.getLayoutParams();
        params.width = mIconWidthAndHeight;
        params.height = mIconWidthAndHeight;
        params.rightMargin = Dimensions.dip2px(18);
        params.topMargin = Dimensions.dip2px(18);
        params.leftMargin = Dimensions.dip2px(18);
        params.bottomMargin = Dimensions.dip2px(10);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlIconView.setLayoutParams(params);
    }

    /**
     * 根据卡片界面高度计算图标大小
     * @param cardHeight
     */
    public void setBoxHeight(float cardHeight) {
        // Subtracts the 18 dp left and right margins that setImage applies. If dip2px(18) returns
        // 36, a 400 px card gives 400 - 72 = 328, and the int cast drops any fraction.
        mIconWidthAndHeight = (int) (cardHeight - Dimensions.dip2px(18) * 2);
    }

    /**
     * 获取 lrcView
     */
    public LrcView getLrcView() {
        return lrcView;
    }
}
