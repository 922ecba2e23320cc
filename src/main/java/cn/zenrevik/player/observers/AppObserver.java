/*
 * Does nothing in each IAppObserver callback, so a subclass overrides only the app lifecycle or
 * network events it needs.
 */
package cn.zenrevik.player.observers;

public class AppObserver implements IAppObserver {
    @Override
    public void IAppObserver_InitFinished() {
    }

    @Override
    public void IAppObserver_PrepareExitApp() {
    }

    @Override
    public void IAppObserver_OnForground() {
    }

    @Override
    public void IAppObserver_OnBackground() {
    }

    @Override
    public void IAppObserver_NetworkStateChanged(boolean isConnected, boolean isWifi) {
    }
}
