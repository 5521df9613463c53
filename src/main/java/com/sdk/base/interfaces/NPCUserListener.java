/*
 * Callbacks through which an agent reports login success, login failure and logout.
 */
package com.sdk.base.interfaces;

import com.sdk.base.model.NPCUser;

public interface NPCUserListener {
    void onLoginSuccess(NPCUser user, Object data);

    void onLoginFailed(String msg, Object data);

    void onLogout(Object data);
}
