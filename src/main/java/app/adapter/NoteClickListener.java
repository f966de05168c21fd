/*
 * When a note's view is clicked, opens the screen that fits it, chosen by the type fixed at
 * construction. Type 0 opens a web page, 1 a 3D model, 2 a large image, and any other value the
 * media player. The context, book id, user id and view mode are read from the owning
 * NotesPagerAdapter at click time. The note supplies the URLs and metadata.
 */
package app.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.lorvolin.mprepubreader.activity.MediaPlayerActivity;
import com.lorvolin.mprepubreader.activity.WebViewBrowseActivity;
import com.lorvolin.mprepubreader.common.largeimage.ViewSingleLargeImageActivity;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.model3D.ModelActivity;

import app.util.ToastUtils;

final class NoteClickListener implements View.OnClickListener {
    final NotesPagerAdapter owner;
    final NotesEntity note;
    public final int type;

    public NoteClickListener(NotesPagerAdapter pOwner,
                             NotesEntity pNotesEntity, int pI) {
        type = pI;
        owner = pOwner;
        note = pNotesEntity;

    }

    public final void onClick(View view) {
        switch(type) {
            case 0:
                Intent intent;
                intent = new Intent(owner.context, WebViewBrowseActivity.class);
                // h5_url wins over note_media_path; with both empty the page starts with no url
                // extra.
                if (!TextUtils.isEmpty(note.h5_url))
                    intent.putExtra("url", note.h5_url);
                else if (!TextUtils.isEmpty(note.note_media_path))
                    intent.putExtra("url", note.note_media_path);
                owner.context.startActivity(intent);
                break;
            case 1:
                Intent modelIntent = new Intent(owner.context,
                        ModelActivity.class);
                modelIntent.putExtra("url_path", note.note_media_path);
                // The model screen receives a from value of 4 along with the path.
                modelIntent.putExtra("from", 4);
                owner.context.startActivity(modelIntent);
                break;
            case 2:
                Intent imgIntent = new Intent(owner.context, ViewSingleLargeImageActivity.class);
                imgIntent.putExtra("url", note.note_media_path);
                owner.context.startActivity(imgIntent);
                break;
            default:
                Intent playerIntent = new Intent(owner.context, MediaPlayerActivity.class);
                DownLoadFileEntity downLoadFileEntity = new DownLoadFileEntity();
                // An m3u8 stream takes priority and brings its own size. Otherwise the plain media
                // path is used and fileSize is left unset.
                if (!TextUtils.isEmpty(note.m3u8_path)) {
                    downLoadFileEntity.downLoadUrl = note.m3u8_path;
                    try {
                        // "1048576" becomes 1048576. A size that is not a whole number, such as
                        // "12MB", makes Long.valueOf throw; the catch logs it and the player still
                        // opens without a size.
                        if (!TextUtils.isEmpty(note.m3u8_video_size))
                            downLoadFileEntity.fileSize = Long.valueOf(note.m3u8_video_size);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    downLoadFileEntity.downLoadUrl = note.note_media_path;
                }
                downLoadFileEntity.fileId = note.note_id;
                downLoadFileEntity.fileType = "4";
                // Missing version data fall back to "1" for version and "isli" for versionName.
                if (!TextUtils.isEmpty(note.version)) {
                    downLoadFileEntity.version = note.version;
                } else {
                    downLoadFileEntity.version = "1";
                }
                if (!TextUtils.isEmpty(note.versionName)) {
                    downLoadFileEntity.versionName = note.versionName;
                } else {
                    downLoadFileEntity.versionName = "isli";
                }
                // Book id, prefix code and file position come from the owner, not from the note.
                downLoadFileEntity.bookId = owner.source;
                downLoadFileEntity.prefix_code = owner.userId;
                downLoadFileEntity.bookIcon = note.note_media_cover;
                downLoadFileEntity.bookName = note.bookName;
                downLoadFileEntity.fileName = ToastUtils.getFileName(note);
                downLoadFileEntity.filePosition = owner.viewMode;
                playerIntent.putExtra("isHorizontal", true);
                // putExtra takes the entity only as Serializable or Parcelable, so it reaches the
                // player activity through the intent's extras.
                playerIntent.putExtra("mDownLoadFileEntity", downLoadFileEntity);
                owner.context.startActivity(playerIntent);
                break;
        }
    }


}
