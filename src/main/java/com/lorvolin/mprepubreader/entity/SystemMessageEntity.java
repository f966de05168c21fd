/*
 * Plain holder of one notice row. Almost every field has a getter and a setter. The exceptions are
 * relation, which has only a setter, and readed, which is also a public field.
 */
package com.lorvolin.mprepubreader.entity;

/**
 * One row of system_message_table: a notice from another user (comment, praise, follow) or the system.
 * readed is "1" while unread.
 */
public class SystemMessageEntity {
    /**
     * id defaults to 0 until setId is called.
     */
    private int id;
    private String myId;
    private String fromUserId;
    private String fromImg;
    private String fromName;
    /**
     * action and notifyType are free text. This class neither checks nor interprets them.
     */
    private String action;
    private String content;
    private String time;
    private String notifyType;
    /**
     * focusRelation and relation are separate fields. relation can be set, but no getter here
     * returns it, so it cannot be read back through this class.
     */
    private String focusRelation;
    private String relation;
    private String type;
    /**
     * readed is public and also has getReaded and setReaded. Both paths touch the same field,
     * which starts null.
     */
    public String readed;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getMyId() { return myId; }
    public void setMyId(String myId) { this.myId = myId; }
    public String getFromUserId() { return fromUserId; }
    public void setFromUserId(String fromUserId) { this.fromUserId = fromUserId; }
    public String getFromImg() { return fromImg; }
    public void setFromImg(String fromImg) { this.fromImg = fromImg; }
    public String getFromName() { return fromName; }
    public void setFromName(String fromName) { this.fromName = fromName; }
    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getNotifyType() { return notifyType; }
    public void setNotifyType(String notifyType) { this.notifyType = notifyType; }
    public String getFocusRelation() { return focusRelation; }
    public void setFocusRelation(String focusRelation) { this.focusRelation = focusRelation; }
    public void setRelation(String relation) { this.relation = relation; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getReaded() { return readed; }
    public void setReaded(String readed) { this.readed = readed; }
}
