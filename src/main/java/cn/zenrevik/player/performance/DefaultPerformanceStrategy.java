/*
 * Mid-range tier: artist and skip sizes of 1 are raised to 2, common sizes pass through, and only
 * list picture fade and lock screen default to off.
 */
package cn.zenrevik.player.performance;

public class DefaultPerformanceStrategy implements IPerformanceStrategy {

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
		return orgSize;
	}

	@Override
	public boolean getDefaultValue(PerformanceModule module) {
		// Every other module falls to default and is on.
		switch (module) {
		case QUKU_LIST_PIC_FADE:
			return false;
		case LOCK_SCREEN:
			return false;
		default:
			return true;
		}
	}
	
	@Override
	public String toString() {
		return "主流中端性能手机设备";
	}
}
