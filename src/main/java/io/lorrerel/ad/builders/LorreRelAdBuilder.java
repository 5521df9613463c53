/*
 * Common type for action payload builders; build returns the finished payload.
 */
package io.lorrerel.ad.builders;

public interface LorreRelAdBuilder {
    LorreRelAdBuilder build();
}
