/*
 * Holds one scan trace with its location, description and time.
 */
package com.lorvolin.mprepubreader.entity;

public class Traces {
    public String desc;        //扫码位置
    public String remark;        //扫码描述
    public String time;        //扫码时间
}
