/*
 * Holds the four play mode codes as int constants and maps each code to its Chinese display label.
 */
package cn.zenrevik.player.playcontrol;

public class PlayMode
{
	public static final int MODE_SINGLE_CIRCLE = 0;
	public static final int MODE_ALL_ORDER = 1;
	public static final int MODE_ALL_CIRCLE = 2;
	public static final int MODE_ALL_RANDOM = 3;
	/**
	 * One past the highest mode code, equal to the count of four modes.
	 */
	public static final int MODE_MAX = 4;

	public static String getModeString(int mode)
	{
		if (mode == MODE_SINGLE_CIRCLE)
			return "单曲循环";
		if (mode == MODE_ALL_ORDER)
			return "顺序播放";
		if (mode == MODE_ALL_CIRCLE)
			return "循环播放";
		if (mode == MODE_ALL_RANDOM)
			return "随机播放";

		// Any other value, such as MODE_MAX or a negative, falls through to this unknown-mode
		// label.
		return "未知模式";
	}
}
