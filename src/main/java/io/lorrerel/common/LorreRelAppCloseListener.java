/*
 * Callbacks for closing an app status popup; showAppStatusPopup calls only onClose.
 */
package io.lorrerel.common;

public interface LorreRelAppCloseListener {
    void onNext(Object o);

    void onClose();
}
