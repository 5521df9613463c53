/*
 * Mutable payload for the EVENT action. Setters return this for chaining, and build returns the
 * same object. The Adjust integration reads only adjustKey; event is carried along and shown by
 * toString.
 */
package io.lorrerel.ad.builders;

public class LorreRelAdEventBuilder implements LorreRelAdBuilder {

    /**
     * A null or empty key makes the Adjust EVENT case skip tracking.
     */
    String adjustKey;
    String event;

    public String getAdjustKey() {
        return adjustKey;
    }

    public LorreRelAdEventBuilder setAdjustKey(String adjustKey) {
        this.adjustKey = adjustKey;
        return this;
    }

    public String getEvent() {
        return event;
    }

    public LorreRelAdEventBuilder setEvent(String event) {
        this.event = event;
        return this;
    }

    @Override
    public String toString() {
        return "LorreRelAdEventBuilder{" +
                "adjustKey='" + adjustKey + '\'' +
                ", event='" + event + '\'' +
                '}';
    }

    @Override
    public LorreRelAdBuilder build() {
        return this;
    }
}
