/*
 * Handles the server reply to a note or bookmark request and updates the adapter that sent it,
 * choosing the work by actionType. Type 0 is for a BookmarkAdapter, 1 for a NoteListAdapter, 2
 * marks a NoteListAdapter2 row as saved, and any other value removes a row from a
 * NoteListAdapter2. Adapter and target are cast to match the type, so callers must pair them: a
 * String for 0, a NotesEntity for 1 and above 2, and a NoteItemHolder for 2.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.ReaderNotesActivity;
import com.lorvolin.mprepubreader.entity.NotesEntity;

import http.HttpClient2;
import http.ResultCallback;
import app.util.ToastUtils;

import java.io.Serializable;

final class NoteOperationCallback implements ResultCallback {
   public final int actionType;
   final BaseAdapter adapter;
   final Object target;
   final int position;

   public NoteOperationCallback(BaseAdapter adapter, Serializable target, int position, int actionType) {
      this.actionType = actionType;
      this.adapter = adapter;
      this.target = target;
      this.position = position;
   }

   /**
    * Always type 2, with the row's holder as target so the reply can change its icon.
    */
   public NoteOperationCallback(NoteListAdapter2 adapter, int position, NoteItemHolder holder) {
      this.actionType = 2;
      this.adapter = adapter;
      this.position = position;
      this.target = holder;
   }

   @Override
   public void onCancel() {
      switch(this.actionType) {
      case 2:
         ToastUtils.show(R.string.add_note_fail, Toast.LENGTH_SHORT);
         return;
      default:
      }
   }

   @Override
   public void onFail(String result) {
      // Types 1 and 3 or more fail silently; type 0 also calls clearSettings on its
      // BookmarkAdapter.
      switch(this.actionType) {
      case 0:
         ToastUtils.show(R.string.del_fail_note, Toast.LENGTH_SHORT);
         ((BookmarkAdapter)this.adapter).clearSettings();
         return;
      case 1:
      default:
         return;
      case 2:
         ToastUtils.show(R.string.add_note_fail, Toast.LENGTH_SHORT);
         return;
      }
   }

   @Override
   public void onSuccess(String result) {
      int pos = this.actionType;
      int position = this.position;
      Object target = this.target;
      BaseAdapter adapter = this.adapter;
      switch(pos) {
      case 0:
         // The item is removed only on success, but the updateService broadcast is sent either
         // way.
         if(HttpClient2.isSuccess(result)) {
            ((BookmarkAdapter)adapter).removeItem(position, (String)target, false);
         }

         ((BookmarkAdapter)adapter).context.sendBroadcast(new Intent("updateService"));
         return;
      case 1:
         if(HttpClient2.isSuccess(result)) {
            // Listeners get the book id with change "0" before the row is removed from items.
            Intent intent = new Intent("action_refresh_some");
            NotesEntity note = (NotesEntity)target;
            intent.putExtra("bookid", note.book_id);
            intent.putExtra("change", "0");
            NoteListAdapter noteAdapter = (NoteListAdapter)adapter;
            noteAdapter.context.sendBroadcast(intent);
            noteAdapter.items.remove(position);
            noteAdapter.notifyDataSetChanged();
         } else {
            ToastUtils.show(R.string.del_note_fail, Toast.LENGTH_SHORT);
         }
         return;
      case 2:
         // savedStates marks this position as saved.
         if(HttpClient2.isSuccess(result)) {
            ((NoteListAdapter2)adapter).savedStates.put(position, Boolean.TRUE);
            ((NoteItemHolder)target).badgeIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_save_success, 0, 0);
            ToastUtils.show(R.string.add_note_success, Toast.LENGTH_SHORT);
         } else {
            ToastUtils.show(R.string.add_note_fail, Toast.LENGTH_SHORT);
         }
         return;
      default:
         // Works like type 1, but the broadcast goes through the adapter's activity, which must be
         // a ReaderNotesActivity so noteChanged can be set.
         if(HttpClient2.isSuccess(result)) {
            Intent intent = new Intent("action_refresh_some");
            NotesEntity note = (NotesEntity)target;
            intent.putExtra("bookid", note.book_id);
            intent.putExtra("change", "0");
            NoteListAdapter2 resultData = (NoteListAdapter2)adapter;
            resultData.activity.sendBroadcast(intent);
            ((ReaderNotesActivity)resultData.activity).noteChanged = true;
            resultData.notes.remove(position);
            resultData.notifyDataSetChanged();
            return;
         }

         ToastUtils.show(R.string.del_note_fail, Toast.LENGTH_SHORT);
         return;
      }
   }
}
