/*
 * Per-tier policy that adjusts bitmap size values for three picture kinds and gives each module's
 * default on/off state.
 */
package cn.zenrevik.player.performance;

public interface IPerformanceStrategy {
	public int CalculateArtistBitmapSize(int orgSize);
	public int CalculateSkipBitmapSize(int orgSize);
	public int CalculateCommonBitmapSize(int orgSize);
	public boolean getDefaultValue(PerformanceModule module);
}
