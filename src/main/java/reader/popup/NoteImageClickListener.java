/*
 * Opens a single large-image screen when a note's image view is tapped. The view's on-screen
 * position and size and the note's media path are written into the panel's shared ZoomImageEntity,
 * which is passed as an extra, so the new screen knows where the thumbnail sits.
 */
package reader.popup;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.lorvolin.mprepubreader.common.largeimage.ViewSingleLargeImageActivity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.entity.ZoomImageEntity;

import viewutil.DisplayUtils;

/** View.OnClickListener bound to a note's image view - opens the large image view. */
final class NoteImageClickListener implements View.OnClickListener {
    final NotePopupCallback holder;
    final ImageView imageView;
    final NotesEntity note;

    NoteImageClickListener(NotePopupCallback holder, ImageView imageView, NotesEntity note) {
        this.holder = holder;
        this.imageView = imageView;
        this.note = note;
    }

    @Override
    public final void onClick(View v) {
        NotePopupCallback holder = this.holder;
        // Taps are ignored while TTS is playing.
        if (holder.panel.isTtsPlaying()) {
            return;
        }
        // A tap for which isFastClick(500L) returns true is dropped, so rapid repeated taps don't
        // open the screen twice.
        if (!DisplayUtils.isFastClick(500L)) {
            ReaderMenuController panel = holder.panel;
            // The entity and the location array are created on first use and then reused, so each
            // tap overwrites the previous tap's values.
            if (panel.zoomImageEntity == null) {
                panel.zoomImageEntity = new ZoomImageEntity();
            }
            if (panel.imageLocation == null) {
                panel.imageLocation = new int[2];
            }
            Intent intent = new Intent(panel.activity, ViewSingleLargeImageActivity.class);
            int[] location = panel.imageLocation;
            ImageView iv = this.imageView;
            // Fills location with the view's x at index 0 and y at index 1, in screen coordinates.
            iv.getLocationOnScreen(location);
            panel.zoomImageEntity.LocationX = panel.imageLocation[0];
            panel.zoomImageEntity.LocationY = panel.imageLocation[1];
            panel.zoomImageEntity.ViewWidth = iv.getWidth();
            panel.zoomImageEntity.ViewHeight = iv.getHeight();
            panel.zoomImageEntity.urlPath = this.note.note_media_path;
            panel.zoomImageEntity.isMainThread = false;
            intent.putExtra("mZoomImageEntity", panel.zoomImageEntity);
            panel.activity.startActivity(intent);
            // Zero for both animations turns off the default transition between the screens.
            panel.activity.overridePendingTransition(0, 0);
        }
    }
}
