/*
 * Callback through which an agent reports that its initialization finished.
 */
package com.sdk.base.interfaces;

public interface NPCInitSDKListener {
    /** code 0: initialized. */
    void onInitFinish(int code, Object data);
}
