package com.zenravio.sdk.manage;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import platform.common.SharedPreferencesUtil;

public class NPCSdkManager {
	private static final NPCSdkManager instance = new NPCSdkManager();
	/** The logged-in user, null when nobody is logged in. */
	public LoginedUserData loginedUserData;

	public static class LoginedUserData {
		/** The login data: uid, token. */
		public Map<String, String> token = new HashMap<String, String>();
	}

	public static NPCSdkManager getInstance() {
		return instance;
	}

	/** A random id made at the first call and kept for the install. */
	public synchronized String getDeviceid(Context context) {
		String devid = SharedPreferencesUtil.find(context, "npcsdk", "devid");
		if (devid == null) {
			devid = UUID.randomUUID().toString();
			SharedPreferencesUtil.save(context, "npcsdk", "devid", devid);
		}
		return devid;
	}
}
