/*
 * Recursive title node with an id, a name and child nodes of the same type; the child list is null
 * until assigned.
 */
package com.lorvolin.mprepubreader.entity;

import java.util.List;

public class CpTitleEntity {
    public String id;
    public String name;
    public List<CpTitleEntity> subTitleData;
}
