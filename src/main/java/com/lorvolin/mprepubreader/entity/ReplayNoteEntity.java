/*
 * Holds one reply: who wrote it, whom it answers, its time and text, and the note and comment it
 * belongs to.
 */
package com.lorvolin.mprepubreader.entity;

public class ReplayNoteEntity {/*回复的实体们*/

    public String replay_id;//评论id
    public String user_id;
    public String user_logo;
    public String name;
    public String replay_name;
    public String time;
    public String content;
    public String note_id;
    public String comment_id;


}
