/*
 * Holds a logged-in user's uid and token as public mutable fields.
 */
package com.sdk.base.model;

public class NPCUser {
    public String uid;
    public String token;

    public NPCUser(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }
}
