/*
 * Stand-in for the native audio-effect library's wrapper (the .so is not in the project): keeps the on/off switch
 * that the player service sets before each play.
 */
package cn.zenrevik.common.natives;

public final class NativeAudioEffect {
    private static final NativeAudioEffect instance = new NativeAudioEffect();
    private volatile boolean useEffect;

    private NativeAudioEffect() {
    }

    public static NativeAudioEffect getInstance() {
        return instance;
    }

    public void useEffect(boolean use) {
        useEffect = use;
    }
}
