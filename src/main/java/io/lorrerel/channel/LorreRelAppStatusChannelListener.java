package io.lorrerel.channel;

import io.lorrerel.common.LorreRelAppStatus;

/**
 * A login listener that is also told when the app needs an update or is under maintenance.
 */
public interface LorreRelAppStatusChannelListener<T> extends LorreRelChannelListener<T> {
    void onNeedUpdate(LorreRelAppStatus data);

    void onMainternance(LorreRelAppStatus data);
}
