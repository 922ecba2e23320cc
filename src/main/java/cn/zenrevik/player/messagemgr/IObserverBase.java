package cn.zenrevik.player.messagemgr;

/**
 * 所有观察者的基类接口
 */
public interface IObserverBase {
}
