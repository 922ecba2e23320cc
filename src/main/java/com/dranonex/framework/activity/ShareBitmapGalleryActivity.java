/*
 * Shows the posters from the Intent's ShareBitmapBean in a pager, titled with each template name,
 * with a grid of share targets below. A grid tap takes the bitmap already loaded into the current
 * page. It either saves that bitmap to the album or sets it on the poster and passes it to
 * WxJsFunctionUtil.jumpShare with the target's type. The close button logs the current template
 * and finishes.
 */
package com.dranonex.framework.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.dranonex.framework.R;
import com.dranonex.framework.adapter.page.BottomShareViewAdapter;
import com.dranonex.framework.log.LogHelper;
import com.dranonex.framework.manager.impl.ModalManager;
import com.dranonex.framework.utils.ImageUtil;
import com.dranonex.framework.utils.WxJsFunctionUtil;

import java.util.List;

import kuwo.cn.login.thrid.share.ShareBitmapBean;

/**
 * 海报分享：左右滑动选海报（Intent的data），底部分享到微信、朋友圈、QQ、QQ空间或保存到相册
 */
public class ShareBitmapGalleryActivity extends ShareActivity {
    /**
     * TYPES, TEXTS and ICONS are parallel arrays: a grid position picks the same index in each, so
     * all three must keep the same order and length.
     */
    private static final String[] TYPES = {"weixin", "weixinFriend", "qq", "qzone", "album"};
    private static final String[] TEXTS = {"微信好友", "朋友圈", "QQ", "QQ空间", "保存相册"};
    private static final int[] ICONS = {R.drawable.share_wx, R.drawable.share_wx_friend, R.drawable.share_qq,
            R.drawable.share_qzone, R.drawable.share_album};

    private List<ShareBitmapBean.Poster> mPosters;
    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_bitmap_gallery);
        // The data extra must hold a ShareBitmapBean with at least one poster, because the title
        // below is read from poster 0.
        mPosters = ((ShareBitmapBean) getIntent().getSerializableExtra("data")).getPosters();
        TextView title = findViewById(R.id.tv_template);
        mPager = findViewById(R.id.vp_poster);
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPosters.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView poster = new ImageView(container.getContext());
                // Tagging the page with its position lets share find the current page's ImageView
                // through findViewWithTag.
                poster.setTag(position);
                // 原图大小，分享的是海报本身
                Glide.with(ShareBitmapGalleryActivity.this).asBitmap().load(mPosters.get(position).getImgUrl())
                        .override(Target.SIZE_ORIGINAL).into(poster);
                container.addView(poster);
                return poster;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                title.setText(mPosters.get(position).getTemplateName());
            }
        });
        // onPageSelected does not fire for the initial page, so the first title is set by hand.
        title.setText(mPosters.get(0).getTemplateName());
        RecyclerView grid = findViewById(R.id.rv_share);
        // One column per share type puts all targets in a single row.
        grid.setLayoutManager(new GridLayoutManager(this, TYPES.length));
        BottomShareViewAdapter adapter = new BottomShareViewAdapter(ICONS, TEXTS);
        adapter.setOnItemClickListener(position -> share(TYPES[position]));
        grid.setAdapter(adapter);
        findViewById(R.id.tv_close).setOnClickListener(v -> {
            LogHelper.shareBitmapClose(current().getTemplateName());
            finish();
        });
    }

    private ShareBitmapBean.Poster current() {
        // Uses the pager's current item, so it returns the poster on screen at the moment of the
        // call.
        return mPosters.get(mPager.getCurrentItem());
    }

    /**
     * 分享当前的海报（图片加载好以后）
     */
    private void share(String type) {
        ImageView view = mPager.findViewWithTag(mPager.getCurrentItem());
        // Sharing is skipped silently until the current page exists and its image has loaded as a
        // BitmapDrawable.
        if (view == null || !(view.getDrawable() instanceof BitmapDrawable)) {
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        ShareBitmapBean.Poster poster = current();
        // Logged before acting, so album saves that fail are logged too.
        LogHelper.shareBitmapType(poster.getTemplateName(), type);
        if ("album".equals(type)) {
            try {
                ImageUtil.addBitmapToAlbum(this, bitmap);
                ModalManager.BmToast.toast(this, "保存相册成功", 1000);
            } catch (Exception e) {
                ModalManager.BmToast.toast(this, "保存失败", 1000);
            }
            return;
        }
        // Only the non-album types carry the bitmap on the poster into jumpShare.
        poster.setBitmap(bitmap);
        WxJsFunctionUtil.jumpShare(type, poster, this);
    }
}
