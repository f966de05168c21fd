package com.lorvolin.mprepubreader.entity;

/**
 * The server's answer to a feedback upload; status 0 means it was accepted.
 */
public class FeedbackCommitEntity {
    public int status;
}
