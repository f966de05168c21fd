/*
 * Reacts to the broadcasts that BookClubFragment.onStart registers for. Each action string is
 * mapped to an index, and the matching presenter or adapter update then runs. Refreshing or
 * deleting a single item touches one entry, while the login-info, refresh-all and connection-save
 * actions reload the whole list. The last two also broadcast ACTION_BOOK_GROUP_ADD.
 */
package app.bookclub2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.BookClubEntity;

import app.settings.AppPrefs;

import java.util.ArrayList;
import java.util.List;

final class BookClubReceiver extends BroadcastReceiver
{
    final BookClubFragment fragment;

    BookClubReceiver(BookClubFragment bookClubFragment)
    {
        this.fragment = bookClubFragment;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            // Starts at 65535, a value no case assigns, so an unknown action runs none of the
            // branches below.
            char c = 65535;
            switch (action) {
                case "action_refresh_item":
                    c = 0;
                    break;
                case "action_refresh_some":
                    c = 1;
                    break;
                case "action_refresh_logininfo":
                    c = 2;
                    break;
                case "action_refresh_all":
                    c = 3;
                    break;
                case "action_delete_item":
                    c = 4;
                    break;
                case "action_connection_save":
                    c = 5;
                    break;
                default:
                    break;
            }
            if (c == 0) {
                fragment.presenter.loadBookClubDetail(intent.getStringExtra("id"));
            } else if (c == 1) {
                // Failures from updateNoteNum are printed and ignored, and the list is redrawn
                // anyway.
                try {
                    fragment.presenter.updateNoteNum(intent.getStringExtra("bookid"), intent.getStringExtra("change"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fragment.listAdapter.notifyDataSetChanged();
            } else if (c == 2) {
                Log.e("ttt", "ACTION_REFRESH_LOGININFO");
                BookClubAdapter bookClubAdapter = fragment.listAdapter;
                AppPrefs.getInstance();
                // The adapter gets the current user id before the list is emptied and reloaded.
                bookClubAdapter.setUserId(AppPrefs.getUserId());
                // The list is cleared in place through an ArrayList cast, which throws if the
                // presenter returns another List type.
                List<BookClubEntity> bookClubList = fragment.presenter.getBookClubList();
                ((ArrayList) bookClubList).clear();
                fragment.presenter.refresh();
            } else if (c == 3) {
                fragment.presenter.refresh();
                MPREpubReader.getInstance().sendBroadcast(new Intent("com.lorvolin.mprepubreader.ACTION_BOOK_GROUP_ADD"));
            } else if (c == 4) {
                // position defaults to -1 when the extra is missing, and that value is passed to
                // removeItem unchanged.
                fragment.listAdapter.removeItem(intent.getIntExtra("position", -1));
            } else if (c != 5) {
            }
            else {
                fragment.presenter.refresh();
                MPREpubReader.getInstance().sendBroadcast(new Intent("com.lorvolin.mprepubreader.ACTION_BOOK_GROUP_ADD"));
            }
        }
    }
}
