/*
 * Hosts NpcSdkHelper in an activity. The server address from the launching intent goes to the
 * helper before the helper's onCreate, and every lifecycle event and activity result is forwarded
 * to it. play builds the session's steps as Runnables, each started from the result callback of
 * the step before, so no step begins until the previous result arrives. The last callback sets
 * finished, which a polling caller reads.
 */
package com.zenravio.agent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;

/**
 * The example game: it creates NpcSdkHelper, forwards its lifecycle, and plays one session
 * (init, login, guest login, login again, role, level, a pay, uid, logout), printing each result.
 */
public class ExampleActivity extends Activity {
    NpcSdkHelper helper = new NpcSdkHelper();
    /**
     * Volatile so that a loop polling it from another thread sees the write made in the logout
     * callback.
     */
    volatile boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The NPC server's address, here the stand-in's on this machine.
        helper.ip = getIntent().getStringExtra("npc_ip");
        // Both values are set before helper.onCreate, so they are in place when it runs.
        helper.port = getIntent().getStringExtra("npc_port");
        helper.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        helper.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        helper.onResume(this);
    }

    @Override
    protected void onPause() {
        // The helper hears pause, stop and destroy before the framework's own handling, the
        // reverse of the order used for create, start and resume.
        helper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        helper.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        helper.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        helper.onActivityResult(requestCode, resultCode, data);
    }

    /** Prints a result, then runs the next step on the UI thread. */
    HelperCallback then(final String step, final Runnable next) {
        return new HelperCallback() {
            @Override
            public void callback(int state, Object params) {
                // An Object[] result prints its elements, e.g. [uid7, tok] rather than an array
                // reference; anything else, null included, goes through string concatenation.
                String data = params instanceof Object[] ? Arrays.toString((Object[]) params) : "" + params;
                System.out.println(step + ": " + (state == HelperCode.SUCCESS ? "SUCCESS" : "FAIL") + " " + data);
                // The next step runs on the UI thread whichever thread delivered the result, and
                // it runs whether the step succeeded or failed.
                runOnUiThread(next);
            }
        };
    }

    public void play() {
        final Activity a = this;
        // Steps are declared last to first, so each Runnable can capture the one that follows it.
        final Runnable logout = new Runnable() {
            public void run() {
                helper.logout(a, then("logout", new Runnable() {
                    public void run() {
                        finished = true;
                    }
                }));
            }
        };
        final Runnable uid = new Runnable() {
            public void run() {
                helper.getSdkData(a, "uid", then("getSdkData(uid)", logout));
            }
        };
        final Runnable game = new Runnable() {
            public void run() {
                // createRole, enterGame and levelup take no callback, so the session does not wait
                // for their results before pay.
                helper.createRole(a, "1", "Server 1", "role7", "Hero");
                helper.enterGame(a, "1", "Server 1", "role7", "Hero", "1", "0", "Guild", "0", "1700000000");
                helper.levelup(a, "1", "Server 1", "role7", "Hero", "2", "0");
                System.out.println("createRole, enterGame, levelup: sent");
                helper.pay(a, "1", "Server 1", "role7", "Hero", "gem1", "100 gems", "ext", "1100", "1", "gem1",
                        then("pay", uid));
            }
        };
        final Runnable loginAgain = new Runnable() {
            public void run() {
                helper.login(a, then("login again", game));
            }
        };
        final Runnable guest = new Runnable() {
            public void run() {
                helper.doPlatformAction(a, "guestLogin", "", ",", then("guestLogin", loginAgain));
            }
        };
        final Runnable login = new Runnable() {
            public void run() {
                helper.login(a, then("login", guest));
            }
        };
        // Only init is started directly; every later step starts from the callback of the step
        // before it.
        helper.init(this, then("init", login));
    }
}
