package com.sdk.base.interfaces;

public interface NPCPayResultListener {
    /** code 0: paid and verified; 1: failed or cancelled. */
    void onPayResult(int code, Object data);
}
