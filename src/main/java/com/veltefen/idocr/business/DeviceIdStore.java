/*
 * Keeps the stored device id both in a static in-memory copy and in a private SharedPreferences
 * file, and offers generic helpers for a second preferences file. setDeviceId updates the memory
 * copy and the file together. getDeviceId prefers the memory copy; otherwise it reads the file
 * through AppConfig.context, returning "" when no context is set or the read fails.
 */
package com.veltefen.idocr.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class DeviceIdStore {
	public static String deviceIdPrefKey = "eid_19234_device_81354_date";
	public static String cachedDeviceId;
	public static String tokenPrefKey = "tag_travel_token";

	public static String getDeviceId() {
		// getDeviceId never fills cachedDeviceId itself. Until setDeviceId runs in the current
		// process, every call reads the preferences file.
		if (!TextUtils.isEmpty(cachedDeviceId)) {
			EidLogger.logMessage("getDeviceId:" + cachedDeviceId, EidLogger.logLevel);
			return cachedDeviceId;
		}
		try {
			SharedPreferences sharedPreferences;
			if (AppConfig.context != null) {
				// Mode 0 is Context.MODE_PRIVATE. This file name differs from the one used by
				// putPreference and getPreference, so device ids and those values live in separate
				// files.
				sharedPreferences = AppConfig.context.getSharedPreferences("eid_26948_device_13467_date", 0);
				EidLogger.logMessage("getDeviceId:" + sharedPreferences.getString(deviceIdPrefKey, ""),
						EidLogger.logLevel);
				return sharedPreferences.getString(deviceIdPrefKey, "");

			}
		} catch (Exception ex) {
			EidLogger.logException(ex);
		}
		EidLogger.logMessage("getDeviceId:空", EidLogger.logLevel);
		return "";
	}

	public static void setDeviceId(String cachedDeviceId) {
		try {
			// The memory copy is set before the write, so getDeviceId returns the new value even
			// when no context is set and nothing is persisted.
			DeviceIdStore.cachedDeviceId = cachedDeviceId;
			SharedPreferences sharedPreferences;
			if (AppConfig.context != null) {
				sharedPreferences = AppConfig.context.getSharedPreferences("eid_26948_device_13467_date", 0);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(deviceIdPrefKey, cachedDeviceId);
				// commit writes synchronously, blocking the caller until the file is saved.
				editor.commit();

			}
			EidLogger.logMessage("setDeviceId:" + cachedDeviceId, EidLogger.logLevel);
		} catch (Exception ex) {
			EidLogger.logException(ex);
		}

	}

	public static void saveDeviceId(String deviceId) {
		setDeviceId(deviceId);
	}


	public static void putPreference(Context context, String key, Object object) {
		// The value type is chosen by its simple class name. A type other than String, Integer,
		// Boolean, Float or Long writes nothing, though commit still runs. A null object throws
		// before anything is written.
		String type = object.getClass().getSimpleName();
		SharedPreferences sp = context.getSharedPreferences("veltefen_token_date", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if ("String".equals(type)) {
			editor.putString(key, (String) object);
		} else if ("Integer".equals(type)) {
			editor.putInt(key, (Integer) object);
		} else if ("Boolean".equals(type)) {
			editor.putBoolean(key, (Boolean) object);
		} else if ("Float".equals(type)) {
			editor.putFloat(key, (Float) object);
		} else if ("Long".equals(type)) {
			editor.putLong(key, (Long) object);
		}

		editor.commit();
	}

	public static String getPreference(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("veltefen_token_date", Context.MODE_PRIVATE);
		// Returns "" when the key is missing. A key stored by putPreference with a non-String
		// value makes getString throw ClassCastException.
		return sp.getString(key, "");
	}

}
