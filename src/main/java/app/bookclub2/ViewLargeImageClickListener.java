/*
 * Opens ViewSingleLargeImageActivity for a note's image. It passes the adapter's zoomImage entity
 * after filling it with the image view's screen position, size and note_media_path.
 */
package app.bookclub2;

import android.content.Intent;
import android.view.View;

import com.lorvolin.mprepubreader.common.largeimage.ViewSingleLargeImageActivity;
import com.lorvolin.mprepubreader.entity.NotesEntity;

final class ViewLargeImageClickListener implements View.OnClickListener {
    final NotesEntity note;
    final NoteViewHolder holder;
    final BookClubAdapter controller;

    ViewLargeImageClickListener(BookClubAdapter controller, NoteViewHolder holder, NotesEntity note) {
        this.controller = controller;
        this.holder = holder;
        this.note = note;
    }

 @Override
 public final void onClick(View view) {
        Intent intent = new Intent((controller).context, ViewSingleLargeImageActivity.class);
        // getLocationOnScreen writes x then y into controller.location, so the array must hold at
        // least two ints; the same array and zoomImage are overwritten on every click.
        this.holder.imageMain.getLocationOnScreen(controller.location);
        controller.zoomImage.LocationX = controller.location[0];
        controller.zoomImage.LocationY = controller.location[1];
        controller.zoomImage.ViewWidth = this.holder.imageMain.getWidth();
        controller.zoomImage.ViewHeight = this.holder.imageMain.getHeight();
        controller.zoomImage.urlPath = this.note.note_media_path;
        (controller).zoomImage.isMainThread = false;
        intent.putExtra("mZoomImageEntity", controller.zoomImage);
        controller.context.startActivity(intent);
     }
}
