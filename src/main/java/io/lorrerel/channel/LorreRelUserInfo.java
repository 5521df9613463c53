package io.lorrerel.channel;

/**
 * A user as a channel or the LorreRel server knows it. From a channel, memberid is the channel's
 * own user id and token the channel's token; after the server login they are the member's.
 */
public class LorreRelUserInfo {
    private String memberid;
    private String name;
    private String profile;
    private String email;
    private String token;

    public LorreRelUserInfo(String memberid, String name, String profile, String email, String token) {
        this.memberid = memberid;
        this.name = name;
        this.profile = profile;
        this.email = email;
        this.token = token;
    }

    public String getMemberid() {
        return memberid;
    }

    public String getName() {
        return name;
    }

    public String getProfile() {
        return profile;
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }
}
