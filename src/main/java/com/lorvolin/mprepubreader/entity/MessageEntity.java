/*
 * Plain holder of one session row with getters and setters, and it computes nothing. notifyType
 * has a getter but no setter, so nothing here ever assigns it. It stays null for objects filled
 * through the setters.
 */
package com.lorvolin.mprepubreader.entity;

/**
 * One row of the recent-contacts session table: the last message from one user and the unread count.
 */
public class MessageEntity {
    /**
     * _id defaults to 0 until set_id is called. The value 0 alone cannot tell a stored row from a
     * freshly built object.
     */
    private int _id;
    private String myId;
    private String fromId;
    private String fromImg;
    private String fromName;
    private String fromContent;
    /**
     * unread is an int count and starts at 0 on a new object.
     */
    private int unread;
    private String time;
    private String type;
    private String notifyType;
    private String relation;

    public int get_id() { return _id; }
    public void set_id(int _id) { this._id = _id; }
    public String getMyId() { return myId; }
    public void setMyId(String myId) { this.myId = myId; }
    public String getFromId() { return fromId; }
    public void setFromId(String fromId) { this.fromId = fromId; }
    public String getFromImg() { return fromImg; }
    public void setFromImg(String fromImg) { this.fromImg = fromImg; }
    public String getFromName() { return fromName; }
    public void setFromName(String fromName) { this.fromName = fromName; }
    public String getFromContent() { return fromContent; }
    public void setFromContent(String fromContent) { this.fromContent = fromContent; }
    public int getUnread() { return unread; }
    public void setUnread(int unread) { this.unread = unread; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getNotifyType() { return notifyType; }
    public String getRelation() { return relation; }
    public void setRelation(String relation) { this.relation = relation; }
}
