/*
 * Top tier: every bitmap size comes back unchanged and every module defaults to on.
 */
package cn.zenrevik.player.performance;

public class HighPerformanceStrategy implements IPerformanceStrategy {

	@Override
	public int CalculateArtistBitmapSize(int orgSize) {
		return orgSize;
	}

	@Override
	public int CalculateSkipBitmapSize(int orgSize) {
		return orgSize;
	}

	@Override
	public int CalculateCommonBitmapSize(int orgSize) {
		return orgSize;
	}

	@Override
	public boolean getDefaultValue(PerformanceModule module) {
		// With only a default branch, the module value never changes the result.
		switch (module) {
		default:
			return true;
		}
	}

	@Override
	public String toString() {
		return "高性能手机设备";
	}
}
