/*
 * Enumerates the kinds of music list the player keeps. Each constant gives its own bodies for
 * three methods: a display name, a type name that identifies the kind, and a cap on how many songs
 * the list may hold. Local and download kinds use dotted keys such as local.all as type names.
 * Several other kinds reuse their Chinese display text as the type name. The static string
 * constants repeat those type names, and the static ArrayLists group the constants by role, such
 * as which lists accept inserted songs or follow a local deletion.
 */
package cn.zenrevik.player.bean;

import cn.zenrevik.player.util.KwDebug;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Every constant overrides all three abstract methods, so a new constant will not compile until it
 * gives bodies for getTypeShowName, getTypeName and getMusicLimit.
 */
public enum ListType {
    /**
     * Sentinel with a cap of 0; the MusicList constructor asserts that no list is ever built with
     * this type.
     */
    LIST_ERROR_TYPE {
        @Override
        public String getTypeShowName() {
            return "错误类型";
        }

        @Override
        public int getMusicLimit() {
            return 0;
        }

        @Override
        public String getTypeName() {
            return "error_type";
        }
    },
    /**
     * Its type name is the same string as LIST_NAME_PROGRAM, and like the local and download kinds
     * it has no song cap (Integer.MAX_VALUE).
     */
    LIST_MY_PROGRAM {
        @Override
        public String getTypeShowName() {
            return "我常听的节目";
        }

        @Override
        public int getMusicLimit() {
            return Integer.MAX_VALUE;
        }

        @Override
        public String getTypeName() {
            return "listen.program";
        }
    },
    /**
     * The four local kinds (all, artist, album, path) use dotted local.* keys as type names and
     * short Chinese labels for display, so their two names differ; all four belong to
     * deleteRelateType.
     */
    LIST_LOCAL_ALL {
        @Override
        public String getTypeShowName() {
            return "本地歌曲";
        }

        @Override
        public int getMusicLimit() {
            return Integer.MAX_VALUE;
        }

        @Override
        public String getTypeName() {
            return "local.all";
        }
    },
    LIST_LOCAL_ARTIST {
        @Override
        public String getTypeShowName() {
            return "歌手";
        }

        @Override
        public int getMusicLimit() {
            return Integer.MAX_VALUE;
        }

        @Override
        public String getTypeName() {
            return "local.artist";
        }
    },
    LIST_LOCAL_ALBUM {
        @Override
        public String getTypeShowName() {
            return "专辑";
        }

        @Override
        public int getMusicLimit() {
            return Integer.MAX_VALUE;
        }

        @Override
        public String getTypeName() {
            return "local.album";
        }
    },
    LIST_LOCAL_PATH {
        @Override
        public String getTypeShowName() {
            return "来源";
        }

        @Override
        public int getMusicLimit() {
            return Integer.MAX_VALUE;
        }

        @Override
        public String getTypeName() {
            return "local.path";
        }
    },
    /**
     * Unfinished and finished downloads are separate kinds, and only the finished one is in
     * deleteRelateType, so deleting a local song reaches the finished list but not the in-progress
     * one.
     */
    LIST_DOWNLOAD_UNFINISHED {
        @Override
        public String getTypeShowName() {
            return "正在下载";
        }

        @Override
        public int getMusicLimit() {
            return Integer.MAX_VALUE;
        }

        @Override
        public String getTypeName() {
            return "download.unfinish";
        }
    },
    LIST_DOWNLOAD_FINISHED {
        @Override
        public String getTypeShowName() {
            return "下载管理";
        }

        @Override
        public int getMusicLimit() {
            return Integer.MAX_VALUE;
        }

        @Override
        public String getTypeName() {
            return "download.finish";
        }
    },
    /**
     * MY_FAVORITE through LIST_DELETE_CACHE2 all return the shared LIST_MUSIC_LIMIT (20000).
     * MY_FAVORITE, DEFAULT, PC_DEFAULT and RECENTLY_PLAY use one string for both display and type
     * name. MusicList also starts MY_FAVORITE lists with the Wi-Fi download flag CLOSE.
     */
    LIST_MY_FAVORITE {
        @Override
        public String getTypeShowName() {
            return "我喜欢听";
        }

        @Override
        public int getMusicLimit() {
            return LIST_MUSIC_LIMIT;
        }

        @Override
        public String getTypeName() {
            return "我喜欢听";
        }
    },
    LIST_DEFAULT {
        @Override
        public String getTypeShowName() {
            return "默认列表";
        }

        @Override
        public int getMusicLimit() {
            return LIST_MUSIC_LIMIT;
        }

        @Override
        public String getTypeName() {
            return "默认列表";
        }
    },
    LIST_PC_DEFAULT {
        @Override
        public String getTypeShowName() {
            return "PC默认列表";
        }

        @Override
        public int getMusicLimit() {
            return LIST_MUSIC_LIMIT;
        }

        @Override
        public String getTypeName() {
            return "PC默认列表";
        }
    },
    /**
     * Capped at LIST_MUSIC_LIMIT like the user kinds, yet grouped in localType rather than
     * userType.
     */
    LIST_RECENTLY_PLAY {
        @Override
        public String getTypeShowName() {
            return "最近播放";
        }

        @Override
        public int getMusicLimit() {
            return LIST_MUSIC_LIMIT;
        }

        @Override
        public String getTypeName() {
            return "最近播放";
        }
    },
    /**
     * There is no fixed display name for this kind: getTypeShowName asserts and returns an empty
     * string, so display text comes from the list's own showName, set by MusicList(type, name).
     * Every user-created list shares the type name LIST_USER_CREATE.
     */
    LIST_USER_CREATE {
        @Override
        public String getTypeShowName() {
            KwDebug.classicAssert(false);
            return "";
        }

        @Override
        public int getMusicLimit() {
            return LIST_MUSIC_LIMIT;
        }

        @Override
        public String getTypeName() {
            return "LIST_USER_CREATE";
        }
    },
    LIST_RADIO {
        @Override
        public String getTypeShowName() {
            return "电台";
        }

        @Override
        public int getMusicLimit() {
            return LIST_MUSIC_LIMIT;
        }

        @Override
        public String getTypeName() {
            return "电台";
        }
    },
    /**
     * Display and type name are both the literal LIST_NAME_ORDER. This kind is in none of the
     * grouping lists below.
     */
    LIST_ORDER {
        @Override
        public String getTypeShowName() {
            return "LIST_NAME_ORDER";
        }

        @Override
        public int getMusicLimit() {
            return LIST_MUSIC_LIMIT;
        }

        @Override
        public String getTypeName() {
            return "LIST_NAME_ORDER";
        }
    },
    /**
     * The two delete-cache kinds differ only in type name. Both assert in getTypeShowName, and
     * both are grouped in userType.
     */
    LIST_DELETE_CACHE1 {
        @Override
        public String getTypeShowName() {
            KwDebug.classicAssert(false);
            return "";
        }

        @Override
        public int getMusicLimit() {
            return LIST_MUSIC_LIMIT;
        }

        @Override
        public String getTypeName() {
            return "DeleteCache1";
        }
    },
    LIST_DELETE_CACHE2 {
        @Override
        public String getTypeShowName() {
            KwDebug.classicAssert(false);
            return "";
        }

        @Override
        public int getMusicLimit() {
            return LIST_MUSIC_LIMIT;
        }

        @Override
        public String getTypeName() {
            return "DeleteCache2";
        }
    },
    /**
     * Both name methods assert and return an empty string, so this kind carries only its unlimited
     * cap. It appears in none of the grouping lists.
     */
    LIST_TEMP {

        @Override
        public String getTypeName() {
            KwDebug.classicAssert(false);
            return "";
        }

        @Override
        public String getTypeShowName() {
            KwDebug.classicAssert(false);
            return "";
        }

        @Override
        public int getMusicLimit() {
            return Integer.MAX_VALUE;
        }
    },
    /**
     * local.delete and local.noscan are uncapped local kinds, listed in localType and
     * uniqueListType but not in deleteRelateType.
     */
    LIST_LOCAL_DELETE {
        @Override
        public String getTypeShowName() {
            return "已删除";
        }

        @Override
        public int getMusicLimit() {
            return Integer.MAX_VALUE;
        }

        @Override
        public String getTypeName() {
            return "local.delete";
        }
    },
    LIST_NO_SCAN {
        @Override
        public String getTypeShowName() {
            return "不再扫描";
        }

        @Override
        public int getMusicLimit() {
            return Integer.MAX_VALUE;
        }

        @Override
        public String getTypeName() {
            return "local.noscan";
        }
    },
    /**
     * Both offline kinds are uncapped. The first uses its display text as its type name, the
     * second a dotted key.
     */
    LIST_OFFLINE_MUSIC_ALL {
        @Override
        public String getTypeShowName() {
            return "免流量电台";
        }

        @Override
        public int getMusicLimit() {
            return Integer.MAX_VALUE;
        }

        @Override
        public String getTypeName() {
            return "免流量电台";
        }
    },
    LIST_OFFLINE_RECENTLY_PLAY {
        @Override
        public String getTypeShowName() {
            return "免流量电台_最近播放";
        }

        @Override
        public int getMusicLimit() {
            return Integer.MAX_VALUE;
        }

        @Override
        public String getTypeName() {
            return "offline.recentlyplay";
        }
    },
    /**
     * Uncapped, with one string for display and type name. It is in every grouping list except
     * userType, userInsertableType and deleteRelateType.
     */
    LIST_TEMPORARY_PLAY_LIST {
        @Override
        public String getTypeShowName() {
            return "播放队列";
        }

        @Override
        public int getMusicLimit() {
            return Integer.MAX_VALUE;
        }

        @Override
        public String getTypeName() {
            return "播放队列";
        }
    };

    /**
     * Text for showing the kind to the user. USER_CREATE, both delete caches and TEMP assert here
     * instead of returning text.
     */
    public abstract String getTypeShowName();

    public abstract String getTypeName();

    /**
     * Maximum number of songs: Integer.MAX_VALUE for uncapped kinds, 0 for the error sentinel, and
     * LIST_MUSIC_LIMIT for the capped kinds.
     */
    public abstract int getMusicLimit();

    /**
     * Not final, and read each time a capped constant's getMusicLimit runs rather than copied at
     * load. Assigning it therefore changes the cap of every such kind at once. The constant bodies
     * may refer to it because they read it only inside methods, after enum initialization has run.
     */
    static int LIST_MUSIC_LIMIT = 20000;

    /**
     * Equals LIST_MY_PROGRAM.getTypeName(). As a compile-time constant it can serve in switch
     * labels, where an enum method call cannot.
     */
    public static final String LIST_NAME_PROGRAM = "listen.program";

    /**
     * LIST_NAME_MY_FAVORITE through LIST_NAME_DOWNLOAD_FINIST each equal getTypeName() of the
     * matching constant, so stored type names can be compared with them without an enum instance.
     */
    public static final String LIST_NAME_MY_FAVORITE = "我喜欢听";
    public static final String LIST_NAME_LOCAL_ALL = "local.all";
    public static final String LIST_NAME_LOCAL_ARTIST = "local.artist";
    public static final String LIST_NAME_LOCAL_ALBUM = "local.album";
    public static final String LIST_NAME_LOCAL_PATH = "local.path";
    public static final String LIST_NAME_DOWNLOAD_UNFINIST = "download.unfinish";
    public static final String LIST_NAME_DOWNLOAD_FINIST = "download.finish";
    public static final String LIST_NAME_ORDER = "列表顺序";
    /**
     * LIST_NAME_DEFAULT, LIST_NAME_PC_DEFAULT and LIST_NAME_RECENTLY_PLAY match both getTypeName()
     * and getTypeShowName() of their constants, since those kinds use one string for both.
     */
    public static final String LIST_NAME_DEFAULT = "默认列表";
    public static final String LIST_NAME_PC_DEFAULT = "PC默认列表";
    public static final String LIST_NAME_RECENTLY_PLAY = "最近播放";

    public static final String LIST_NAME_RADIO = "电台";

    /**
     * Each of the remaining LIST_NAME_* strings equals getTypeName() of the constant with the same
     * suffix.
     */
    public static final String LIST_NAME_LOCAL_DELETE = "local.delete";

    public static final String LIST_NAME_NO_SCAN = "local.noscan";

    public static final String LIST_NAME_OFFLINE_MUSIC_ALL = "免流量电台";

    public static final String LIST_NAME_OFFLINE_MUSIC_RECENTLY_PLAY = "offline.recentlyplay";

    public static final String LIST_NAME_TEMPORARY_PLAY_LIST = "播放队列";

    /**
     * Fourteen kinds: local, download, program, radio, recently played, deleted, no-scan, offline
     * and play-queue lists. final fixes only the reference; like the lists below, this is an
     * ordinary ArrayList shared by every caller.
     */
    public static final ArrayList<ListType> localType = new ArrayList<>(
            Arrays.asList(ListType.LIST_LOCAL_ALL, ListType.LIST_LOCAL_ARTIST, ListType.LIST_LOCAL_PATH,
                    ListType.LIST_LOCAL_ALBUM, ListType.LIST_DOWNLOAD_UNFINISHED, ListType.LIST_DOWNLOAD_FINISHED,
                    ListType.LIST_RECENTLY_PLAY, ListType.LIST_MY_PROGRAM, ListType.LIST_RADIO,
                    ListType.LIST_LOCAL_DELETE, ListType.LIST_NO_SCAN, ListType.LIST_OFFLINE_MUSIC_ALL,
                    ListType.LIST_OFFLINE_RECENTLY_PLAY, ListType.LIST_TEMPORARY_PLAY_LIST));
    /**
     * Six kinds, disjoint from localType: favorite, default, PC default and user-created lists,
     * plus both delete caches.
     */
    public static final ArrayList<ListType> userType = new ArrayList<>(Arrays.asList(ListType.LIST_MY_FAVORITE,
            ListType.LIST_DEFAULT, ListType.LIST_PC_DEFAULT, ListType.LIST_USER_CREATE, ListType.LIST_DELETE_CACHE1,
            ListType.LIST_DELETE_CACHE2));
    /**
     * loginListType and noLoginListType hold the same eleven kinds in the same order, so code that
     * picks one by login state gets identical membership either way.
     */
    public static final ArrayList<ListType> loginListType = new ArrayList<>(
            Arrays.asList(ListType.LIST_LOCAL_ALL, ListType.LIST_LOCAL_ARTIST, ListType.LIST_LOCAL_PATH,
                    ListType.LIST_LOCAL_ALBUM, ListType.LIST_DOWNLOAD_UNFINISHED, ListType.LIST_DOWNLOAD_FINISHED,
                    ListType.LIST_MY_FAVORITE, ListType.LIST_DEFAULT, ListType.LIST_RECENTLY_PLAY, ListType.LIST_RADIO,
                    ListType.LIST_TEMPORARY_PLAY_LIST));

    public static final ArrayList<ListType> noLoginListType = new ArrayList<>(
            Arrays.asList(ListType.LIST_LOCAL_ALL, ListType.LIST_LOCAL_ARTIST, ListType.LIST_LOCAL_PATH,
                    ListType.LIST_LOCAL_ALBUM, ListType.LIST_DOWNLOAD_UNFINISHED, ListType.LIST_DOWNLOAD_FINISHED,
                    ListType.LIST_MY_FAVORITE, ListType.LIST_DEFAULT, ListType.LIST_RECENTLY_PLAY, ListType.LIST_RADIO,
                    ListType.LIST_TEMPORARY_PLAY_LIST));

    /**
     * Seventeen kinds: exactly localType plus MY_FAVORITE, DEFAULT and PC_DEFAULT. It leaves out
     * USER_CREATE, both delete caches, ORDER, TEMP and the error sentinel.
     */
    public static final ArrayList<ListType> uniqueListType = new ArrayList<>(
            Arrays.asList(ListType.LIST_LOCAL_ALL, ListType.LIST_LOCAL_ARTIST, ListType.LIST_LOCAL_PATH,
                    ListType.LIST_LOCAL_ALBUM, ListType.LIST_DOWNLOAD_UNFINISHED, ListType.LIST_DOWNLOAD_FINISHED,
                    ListType.LIST_MY_FAVORITE, ListType.LIST_DEFAULT, ListType.LIST_PC_DEFAULT,
                    ListType.LIST_RECENTLY_PLAY, ListType.LIST_MY_PROGRAM, ListType.LIST_RADIO,
                    ListType.LIST_LOCAL_DELETE, ListType.LIST_NO_SCAN, ListType.LIST_OFFLINE_MUSIC_ALL,
                    ListType.LIST_OFFLINE_RECENTLY_PLAY, ListType.LIST_TEMPORARY_PLAY_LIST));

    // 歌曲能够插入的列表类型
    public static final ArrayList<ListType> userInsertableType = new ArrayList<>(
            Arrays.asList(ListType.LIST_DEFAULT, ListType.LIST_PC_DEFAULT, ListType.LIST_USER_CREATE));

    // 删除本地歌曲的时候，删除与之相关联的歌曲
    public static final ArrayList<ListType> deleteRelateType = new ArrayList<>(
            Arrays.asList(ListType.LIST_DOWNLOAD_FINISHED, ListType.LIST_LOCAL_ALL, ListType.LIST_LOCAL_ARTIST,
                    ListType.LIST_LOCAL_PATH, ListType.LIST_LOCAL_ALBUM));
}
