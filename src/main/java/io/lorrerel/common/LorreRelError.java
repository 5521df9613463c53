/*
 * Immutable code-and-message pair for SDK errors, with fixed code groups: general (0–4), network
 * module (3000s), server (4000s) and purchase (5000s). Billing code also creates it with
 * server-supplied codes such as 405.
 */
package io.lorrerel.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents errors predefined from Lorrerel.
 */
public class LorreRelError {

    public static final int CODE_UNKNOWN_ERROR = 0;
    public static final int CODE_NOT_INITALIZE = 1;
    public static final int CODE_NOT_SIGNIN = 4;
    public static final int CODE_INVAILD_PARAM = 2;
    public static final int CODE_MEMBERID_IS_EMPTY = 3;

    /**
     * Purchase errors raised by the billing flow, such as unknown failures and failed consumes.
     */
    public static final int CODE_PURCHASE_UNKNOWN_ERROR = 5000;
    public static final int CODE_PURCHASE_PRODUCTID_EMPTY = 5001;
    public static final int CODE_PURCHASE_PRODUCTID_WRONG = 5002;
    public static final int CODE_PURCHASE_CONSUME_ERROR = 5003;


    public static final int CODE_NETWORK_MODULE_NOT_INIT = 3000;
    public static final int CODE_NETWORK_ERROR = 3001;


    /**
     * common error (4000)
     */
    public static final int CODE_SERVER_ERROR = 4000;
    public static final int CODE_SERVER_HTTP_ERROR = 4001;
    public static final int CODE_SERVER_NETWORK_ERROR = 4002;
    public static final int CODE_SERVER_PARSING_ERROR = 4003;


    int code;
    String message;
    public LorreRelError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Serializes as {"code":…, "message":…}; a JSON failure is logged, and the keys already put
     * are returned.
     */
    public String toJSONString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", code);
            obj.put("message", message);
        } catch (JSONException e) {
            LorreRelLog.e("userinfo toJSONString fail!", e);
        }
        return obj.toString();
    }

    @Override
    public String toString() {
        return "LorreRelError{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
