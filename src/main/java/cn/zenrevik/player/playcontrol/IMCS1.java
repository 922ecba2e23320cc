package cn.zenrevik.player.playcontrol;

/**
 * Interactive Music Control Spec (IMCS) version 1. <br>
 * This is used to remote control music player from another application.
 *
 */
public class IMCS1 {

    /**
     * permission for apps who want to send IMCS commands to server.
     */
    public static final String ICMS_PERMISSION = "imcs.permission.MUSIC_CONTROL";

    /**
     * Intent action for sending commands to server.
     */
    public static final String ICMS_ACTION_MUSIC_CONTROL = "imcs.action.MUSIC_CONTROL";

    /**
     * extra entry used in Intent to specify which function to use.
     */
    public static final String INTENT_EXTRA_EVENT_NAME = "extra_event";
    /**
     * predfined events for IMCS1 specification
     */
    public static final int EVENT_FAVOR = 1;
    public static final int EVENT_DELETE = 2;
    public static final int EVENT_DOWNLOAD = 3;
    public static final int EVENT_MODE_CHANGE = 4;
    public static final int EVENT_SHARE = 5;
    public static final int EVENT_NEXT = 6;
    public static final int EVENT_PRE = 7;
    public static final int EVENT_PLAY_PAUSE = 8;

    /**
     * entry used in intent to specify fields for above events. <b>note:</b>one
     * can use extra int methods of intent instead.
     */
    public static final String INTENT_EXTRA_ARG1_NAME = "extra_arg1";
    public static final String INTENT_EXTRA_ARG2_NAME = "extra_arg2";

    /**
     * constants used in event of {@link #EVENT_FAVOR}.
     */
    public static final int FAVOR_TOGGLE = 0;
    public static final int FAVOR_ADD = 1;
    public static final int FAVOR_REMOVE = 2;

    /**
     * constants used in event of {@link #EVENT_DELETE}.
     */
    public static final int DELETE_LIST = 2;
    public static final int DELETE_LOCAL = 1;

    /**
     * constants used in event of {@link #EVENT_DOWNLOAD}.
     */
    public static final int DOWNLOAD_QUALITY_DEFAULT = 0;
    public static final int DOWNLOAD_QUALITY_NORMAL = 1;
    public static final int DOWNLOAD_QUALITY_HQ = 2;
    public static final int DOWNLOAD_QUALITY_LOSSLESS = 3;

    /**
     * constants used in event of {@link #EVENT_MODE_CHANGE}.
     */
    public static final int MODE_NEXT = 0;
    public static final int MODE_REPEAT_ALL = 1;
    public static final int MODE_REPEAT_SIGLE = 2;
    public static final int MODE_SHUFFLE = 3;

    /**
     * constants used in event of {@link #EVENT_PLAY_PAUSE}.
     */
    public static final int PLAY_PAUSE_TOGGLE = 0;
    public static final int PLAY_PAUSE_PLAY = 1;
    public static final int PLAY_PAUSE_PAUSE = 2;
    public static final int PLAY_PAUSE_STOP = 3;


    /**
     * keyShorcuts: 长按home键。event＝100
     */
    public static final int EVENT_1LONGDOWN = 100;
    /**
     * keyShorcuts: 长按home键后的抬起。event＝101
     */
    public static final int EVENT_1LONGUP = 101;

    /**
     * keyShorcuts: 长按backKey。event＝102
     */
    public static final int EVENT_2LONGDOWN = 102;
    /**
     * keyShorcuts: 长按backKey后的抬起。event＝103
     */
    public static final int EVENT_2LONGUP = 103;

    /**
     * keyShorcuts: 长按NaviKey。event＝104
     */
    public static final int EVENT_3LONGDOWN = 104;
    /**
     * keyShorcuts: 长按NaviKey后的抬起。event＝105
     */
    public static final int EVENT_3LONGUP = 105;
}
