/*
 * Receives the update or maintenance status that setup reads from the server.
 */
package io.lorrerel.common;

public interface LorreRelAppStatusListener {
    void onNeedUpdate(LorreRelAppStatus status);

    void onMainternance(LorreRelAppStatus status);
}
