/*
 * Mutable payload for the LEVEL action. Setters chain, and build returns the same object. Adjust
 * uses only adjustKey; level defaults to 0 until set.
 */
package io.lorrerel.ad.builders;

public class LorreRelAdLevelBuilder implements LorreRelAdBuilder {

    int level;
    String adjustKey;

    public int getLevel() {
        return level;
    }

    public LorreRelAdLevelBuilder setLevel(int level) {
        this.level = level;
        return this;
    }

    public String getAdjustKey() {
        return adjustKey;
    }

    public LorreRelAdLevelBuilder setAdjustKey(String adjustKey) {
        this.adjustKey = adjustKey;
        return this;
    }

    @Override
    public String toString() {
        return "LorreRelAdLevelBuilder{" +
                "level=" + level +
                ", adjustKey='" + adjustKey + '\'' +
                '}';
    }

    /**
     * Returns the concrete type rather than the interface, so calls after build can still chain
     * level setters without a cast.
     */
    @Override
    public LorreRelAdLevelBuilder build() {
        return this;
    }
}
