/*
 * Mutable payload for the TUTORIAL_COMPLETE action. Setters return this for chaining, and build
 * returns the same object typed as the interface. The Adjust integration tracks an event only when
 * adjustKey is non-empty. It carries contentData, contentId and success but does not read them.
 */
package io.lorrerel.ad.builders;

public class LorreRelAdTutorialBuilder implements LorreRelAdBuilder {

    String contentData;
    String contentId;
    /**
     * Defaults to false, so a tutorial payload reads as unsuccessful unless setSuccess(true) is
     * called.
     */
    boolean success;
    String adjustKey;

    /**
     * All string fields start as null, so toString prints "null" for any field that was not set.
     */
    public LorreRelAdTutorialBuilder() {
    }

    public String getContentData() {
        return contentData;
    }

    public LorreRelAdTutorialBuilder setContentData(String contentData) {
        this.contentData = contentData;
        return this;
    }

    public String getContentId() {
        return contentId;
    }

    public LorreRelAdTutorialBuilder setContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }

    public String getAdjustKey() {
        return adjustKey;
    }

    public LorreRelAdTutorialBuilder setAdjustKey(String adjustKey) {
        this.adjustKey = adjustKey;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public LorreRelAdTutorialBuilder setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    @Override
    public String toString() {
        return "LorreRelAdTutorialBuilder{" +
                "contentData='" + contentData + '\'' +
                ", contentId='" + contentId + '\'' +
                ", success=" + success +
                '}';
    }

    /**
     * The result is typed as LorreRelAdBuilder, so chaining tutorial setters after build needs a
     * cast back.
     */
    @Override
    public LorreRelAdBuilder build() {
        return this;
    }
}
