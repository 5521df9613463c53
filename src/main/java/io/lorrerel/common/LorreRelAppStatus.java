package io.lorrerel.common;

/**
 * An update or maintenance status the server sends at setup, with the message to show.
 */
public class LorreRelAppStatus {
    private String message;

    public LorreRelAppStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
