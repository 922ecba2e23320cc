package cn.zenrevik.player.performance;

public enum PerformanceModule {
	QUKU_LIST_PIC,// 趣库列表图片
	QUKU_LIST_PIC_FADE,// 趣库列表图片渐隐显示，有些设备可能产生图片不显示
	DESK_IRC,
	ARTIST_PICTURE,// 艺术家界面图片
	LOCK_SCREEN,// 应用内锁屏
	MV_WIFI_HIGH_QUALITY,// WIFI下，在线播放mv默认高音质
	DOWNLOAD_MUSIC_QUALITY_USER_CHOOSE,// 下载音乐品质用户选择
	LISTEN_MUSIC_QUALITY_USER_CHOOSE,// 试听音乐品质用户选择
	ARTIST_SHOW_IMG,// 歌手显示隐藏
}
