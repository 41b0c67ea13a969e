/*
 * Holds one text chat message: its text, an avatar, a nickname and a type flag, read and written
 * through plain accessors.
 */
package com.p.motion.ui.adapter.my.bean;

/**
 * 文本消息体；type 0 为发出的消息，1 为收到的回复
 */
public class TextMsgBody extends MsgBody {

    private String message;
    private String avatar;
    private String nickname;
    /**
     * An int defaults to 0, so a body whose type is never set counts as a sent message.
     */
    private int type;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /** No caller sets a nickname yet, so this stays null. */
    public String getNickname() {
        return nickname;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
