/*
 * Holds the two choices the agree dialog reports and turns them into a JSON string with the keys
 * agree and agreeNight.
 */
package io.lorrerel.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's choices in the agree dialog: agree (terms and privacy both checked) and agreeNight.
 */
public class LorreRelAgreeInfo {
    private boolean agree;
    private boolean agreeNight;

    public LorreRelAgreeInfo(boolean agree, boolean agreeNight) {
        this.agree = agree;
        this.agreeNight = agreeNight;
    }

    public boolean isAgree() {
        return agree;
    }

    public boolean isAgreeNight() {
        return agreeNight;
    }

    /**
     * For a user who checked terms and privacy but not night push, this gives
     * {"agree":true,"agreeNight":false}.
     */
    public String toJSONString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("agree", agree);
            obj.put("agreeNight", agreeNight);
        } catch (JSONException e) {
            LorreRelLog.e("agreeinfo toJSONString fail!", e);
        }
        return obj.toString();
    }
}
