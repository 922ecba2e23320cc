/*
 * Maps a download type to a new strategy instance: FILE and CD share the file strategy, PREFETCH
 * and RADIO use the music base, and SONG, WIFIDOWN and PLAY each get their own.
 */
package cn.zenrevik.service.remote.downloader.strategies;

import cn.zenrevik.player.util.KwDebug;
import cn.zenrevik.service.DownloadProxy;

public class StrategyCreator {
	public final static IStrategy createStrategy(DownloadProxy.DownType type) {
		IStrategy s = null;
		switch (type) {	
		case PREFETCH:
			s = new MusicStrategyBase();
			break;
		case SONG:
			s = new DownloadMusicStrategy();
			break;
		case WIFIDOWN:
			s = new AutoDownloadMusicStrategy();
			break;
		case FILE:
			s = new FileStrategyBase();
			break;
		case CD:
			s = new FileStrategyBase();
			break;
		case PLAY:
			s = new PlayMusicStrategy();
			break;
		case RADIO:
			s = new MusicStrategyBase();
			break;
		// Any other type, OFFLINE included, reaches the debug assert and leaves s null.
		default:
			KwDebug.classicAssert(false);
			break;
		}
		return s;
	}

}
