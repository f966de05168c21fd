package com.lorvolin.mprepubreader.entity;

/**
 * Event posted on the EventBus to the PDF reader: messageType 4112 asks for the limited-free prompt,
 * 4113 for the buy prompt; direct 0 slides from the left, else from the right.
 */
public class MessageEvent {
    private final int messageType;
    public int direct;
    public boolean isReadEnd;

    public MessageEvent(int messageType) { this.messageType = messageType; }

    public int getMessageType() { return messageType; }
}
