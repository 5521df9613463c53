/*
 * Plays ExampleActivity's scripted session under Robolectric against an NPC server on the loopback
 * address. Before the activity is built, it lists product gem1 with the LorreRel server, gives the
 * billing client that product's details and creates the chat server. It then pumps the main looper
 * until the activity sets finished or thirty seconds pass.
 */
package com.zenravio.agent;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import server.ChatServer;
import server.LorreRelServer;
import server.NpcServer;

/** Starts the example game under Robolectric with the stand-in servers on loopback. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void play() throws Exception {
        NpcServer npc = new NpcServer(0);
        LorreRelServer.get().googleItems.add("gem1");
        BillingClient.setProduct("gem1", 1100000000L, "100 gems");
        ChatServer.get();
        // The port is read back from the server with getPort rather than fixed here, and is passed
        // as text.
        Intent intent = new Intent().putExtra("npc_ip", "127.0.0.1").putExtra("npc_port", "" + npc.getPort());
        ActivityController<ExampleActivity> game = Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        game.get().play();
        long end = System.currentTimeMillis() + 30000;
        // Each step's result reaches the next step through runOnUiThread, so the loop idles the
        // main looper every 20 ms to let the chain of steps move on.
        while (!game.get().finished && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Pause, stop and destroy are forwarded to the helper before the server is closed.
        game.pause().stop().destroy();
        npc.close();
        System.out.println(game.get().finished ? "example finished" : "example timed out");
    }
}
