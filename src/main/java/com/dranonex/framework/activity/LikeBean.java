/*
 * Holds a song's rid and whether it is liked, filled by Gson from the like JSON.
 */
package com.dranonex.framework.activity;

/**
 * 歌曲是否已收藏
 */
public class LikeBean {
    public long rid;
    public boolean isLike;
}
