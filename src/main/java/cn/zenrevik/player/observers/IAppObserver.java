/*
 * Callbacks for app init finishing, preparing to exit, foreground and background switches, and
 * network state with connected and Wi-Fi flags.
 */
package cn.zenrevik.player.observers;

import cn.zenrevik.player.messagemgr.IObserverBase;

public interface IAppObserver extends IObserverBase {
    void IAppObserver_InitFinished();

    void IAppObserver_PrepareExitApp();

    void IAppObserver_OnForground();

    void IAppObserver_OnBackground();

    void IAppObserver_NetworkStateChanged(boolean isConnected, boolean isWifi);
}
