package cn.zenrevik.sing.media;

public interface OnStateChangedListener {
	public enum MediaState {
		Active, // 激活可用
		Pause, // 暂停
		Stop, // 停止
		Complete
	// 播放完成
	}

	void onStateChanged(MediaState state);
}
