// Stand-in for the NPC game server (the maker's login service host that NpcSdkHelper's ip and port
// name): a TCP server on 127.0.0.1 speaking MessageManager's wire, one JSON object a line.
// It answers the handshake (1001) with its settings, issues pre-orders (3001) and third orders
// (3003), verifies under 3002 only an order it issued ("0" = ok, "1" = unknown), and takes
// tracking events (2001), pay-success (3004), account-bind (4001) and real-name (4002) reports.
// Every request is kept in `received` so tests can see it.
package server;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NpcServer {
    static final String TAG = "NpcServer";
    /** Each request as it came: {"protocol": int, "params": [...]}. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    final Set<String> orders = ConcurrentHashMap.newKeySet();
    final AtomicInteger nextOrder = new AtomicInteger(100001);
    final ServerSocket serverSocket;

    /** Starts listening on 127.0.0.1:port; port 0 takes a free port (see getPort()). */
    public NpcServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(this::accept);
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    /** The params of each request received under the protocol. */
    public List<JSONArray> params(int protocol) {
        List<JSONArray> list = new ArrayList<>();
        for (JSONObject msg : received) {
            if (msg.optInt("protocol") == protocol) {
                list.add(msg.optJSONArray("params"));
            }
        }
        return list;
    }

    void accept() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                daemon(() -> serve(socket));
            }
        } catch (IOException e) {
            Log.i(TAG, "closed");
        }
    }

    static void daemon(Runnable run) {
        Thread thread = new Thread(run);
        thread.setDaemon(true);
        thread.start();
    }

    void serve(Socket socket) {
        try (Socket s = socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
             Writer out = new OutputStreamWriter(s.getOutputStream(), "UTF-8")) {
            String line;
            while ((line = in.readLine()) != null) {
                Log.i(TAG, "received " + line);
                JSONObject msg = new JSONObject(line);
                received.add(msg);
                int protocol = msg.getInt("protocol");
                Object data = reply(protocol, msg.getJSONArray("params"));
                JSONObject answer = new JSONObject().put("protocol", protocol).put("code", data == null ? 404 : 200).put("data", data);
                out.write(answer + "\n");
                out.flush();
            }
        } catch (IOException | JSONException e) {
            Log.i(TAG, "connection ended: " + e);
        }
    }

    Object reply(int protocol, JSONArray params) throws JSONException {
        switch (protocol) {
            case 1001:
                return new JSONObject().put("model", "release").put("version", "1.0.0");
            case 3001:
            case 3003:
                String order = (protocol == 3001 ? "P" : "T") + nextOrder.getAndIncrement();
                orders.add(order);
                return order;
            case 3002:
                return orders.contains(params.getString(4)) ? "0" : "1";
            case 2001:
            case 3004:
            case 4001:
            case 4002:
                return "0";
            default:
                return null;
        }
    }
}
