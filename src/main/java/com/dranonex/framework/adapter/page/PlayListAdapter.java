/*
 * Drives the playback queue list. Each row shows a track's name and first artist. The row whose
 * mid equals the track now playing in ModMgr's play control is highlighted with app-colored text,
 * a tinted background and a visible like button. Whether rows get a close button is fixed at
 * construction, by checking whether TemporaryRadioPlayListManager holds a non-empty temporary
 * radio playlist. Row, close and like taps all go to one OnItemClickListener with the view and
 * position. The listener must be set before holders are created, because PlayListHolder registers
 * the row tap only when it receives a non-null listener.
 */
package com.dranonex.framework.adapter.page;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.modulemgr.temporary.TemporaryPlayList;
import cn.zenrevik.player.modulemgr.temporary.TemporaryRadioPlayListManager;

import com.dranonex.framework.BMWXApplication;
import com.dranonex.framework.R;
import com.dranonex.framework.activity.LikeBean;
import com.dranonex.framework.utils.BackGroundUtil;
import com.dranonex.framework.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 描述:播放列表适配器
 */
public class PlayListAdapter extends RecyclerView.Adapter<PlayListAdapter.PlayListHolder> {

    private List<Music> mMusics;
    /**
     * Position of the last row tap forwarded to the listener. The value -1 means none, so the
     * first tap on any row always fires.
     */
    private int mLastClickPosition = -1;
    private LayoutInflater inflater;
    /**
     * Like state supplied from outside. It only affects the highlighted row, and only when its rid
     * equals that row's mid.
     */
    private LikeBean likeBean;
    /**
     * Computed once in the constructor. A radio playlist that appears or empties later does not
     * change it until a new adapter is built.
     */
    private final boolean mIsRadioType;//标记是否是电台临时播放列表场景
    private OnItemClickListener mOnItemClickListener;

    public PlayListAdapter(Context context, List<Music> list) {
        this.mMusics = list;
        this.inflater = LayoutInflater.from(context);
        TemporaryPlayList temporaryPlayList = TemporaryRadioPlayListManager.getInstance().getTemporaryPlayList();
        mIsRadioType = temporaryPlayList != null && temporaryPlayList.size() > 0;//判断是否存在
    }


    public LikeBean getLikeBean() {
        return likeBean;
    }

    public void setLikeBean(LikeBean likeBean) {
        this.likeBean = likeBean;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public PlayListAdapter.PlayListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.play_list_item, parent, false);
        return new PlayListHolder(view, mOnItemClickListener);
    }
    public void setData(List<Music> data) {
        this.mMusics = data;
        // Resetting lets a tap on the same position in the new list reach the listener again.
        mLastClickPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Replaces a null list with a new empty one and keeps it, so callers always get a non-null
     * list that later binds will see. No change notification is sent.
     */
    public List<Music> getData() {
        if (mMusics == null) {
            mMusics = new ArrayList<>();
        }
        return mMusics;
    }

    @Override
    public void onBindViewHolder(PlayListAdapter.PlayListHolder holder, final int position) {
        // Queried on every bind, so notifying the adapter after a track change is enough to move
        // the highlight.
        Music music = ModMgr.getPlayControl().getNowPlayingMusic();
        final Music contentBean = mMusics.get(position);
        TextView mTvPlayListName = holder.getView(R.id.tv_list_name);
        TextView mTvPlayArtist = holder.getView(R.id.tv_list_artist);

        //设置字体
        mTvPlayListName.setTypeface(FontUtils.getInstance().getBolderType());
        // The typeface is applied before this check, so a null entry still gets the bold name font
        // but nothing else is rebound.
        if (contentBean == null) {
            return;
        }
        final ImageView mIvLikeList = holder.getView(R.id.iv_list_like);
        ImageView mIvCloseList = holder.getView(R.id.iv_list_close);

        // In radio mode the close button is hidden and gets no listener. Otherwise it reports the
        // close view itself and the bound position.
        if(mIsRadioType){//电台类型不提供删除功能
            mIvCloseList.setVisibility(View.GONE);
        } else {
            mIvCloseList.setVisibility(View.VISIBLE);
            mIvCloseList.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClicked(mIvCloseList, position);
                }
            });
        }
        // The like listener is attached on every row, even though the like button is hidden on
        // rows that are not playing.
        mIvLikeList.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClicked(v, position);
            }
        });

        Drawable iconDrawable;
        if (music != null && music.getMid() == contentBean.getMid()) {
            mIvLikeList.setVisibility(View.VISIBLE);
            iconDrawable = BackGroundUtil.generatePressedSelector(R.drawable.playlist_delete_down_choose, R.drawable.playlist_delete_up_choose);
            //字体颜色
            int appColor = BMWXApplication.getWXApplication().getResources().getColor(R.color.app_color);
            //列表背景色
            int bgColor =  BMWXApplication.getWXApplication().getResources().getColor(R.color.kw_common_cl_black_alpha_5);
            mTvPlayListName.setTextColor(appColor);//设置字体颜色
            mTvPlayArtist.setTextColor(appColor);
            holder.getConvertView().setBackgroundColor(bgColor);//播放列表选中播放项背景

            Drawable like = BackGroundUtil.generatePressedSelector(R.drawable.playlist_like_down, R.drawable.playlist_like_up);
            // Liked art is used only when the external LikeBean refers to this very track and says
            // liked. Otherwise the normal pressed/unpressed selector stays.
            if(likeBean !=null && likeBean.rid == contentBean.getMid() && likeBean.isLike) {
                like = BackGroundUtil.generatePressedSelector(R.drawable.playlist_like_pitch, R.drawable.playlist_like_pitch);
            }
            mIvLikeList.setBackground(like);

        } else {
            mIvLikeList.setVisibility(View.GONE);
            // Non-playing rows use the same unchosen drawable for both states, so pressing them
            // shows no visual change.
            iconDrawable = BackGroundUtil.generatePressedSelector(R.drawable.playlist_delete_up_unchoose, R.drawable.playlist_delete_up_unchoose);
            int textColor = BMWXApplication.getWXApplication().getResources().getColor(R.color.play_text_color);
            mTvPlayListName.setTextColor(textColor);
            mTvPlayArtist.setTextColor(textColor);
            int bgColor =  BMWXApplication.getWXApplication().getResources().getColor(R.color.kw_common_translate);//透明
            holder.getConvertView().setBackgroundColor(bgColor);//未选中项背景
        }
        mIvCloseList.setBackground(iconDrawable);
        // Falls back to getName when getMusicName is empty or null.
        mTvPlayListName.setText(!TextUtils.isEmpty(contentBean.getMusicName()) ? contentBean.getMusicName() : contentBean.getName());
        String artistName = contentBean.getFirstArtistName();
        if (!TextUtils.isEmpty(artistName)) {
            // The dash prefix makes the artist read as a continuation of the name. With no artist,
            // the view is hidden instead.
            mTvPlayArtist.setText(" — " + artistName);
            mTvPlayArtist.setVisibility(View.VISIBLE);
        } else {
            mTvPlayArtist.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields 0 rows instead of throwing.
        return null == mMusics ? 0 : mMusics.size();
    }

    public class PlayListHolder extends RecyclerView.ViewHolder {
        /**
         * Caches child views by id, so repeated binds skip findViewById.
         */
        private SparseArray<View> views = new SparseArray<>();
        private View convertView;

        public PlayListHolder(View convertView, OnItemClickListener mOnItemClickListener) {
            super(convertView);
            this.convertView = convertView;
            if (mOnItemClickListener != null) {
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition gives the row's current position. During removal or
                        // data changes it is NO_POSITION, and the tap is dropped.
                        int pos = getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // Example: taps on rows 3, 3, 5 forward 3 and then 5. The second tap on 3
                        // is ignored until another row is tapped or setData resets the state.
                        if (pos != mLastClickPosition) {
                            mOnItemClickListener.onItemClicked(v, pos);
                            mLastClickPosition = pos;
                        }
                    }
                });
            }
        }

        /**
         * 通过控件的Id获取对应的控件，如果没有则加入Views
         *
         * @param viewId
         * @return
         */
        public <T extends View> T getView(int viewId) {
            // A null lookup result is stored too, but get returns null for it, so the lookup
            // simply repeats next time.
            View view = views.get(viewId);
            if (view == null) {
                view = convertView.findViewById(viewId);
                views.put(viewId, view);
            }
            // This is an unchecked cast. The caller's expected type must match the actual view
            // class, or a ClassCastException is thrown at the assignment.
            return (T) view;
        }

        public View getConvertView() {
            return convertView;
        }
    }

    public interface OnItemClickListener {
        public void onItemClicked(View view, int position);
    }

}
