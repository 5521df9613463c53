// Stand-in for ONE store IAP's IapResult: the store's answers other than success.
package com.onestore.iap.api;

public enum IapResult {
    RESULT_USER_CANCELED("Payment is cancelled"),
    RESULT_NEED_LOGIN("Login is required"),
    RESULT_ITEM_UNAVAILABLE("The item is not for sale");

    private final String description;

    IapResult(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
