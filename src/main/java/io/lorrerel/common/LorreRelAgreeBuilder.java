package io.lorrerel.common;

/**
 * Texts of the agree dialog; the night push check box shows only when setShowNightPush(true).
 */
public class LorreRelAgreeBuilder {
    boolean showNightPush;
    String termMessage = "";
    String privacyMessage = "";
    String nightPushMessage = "";

    public void setShowNightPush(boolean showNightPush) {
        this.showNightPush = showNightPush;
    }

    public void setTermMessage(String termMessage) {
        this.termMessage = termMessage;
    }

    public void setPrivacyMessage(String privacyMessage) {
        this.privacyMessage = privacyMessage;
    }

    public void setNightPushMessage(String nightPushMessage) {
        this.nightPushMessage = nightPushMessage;
    }
}
