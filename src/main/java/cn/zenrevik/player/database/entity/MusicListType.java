/*
 * Fixed list kinds, each pairing a numeric list id with a display name; the id is a long, the same
 * type as the music table's LISTID column.
 */
package cn.zenrevik.player.database.entity;

/**
 *
 * 描述：音乐列表类型
 */
public enum MusicListType {
    PLAY_HISTORY(1,"播放历史"),LOCAL_FAV_LIST(2,"本地收藏");

    private long listid;
    private String listName;

    MusicListType(long listid, String listName) {
        this.listid = listid;
        this.listName = listName;
    }

    public long getListid() {
        return listid;
    }

    public void setListid(long listid) {
        this.listid = listid;
    }

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }
}
