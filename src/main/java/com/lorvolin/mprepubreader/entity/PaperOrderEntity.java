/*
 * Groups order entries under one publisher with its id, name and logo. The list starts empty, not
 * null.
 */
package com.lorvolin.mprepubreader.entity;

import java.util.ArrayList;
import java.util.List;

public class PaperOrderEntity {
    public String publisherId;
    public String publisherName;
    public String publisherLogo;
    public List<OrderEntity> bookList = new ArrayList<>();
}
