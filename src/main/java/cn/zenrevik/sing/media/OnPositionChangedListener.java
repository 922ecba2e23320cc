/*
 * Callback interface that an implementer uses to receive a single long position value each time it
 * is called.
 */
package cn.zenrevik.sing.media;

public interface OnPositionChangedListener {
	void onPositionChanged(long position); // 单位毫秒
}
