/*
 * Bridges the game's string-named actions to the channel agent and the NPC server. The constructor
 * reads the agent and channel from string resources and records the device id. It then wires an
 * Agent_impl with a login listener, which stores the logged-in user in NPCSdkManager or clears it,
 * and calls the agent's onCreate. doAction reports the action to the Actionable, stores its args
 * and lets the agent claim it through doAction_cover. Unclaimed actions map to agent calls for the
 * lifecycle, login, payment and roles, to MessageManager requests for orders and accounts, to
 * DataTracking, or, for any other name, to the agent's generic doAction.
 */
package platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sdk.PackInitializeConfig;
import com.sdk.agent.Agent_impl;
import com.sdk.base.interfaces.NPCExitListener;
import com.sdk.base.interfaces.NPCInitSDKListener;
import com.sdk.base.interfaces.NPCPayResultListener;
import com.sdk.base.interfaces.NPCUserListener;
import com.sdk.base.interfaces.SdkInterface;
import com.sdk.base.model.NPCPayInfo;
import com.sdk.base.model.NPCRoleInfo;
import com.sdk.base.model.NPCUser;
import com.zenravio.agent.NpcMsgHandler;
import com.zenravio.sdk.caui.DataTracking;
import com.zenravio.sdk.manage.NPCSdkManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import platform.network.MessageCallback;
import platform.network.MessageManager;

/**
 * Runs the game's actions: on the channel agent or on the NPC server. Results go to npcMsgHandler
 * as 2 (success) or 3 (failure), always posted to the main thread, so they arrive after doAction
 * has returned.
 */
public class Platform {
	public static final String TAG = "Platform";
	/**
	 * Both come from the npc_agent and npc_channel string resources in the constructor.
	 */
	public String agent, channel;
	/**
	 * The constructor fills in "devid", which DataTracking reads back.
	 */
	public Map<String, String> deviceInfo = new HashMap<String, String>();
	/**
	 * This must be set before any result runs on the main thread, because each posted Runnable
	 * dereferences it there.
	 */
	public NpcMsgHandler npcMsgHandler;
	/** The args of the action being run; the agent reads them. */
	public Object[] curArgs;
	public SdkInterface sdk;
	Activity activity;
	/** Hears of each action the platform runs. */
	Actionable actionable;
	/**
	 * Posts to one looper run in the order posted, so results reach npcMsgHandler in the order the
	 * SDK and socket threads produced them.
	 */
	Handler handler = new Handler(Looper.getMainLooper());

	public Platform(Activity activity, Actionable actionable) {
		this.activity = activity;
		this.actionable = actionable;
		agent = activity.getString(R.string.npc_agent);
		channel = activity.getString(R.string.npc_channel);
		deviceInfo.put("devid", NPCSdkManager.getInstance().getDeviceid(activity));
		// The agent gets its activity and platform references before onCreate runs, which lets it
		// reach sdkHelpCallback and curArgs.
		sdk = new Agent_impl();
		sdk.activity = activity;
		sdk.platform = this;
		// On login the uid and token are stored in NPCSdkManager first, then posted as key, value
		// pairs, e.g. {"uid", u, "token", t}; a failed login posts 3 with no data.
		sdk.userListener = new NPCUserListener() {
			@Override
			public void onLoginSuccess(NPCUser user, Object data) {
				NPCSdkManager.LoginedUserData userData = new NPCSdkManager.LoginedUserData();
				userData.token.put("uid", user.uid);
				userData.token.put("token", user.token);
				NPCSdkManager.getInstance().loginedUserData = userData;
				sdkHelpCallback(2, new Object[] { "uid", user.uid, "token", user.token });
			}

			@Override
			public void onLoginFailed(String msg, Object data) {
				sdkHelpCallback(3, null);
			}

			@Override
			public void onLogout(Object data) {
				// Clearing the stored user means later reads of the logged-in user find none.
				NPCSdkManager.getInstance().loginedUserData = null;
				sdkHelpCallback(2, null);
			}
		};
		// Called only once every field of the agent has been set.
		sdk.onCreate();
	}

	public String[] getGlobalvar() {
		// A new, default PackInitializeConfig is passed on each call.
		return sdk.getGlobalVarStr(new PackInitializeConfig(), agent, channel);
	}

	public void doAction(String action, Object[] args) {
		// The Actionable hears every action, including those the agent goes on to claim.
		actionable.putAction(new Object[] { action, args });
		// Set before any dispatch, so the handlers below and the agent see this action's args; the
		// next doAction overwrites it.
		curArgs = args;
		// When the agent returns true it has handled the action, and the switch is skipped
		// entirely.
		if (sdk.doAction_cover(action, args)) {
			return;
		}
		switch (action) {
		case "Start":
			sdk.onStart();
			break;
		case "Resume":
			sdk.onResume();
			break;
		case "Pause":
			sdk.onPause();
			break;
		case "Stop":
			sdk.onStop();
			break;
		case "Destroy":
			sdk.onDestroy();
			break;
		case "Exit":
			sdk.exit(new NPCExitListener() {
				@Override
				public void onExit(int code, Object data) {
					// Code 0 counts as success; any other code, e.g. 1, posts 3. Init and Pay
					// below follow the same rule.
					sdkHelpCallback(code == 0 ? 2 : 3, null);
				}
			});
			break;
		case "Login":
			sdk.login();
			break;
		case "Logout":
			sdk.logout();
			break;
		case "Initialize":
			// Orientation is read when the action runs, so the agent starts in landscape only if
			// the activity is in landscape at that moment.
			boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			// Test mode is on only when the handshake reported model "test"; before any handshake
			// getModel returns the given default "release", so it is off.
			sdk.Initialize(landscape, "test".equals(MessageManager.getInstance().getModel("release")), new NPCInitSDKListener() {
				@Override
				public void onInitFinish(int code, Object data) {
					sdkHelpCallback(code == 0 ? 2 : 3, null);
				}
			});
			break;
		case "Pay":
			// The pay info passed is empty; the order details stay in curArgs.
			sdk.pay(new NPCPayInfo(), new NPCPayResultListener() {
				@Override
				public void onPayResult(int code, Object data) {
					sdkHelpCallback(code == 0 ? 2 : 3, null);
				}
			});
			break;
		case "submitGameInfo":
			// Role info is likewise passed empty, with type 0.
			sdk.submitGameInfo(0, new NPCRoleInfo());
			break;
		case "Level_up":
			sdk.onLevelUP(new NPCRoleInfo());
			break;
		case "Result":
			// Expects args of request code, result code and Intent in that order; other types fail
			// the casts with ClassCastException.
			sdk.onActivityResult((Integer) args[0], (Integer) args[1], (Intent) args[2]);
			break;
		case "GeneratePreOrder":
			// Sent with reply on, so the server's order data comes back as the success result.
			send(MessageManager.PRE_ORDER, args, true);
			break;
		case "GenerateThirdOrder":
			send(MessageManager.THIRD_ORDER, args, true);
			break;
		case "AccountBind":
			send(MessageManager.ACCOUNT_BIND, args, false);
			break;
		case "RealNameAnth":
			send(MessageManager.REAL_NAME, args, false);
			break;
		case "PaySuccess":
			send(MessageManager.PAY_SUCCESS, args, false);
			break;
		// The first two args are stringified with "" +, so a null becomes "null"; parseBoolean is
		// true only for "true" in any case.
		case "DataTracking":
			// args: action, repeat, then key, value pairs.
			DataTracking.data_common(activity, Boolean.parseBoolean("" + args[1]), "" + args[0], agent, channel,
					deviceInfo.get("devid"), Arrays.copyOfRange(args, 2, args.length));
			break;
		default:
			// Any unknown action name goes to the agent with the same args.
			sdk.doAction(action, args);
		}
	}

	/**
	 * Sends an action's args to the NPC server. Only orders hand their reply on (the server's data
	 * as Object[]{data}): the game waits for nothing else, and a reply would reach the callback of
	 * whatever request is pending.
	 */
	private void send(int protocol, Object[] args, final boolean reply) {
		// MessageManager runs requests one at a time on its queue, so replies come back in the
		// order they were sent.
		MessageManager.getInstance().waitMessage(protocol, args, new MessageCallback() {
			@Override
			public void operate(int protocol, int resultCode, Object data) {
				// Every reply is logged, including those not passed on.
				Log.i(TAG, protocol + " reply:" + resultCode + " " + data);
				if (reply) {
					// Code 200 posts 2 with Object[]{data}; any other code, including -20 when no
					// reply came, posts 3 with null data.
					sdkHelpCallback(resultCode == 200 ? 2 : 3, resultCode == 200 ? new Object[] { data } : null);
				}
			}
		});
	}

	/** Hands a result to npcMsgHandler on the main thread. */
	public void sdkHelpCallback(final int type, final Object[] data) {
		// The Runnable reads npcMsgHandler when it runs, not when it is posted.
		handler.post(new Runnable() {
			@Override
			public void run() {
				npcMsgHandler.handle(type, data);
			}
		});
	}
}
