// Stand-in for the LorreRel game server (initialize data and app status, member login, channel
// linking, member delete, purchase verification, coupons, push settings): an HTTP server on
// 127.0.0.1:80 taking POSTs of JSON objects; logs each request it is given. A purchase is accepted
// once when its product is in the store type's item list and its receipt is signed with the key
// that /initialize hands out; a receipt already provided answers 405, anything else 403.
package server;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LorreRelServer {
    public static final String URL = "http://127.0.0.1";
    private static LorreRelServer instance;

    public static class Member {
        public String memberid;
        public String token;
        public String name;
        /** channel type -> channel user id */
        public Map<String, String> links = new LinkedHashMap<>();
        /** last /push body: enable, night, ad; null until one came */
        public JSONObject push;
    }

    public String appStatus;
    public String publicKey;
    public List<String> googleItems;
    public List<String> oneItems;
    public Map<String, String> coupons;
    /** type + receipt of each purchase provided */
    private Set<String> provided;
    /** memberid -> member */
    public Map<String, Member> members;
    /** every request in order: path + " " + body */
    public List<String> requests;
    private int nextMember;

    /**
     * Starts the server once per JVM. The HttpServer is kept in the system properties, so a test
     * class loaded by another Robolectric sandbox takes the same port over with its own state.
     */
    public static synchronized LorreRelServer get() {
        if (instance == null) {
            try {
                HttpServer http = (HttpServer) System.getProperties().get("LorreRelServer");
                if (http == null) {
                    http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                    http.start();
                    System.getProperties().put("LorreRelServer", http);
                } else {
                    http.removeContext("/");
                }
                instance = new LorreRelServer();
                instance.reset();
                http.createContext("/", instance::handle);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return instance;
    }

    public synchronized void reset() {
        appStatus = "normal";
        publicKey = "";
        googleItems = new ArrayList<>();
        oneItems = new ArrayList<>();
        coupons = new HashMap<>();
        provided = new HashSet<>();
        members = new LinkedHashMap<>();
        requests = new CopyOnWriteArrayList<>();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        JSONObject reply;
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            JSONObject body = new JSONObject(buf.size() == 0 ? "{}" : buf.toString("UTF-8"));
            Log.i("LorreRelServer", path + " " + body);
            requests.add(path + " " + body);

            Member member = null;
            for (Member m : members.values()) {
                if (m.token.equals(body.optString("token"))) {
                    member = m;
                }
            }
            if (path.equals("/initialize")) {
                reply = initialize();
            } else if (path.equals("/login")) {
                reply = login(body);
            } else if (member == null) {
                status = 401;
                reply = error(401, "invalid token");
            } else if (path.equals("/link")) {
                Member owner = owner(body.optString("type"), body.optString("id"));
                if (owner != null && owner != member) {
                    status = 409;
                    reply = error(409, "this account is already linked to another member");
                } else {
                    member.links.put(body.optString("type"), body.optString("id"));
                    reply = new JSONObject().put("links", new JSONArray(member.links.keySet()));
                }
            } else if (path.equals("/unlink")) {
                member.links.remove(body.optString("type"));
                reply = new JSONObject().put("links", new JSONArray(member.links.keySet()));
            } else if (path.equals("/delete")) {
                members.remove(member.memberid);
                reply = new JSONObject();
            } else if (path.equals("/purchase")) {
                String receipt = body.optString("type") + " " + body.optString("receipt");
                if (provided.contains(receipt)) {
                    status = 405;
                    reply = error(405, "already provided");
                } else if (!verified(body)) {
                    status = 403;
                    reply = error(403, "purchase verification failed");
                } else {
                    provided.add(receipt);
                    reply = new JSONObject();
                }
            } else if (path.equals("/coupon")) {
                String message = coupons.get(body.optString("code"));
                if (message == null) {
                    status = 404;
                    reply = error(404, "unknown coupon");
                } else {
                    reply = new JSONObject().put("message", message);
                }
            } else if (path.equals("/push")) {
                member.push = new JSONObject().put("enable", body.optBoolean("enable"))
                        .put("night", body.optBoolean("night")).put("ad", body.optBoolean("ad"));
                reply = new JSONObject();
            } else {
                status = 404;
                reply = error(404, "unknown path");
            }
        } catch (JSONException e) {
            status = 400;
            reply = new JSONObject();
        }

        byte[] out = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private JSONObject initialize() throws JSONException {
        JSONArray google = new JSONArray();
        for (String id : googleItems) {
            google.put(new JSONObject().put("store_item_id", id));
        }
        JSONArray one = new JSONArray();
        for (String id : oneItems) {
            one.put(new JSONObject().put("store_item_id", id));
        }
        JSONObject urls = new JSONObject().put("terms", URL + "/terms").put("privacy", URL + "/privacy")
                .put("cs", URL + "/cs").put("notice", URL + "/notice");
        JSONObject init = new JSONObject().put("itemlist", new JSONObject().put("google", google).put("one", one))
                .put("public_key", publicKey).put("urls", urls);
        return new JSONObject().put("status", status()).put("data", new JSONObject().put("initialize", init));
    }

    /** The app status as /initialize and /login give it: type and message. */
    private JSONObject status() throws JSONException {
        String message = appStatus.equals("update") ? "A new version is available. Please update the app."
                : appStatus.equals("maintenance") ? "The server is under maintenance." : "";
        return new JSONObject().put("type", appStatus).put("message", message);
    }

    /** A known (type, id) logs its member in; a new one creates a member. The reply carries the app status. */
    private JSONObject login(JSONObject body) throws JSONException {
        String type = body.optString("type");
        String id = body.optString("id");
        Member member = owner(type, id);
        if (member == null) {
            member = new Member();
            member.memberid = "m" + (++nextMember);
            member.token = UUID.randomUUID().toString();
            member.name = body.optString("name");
            member.links.put(type, id);
            members.put(member.memberid, member);
        }
        return new JSONObject().put("memberid", member.memberid).put("token", member.token)
                .put("links", new JSONArray(member.links.keySet())).put("status", status());
    }

    /**
     * The product is in the item list of the store type, and the store's purchase data is signed
     * with the public key: the receipt for GOOGLE, the payload's originPurchaseData for ONE.
     */
    private boolean verified(JSONObject body) {
        boolean one = body.optString("type").equals("ONE");
        if (!(one ? oneItems : googleItems).contains(body.optString("productId"))) {
            return false;
        }
        try {
            JSONObject payload = one ? new JSONObject(body.optString("payload")) : body;
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
            s.update(payload.optString(one ? "originPurchaseData" : "receipt").getBytes("UTF-8"));
            return s.verify(Base64.getDecoder().decode(payload.optString("signature")));
        } catch (Exception e) {
            Log.i("LorreRelServer", "purchase not verified: " + e);
            return false;
        }
    }

    private Member owner(String type, String id) {
        for (Member m : members.values()) {
            if (id.equals(m.links.get(type))) {
                return m;
            }
        }
        return null;
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }
}
