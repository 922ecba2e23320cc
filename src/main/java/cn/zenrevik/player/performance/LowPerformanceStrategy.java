/*
 * Lowest tier: all three size methods raise 1 to 2 and keep other values, and seven modules
 * default to off.
 */
package cn.zenrevik.player.performance;

public class LowPerformanceStrategy implements IPerformanceStrategy {

	@Override
	public int CalculateArtistBitmapSize(int orgSize) {
		return (orgSize == 1) ?  (orgSize + 1 ) : orgSize;
	}

	@Override
	public int CalculateSkipBitmapSize(int orgSize) {
		return (orgSize == 1) ?  (orgSize + 1 ) : orgSize;
	}

	@Override
	public int CalculateCommonBitmapSize(int orgSize) {
		// Unlike the mid tier, common sizes are adjusted too, so 1 becomes 2 while 3 stays 3.
		return (orgSize == 1) ?  (orgSize + 1 ) : orgSize;
	}
	

	@Override
	public boolean getDefaultValue(PerformanceModule module) {
		// Only QUKU_LIST_PIC and ARTIST_PICTURE reach default and stay on.
		switch (module) {
		case QUKU_LIST_PIC_FADE:
			return false;
		case DESK_IRC:
			return false;
		case LOCK_SCREEN:
			return false;
		case MV_WIFI_HIGH_QUALITY:
			return false;
		case DOWNLOAD_MUSIC_QUALITY_USER_CHOOSE:
			return false;
		case LISTEN_MUSIC_QUALITY_USER_CHOOSE:
			return false;
		case ARTIST_SHOW_IMG:
			return false;
		default:
			return true;
		}
	}

	@Override
	public String toString() {
		return "低性能手机设备";
	}
}
