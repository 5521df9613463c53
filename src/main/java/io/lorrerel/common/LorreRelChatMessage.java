package io.lorrerel.common;

// A chat message as it goes over the socket; Gson maps the fields to and from JSON.
public class LorreRelChatMessage {
    private String channel;
    private String text;

    public LorreRelChatMessage(String channel, String text) {
        this.channel = channel;
        this.text = text;
    }

    public String getChannel() {
        return channel;
    }

    public String getText() {
        return text;
    }
}
