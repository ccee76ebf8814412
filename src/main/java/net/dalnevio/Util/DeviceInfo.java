package net.dalnevio.Util;

import android.content.Context;

import java.util.UUID;

/**
 * The device's id: made once and kept for the life of the install.
 */
public class DeviceInfo {
    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    public UUID getDeviceUuid() {
        synchronized (DeviceInfo.class) {
            String uuid = AppUtil.GetSharedPreferences(context, "device_uuid");
            if ("".equals(uuid)) {
                uuid = UUID.randomUUID().toString();
                AppUtil.SetSharedPreferences(context, "device_uuid", uuid);
            }
            return UUID.fromString(uuid);
        }
    }
}
