package cn.zenrevik.player.modulemgr;

/**
 * 模块：应用启动时初始化，退出时释放
 */
public interface IModuleBase {
    void init();

    void release();
}
