package com.lorvolin.mprepubreader.activity;

import android.app.AlertDialog;
import android.view.View;

final class DialogClickListener2
    implements View.OnClickListener
{

    public final int mode;
    final MediaPlayerActivity activity;
    final AlertDialog dialog;

    public DialogClickListener2(MediaPlayerActivity activity, AlertDialog dialog, int mode){
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view)
    {
        switch(mode){
            case 0 :
                dialog.dismiss();
                activity.saveNoteToCache();
                return;

            default :
                dialog.dismiss();
        }
    }
}
