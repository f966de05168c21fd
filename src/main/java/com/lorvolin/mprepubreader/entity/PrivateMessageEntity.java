/*
 * Plain holder of one message row. Every field has accessors except readed, which is public and is
 * read or written directly.
 */
package com.lorvolin.mprepubreader.entity;

/**
 * One row of private_message_table. msgFrom tells who sent it; readed is "1" while unread.
 */
public class PrivateMessageEntity {
    private String sessionId;
    private String packetId;
    private String toUserId;
    /**
     * msgFrom is an int code while msgType is text. This class attaches no meaning to either
     * value.
     */
    private int msgFrom;
    private String msgType;
    private String msgContent;
    private String time;
    /**
     * readed has no getter or setter and starts null. Code comparing it with "1" must allow for
     * null.
     */
    public String readed;

    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public String getPacketId() { return packetId; }
    public void setPacketId(String packetId) { this.packetId = packetId; }
    public String getToUserId() { return toUserId; }
    public void setToUserId(String toUserId) { this.toUserId = toUserId; }
    public int getMsgFrom() { return msgFrom; }
    public void setMsgFrom(int msgFrom) { this.msgFrom = msgFrom; }
    public String getMsgType() { return msgType; }
    public void setMsgType(String msgType) { this.msgType = msgType; }
    public String getMsgContent() { return msgContent; }
    public void setMsgContent(String msgContent) { this.msgContent = msgContent; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
}
