package io.lorrerel.channel;

/**
 * Order matters: login request codes are 39720 plus the ordinal, so GOOGLE is 39721 and GOOGLEPLAY
 * is 39722.
 */
public enum LorreRelChannelType {
    NONE,       // none
    GOOGLE,		// google sign-in
    GOOGLEPLAY, // google play-game
    FACEBOOK,   // facebook
    NAVER,      // naver
    GUEST;     // guest
}
