/*
 * Routes a click by type. Type 0 treats media as a NotesEntity and opens PlayGifImgActivity with
 * its note_media_path as "url". Any other type treats media as a UserInfoEntity and opens that
 * user's info through the adapter.
 */
package app.bookclub2;

import android.content.Intent;
import android.support.mdroid.cache.CachedModel;
import android.view.View;

import com.lorvolin.mprepubreader.activity.PlayGifImgActivity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.entity.UserInfoEntity;

final class MediaClickListener implements View.OnClickListener {
    final CachedModel media;
    public final int type;
    final BookClubAdapter controller;

    public MediaClickListener(BookClubAdapter controller, CachedModel media, int type) {
        this.type = type;
        this.controller = controller;
        this.media = media;
    }

     @Override
     public final void onClick(View view) {
         switch (this.type) {
             case 0: {
                 // The cast is inside the try, so an object that is not a NotesEntity is only
                 // logged; the default branch's cast has no such guard.
                 try {
                     Intent intent = new Intent(controller.context, PlayGifImgActivity.class);
                     intent.putExtra("url", ((NotesEntity)this.media).note_media_path);
                     controller.context.startActivity(intent);
                 }
                 catch(Exception e) {
                     e.printStackTrace();
                 }
                 break;
             }
             default: {
                 BookClubAdapter.openPraiseUserInfo(controller, (UserInfoEntity)media);
                 break;
             }
         }
     }
}
