/*
 * Names recent shared activity as a BookClubEntity with no fields or behavior of its own.
 */
package com.lorvolin.mprepubreader.entity;

/**
 * 最近动态分享
 */
public class RecentlyDynaEntity extends BookClubEntity {
    private static final long serialVersionUID = 1L;
}
