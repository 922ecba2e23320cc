/*
 * Produces one identifier string per device: the system ANDROID_ID when it can be read, otherwise
 * a random UUID created once and kept in ConfigManager, so later calls and restarts return the
 * same value.
 */
package cn.zenrevik.player.util;

import android.provider.Settings;
import android.text.TextUtils;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.config.ConfigManager;

import java.util.UUID;

/**
 * 设备标识
 */
public final class DeviceIdUtil {
    private DeviceIdUtil() {
    }

    /**
     * ANDROID_ID，取不到时用本机保存的UUID
     */
    public static String getDeviceId() {
        String id = null;
        try {
            // Any exception here is swallowed and leaves id null, so the UUID fallback below is
            // taken.
            id = Settings.Secure.getString(PlayerApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        return TextUtils.isEmpty(id) ? getUUID() : id;
    }

    /**
     * 首次调用时生成并保存
     */
    public static synchronized String getUUID() {
        String uuid = ConfigManager.getStringValue("device", "uuid", "");
        // Synchronized, so concurrent first calls cannot each generate and store a different UUID.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            ConfigManager.setStringValue("device", "uuid", uuid, false);
        }
        return uuid;
    }
}
