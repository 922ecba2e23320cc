/*
 * A play queue built on MusicList that adds insert-next songs. interCut stores a flagged clone and
 * records its mid in interCutIds. allInsert re-flags any song whose mid is in that set, so the
 * marks survive the queue being rebuilt from copies. Calling clearExculdeInterCut and then
 * allInsert rebuilds the queue and keeps the marks, while allClear drops both the songs and the
 * marks.
 */
package cn.zenrevik.player.modulemgr.temporary;

import cn.zenrevik.player.bean.ListType;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.MusicList;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 播放队列（临时列表），支持插播（下一首播放）
 */
public class TemporaryPlayList extends MusicList {
    private static final long serialVersionUID = 2143578916723455712L;

    // 插播歌曲的id，克隆歌曲时插播标记会被清掉，这里单独记下
    private final Set<Long> interCutIds = new HashSet<>();

    public TemporaryPlayList(ListType type) {
        super(type);
        name = type.getTypeName();
        showName = type.getTypeShowName();
    }

    @Override
    public void setListPath(String listPath) {
        this.listPath = listPath;
    }

    @Override
    public void setRadioId(long radioId) {
        this.radioId = radioId;
    }

    @Override
    public void MusicInfoBeModify(Music music) {
        int index = indexOfEx(music);
        if (index > -1) {
            // Puts the given instance at the position found; nothing happens when it is not found.
            musicArray.set(index, music);
        }
    }

    public void allClear() {
        musicArray.clear();
        interCutIds.clear();
    }

    /**
     * 重新插入时恢复插播标记
     */
    @Override
    public void allInsert(List<Music> musics) {
        super.allInsert(musics);
        for (Music music : musicArray) {
            if (interCutIds.contains(music.getMid())) {
                music.setInterCut(true);
            }
        }
    }

    /**
     * 只清歌曲，保留插播记录
     */
    public void clearExculdeInterCut() {
        musicArray.clear();
    }

    public void interCut(int index, Music music) {
        Music m = music.clone();
        m.setInterCut(true);
        interCutIds.add(m.getMid());
        // The index is clamped to 0..size: with 3 songs, index 10 appends at 3 and index -1
        // inserts at 0.
        musicArray.add(Math.max(0, Math.min(index, musicArray.size())), m);
    }

    public void clearInterCutHashCode(Music music) {
        if (music != null) {
            interCutIds.remove(music.getMid());
            music.setInterCut(false);
        }
    }

    public int getMusicPosById(long mid) {
        return findRid(mid);
    }

    /**
     * 把fromIndex的歌移到toIndex（按移动前的位置算），返回它的新位置
     */
    public int moveCurPlayNext(int fromIndex, int toIndex) {
        // An out-of-range fromIndex returns -1 and leaves the queue unchanged.
        if (fromIndex < 0 || fromIndex >= musicArray.size()) {
            return -1;
        }
        Music music = musicArray.remove(fromIndex);
        // Example: in [A,B,C,D,E], moving B from 1 to 4 removes it and inserts it at 3, giving
        // [A,C,D,B,E] and returning 3. Moving D from 3 to 1 inserts it at 1, giving [A,D,B,C,E].
        int index = fromIndex < toIndex ? toIndex - 1 : toIndex;
        index = Math.max(0, Math.min(index, musicArray.size()));
        musicArray.add(index, music);
        return index;
    }
}
