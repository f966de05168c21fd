/*
 * Runs one of three jobs chosen by taskType. Type 0 applies an Intent to the activity held by an
 * IntentPollThread through IsliShowActivity.applyIntent. Type 1 plays the note animation for a
 * NoteMarkEntity on the reader's current page. Any other value runs the automatic night-mode loop
 * for ReaderActivity using the given SimpleDateFormat.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.os.Message;

import com.lorvolin.epubreader.entity.NoteMarkEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.settings.AppPrefs;

final class ReaderTask implements Runnable{

    public final int taskType;
    final Object target;
    final Object data;


    public ReaderTask(int taskType, Object target, Object data) {
        this.taskType = taskType;
        this.target = target;
        this.data = data;
    }

    @Override
    public void run() {
        switch (taskType){
            case 0:
                final Intent intent = (Intent) data;
                IsliShowActivity.applyIntent(((IntentPollThread) target).activity, intent);
                return;
            case 1:
                ((ReaderActivity) target).renderController.getLoopPageInfoBuffer().getCurrent().showNoteAnimation((NoteMarkEntity) data);
                return;
            default:
                final ReaderActivity ra = (ReaderActivity) target;
                final SimpleDateFormat dateFormat = (SimpleDateFormat) data;
                // The loop checks once per second until isOpening turns false; because
                // Thread.sleep blocks, this branch must run on a background thread.
                while(ra.isOpening){
                    Date cur = new Date(System.currentTimeMillis());
                    try {
                        // Formatting and then re-parsing drops every field the pattern lacks. With
                        // an hours-and-minutes pattern, every second of the matching minute
                        // compares equal. The nightMode checks keep the switch from repeating
                        // during that minute.
                        cur = dateFormat.parse(dateFormat.format(cur));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        cur = null;
                    }
                    boolean autoChange;
                    autoChange = AppPrefs.getSingleton().isAutoNightMode();
                    // The daily switch defaults to true when the preference was never written, and
                    // both it and auto night mode must be on for any change.
                    boolean AutoChangeNightModeEveryDay = AppPrefs.getSingleton().getPrefs().getBoolean("AutoChangeNightModeEveryDay",true);
                    // The start time is tested first, so if start and end are equal, only a switch
                    // into night mode can happen.
                    if(cur.compareTo(ra.nightStartTime) == 0 && autoChange&&AutoChangeNightModeEveryDay){
                        if(!ra.readerPresenter.nightMode){
                            // Entering night sets the loading dialog to mode 4, and leaving
                            // restores lastBackground; either way an empty message then goes to
                            // delayHandler and markFirstNotice is called.
                            ra.loadingDialog.setMode(4);
                            ra.delayHandler.sendMessage(new Message());
                            ra.markFirstNotice();
                        }
                    }else if(cur.compareTo(ra.nightEndTime) == 0 && autoChange&&AutoChangeNightModeEveryDay){
                        if(ra.readerPresenter.nightMode){
                            ra.loadingDialog.setMode(ra.readerPresenter.lastBackground);
                            ra.delayHandler.sendMessage(new Message());
                            ra.markFirstNotice();
                        }
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return;
        }
    }
}
