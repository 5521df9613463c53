/*
 * Purchase result callback: a typed success, a LorreRelError, or cancellation by the user.
 */
package io.lorrerel.common;

public interface LorreRelPurchaseListener<T> {
    void onSuccess(T data);

    void onFailure(LorreRelError error);

    void onCancel();
}
