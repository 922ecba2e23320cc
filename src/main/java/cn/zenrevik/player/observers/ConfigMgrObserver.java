/*
 * Empty IConfigMgrObserver with all callbacks doing nothing, so subclasses override only the
 * config change or update-finish events they care about.
 */
package cn.zenrevik.player.observers;

public class ConfigMgrObserver implements IConfigMgrObserver {
    @Override
    public void IConfigMgrObserver_ItemChanged(String section, String key) {
    }

    @Override
    public void IConfigMgrObserver_UpdateFinish(boolean result) {
    }

    @Override
    public void IConfigMgrObserver_VipUpdateFinish(boolean result, String sig, boolean isFromServer) {
    }

    @Override
    public void IConfigMgrObserver_OtherUpdateFinish(boolean result, String header, boolean isList) {
    }
}
