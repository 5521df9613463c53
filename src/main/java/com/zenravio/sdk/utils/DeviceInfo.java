package com.zenravio.sdk.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.net.SocketException;

public class DeviceInfo {
	/** The advertising id, set when the agent starts. */
	public static String gpid = "";

	/** The wlan0 hardware address; newer Android versions hide it and give "02:00:00:00:00:00". */
	public static String getMac(Context context) throws SocketException {
		NetworkInterface wlan = NetworkInterface.getByName("wlan0");
		byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
		if (mac == null) {
			return "02:00:00:00:00:00";
		}
		StringBuilder buf = new StringBuilder();
		for (byte b : mac) {
			buf.append(buf.length() > 0 ? ":" : "").append(String.format("%02x", b));
		}
		return buf.toString();
	}

	/** Needs READ_PHONE_STATE; Android 10 and later refuse it to apps (SecurityException). */
	@SuppressWarnings("deprecation")
	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
