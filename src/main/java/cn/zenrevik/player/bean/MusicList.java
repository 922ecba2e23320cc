/*
 * Base class for a typed, named song list. It wraps an ArrayList of Music with display, cover,
 * radio and Wi-Fi download metadata, and offers lookup, search, insertion and deletion over that
 * array. The ListType is fixed at construction, and the constructor picks the starting Wi-Fi
 * download flag from it. get returns null and indexOfPath/indexOfEx return -1 on bad input, and
 * the search methods build new result lists without touching the backing array. Subclasses decide
 * how the list path, radio id and song-modification events are handled.
 */
package cn.zenrevik.player.bean;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import cn.zenrevik.player.util.KwDebug;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class MusicList implements Cloneable, Iterable<Music>, Serializable {
    /**
     * Extends ArrayList so that removeRange, which ArrayList keeps protected, can be called from
     * outside through removeRangeEx.
     */
    public class MyArrayList extends ArrayList<Music> {

        private static final long serialVersionUID = 1L;

        protected MyArrayList() {
        }

        /**
         * Removes from start up to but not including end, so (2, 5) drops positions 2, 3 and 4.
         * ArrayList throws on bounds out of range.
         */
        public void removeRangeEx(int start, int end) {
            super.removeRange(start, end);
        }

    }

    /**
     * UNUSE means the list takes no part in Wi-Fi download, so isUseWifiDown is false. CLOSE and
     * OPEN both count as in use, and only OPEN makes isWifiDownOpened true.
     */
    protected static final int WIFIDOWNFLAG_UNUSE = 0x00, WIFIDOWNFLAG_CLOSE = 0x01, WIFIDOWNFLAG_OPEN = 0x02;

    private static final long serialVersionUID = 9011623045196001885L;

    public int curId = -1;

    /**
     * Backing store for every element method; clone replaces it with a fresh MyArrayList so a copy
     * never shares it.
     */
    protected MyArrayList musicArray;
    protected final ListType type;
    protected String name;
    protected String showName;

    // 列表封面相关
    private String pic;
    protected String picturePath;
    public String imagePath; // 管理自己的封面
    public String imageBackupPath;
    private String desc;

    protected String title;

    protected String listPath;

    protected int wifiDownFlag = WIFIDOWNFLAG_UNUSE;

    protected long radioId;

    protected String radioPsrc;

    protected String extendFlag;

    public int getCurId() {
        return curId;
    }

    public void setCurId(int curId) {
        this.curId = curId;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPicturePath(String s) {
        this.picturePath = s;
    }

    public String getPic() {
        return this.pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Runs the type-only constructor first, then asserts a non-empty name and uses it as both name
     * and the initial showName.
     */
    public MusicList(ListType type, String name) {
        this(type);
        KwDebug.classicAssert(!TextUtils.isEmpty(name));
        this.name = name;
        showName = name;
    }

    public String getExtendFlag() {
        return extendFlag;
    }

    public void setExtendFlag(String extendFlag) {
        this.extendFlag = extendFlag;
    }

    public boolean isUseWifiDown() {
        return wifiDownFlag != WIFIDOWNFLAG_UNUSE;
    }

    public boolean isWifiDownOpened() {
        return wifiDownFlag == WIFIDOWNFLAG_OPEN;
    }

    /**
     * Only MY_FAVORITE and USER_CREATE start with the flag CLOSE. Every other type keeps UNUSE, so
     * isUseWifiDown stays false for it unless a subclass changes wifiDownFlag.
     */
    public MusicList(ListType type) {
        KwDebug.classicAssert(type != ListType.LIST_ERROR_TYPE);
        this.type = type;
        musicArray = new MyArrayList();

        if (type == ListType.LIST_MY_FAVORITE) {
            wifiDownFlag = WIFIDOWNFLAG_CLOSE;
        } else if (type == ListType.LIST_USER_CREATE) {
            wifiDownFlag = WIFIDOWNFLAG_CLOSE;
        }
    }

    /**
     * Returns an empty string when name was never set, as for lists built with the type-only
     * constructor.
     */
    public String getName() {
        return name == null ? "" : name;
    }

    public String getShowName() {
        return showName == null ? "" : showName;
    }

    public ListType getType() {
        return type;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public abstract void setListPath(String listPath);

    public String getListPath() {
        return listPath;
    }

    public abstract void setRadioId(long radioId);

    public long getRadioId() {
        return radioId;
    }

    public String getRadioPsrc() {
        return radioPsrc;
    }

    public void setRadioPsrc(String psrc) {
        this.radioPsrc = psrc;
    }

    public abstract void MusicInfoBeModify(Music music);

    /**
     * super.clone copies every field reference, including type and the metadata strings. The array
     * is then rebuilt from each Music's clone(), so adding or removing songs in the copy does not
     * reach this list. On CloneNotSupportedException the trace is printed and null is returned.
     */
    @Override
    public MusicList clone() {
        MusicList ml = null;
        try {
            ml = (MusicList) super.clone();
            ml.musicArray = new MyArrayList();
            for (Music musics : musicArray) {
                ml.musicArray.add(musics.clone());
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return ml;
    }

    public int size() {
        return musicArray.size();
    }

    public boolean isEmpty() {
        return musicArray.isEmpty();
    }

    /**
     * Returns null instead of throwing when id is outside 0..size-1, including every id on an
     * empty list.
     */
    public Music get(int id) {
        if (musicArray.size() != 0) {
            if (id >= 0 && id < musicArray.size()) {
                return musicArray.get(id);
            }
        }
        return null;
    }

    public boolean contains(Music musics) {
        return musicArray.contains(musics);
    }

    public int indexOf(Music musics) {
        return musicArray.indexOf(musics);
    }

    /**
     * Scans from start using equals. A start at or past size returns -1, but a negative start
     * makes get throw.
     */
    public int indexOf(Music musics, int start) {
        for (int i = start; i < musicArray.size(); i++) {
            if (musicArray.get(i).equals(musics)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfPath(Music musics) {
        return indexOfPath(musics, 0);
    }

    /**
     * Unlike indexOf, bad input is caught: a null song or a start outside 0..size asserts and
     * returns -1. A start equal to size is allowed and finds nothing.
     */
    public int indexOfPath(Music musics, int start) {
        if (musics == null || start < 0 || start > musicArray.size()) {
            KwDebug.classicAssert(false);
            return -1;
        }
        for (int i = start; i < musicArray.size(); i++) {
            if (musicArray.get(i).equalsPath(musics)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfEx(Music musics) {
        return indexOfEx(musics, 0);
    }

    public int indexOfEx(Music musics, int start) {
        if (musics == null || start < 0 || start > musicArray.size()) {
            KwDebug.classicAssert(false);
            return -1;
        }
        for (int i = start; i < musicArray.size(); i++) {
            if (musicArray.get(i).equalsEx(musics)) {
                return i;
            }
        }
        return -1;
    }

    public int findRid(long id) {
        return findRid(id, 0);
    }

    /**
     * Matches on getMid() equality, with the same start rules as indexOf(Music, int) and -1 when
     * nothing matches.
     */
    public int findRid(long id, int start) {
        for (int i = start; i < musicArray.size(); i++) {
            if (musicArray.get(i).getMid() == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Iterator<Music> iterator() {
        return musicArray.iterator();
    }

    public void trimToSize() {
        musicArray.trimToSize();
    }

    /**
     * Returns a new ArrayList, so callers can reorder or trim it without touching musicArray; the
     * Music objects are the same ones.
     */
    public List<Music> toList() {
        return new ArrayList<Music>(musicArray.subList(0, musicArray.size()));
    }

    /**
     * Copies fromIndex inclusive to toIndex exclusive into a new list. Bad indices throw from
     * ArrayList.subList.
     */
    public List<Music> subList(final int fromIndex, final int toIndex) {
        return new ArrayList<Music>(musicArray.subList(fromIndex, toIndex));
    }

    public Music[] toArray() {
        final Music[] array = new Music[musicArray.size()];
        musicArray.toArray(array);
        return array;
    }

    /**
     * 搜索歌曲 根据传入的信息搜索，先根据传入标题搜索；再根据歌手搜索;
     */
    @SuppressLint("DefaultLocale")
    public List<Music> search(String keyword) {
        // Lowercases with the default locale, then trims. A null keyword becomes empty, and an
        // empty keyword returns a copy of every song.
        keyword = keyword == null ? "" : keyword.toLowerCase();
        keyword = keyword.trim();

        ArrayList<Music> list;
        Music music;
        if (TextUtils.isEmpty(keyword)) {
            return new ArrayList<>(musicArray);
        } else {
            list = new ArrayList<>();
            // Each song is added at most once, because the artist check runs only when the title
            // misses. For example, " Love " becomes "love" and matches a title "Lovely" or an
            // artist "Lovers".
            for (Iterator<Music> iterator = musicArray.iterator(); iterator.hasNext(); ) {
                music = iterator.next();
                // 标题包含查找的文字
                if (music.getName().toLowerCase().contains(keyword)) {
                    list.add(music);
                } else {
                    // 标题中没有关键字，查找歌手
                    if (music.getArtistsName().toLowerCase().contains(keyword)) {
                        list.add(music);
                    }
                }
            }
            return list;
        }
    }

    /**
     * Keeps, in list order, the songs for which searcher.hit returns true. A null searcher throws
     * as soon as there is a song to test.
     */
    public List<Music> search(final MusicSearcher searcher) {
        final ArrayList<Music> list = new ArrayList<>();
        for (final Music music : musicArray) {
            if (searcher.hit(music)) {
                list.add(music);
            }
        }
        return list;
    }

    /**
     * Unlike search, the keyword is not trimmed. A null keyword stays null, equals never matches
     * it, and an empty list comes back. An empty keyword is compared as it is and can match a song
     * with an empty name.
     */
    public List<Music> preciseSearch(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            keyword = keyword.toLowerCase();
        }

        ArrayList<Music> list;
        Music music;
        list = new ArrayList<Music>();
        for (Iterator<Music> iterator = musicArray.iterator(); iterator.hasNext(); ) {
            music = iterator.next();
            // 标题与关键字完全相同，只取第一首
            if (music.getName().toLowerCase().equals(keyword)) {
                list.add(music);
                break;
            }
        }
        return list;
    }

    public interface MusicSearcher {
        public boolean hit(Music music);
    }

    /**
     * Ignores an out-of-range index without error. It returns the live backing list, so changes
     * through the result alter this MusicList.
     */
    public List<Music> delSingleMusic(int indx) {
        if (indx >= 0 && indx < musicArray.size()) { // 当前歌曲存在于播放列表
            musicArray.remove(indx);
        }
        return musicArray;
    }

    /**
     * Appends the filtered clones from getMusicClone after the current songs, so the caller's
     * Music objects are not stored.
     */
    public void allInsert(List<Music> musics) {
        ArrayList<Music> list = getMusicClone(musics);
        musicArray.addAll(list);
    }

    /**
     * Skips songs whose vaild() is false and clones the rest. Each clone gets the current time as
     * its create date and has its interCut flag cleared. The time is read per song, so songs in
     * one batch can get slightly different dates.
     */
    private ArrayList<Music> getMusicClone(List<Music> musics) {
        ArrayList<Music> list = new ArrayList<Music>(musics.size());
        for (Iterator<Music> iter = musics.iterator(); iter.hasNext(); ) {
            Music music = iter.next();
            if (music.vaild()) {
                Music m = music.clone();
                m.setCreateDate(System.currentTimeMillis());
                if (m.isInterCut()) {
                    m.setInterCut(false);
                }
                list.add(m);
            }
        }
        return list;
    }
}
