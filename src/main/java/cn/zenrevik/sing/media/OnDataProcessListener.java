/*
 * Callback interface that gives an implementer a block of short values together with a long
 * position.
 */
package cn.zenrevik.sing.media;

public interface OnDataProcessListener {
	void onDataProcess(short[] data, long pos);
}
