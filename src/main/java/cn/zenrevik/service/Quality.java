package cn.zenrevik.service;

/**
 * 音质，跨AIDL时以序号传递
 */
public enum Quality {
    Q_AUTO,
    Q_HIGH,
    Q_LOSSLESS
}
