package com.sdk.base.interfaces;

public interface NPCExitListener {
    /** code 0: the player chose to exit. */
    void onExit(int code, Object data);
}
