package com.zenravio.sdk.caui;

import android.content.Context;

import com.zenravio.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import platform.common.SharedPreferencesUtil;
import platform.network.MessageCallback;
import platform.network.MessageManager;

/** Reports events to the NPC server; the server's params are action, agent, channel, devid, then args. */
public class DataTracking {
	static final String SENT = "datatracking";

	/** With repeat false an event goes out only until the server has taken it once. */
	public static void data_common(final Context context, boolean repeat, final String action, String agent, String channel,
			String devid, Object[] args) {
		final String key = action + "_" + agent + "_" + channel;
		if (!repeat && SharedPreferencesUtil.find(context, SENT, key) != null) {
			LogUtil.info("DataTracking", action + " already sent");
			return;
		}
		List<Object> params = new ArrayList<Object>(Arrays.asList(action, agent, channel, devid));
		if (args != null) {
			params.addAll(Arrays.asList(args));
		}
		MessageManager.getInstance().waitMessage(MessageManager.DATA_TRACKING, params.toArray(), new MessageCallback() {
			@Override
			public void operate(int protocol, int resultCode, Object data) {
				LogUtil.info("DataTracking", action + " reply:" + resultCode);
				if (resultCode == 200) {
					SharedPreferencesUtil.save(context, SENT, key, "true");
				}
			}
		});
	}

	public static boolean hadSendActive(Context context, String agent, String channel) {
		return SharedPreferencesUtil.find(context, SENT, "active_" + agent + "_" + channel) != null;
	}
}
