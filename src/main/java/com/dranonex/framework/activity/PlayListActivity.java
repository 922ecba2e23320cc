/*
 * Shows the current play queue with the playing row marked and its like state. Play control events
 * reload the list, and a new play also re-queries the like state. Like events from the page update
 * the like icon, and row clicks delete a song, toggle the like or play. Both observers are
 * attached in onCreate and detached in onDestroy, so they never outlive the activity.
 */
package com.dranonex.framework.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.modulemgr.temporary.TemporaryPlayListManager;
import cn.zenrevik.player.observers.ILikeMgrObserver;
import cn.zenrevik.player.observers.ext.PlayControlObserver;

import com.dranonex.framework.R;
import com.dranonex.framework.adapter.page.PlayListAdapter;
import com.dranonex.framework.utils.HttpCommonManager;
import com.dranonex.framework.utils.WxJsFunctionUtil;
import com.google.gson.Gson;

/**
 * 播放列表：当前的播放队列，正在播放的一行标出；点一行播放它，点删除把它移出队列，点喜欢交给页面
 */
public class PlayListActivity extends AppCompatActivity implements PlayListAdapter.OnItemClickListener {
    private PlayListAdapter mAdapter;

    /**
     * A new play changes the playing song, so the like state is queried again; a changed current
     * list only needs the rows reloaded.
     */
    private final PlayControlObserver mPlayControlObserver = new PlayControlObserver() {
        @Override
        public void IPlayControlObserver_Play() {
            refresh();
            queryLike();
        }

        @Override
        public void IPlayControlObserver_ChangeCurList() {
            refresh();
        }
    };

    // 页面收藏、取消收藏的结果（歌的rid和isLike）
    private final ILikeMgrObserver mLikeObserver = new ILikeMgrObserver() {
        @Override
        public void ISongLike(String json) {
            // The JSON fields map onto LikeBean's rid and isLike by name.
            showLike(new Gson().fromJson(json, LikeBean.class));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_list);
        RecyclerView list = findViewById(R.id.rv_play_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PlayListAdapter(this, ModMgr.getPlayControl().getNowPlayingList().toList());
        mAdapter.setOnItemClickListener(this);
        list.setAdapter(mAdapter);
        // Attached only after the adapter exists, because every observer callback goes through
        // mAdapter.
        MsgMgr.attachMessage(MsgID.OBSERVER_PLAYCONTROL, mPlayControlObserver);
        MsgMgr.attachMessage(MsgID.OBSERVER_LIKE, mLikeObserver);
        queryLike();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MsgMgr.detachMessage(MsgID.OBSERVER_PLAYCONTROL, mPlayControlObserver);
        MsgMgr.detachMessage(MsgID.OBSERVER_LIKE, mLikeObserver);
    }

    private void refresh() {
        mAdapter.setData(ModMgr.getPlayControl().getNowPlayingList().toList());
    }

    /**
     * 问服务正在播放的歌是否已收藏
     */
    private void queryLike() {
        Music music = ModMgr.getPlayControl().getNowPlayingMusic();
        if (music != null) {
            // Nothing is queried when no song is playing; the answer arrives through showLike.
            HttpCommonManager.queryLike(music.getMid(), music.getType(), this::showLike);
        }
    }

    private void showLike(LikeBean like) {
        mAdapter.setLikeBean(like);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClicked(View view, int position) {
        int id = view.getId();
        if (id == R.id.iv_list_close) {
            TemporaryPlayListManager.getInstance().delSingleMusic(position);
        } else if (id == R.id.iv_list_like) {
            LikeBean like = mAdapter.getLikeBean();
            // Sends the opposite of the known state: a liked song sends 0, and a song that is not
            // liked or not yet known sends 1.
            WxJsFunctionUtil.doLike(like != null && like.isLike ? 0 : 1);
        } else {
            // Any other click on a row plays that position within the current now-playing list.
            ModMgr.getPlayControl().play(ModMgr.getPlayControl().getNowPlayingList(), position);
        }
    }
}
