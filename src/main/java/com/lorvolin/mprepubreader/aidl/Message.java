/*
 * Parcelable copy of an XMPP chat message that can cross a process boundary. There are three ways
 * to build it: from a recipient with default values, from a Smack packet, or from a Parcel written
 * by writeToParcel. The Smack constructor copies the packet's type, sender, id, text and delay
 * stamp. The Parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.lorvolin.mprepubreader.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.packet.DelayInformation;

public class Message implements Parcelable {
    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<Message> CREATOR = new MessageCreator();

    private String body;
    private int code;
    private String extraText;
    private String from;
    private String packetId;
    private String subject;
    private String thread;
    private Date timestamp;
    private String to;

    /**
     * Starts with code 200, empty strings, a null sender and the current time as the timestamp.
     */
    public Message(String to) {
        this.packetId = "";
        this.to = to;
        this.code = 200;
        this.extraText = "";
        this.body = "";
        this.subject = "";
        this.thread = "";
        this.from = null;
        this.timestamp = new Date();
    }

    public final String getBody() {
        return this.body;
    }

    public final String getFrom() {
        return this.from;
    }

    public final String getPacketId() {
        return this.packetId;
    }

    public final String getTo() {
        return this.to;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final void setFrom(String from) {
        this.from = from;
    }

    public final void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public final void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public final int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format: packetId, code, extraText, to, body, subject,
     * thread, from, then the timestamp as epoch milliseconds. Changing one side without the other
     * shifts every later field.
     */
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.packetId);
        parcel.writeInt(this.code);
        parcel.writeString(this.extraText);
        parcel.writeString(this.to);
        parcel.writeString(this.body);
        parcel.writeString(this.subject);
        parcel.writeString(this.thread);
        parcel.writeString(this.from);
        parcel.writeLong(this.timestamp.getTime());
    }

    public final int getCode() {
        return this.code;
    }

    /**
     * The packet type becomes a numeric code: chat 200, groupchat 300, normal 100, headline 400,
     * error 500, and any other type 100.
     */
    public Message(org.jivesoftware.smack.packet.Message message) {
        this(message.getTo());
        switch (message.getType()) {
            case chat:
                this.code = 200;
                break;
            case groupchat:
                this.code = 300;
                break;
            case normal:
                this.code = 100;
                break;
            case headline:
                this.code = 400;
                break;
            case error:
                this.code = 500;
                break;
            default:
                this.code = 100;
                break;
        }
        this.from = message.getFrom();
        this.packetId = message.getPacketID();
        // For an error packet the body holds the error text, or the error condition when there is
        // no text, and subject and thread stay empty. Other packets copy body, subject and thread.
        if (this.code == 500) {
            XMPPError error = message.getError();
            String errorText = error.getMessage();
            if (errorText != null) {
                this.body = errorText;
            } else {
                this.body = error.getCondition();
            }
        } else {
            this.body = message.getBody();
            this.subject = message.getSubject();
            this.thread = message.getThread();
        }
        // A delay extension in the urn:xmpp:delay namespace supplies the stamped time, so a
        // delayed message keeps that time rather than its arrival time. Without the extension the
        // current time is used.
        PacketExtension extension = message.getExtension("delay", "urn:xmpp:delay");
        if (extension instanceof DelayInformation) {
            this.timestamp = ((DelayInformation) extension).getStamp();
        } else {
            this.timestamp = new Date();
        }
    }

    /**
     * Reads back what writeToParcel wrote, in the same order.
     */
    Message(Parcel parcel) {
        this.packetId = parcel.readString();
        this.code = parcel.readInt();
        this.extraText = parcel.readString();
        this.to = parcel.readString();
        this.body = parcel.readString();
        this.subject = parcel.readString();
        this.thread = parcel.readString();
        this.from = parcel.readString();
        this.timestamp = new Date(parcel.readLong());
    }
}
