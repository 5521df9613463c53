/*
 * Result callback with a typed value on success, or a LorreRelError.
 */
package io.lorrerel.common;

public interface LorreRelListener<T> {
    void onSuccess(T data);

    void onFailure(LorreRelError error);
}
