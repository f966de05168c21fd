package com.lorvolin.mprepubreader.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One picture folder of the device with its pictures (photo picker).
 */
public class ImageFolder implements Serializable {
    private String name;
    private List list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List getList() {
        return list;
    }

    public void setList(List list) {
        this.list = list;
    }
}
