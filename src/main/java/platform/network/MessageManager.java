package platform.network;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * TCP client of the NPC server. Each request and each reply is one JSON object on one line:
 * {"protocol": int, "params": [...]} and {"protocol": int, "code": int, "data": ...}; code 200 is
 * success. One request at a time, in the order asked; a request asked while not connected waits for
 * the next connect attempt. Callbacks run on a background thread.
 */
public class MessageManager {
	public static final String TAG = "MessageManager";
	public static final int HANDSHAKE = 1001;
	public static final int DATA_TRACKING = 2001;
	public static final int PRE_ORDER = 3001;
	public static final int VERIFY_ORDER = 3002;
	public static final int THIRD_ORDER = 3003;
	public static final int PAY_SUCCESS = 3004;
	public static final int ACCOUNT_BIND = 4001;
	public static final int REAL_NAME = 4002;

	private static MessageManager instance;
	private Object[] socketArgs;
	private Socket socket;
	private BufferedReader in;
	private Writer out;
	/** The server's settings from the handshake: model, version. */
	private JSONObject config = new JSONObject();
	private final ExecutorService queue = Executors.newSingleThreadExecutor();
	/** Connect attempts ended so far. */
	private int attempts;

	public static synchronized MessageManager getInstance() {
		if (instance == null) {
			instance = new MessageManager();
		}
		return instance;
	}

	public static MessageManager getInstance(Context context) {
		return getInstance();
	}

	/** args: ip, port, appid, agent, channel, nativeAgent, nativeChannel. Replies 200 once connected, -21 when it can't connect. */
	public void initializeSocket(Context context, Object[] args, final MessageCallback callback) {
		socketArgs = args;
		new Thread(new Runnable() {
			@Override
			public void run() {
				callback.operate(HANDSHAKE, connect(), null);
			}
		}).start();
	}

	public void restartSocket() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				connect();
			}
		}).start();
	}

	private synchronized int connect() {
		int code = -21;
		try {
			if (socket != null) {
				socket.close();
			}
			socket = new Socket();
			socket.connect(new InetSocketAddress("" + socketArgs[0], Integer.parseInt("" + socketArgs[1])), 5000);
			socket.setSoTimeout(10000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			JSONObject reply = request(HANDSHAKE, Arrays.copyOfRange(socketArgs, 2, socketArgs.length));
			if (reply != null && reply.optInt("code") == 200) {
				config = reply.getJSONObject("data");
				code = 200;
			}
		} catch (Exception e) {
			Log.e(TAG, "connect failed: " + e);
		}
		if (code != 200) {
			out = null;
		}
		attempts++;
		notifyAll();
		return code;
	}

	/**
	 * Sends a request once connected; the callback gets the server's code and data, or -20 when the
	 * connect attempt it waited for failed or no reply came.
	 */
	public void waitMessage(final int protocol, final Object[] params, final MessageCallback callback) {
		queue.execute(new Runnable() {
			@Override
			public void run() {
				awaitConnect();
				JSONObject reply = request(protocol, params);
				if (reply == null) {
					callback.operate(protocol, -20, null);
				} else {
					callback.operate(protocol, reply.optInt("code"), reply.opt("data"));
				}
			}
		});
	}

	private synchronized void awaitConnect() {
		for (int seen = attempts; out == null && attempts == seen; ) {
			try {
				wait();
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private synchronized JSONObject request(int protocol, Object[] params) {
		try {
			JSONObject msg = new JSONObject().put("protocol", protocol).put("params", new JSONArray(Arrays.asList(params)));
			Log.i(TAG, "send " + msg);
			out.write(msg + "\n");
			out.flush();
			return new JSONObject(in.readLine());
		} catch (Exception e) {
			Log.e(TAG, "no reply to " + protocol + ": " + e);
			return null;
		}
	}

	public String getModel(String def) {
		return config.optString("model", def);
	}

	public String getReleaseVersion(String def) {
		return config.optString("version", def);
	}
}
