package com.baidu.wolf.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A UUID that stays the same for the app on this device: made on first use and kept in the app's
 * SharedPreferences.
 */
public class DeviceUuidFactory {
	private static final String PREFS_FILE = "device_uuid";
	private static final String PREFS_DEVICE_UUID = "device_uuid";

	private UUID uuid = null;

	public DeviceUuidFactory(Context context) {
		synchronized (DeviceUuidFactory.class) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
			String id = prefs.getString(PREFS_DEVICE_UUID, null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				prefs.edit().putString(PREFS_DEVICE_UUID, id).commit();
			}
			uuid = UUID.fromString(id);
		}
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
