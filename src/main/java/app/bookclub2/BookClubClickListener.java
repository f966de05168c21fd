/*
 * Handles taps on book club list rows, with the action code choosing what a tap does. Each tap
 * either starts an activity with the entity's book, shows a toast, or calls a static helper on
 * BookClubAdapter with the adapter and part of the entity. Actions 4 to 7 first run the same two
 * CommonUtils.isCurrentUserId checks. When either check matches, the listener starts LoginActivity
 * or BindingPhoneOtherActivity for a result on the adapter's activity instead of doing the action.
 * Any action code outside 0 to 12 falls to the default branch, which opens the book detail page.
 */
package app.bookclub2;

import reader.ReaderOpenGuard;
import app.util.ToastUtils;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.BindingPhoneOtherActivity;
import com.lorvolin.mprepubreader.activity.ReaderActivity;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailForWebView;
import com.lorvolin.mprepubreader.entity.BookClubEntity;
import com.lorvolin.mprepubreader.login.LoginActivity;

import app.audio.StringUtils2;
import app.settings.AppPrefs;

/**
 * Holds no state besides the three final fields, so one instance always repeats the same action on
 * the same entity.
 */
final class BookClubClickListener implements View.OnClickListener
{
    /**
     * Selects the branch in onClick; codes 0 to 12 have their own branches and any other value
     * reaches default.
     */
    public final int action;
    final BookClubAdapter adapter;
    final BookClubEntity entity;

    public BookClubClickListener(int action, BookClubAdapter adapter, BookClubEntity entity)
    {
        this.action = action;
        this.adapter = adapter;
        this.entity = entity;
    }

    @Override
    public final void onClick(View view)
    {
        switch (action)
        {
            case 0:
            {
                // Passes only the entity's owner; what gets opened is decided inside
                // BookClubAdapter.
                BookClubAdapter.openPublishStore(adapter, entity.owner);
                break;
            }
            case 1:
            {
                // Only a takeOffFlag equal to the string "0" opens the detail page. Any other
                // value, including null, shows the toast, because the constant is the receiver of
                // equals.
                if ("0".equals(this.entity.book.takeOffFlag)) {
                    Intent intent = new Intent(adapter.context, BookDetailForWebView.class);
                    intent.putExtra("book_entity", this.entity.book);
                    adapter.context.startActivity(intent);
                } else {
                    //操作失败，该电子书已下架
                    ToastUtils.show(R.string.book_off_the_shelf, Toast.LENGTH_SHORT);
                }
                break;
            }
            case 2:
            {
                // Cases 2 and 9 behave the same: both open contact info for entity.fwdUserId.
                BookClubAdapter.openContactInfo(adapter, entity.fwdUserId);
                break;
            }

            case 3:
            {
                if ("0".equals(entity.book.takeOffFlag)) {

                    Intent intent = new Intent(adapter.context, BookDetailForWebView.class);
                    intent.putExtra("book_entity", entity.book);
                    adapter.context.startActivity(intent);
                } else {
                    ToastUtils.show(R.string.book_off_the_shelf, Toast.LENGTH_SHORT);
                }
                break;
            }

            case 4:
            {
                // The first check wins, so if both calls returned true only LoginActivity would
                // start. The request codes 4145 and 4369 are what the activity's onActivityResult
                // receives for each screen.
                if (CommonUtils.isCurrentUserId("3"))
                {
                    Intent intent = new Intent(adapter.context, LoginActivity.class);
                    adapter.activity.startActivityForResult(intent, 4145);
                }
                else if (CommonUtils.isCurrentUserId("5"))
                {
                    Intent intent = new Intent(adapter.context, BindingPhoneOtherActivity.class);
                    adapter.activity.startActivityForResult(intent, 4369);
                }
                else
                {
                    // Reached only when neither check matches.
                    BookClubAdapter.openShare(adapter, entity);
                }
                break;
            }

            case 5:
            {
                // Logs the login type at error level on every tap, before the checks run.
                Log.e("ttt", "logingtype" + AppPrefs.getInstance().getLoginType());
                if (CommonUtils.isCurrentUserId("3"))
                {
                    Intent intent = new Intent(adapter.context, LoginActivity.class);
                    adapter.activity.startActivityForResult(intent, 4145);
                }
                else if (CommonUtils.isCurrentUserId("5"))
                {
                    Intent intent = new Intent(adapter.context, BindingPhoneOtherActivity.class);
                    adapter.activity.startActivityForResult(intent, 4369);
                }
                else
                {
                    // A markFlag of 0 adds a praise, and any other value cancels it. Repeated taps
                    // therefore toggle only if markFlag changes between them.
                    if (entity.markFlag == 0)
                    {
                        BookClubAdapter.praiseBook(adapter, entity);
                    } else
                    {
                        BookClubAdapter.cancelBookPraise(adapter, entity);
                    }
                }

                break;
            }

            case 6:
            {
                Log.e("ttt", "logingtype" + AppPrefs.getInstance().getLoginType());
                if (CommonUtils.isCurrentUserId("3"))
                {
                    Intent intent = new Intent(adapter.context, LoginActivity.class);
                    adapter.activity.startActivityForResult(intent, 4145);
                }
                else if (CommonUtils.isCurrentUserId("5"))
                {
                    Intent intent = new Intent(adapter.context, BindingPhoneOtherActivity.class);
                    adapter.activity.startActivityForResult(intent, 4369);
                }
                else
                {
                    if (entity.markFlag == 0)
                    {
                        // Same toggle as case 5, but with the dynamic praise helpers.
                        BookClubAdapter.praiseDynamic(adapter, entity);
                    } else
                    {
                        BookClubAdapter.cancelDynamicPraise(adapter, entity);
                    }
                }

                break;
            }

            case 7:
            {
                if (CommonUtils.isCurrentUserId("3"))
                {
                    Intent intent = new Intent(adapter.context, LoginActivity.class);
                    adapter.activity.startActivityForResult(intent, 4145);
                }
                else if (CommonUtils.isCurrentUserId("5"))
                {
                    Intent intent = new Intent(adapter.context, BindingPhoneOtherActivity.class);
                    adapter.activity.startActivityForResult(intent, 4369);
                }
                else
                {
                    BookClubAdapter.saveNote(adapter, entity);
                }
                break;
            }

            case 8:
            {
                // The request is sent before the popup is dismissed. freeBookPopup must be
                // non-null here, or the dismiss call throws.
                BookClubAdapter.requestFreeBook(adapter, entity.book.bookId);
                adapter.freeBookPopup.dismiss();
                break;
            }

            case 9:
            {
                BookClubAdapter.openContactInfo(adapter, entity.fwdUserId);
                break;
            }

            case 10:
            {
                BookClubAdapter.openPraiseList(adapter, entity);
                break;
            }

            case 11:
            {
                // Uses the note's original_user_id instead of fwdUserId, unlike cases 2 and 9.
                BookClubAdapter.openContactInfo(adapter, entity.note.original_user_id);
                break;
            }

            case 12:
            {
                // Both the book flag and the note flag must be "0". Otherwise the tap does
                // nothing, with no toast, unlike cases 1 and 3.
                if ("0".equals(this.entity.book.takeOffFlag) && "0".equals(this.entity.note.take_off_flag))
                {
                    Intent intent = new Intent(adapter.context, ReaderActivity.class);
                    // Copies the note's source text and its start and end CFI into the book, so
                    // the book passed as the extra carries them. These writes change the shared
                    // entity even when the guard then blocks the open.
                    this.entity.book.note_source = this.entity.note.note_source_content;
                    this.entity.book.last_read_cfi = this.entity.note.note_start_cfi;
                    this.entity.book.last_read_cfi_end = this.entity.note.note_end_cfi;
                    // A true result from interceptOpen means the guard took over the open, so
                    // ReaderActivity is not started.
                    if (!ReaderOpenGuard.interceptOpen(adapter.context, entity.book))
                    {
                        intent.putExtra("mBookEntity", entity.book);
                        intent.putExtra("fromType", 8);
                        adapter.context.startActivity(intent);
                    }
                }
                break;
            }

            default:
            {
                Intent intent = new Intent(adapter.context, BookDetailForWebView.class);
                // Overwrites publishId on the shared book object with the owner's id before
                // putting it in the extra. The change stays on the entity after the tap.
                entity.book.publishId = entity.owner.ownerId;
                intent.putExtra("book_entity", entity.book);
                adapter.context.startActivity(intent);
                break;
            }
        }
    }
}
