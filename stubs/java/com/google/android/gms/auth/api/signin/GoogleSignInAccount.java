// Stand-in for Google Sign-In's GoogleSignInAccount: the account the sign-in screen's result Intent
// carries as extras.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

public class GoogleSignInAccount {
    private final Intent data;

    GoogleSignInAccount(Intent data) {
        this.data = data;
    }

    public String getId() {
        return data.getStringExtra("id");
    }

    public String getDisplayName() {
        return data.getStringExtra("name");
    }

    public String getEmail() {
        return data.getStringExtra("email");
    }

    public String getIdToken() {
        return data.getStringExtra("token");
    }

    public Uri getPhotoUrl() {
        String photo = data.getStringExtra("photo");
        return photo == null ? null : Uri.parse(photo);
    }
}
