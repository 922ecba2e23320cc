/*
 * Callbacks for a config item changing, given by section and key, and for the general, VIP and
 * other updates finishing with their result flags.
 */
package cn.zenrevik.player.observers;

import cn.zenrevik.player.messagemgr.IObserverBase;

public interface IConfigMgrObserver extends IObserverBase {
    void IConfigMgrObserver_ItemChanged(String section, String key);

    void IConfigMgrObserver_UpdateFinish(boolean result);

    void IConfigMgrObserver_VipUpdateFinish(boolean result, String sig, boolean isFromServer);

    void IConfigMgrObserver_OtherUpdateFinish(boolean result, String header, boolean isList);
}
