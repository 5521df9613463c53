package io.lorrerel.channel;

import io.lorrerel.common.LorreRelError;

public interface LorreRelChannelListener<T> {
    void onSuccess(T data);

    void onFailure(LorreRelError error);

    /**
     * The user closed the channel's sign-in screen.
     */
    void onCancel();
}
