package com.lorvolin.mprepubreader.entity.address;

/**
 * One row of the local area JSON, filled by Gson; field names follow the JSON keys.
 */
public class JsonBean {
    private String id;
    private String name;
    private String merger_name;
    private String zip_code;
    private String parent_id;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMerger_name() {
        return merger_name;
    }

    public String getZip_code() {
        return zip_code;
    }

    public String getParent_id() {
        return parent_id;
    }
}
