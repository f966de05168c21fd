package com.lorvolin.mprepubreader.entity;

/**
 * Feedback form sent as JSON (through Gson, so the field names are the keys): the text, a contact
 * phone and the device it came from.
 */
public class FeedbackRequestEntity {
    private String type;
    private String phone;
    private int source;
    private String string;
    private String resolution;
    private String osString;
    private String version;

    public void setType(String type) { this.type = type; }
    public void setPhone(String phone) { this.phone = phone; }
    public void setSource(int source) { this.source = source; }
    public void setString(String string) { this.string = string; }
    public void setResolution(String resolution) { this.resolution = resolution; }
    public void setOsString(String osString) { this.osString = osString; }
    public void setVersion(String version) { this.version = version; }
}
