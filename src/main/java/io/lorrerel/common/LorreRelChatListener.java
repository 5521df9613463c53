/*
 * Callback interface that is handed one LorreRelChatMessage per onMessage call.
 */
package io.lorrerel.common;

public interface LorreRelChatListener {
    void onMessage(LorreRelChatMessage message);
}
