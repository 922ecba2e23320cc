package cn.zenrevik.player.modulemgr;

/**
 * 模块基类接口：由 ModMgr 创建后 init，退出时 release
 */
public interface IModuleBase {
    void init();

    void release();
}
