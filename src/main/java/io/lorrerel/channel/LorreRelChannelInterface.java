package io.lorrerel.channel;

import android.app.Activity;
import android.content.Intent;

import io.lorrerel.common.LorreRelListener;

/**
 * A login channel as LorreRelChannel drives it: doLogin shows the channel's sign-in screen, whose
 * result comes back through doActivityResult; doLocalUser then reads the signed-in account.
 */
public interface LorreRelChannelInterface {
    void doInit(Activity activity);

    void doLogin(Activity activity, int requestCode, LorreRelChannelListener listener);

    void doLocalUser(Activity activity, LorreRelListener listener);

    void doLogout(Activity activity, LorreRelListener listener);

    void doUnregister(Activity activity);

    boolean doValidLogin(Activity activity);

    /**
     * @return true when the result belongs to this channel, so nobody else handles it.
     */
    boolean doActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
