/*
 * Plain holder of one session row, with a getter and a setter for each field. It declares no
 * serialVersionUID, so the JVM derives one from the class shape. Changing the fields makes earlier
 * serialized forms unreadable.
 */
package com.lorvolin.mprepubreader.entity;

/**
 * One row of private_sesstion_table: a chat with another user and its last message.
 * readed holds the unread state as text, as the table stores it.
 */
public class PrivateSessionEntity implements java.io.Serializable {
    /**
     * id defaults to 0 until setId is called.
     */
    private int id;
    private String userId;
    private String toUserJid;
    private String toUserId;
    /**
     * sessionId is public as well as having accessors, so it can be changed without going through
     * setSessionId.
     */
    public String sessionId;
    private String iconUrl;
    private String name;
    private String content;
    private String time;
    /**
     * Here readed is private and reached only through getReaded and setReaded. The message and
     * system-message rows expose theirs as a public field instead.
     */
    private String readed;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getToUserJid() { return toUserJid; }
    public void setToUserJid(String toUserJid) { this.toUserJid = toUserJid; }
    public String getToUserId() { return toUserId; }
    public void setToUserId(String toUserId) { this.toUserId = toUserId; }
    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getReaded() { return readed; }
    public void setReaded(String readed) { this.readed = readed; }
}
