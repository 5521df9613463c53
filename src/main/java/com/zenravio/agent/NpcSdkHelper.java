/*
 * Wraps a Platform object so game code can drive login, initialization, payment, role reporting
 * and tracking through string-named actions passed to platform.doAction. Requests that expect a
 * reply store a HelperCallback in the single helperCallback slot. handle, registered with the
 * platform as its npcMsgHandler, routes each reply by type to whatever callback is in that slot,
 * so only one pending reply is tracked at a time. Multi-step flows such as payment replace the
 * slot at each stage, while the caller's own callback is kept apart in payCallback or
 * initCallback. onCreate must run first, since it builds the platform and fills the fields that
 * every later request reads.
 */
package com.zenravio.agent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.zenravio.sdk.caui.DataTracking;
import com.zenravio.sdk.manage.NPCSdkManager;
import com.zenravio.sdk.utils.DeviceInfo;
import com.zenravio.sdk.utils.LogUtil;
import com.sdk.agent.Agent_impl;

import io.lorrerel.channel.LorreRelChannel;
import io.lorrerel.channel.LorreRelChannelType;
import io.lorrerel.common.LorreRel;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import platform.Actionable;
import platform.Platform;
import platform.common.SharedPreferencesUtil;
import platform.network.MessageCallback;
import platform.network.MessageManager;

/**
 * 对SDK api的操作辅助类，方便在客户端调用
 * loginConfig:login时传递的配置信息
 */
public class NpcSdkHelper implements NpcMsgHandler {
	public static final String TAG = "SdkInvoker";
	public static final int Result_State = 10001;
	Platform platform;
	/**
	 * Host and port handed to the socket setup in init as its first two connection arguments.
	 */
	String ip = "login.service.example";
	String port = "80";
	/**
	 * Request fields shared by the login, pay and binding calls; filled once in onCreate, with
	 * agent, channel and deviceid copied from the platform.
	 */
	String appid, agent, channel, os, deviceid, appkey, model, loginConfig;
	/**
	 * helperCallback is the one slot that handle reports to; each request that expects a reply
	 * overwrites it, so a second request made before the first reply receives that reply.
	 * initCallback keeps the caller of init for the end of its asynchronous chain.
	 */
	public HelperCallback helperCallback, initCallback;
	/**
	 * Caller's callback for the whole pay flow, kept separately because helperCallback is replaced
	 * at every payment stage.
	 */
	HelperCallback payCallback;
	/**
	 * Key/value settings read from the platform's global vars by initGlobalVar; pay checks
	 * AppNeedPayOrder here.
	 */
	Map<String, String> globalVarMap = new HashMap<String, String>();
	/**
	 * Key/value pairs from the last successful login reply; null until a login succeeds.
	 */
	public Map<String, String> curLoginData = null;
	/**
	 * SharedPreferences file name and key under which checkLoginUid stores the comma-joined uids
	 * already seen on this device.
	 */
	String uidRecord = "loginRecord";
	String uidRecordKey = "uidRecordKey";
	public String uid = null;
	/**
	 * Set by doPlatformAction for Login actions so that handle treats the next success or failure
	 * reply as a login; handle clears it either way.
	 */
	boolean isPlatformLogin = false;
	Activity platformActivity = null;

	/**
	 * Must run before any other method, because every other path dereferences platform or reads
	 * the fields set here.
	 */
	public void onCreate(Activity activity) {
		platform = new Platform(activity, new Actionable() {
			@Override
			public void putAction(Object[] args) {
				Log.i(TAG, "putAction:" + Arrays.toString(args));
			}
		});
		// Registers this helper as the platform's message handler, so replies can reach handle.
		platform.npcMsgHandler = this;
		appid = "YOUR_APP_ID";
		agent = platform.agent;
		channel = platform.channel;

		os = "1";
		deviceid = platform.deviceInfo.get("devid");
		appkey = "YOUR_APP_KEY";
		model = "release";
		loginConfig = "62";
		initGlobalVar(activity);
	}

	public void initGlobalVar(Activity activity) {
		String[] varArr = platform.getGlobalvar();
		// Reads the flat array in groups of three: element i is the key, i+2 the value, and the
		// middle one is ignored. A trailing incomplete group is skipped; with 7 entries, groups
		// start at 0 and 3, and at i=6 the check 8 < 7 fails.
		for (int i = 0; i < varArr.length; i += 3) {
			if (i + 2 < varArr.length) {
				globalVarMap.put(varArr[i].trim(), varArr[i + 2].trim());
			}
		}

	}

	public void onStop(Activity activity) {
		platform.doAction("Stop", null);
	}

	public void onResume(Activity activity) {
		platform.doAction("Resume", null);
	}

	public void onStart(Activity activity) {
		platform.doAction("Start", null);
	}

	public void onPause(Activity activity) {
		platform.doAction("Pause", null);
	}

	public void onDestroy(Activity activity) {
		platform.doAction("Destroy", null);
	}

	public void exit(Activity activity, HelperCallback callback) {
		platform.doAction("Exit", null);
	}

	public void logout(Activity activity, HelperCallback callback) {
		helperCallback = callback;
		platform.doAction("Logout", null);
	}

	/**
	 * Issues the Login action with name/value pairs plus loginConfig as an unpaired last element,
	 * then installs a wrapper in helperCallback. On success the wrapper parses the reply into
	 * curLoginData, sets uid, hands the caller a {uid, token} array and records the uid; any other
	 * state gives the caller FAIL with null.
	 */
	public void login(final Activity activity, final HelperCallback callback) {
		String m = MessageManager.getInstance().getModel(model);
		this.helperCallback = callback;
		Object[] args = new Object[] { "appid", appid, "agent", agent, "channel", channel,"os", os,
				"deviceid", deviceid, "appkey", appkey, "model", m, loginConfig };
		platform.doAction("Login", args);
		this.helperCallback = new HelperCallback() {
			@Override
			public void callback(int state, Object params) {
				if (state == HelperCode.SUCCESS) {
					Object[] result = (Object[]) params;
					parseCurLoginData(result);
					uid = curLoginData.get("uid");
					String token = curLoginData.get("token");
					callback.callback(HelperCode.SUCCESS, new String[] { uid, token });
					// Runs after the caller is notified, so register tracking for a new uid
					// follows the caller's success handling.
					checkLoginUid(activity, uid);
				} else {
					// login fail
					callback.callback(HelperCode.FAIL, null);
				}

			}

		};
	}

	/**
	 * Sends the register tracking event only the first time a uid logs in on this device. Example:
	 * stored "a,b" and uid "c" sends the event and saves a, b and c joined by commas in HashSet
	 * iteration order; uid "b" does nothing. With nothing stored, the event is always sent.
	 */
	public void checkLoginUid(Activity activity, String uid) {
		String uids = SharedPreferencesUtil.find(activity, uidRecord, uidRecordKey);
		Set<String> uidSet = new HashSet<String>();
		boolean needSend = false;
		if (uids != null) {
			String[] uidArr = uids.split(",");
			for (String u : uidArr) {
				// Empty pieces from stray commas are dropped; non-empty pieces are kept untrimmed.
				if (u.trim().length() > 0) {
					uidSet.add(u);
				}
			}
			if (!uidSet.contains(uid)) {
				needSend = true;
			}
		} else {
			needSend = true;
		}
		if (needSend) {
			uidSet.add(uid);
			dataTracking(activity, "register", true, "uid," + uid);

			Iterator<String> it = uidSet.iterator();
			StringBuffer buf = new StringBuffer();
			while (it.hasNext()) {
				String tempUid = it.next();
				buf.append(tempUid);
				if (it.hasNext()) {
					buf.append(",");
				}
			}
			SharedPreferencesUtil.save(activity, uidRecord, uidRecordKey, buf.toString());
		}
	}

	/**
	 * Turns a flat key, value, key, value array into a new curLoginData. An odd length drops the
	 * last element: 5 entries give len 4 and two pairs. A repeated key keeps its last value, and a
	 * non-String element throws ClassCastException.
	 */
	public void parseCurLoginData(Object[] result) {
		curLoginData = new HashMap<String, String>();
		int len = 0;
		if (result.length % 2 == 0) {
			len = result.length;
		} else {
			len = result.length - 1;
		}

		for (int i = 0; i < len; i += 2) {
			String key = (String) result[i];
			String value = (String) result[i + 1];
			curLoginData.put(key, value);
		}

	}

	/**
	 * action、repeat、args 以逗号拼接后拆分，交给平台的 DataTracking 上报
	 * args: key,value,key,value 格式
	 * @param action
	 * @param args
	 */
	public void dataTracking(Activity activity, String action, boolean repeat, String args) {
		// Everything is split on commas, so a value holding a comma becomes two elements. Example:
		// action "register", repeat true and args "uid,42" give {register, true, uid, 42}.
		String joinedArgs = action + "," + repeat + "," + args;
		platform.doAction("DataTracking", joinedArgs.split(","));
	}

	/**
	 * Opens the message socket first; only a 200 reply leads to the Initialize action. Success and
	 * failure of Initialize go to initCallback and also send an init tracking point, while any
	 * non-200 socket state calls the callback parameter with FAIL.
	 */
	public void init(final Activity activity, final HelperCallback callback) {
		this.initCallback = callback;
		String nativeAgent = agent;
		String nativeChannel = channel;
		// agent and channel are passed twice, once as the plain values and once as the native
		// copies, which here hold the same strings.
		Object[] socketArgs = new Object[] { this.ip, this.port, appid, agent, channel, nativeAgent, nativeChannel};
		LogUtil.info(TAG, Arrays.toString(socketArgs));
		MessageManager.getInstance(activity).initializeSocket(activity, socketArgs , new MessageCallback() {
			@Override
			public void operate(int type, int state, Object msg) {
				Log.i(TAG, "initializeSocket reply:" + state);

				if (state == 200) {// 连接成功
					// Initialize runs on a new background thread started by runInSysThread, not on
					// the thread that delivers the socket reply.
					runInSysThread(new Runnable() {

						@Override
						public void run() {
							// 初始化SDK
							initSdk(new HelperCallback() {
								@Override
								public void callback(int state, Object params) {
									if (HelperCode.SUCCESS == state) {
										initCallback.callback(HelperCode.SUCCESS, null);
										dataTracking(activity, "init", false, "point,success");
									} else {
										initCallback.callback(HelperCode.FAIL, null);
										dataTracking(activity, "init", false, "point,fail");
									}
								}
							});

						}
					});
				} else if (state == -21) {
					// Both this state and every other non-200 state end in FAIL, with no tracking
					// point sent.
					callback.callback(HelperCode.FAIL, null);
				} else {
					callback.callback(HelperCode.FAIL, null);
				}
			}
		});

	}

	/**
	 * Points helperCallback at the given callback before the action, so handle's reply to
	 * Initialize reaches it.
	 */
	private void initSdk(final HelperCallback callback) {
		Log.i(TAG, "do Initialize :");
		this.helperCallback = callback;
		platform.doAction("Initialize", new Object[] { deviceid });
	}

	/**
	 * Payment runs as a chain, each stage swapping helperCallback: GeneratePreOrder, then
	 * GenerateThirdOrder only when the global var AppNeedPayOrder equals "true" in any letter
	 * case, then Pay. A FAIL at either order stage shows a toast and reports FAIL to payCallback;
	 * the final Pay state is forwarded unchanged.
	 */
	public void pay(final Activity activity, final String serverid, final String servername, final String roleid,
			final String roleName, final String productid, final String desc, final String extra, final String money,
			final String count, final String gpid, final HelperCallback callback) {
		this.payCallback = callback;
		String m = MessageManager.getInstance().getModel(model);
		Object[] args = new Object[] { appid, m, agent, channel, uid, serverid, roleid, productid, money, "", desc, "" };
		platform.doAction("GeneratePreOrder", args);
		this.helperCallback = new HelperCallback() {

			@Override
			public void callback(int state, Object params) {
				if (state == HelperCode.SUCCESS) {
					Object[] result = (Object[]) params;
					// The first element of the pre-order reply is the pre-order id that the later
					// stages carry along.
					final String preOrder = (String) result[0];
					LogUtil.info(TAG, "GeneratePreOrder success:" + Arrays.toString(result));
					// 根据是否需要第三方支付，进行流程控制
					if ("true".equalsIgnoreCase(globalVarMap.get("AppNeedPayOrder"))) {
						// totalMoney here is the same string as money.
						generateThirdOrder(activity, serverid, servername, roleid, roleName, productid, desc, extra, money, count, preOrder, money + "");
					} else {
						// Without a third-party order, the order id is empty and gpid is passed
						// through; a missing AppNeedPayOrder also lands here, since
						// equalsIgnoreCase(null) is false.
						pullUpthirdPay(serverid, servername, roleid, roleName, productid, desc, extra, money, count, preOrder, "", gpid);
					}
				} else {
					showToast(activity, "生成订单失败");
					if (payCallback != null) {
						payCallback.callback(HelperCode.FAIL, null);
					}

				}

			}

		};

	}

	/**
	 * Asks for a third-party order id for the pre-order; on success the first result element
	 * becomes the order passed to pullUpthirdPay, with gpid left empty.
	 */
	private void generateThirdOrder(final Activity activity, final String serverid, final String servername, final String roleid, final String roleName, final String productid,
			final String desc, final String extra, final String money, final String count, final String preOrder, String totalMoney) {
		// 生成第三方订单号
		String m = MessageManager.getInstance().getModel(model);
		Object[] args = new Object[] { appid, m, agent, channel, preOrder, totalMoney, uid, agent };
		platform.doAction("GenerateThirdOrder", args);
		this.helperCallback = new HelperCallback() {
			@Override
			public void callback(int state, Object params) {
				if (state == HelperCode.SUCCESS) {
					Object[] result = (Object[]) params;
					String order = (String) result[0];
					pullUpthirdPay(serverid, servername, roleid, roleName, productid, desc, extra, money, count, preOrder, order, "");
				} else {
					showToast(activity, "连接支付服务器失败");
					if (payCallback != null) {
						payCallback.callback(HelperCode.FAIL, null);
					}

				}

			}

		};
	}

	private void pullUpthirdPay(final String serverid, final String servername, final String roleid, final String roleName, final String productid, final String desc,
			final String extra, final String money, final String count, final String preOrder, final String order, final String gpid) {
		String version = MessageManager.getInstance().getReleaseVersion("0.0.9");
		String m = MessageManager.getInstance().getModel(model);
		// money is divided by 100 here. Example: money "600" and count "2" give totalPrice = 12.0
		// and unitPrice = 6.0, sent as the strings "12.0" and "6.0". Non-numeric money or count
		// throws NumberFormatException before the thread starts.
		Float totalPrice = Float.parseFloat(money) * Integer.parseInt(count) / 100;
		Float unitPrice = Float.parseFloat(money) / 100;
		final Object[] args = new Object[] { appid, version, m, serverid, roleid, roleName, desc, productid, agent, channel, os, totalPrice + "", unitPrice + "", count, appkey, preOrder, extra,
				order, "1", gpid };

		// The Pay action is issued on a background thread; the forwarding callback is installed
		// only after doAction returns, and it passes the state with null params to payCallback.
		runInSysThread(new Runnable() {

			@Override
			public void run() {
				LogUtil.info(TAG, "PAY : args:" + Arrays.toString(args));
				platform.doAction("Pay", args);
				helperCallback = new HelperCallback() {
					@Override
					public void callback(int state, Object params) {
						if (payCallback != null) {
							payCallback.callback(state, null);
						}
					}
				};
			}
		});
	}

	/**
	 * Sets no callback, so any reply that handle receives for this action goes to whatever
	 * helperCallback is current.
	 */
	public void mobileBind(Activity activity) {
		String m = MessageManager.getInstance().getModel(model);
		Object[] args = new Object[] { appid, agent, channel, m, uid, "phone" };
		platform.doAction("AccountBind", args);
	}

	/**
	 * Like mobileBind, sets no callback of its own, and pid is always empty here.
	 */
	public void realnameAuth(Activity activity) {
		String pid = "";

		Object[] args = new Object[] { appid, agent, channel, pid };
		platform.doAction("RealNameAnth", args);
	}

	/**
	 * Reports the new role three ways: the CreateRole action, DataTracking.data_common with the
	 * raw args, and a synroleinfo tracking event built from uid, roleid, rolename and serverid.
	 */
	public void createRole(Activity activity, String serverid, String servername, String roleid, String rolename) {
		Object[] args = new Object[] { rolename, roleid, serverid, servername };
		platform.doAction("CreateRole", args);

		String devid = NPCSdkManager.getInstance().getDeviceid(activity);
		DataTracking.data_common(activity, true, "synroleinfo", agent, channel, devid, args);
		dataTracking(activity, "synroleinfo", true, "uid," + uid + ",rolepk," + roleid + ",rolename," + rolename + ",serverid," + serverid );
	}

	public void enterGame(Activity activity, String serverid, String servername, String roleid, String rolename,
			String level, String vip, String union, String amount, String rolecreatetime) {
		// Reads the app_name string resource by name; getString throws if that resource is absent.
		String gameName=getString(activity,"app_name","string");
		Object[] args = new Object[] { roleid, rolename, level, serverid, servername, union, gameName, amount,uid,vip,rolecreatetime }; // rolecreatetime 为创建角色的时间
		platform.doAction("submitGameInfo", args);
		dataTracking(activity, "entergame", false, "roleid," + roleid + ",rolename," + rolename + ",serverid," + serverid + ",servername," + servername + ",level," + level +",rolecreatetime,"+ rolecreatetime);
	}

	public void levelup(Activity activity, String serverid, String servername, String roleid, String rolename,
			String level,String vip) {

		String s = "serverid=" + serverid + "&servername=" + servername + "&roleid=" + roleid + "&rolename=" + rolename
				+ "&level=" + level;

		// Arguments go in level-first order, unlike the serverid-first order used by the other
		// role calls.
		Object[] args = new Object[] { level, serverid, servername, roleid, rolename, vip };
		platform.doAction("Level_up", args);
	}

	public void payEndSuccess(Activity activity, String serverid, String servername, String roleid, String rolename,
			String productid, String desc, String money) {
		String s = "serverid=" + serverid + "&servername=" + servername + "&roleid=" + roleid + "&rolename=" + rolename
				+ "&productid=" + productid + "&desc=" + desc + "&money=" + money;

		Object[] args = new Object[] { serverid, servername, roleid, rolename, productid, desc, money };
		platform.doAction("PaySuccess", args);
	}

	/**
	 * 渠道相关的agent,channel，设备信息(mac,imei,androidid,npcdev)，
	 * diskspace，shareCount，Language 多国语言，Country 国家，getPushStatus 推送状态；
	 * 其他key从当前登录用户的token数据中获取
	 * @param activity
	 * @param key
	 */
	public void getSdkData(Activity activity, final String key, HelperCallback callback) {
		// Keys are matched case-insensitively in this order and the first match wins. Any
		// exception thrown by a lookup is caught below and reported as FAIL.
		try {
			if ("agent".equalsIgnoreCase(key)) {
				callback.callback(HelperCode.SUCCESS, agent);
			} else if ("channel".equalsIgnoreCase(key)) {
				callback.callback(HelperCode.SUCCESS, channel);
			} else if ("mac".equalsIgnoreCase(key)) {
				String mac = DeviceInfo.getMac(activity);
				callback.callback(HelperCode.SUCCESS, mac);
			} else if ("idfa".equalsIgnoreCase(key) || "imei".equalsIgnoreCase(key)) {
				String imei = DeviceInfo.getImei(activity);
				callback.callback(HelperCode.SUCCESS, imei);
			} else if ("androidid".equalsIgnoreCase(key)) {
				String androidid = DeviceInfo.getAndroidId(activity);
				callback.callback(HelperCode.SUCCESS, androidid);
			} else if ("npcdev".equalsIgnoreCase(key)) {
				String npcdev = NPCSdkManager.getInstance().getDeviceid(activity);
				callback.callback(HelperCode.SUCCESS, npcdev);
			} else if ("diskspace".equalsIgnoreCase(key)) {
				Log.i(TAG, "getSdkData:diskspace");
				// Megabytes as a decimal string, or "-1" when external storage is not mounted.
				String diskspace = "" + getSDCardAvailableSize(null);
				Log.i(TAG, "getSdkData:diskspace：" + diskspace);
				callback.callback(HelperCode.SUCCESS, diskspace);
			} else if ("shareCount".equalsIgnoreCase(key)) {
				String count = getFBShareCount(activity);
				Log.i(TAG, "getSdkData:shareCount：" + count);
				callback.callback(HelperCode.SUCCESS, "" + count);
			} else if ("Language".equalsIgnoreCase(key)) {
				String language = Locale.getDefault().getLanguage();
				callback.callback(HelperCode.SUCCESS, "" + language);
			} else if ("Country".equalsIgnoreCase(key)) {
				String country = Locale.getDefault().getCountry();
				callback.callback(HelperCode.SUCCESS, "" + country);
			} else if ("getPushStatus".equalsIgnoreCase(key)) {
				JSONObject status = LorreRel.getInstance().getPushStatus();
				try {
					// Reply format is enable,<v>,night,<v>,ad,<v>; a missing key makes
					// JSONObject.get throw JSONException, which gives FAIL.
					Log.i(TAG, "getPushStatus :enable," + status.get("enable") + ",night," + status.get("night") + ",ad," + status.get("ad"));
					callback.callback(HelperCode.SUCCESS, "enable," + status.get("enable") + ",night," + status.get("night") + ",ad," + status.get("ad"));
				} catch (JSONException e) {
					e.printStackTrace();
					callback.callback(HelperCode.FAIL, null);
				}
			} else {
				// Any other key is read from the logged-in user's token map; a missing key yields
				// the string "null" through concatenation and is still reported as SUCCESS.
				String data = "" + NPCSdkManager.getInstance().loginedUserData.token.get(key);
				callback.callback(HelperCode.SUCCESS, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.callback(HelperCode.FAIL, null);
		}

	}

	/*
	 * facebook/google 已绑定时返回 "nickname,<绑定昵称>"，否则返回失败
	 */
	public void accountBindInfo(Activity activity, String key, HelperCallback callback){
		// Concatenation turns a null key into "null", which matches neither type and so fails.
		String type = "" + key;
		LorreRelChannelType accType = null;
		if ("facebook".equalsIgnoreCase(type)) {
			accType = LorreRelChannelType.FACEBOOK;
		} else if ("google".equalsIgnoreCase(type)) {
			accType = LorreRelChannelType.GOOGLE;
		} else {
			callback.callback(HelperCode.FAIL, null);
			return;
		}
		// A linked account succeeds even when no nickname is stored: a null memberid or an absent
		// entry gives "nickname," with an empty name.
		boolean isLinked = LorreRelChannel.getInstance().isLinked(accType);
		if (isLinked) {
			String memberid = Agent_impl.curMemberid;
			String nickname = "";
			if (memberid == null) {
				nickname = "";
			} else {
				// The key is memberid followed by the type's name (GOOGLE, FACEBOOK), as bindAccount stores it.
				nickname = SharedPreferencesUtil.find(activity, "bindMap", memberid + accType.toString());
				if (nickname == null) {
					nickname = "";
				}
			}
			callback.callback(HelperCode.SUCCESS, "nickname,"+nickname);
		} else {
			callback.callback(HelperCode.FAIL, null);
		}
	}

	private String getFBShareCount(Activity activity) {
		String count = SharedPreferencesUtil.find(activity, "fbshare", "shareCount");
		// Missing or blank counts read as "0".
		if (count == null || "".equalsIgnoreCase(count.trim())) {
			count = "0";
		}
		return count;
	}

	// 外部存储可用空间，单位MB；未挂载时返回-1
	private long getSDCardAvailableSize(Object[] args) {
		String state = Environment.getExternalStorageState();
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Decimal megabytes: 4096-byte blocks times 500000 available blocks is 2048000000
			// bytes, returned as 2048.
			return blockSize * availableBlocks / 1000 / 1000;
		}
		return -1;
	}

	/*显示调试信息*/
	public void showDebugInfoTip(Activity activity, String info, String confirm, final HelperCallback callback) {
   		AlertDialog.Builder builder = new  AlertDialog.Builder(activity);
   		// Not cancelable, so the dialog closes only through its button; a null callback is
   		// allowed.
   		builder.setCancelable(false);
   		builder.setMessage(info);
   		builder.setPositiveButton(confirm, new DialogInterface.OnClickListener(){
   			public void onClick(DialogInterface dialogInterface, int i){
   				if(callback != null){
   					callback.callback(HelperCode.SUCCESS, null);	
   				}
   			}
   		});
   		builder.create().show();
	}
	
	/*显示带确定和取消按钮的调试信息*/
	public void showDebugDialog(Activity activity, String info, String confirmStr, String cancelStr, final HelperCallback callback) {
   		AlertDialog.Builder builder = new  AlertDialog.Builder(activity);
   		builder.setCancelable(false);
   		builder.setMessage(info);
   		// Confirm reports SUCCESS and cancel reports FAIL; callback must be non-null here.
   		builder.setPositiveButton(confirmStr, new DialogInterface.OnClickListener(){
   			public void onClick(DialogInterface dialogInterface, int i){
   				callback.callback(HelperCode.SUCCESS, null);
   				
   			}
   		});
   		builder.setNegativeButton(cancelStr, new DialogInterface.OnClickListener(){
   			public void onClick(DialogInterface dialogInterface, int i){
   				callback.callback(HelperCode.FAIL, null);
   				
   			}
   		});
   		builder.create().show();
	}

	/**
	 * Starts a new unpooled thread on every call; the runnable never runs on the UI thread, so UI
	 * work from it must be posted, as showToast does.
	 */
	public void runInSysThread(Runnable runnable) {
		new Thread(runnable).start();
		Log.i(TAG, "thread start");
	}

	public static String getString(Activity activity, String name, String type) {
		// getIdentifier returns 0 for an unknown name, and getString then throws
		// Resources.NotFoundException.
		int id = activity.getResources().getIdentifier(name, type, activity.getPackageName());
		return activity.getString(id);
	}

	/**
	 * Maps reply types to callback states: 2 is success, 3 and 5 are failure, and every other type
	 * is ignored. When isPlatformLogin is set, a type-2 reply is parsed like a login reply, so
	 * helperCallback gets {uid, token} and the uid is recorded against platformActivity; otherwise
	 * the raw data is passed through.
	 */
	@Override
	public void handle(int type, Object data) {
		LogUtil.info(TAG, "msg handle  NpcSdkHelper " + type);
		if (data != null) {
			LogUtil.info(TAG, " data:" + Arrays.toString((Object[]) data));
		}

		// With no callback set, the reply is logged and dropped.
		if (helperCallback == null) {
			Log.i(TAG, "helperCallback 无回调响应");
			return;
		} else {
			// 2: 成功；3、5: 失败或取消
			switch (type) {
			case 2:
				if (isPlatformLogin) {
					isPlatformLogin = false;
					Object[] result = (Object[]) data;
					parseCurLoginData(result);
					uid = curLoginData.get("uid");
					String token = curLoginData.get("token");
					helperCallback.callback(HelperCode.SUCCESS, new String[] { uid, token });
					checkLoginUid(platformActivity, uid);
				} else {
					helperCallback.callback(HelperCode.SUCCESS, data);
				}
				break;
			case 3:
			case 5:
				if (isPlatformLogin) {
					isPlatformLogin = false;
				}
				helperCallback.callback(HelperCode.FAIL, null);
				break;

			}
		}
	}
	
	/**
	 * Forwards activity results to the platform as requestCode, resultCode and the intent.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		platform.doAction("Result", new Object[]{requestCode, resultCode, data});
	}
	
	/**
	 * Posts the toast to the UI thread, so callers on background threads such as the pay chain can
	 * use it; a null info shows "null".
	 */
	public void showToast(final Activity activity, final String info) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, ("" + info), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * The substring check is case-sensitive, so only action names containing "Login" mark the next
	 * reply as a login. helperCallback is replaced before the action, and params and splitStr go
	 * to the platform without being parsed here.
	 */
	public void doPlatformAction(Activity activity, String action, String params, String splitStr, HelperCallback callback) {
		platformActivity = activity;
		if (action.contains("Login")) {
			isPlatformLogin = true;
		}
		helperCallback = callback;
		platform.doAction("doPlatformAction", new Object[]{action, params, splitStr});
	}
}
