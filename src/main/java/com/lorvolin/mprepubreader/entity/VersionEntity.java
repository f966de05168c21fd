/*
 * Holds the details of a new app version offered as an update. The constructor sets every field to
 * an empty string, so none of them starts null.
 */
package com.lorvolin.mprepubreader.entity;

public class VersionEntity {//返回的 升级的 新版本信息
    public String level;
    public String url;
    public String versionDesc;
    public String versionCode;
    public String verSionName;
    public String size;
    public String platForm;

    public VersionEntity() {
        super();
        level = "";
        url = "";
        versionDesc = "";
        versionCode = "";
        verSionName = "";
        size = "";
        platForm = "";
    }
}
