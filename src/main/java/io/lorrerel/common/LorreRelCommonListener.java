/*
 * Result callback for an operation with no data: success, or a LorreRelError.
 */
package io.lorrerel.common;

public interface LorreRelCommonListener {
    void onSuccess();

    void onFailure(LorreRelError error);
}
