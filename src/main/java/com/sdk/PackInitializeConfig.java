/*
 * Collects settings as one flat list of strings, three entries per setting: the name, a type name
 * and the value as text. toArray returns the entries in the order the setters were called.
 */
package com.sdk;

import java.util.ArrayList;
import java.util.List;

/** The agent's settings, handed to the game as name, type, value triples. */
public class PackInitializeConfig {
    private final List<String> vars = new ArrayList<String>();

    /**
     * Values go through string concatenation, so true becomes "true" and null becomes "null". A
     * second call to the same setter appends another triple instead of replacing the first.
     */
    private void set(String name, String type, Object value) {
        vars.add(name);
        vars.add(type);
        vars.add("" + value);
    }

    public void setAgent(String agent) {
        set("agent", "String", agent);
    }

    public void setChannel(String channel) {
        set("channel", "String", channel);
    }

    public void useOfficialSDK(boolean use) {
        set("useOfficialSDK", "boolean", use);
    }

    public void AppWillCheckExit(boolean check) {
        set("AppWillCheckExit", "boolean", check);
    }

    public void AppNeedPayOrder(boolean need) {
        set("AppNeedPayOrder", "boolean", need);
    }

    public void AppNeedVerify(boolean need) {
        set("AppNeedVerify", "boolean", need);
    }

    public String[] toArray() {
        return vars.toArray(new String[0]);
    }
}
