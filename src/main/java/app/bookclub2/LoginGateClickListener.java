/*
 * Guards a row action with the same account checks as the add-book button. For "3" it starts
 * LoginActivity and for "5" it starts BindingPhoneOtherActivity, each with the request code the
 * activity must recognise in its result. For any other account it posts a handler message carrying
 * the row position.
 */
package app.bookclub2;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.activity.BindingPhoneOtherActivity;
import com.lorvolin.mprepubreader.login.LoginActivity;

final class LoginGateClickListener implements View.OnClickListener {
   final BookClubAdapter controller;
   final int position;

    LoginGateClickListener(BookClubAdapter controller, int position) {
        this.controller = controller;
        this.position = position;
    }

     @Override
     public final void onClick(View view) {
         BookClubAdapter instance = this.controller;
         if(CommonUtils.isCurrentUserId("3")) {
            Intent intent = new Intent(instance.context, LoginActivity.class);
            instance.activity.startActivityForResult(intent, 4145);
         } else if(CommonUtils.isCurrentUserId("5")) {
            Intent intent = new Intent(instance.context, BindingPhoneOtherActivity.class);
            instance.activity.startActivityForResult(intent, 4369);
         } else {
             Message message = instance.handler.obtainMessage();
             message.arg1 = position;
             // arg2 -1 with what 0 is the same message MessageClickListener builds for an action
             // argument of -1, so the handler receives one shape either way.
             message.arg2 = -1;
             message.what = 0;
             instance.handler.sendMessage(message);
         }
     }
}
