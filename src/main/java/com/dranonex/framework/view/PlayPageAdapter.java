/*
 * A pager adapter that shows one song per page, binding each pre-built page view to the song at
 * the same position when the pager asks for it. The page count follows the song list, so the view
 * list needs an entry for every song. The adapter also tracks the page the caller marks as chosen,
 * stopping the old page's rotation and progress when the choice moves and refreshing the chosen
 * page's progress on request. Tapping a page's song or singer name opens the play page.
 */
package com.dranonex.framework.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.zenrevik.player.bean.Music;

import com.dranonex.framework.R;
import com.dranonex.framework.event.router.NativeJump;

import java.util.List;

/**
 * 播放页面的ViewPager适配器，每页显示一首歌曲
 *
 */
public class PlayPageAdapter extends PagerAdapter implements View.OnClickListener {
    private List<View> views;
    private List<Music> musics;
    private ViewPager mPager;
    private Context mContext;
    private PlayRoundView currentRoundView;
    /**
     * 0 means the layout's own text color is kept.
     */
    private int mMainTitleColor = 0;
    private int mSubTitleColor = 0;

    public PlayPageAdapter(Context mContext, List<View> views, List<Music> musics, ViewPager mPager, int mainTitleColor, int subTitleColor) {
        this.views = views;
        this.musics = musics;
        this.mPager = mPager;
        this.mContext = mContext;
        mMainTitleColor = mainTitleColor;
        mSubTitleColor = subTitleColor;
    }

    @Override
    public int getCount() {
        return musics.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Views are taken from the list rather than inflated, so the same view is bound again each
        // time its page comes back.
        View view = views.get(position);
        PlayRoundView roundView = view.findViewById(R.id.pv_round);
        Music music = musics.get(position);
        // Without a song or album the cover is left as it was, while a null song clears the title
        // text.
        if (music != null && music.getAlbum() != null)
            roundView.setCircleMusicViewBitmap(music.getAlbum().getPic(), false);
        roundView.setDefaultClickListener();
        TextView tv_song_name = view.findViewById(R.id.tv_song_name);
        tv_song_name.setText(music != null ? music.getName() : null);
        TextView tv_singer_name = view.findViewById(R.id.tv_singer_name);
        String artistsName = music != null ? music.getArtistsName() : null;
        tv_song_name.setOnClickListener(this);
        tv_singer_name.setOnClickListener(this);
        if (mMainTitleColor != 0)
            tv_song_name.setTextColor(mMainTitleColor);
        if (mSubTitleColor != 0)
            tv_singer_name.setTextColor(mSubTitleColor);


        // A null or empty artist name hides the singer line instead of leaving a blank row.
        if(!TextUtils.isEmpty(artistsName)){
            tv_singer_name.setText(artistsName);
            tv_singer_name.setVisibility(View.VISIBLE);
        }else{
            tv_singer_name.setVisibility(View.GONE);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cover bitmap is released when the pager drops the page; instantiateItem sets it
        // again if the page returns.
        PlayRoundView roundView = views.get(position).findViewById(R.id.pv_round);
        if (roundView != null) {
            roundView.clearCircleMusicViewBitmap();
        }
        container.removeView((View) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    /**
     * The old chosen view is stopped before switching; a position past the end of the views leaves
     * that old, now stopped, view as current.
     */
    public void setChooseView(int position) {
        if (currentRoundView != null) {
            currentRoundView.clearCircleMusicViewProgressbar();
            currentRoundView.stopCircleMusicViewRotate(false);
        }
        if (position < views.size()) {
            currentRoundView = views.get(position).findViewById(R.id.pv_round);
        }
    }

    /**
     * Does nothing until setChooseView has picked a view.
     */
    public void upProgress() {
        if (currentRoundView != null) {
            currentRoundView.refreshCircleMusicViewProgressbar(PlayRoundView.playType.MAIN);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_song_name || id == R.id.tv_singer_name) {
            NativeJump.jumpPlayPage(mContext);
        }
    }
}
