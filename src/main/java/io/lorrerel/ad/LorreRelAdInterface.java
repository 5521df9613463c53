package io.lorrerel.ad;

/**
 * Implemented by each ad network; LorreRelAd calls these and skips null entries.
 */
public interface LorreRelAdInterface {
    void update(LorreRelAdActions action);
    void update(LorreRelAdActions action, Object o);
    void setUserId(String memberId);
}
