/*
 * Serves as one item-click listener for twenty-five activities, where action selects the host and
 * so how activity is cast. Each branch reads the host's fields, such as its backing list, cached
 * intents and input views. It then edits that list, toggles a reply input, or starts another
 * activity with extras taken from the clicked entry. Several lists carry one or two header rows,
 * so position is shifted before indexing; the shift must match the header count or the wrong entry
 * is read or the index goes out of range. Some branches reuse an Intent kept on the host and
 * overwrite its extras on each click.
 */
package com.lorvolin.mprepubreader.activity;

import app.audio.FileUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.FileChooserAdapter;
import com.lorvolin.mprepubreader.adapter.FileInfo;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailActivity;
import com.lorvolin.mprepubreader.common.usershome.ContactInfoActivity;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.CommentEntity;
import com.lorvolin.mprepubreader.entity.ContactEntity;
import com.lorvolin.mprepubreader.entity.DeviceEntity;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;
import com.lorvolin.mprepubreader.entity.GroupEntity;
import com.lorvolin.mprepubreader.entity.NoteBaseEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.entity.RankingEntity;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.mprepubreader.entity.SweepRecordEntity;
import com.lorvolin.mprepubreader.login.LoginActivity;
import com.lorvolin.mprepubreader.mime.userinfo.UserInfoActivity;
import com.lorvolin.mprepubreader.model3D.ModelActivity;
import com.lorvolin.mprepubreader.widgets.countrysort.SortModel;
import com.lorvolin.mprepubreader.widgets.nomal.WifiDownloadDialog;

import app.bookshelf.BookShelfFragment;
import app.settings.AppPrefs;
import data.model.ImageSelection;
import reader.popup.SearchNavigator;
import app.util.ToastUtils;
import viewutil.DisplayUtils;

import java.io.Serializable;
import java.util.ArrayList;

final class ItemClickDispatcher implements AdapterView.OnItemClickListener {

    /**
     * Must match the host's class, since every branch casts activity; values above 23 reach the
     * SweepRecordActivity branch.
     */
    public final int action;
    final Activity activity;

    public ItemClickDispatcher(Activity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (action) {
            case 0: {
                // ItemClickListener @ AftermarketIssuesActivity
                AftermarketIssuesActivity host = (AftermarketIssuesActivity) activity;
                // With no picture list there is nothing to remove, so the click is ignored.
                if (host.pictureList == null) {
                    break;
                }
                // The shared ImageSelection.doneList entry is removed first, while position still
                // points at the same picture in pictureList; swapping the two removals would look
                // up the wrong item.
                ImageSelection.doneList.remove(ImageSelection.doneList.indexOf(host.pictureList.get(position)));
                host.pictureList.remove(position);
                host.pictureAdapter.notifyDataSetChanged();
                // Once fewer than three pictures remain, submitButton is made visible.
                if (host.pictureList.size() < 3) {
                    host.submitButton.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 1: { // all book
                // ItemClickListener @ AllBookActivity
                AllBookActivity host = (AllBookActivity) activity;
                // Two header rows come before the books, so position 2 maps to bookList index 0,
                // and clicks on the headers (page below zero) do nothing.
                int page = position - 2;
                if (page >= 0) {
                    BookEntity book = (BookEntity) host.bookList.get(page);
                    if (book != null) {
                        // Stamps the host's shopId onto the entry before sending it, and reuses
                        // host.detailIntent, replacing its book_entity extra.
                        book.publishId = host.shopId;
                        host.detailIntent.putExtra("book_entity", book);
                        host.startActivity(host.detailIntent);
                    }
                }
                break;
            }
            case 2: {
                // ItemClickListener @ AllIsliTarget
                AllIsliTarget host = (AllIsliTarget) activity;
                // Clicks that isFastClick rejects within a 1000 ms window are dropped; without a
                // network, a toast is shown instead of navigating.
                if (DisplayUtils.isFastClick(1000L)) {
                    break;
                }
                if (!DisplayUtils.isNetworkAvailable(host)) {
                    ToastUtils.show(R.string.request_fail, Toast.LENGTH_SHORT);
                    break;
                }
                NotesEntity note = (NotesEntity) host.notesList.get(position);
                String noteType = note.note_type;
                // Only a note_type that is non-empty and not "0" opens ShowIsliActivity. The
                // intent is created once and its extras overwritten, with from set to 5.
                if (!TextUtils.isEmpty(noteType) && !"0".equals(noteType)) {
                    if (host.savedIntent == null) {
                        host.savedIntent = new Intent(host, ShowIsliActivity.class);
                    }
                    host.savedIntent.putExtra("islicode", note.isli_code);
                    host.savedIntent.putExtra("fileType", noteType);
                    host.savedIntent.putExtra("fileSize", note.fileSize);
                    host.savedIntent.putExtra("filePosition", note.filePosition);
                    host.savedIntent.putExtra("from", 5);
                    host.startActivity(host.savedIntent);
                } else {
                    ToastUtils.show(R.string.not_support_target, Toast.LENGTH_SHORT);
                }
                break;
            }
            case 3: {
                // ItemClickListener @ BooKCommentListActivity
                BooKCommentListActivity host = (BooKCommentListActivity) activity;
                // Offset by one for the list's loading header, row 0.
                host.replyTarget = (CommentEntity) host.comments.get(position - 1);
                host.toggleInput();
                break;
            }
            case 4: { // book choose
                // ItemClickListener @ BookChooseActivity
                Context context = MPREpubReader.getInstance();
                Intent intent = new Intent(context, BookDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                BookChooseActivity host = (BookChooseActivity) activity;
                intent.putExtra("book", (Serializable) host.books.get(position));
                host.startActivity(intent);
                break;
            }
            case 5: {
                // ItemClickListener @ BookShelfForderActivity
                if (BookShelfFragment.needRefresh) {
                    break;
                }
                BookShelfForderActivity host = (BookShelfForderActivity) activity;
                // The entry is read from the row view's tag rather than by position, so header
                // rows do not shift it.
                ReadHistoryEntity book = (ReadHistoryEntity) view.getTag(R.string.foot_fold_tag);
                // A reserve2 of "1" opens the book whatever its takeOffFlag. Otherwise the book
                // opens only when takeOffFlag is empty or not "1"; a takeOffFlag of "1" shows the
                // book_downs toast.
                if (!TextUtils.isEmpty(book.reserve2) && "1".equals(book.reserve2)) {
                    host.handleBookAction(book, book.isLocal);
                } else if (TextUtils.isEmpty(book.takeOffFlag) || !"1".equals(book.takeOffFlag)) {
                    host.handleBookAction(book, book.isLocal);
                } else {
                    Toast.makeText(host, R.string.book_downs, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 6: {
                // ItemClickListener @ BuyedBookActivity
                BuyedBookActivity host = (BuyedBookActivity) activity;
                ReadHistoryEntity book = (ReadHistoryEntity) view.getTag(R.string.foot_tag);
                String isLocal = book.isLocal;
                // When isLocal is "0" the book opens at once. Otherwise it is blocked only when
                // reserve2 is non-empty and not "1" and takeOffFlag is "1". Example: reserve2 "0"
                // with takeOffFlag "1" toasts, while an empty reserve2 opens the book.
                if ("0".equals(isLocal)) {
                    host.openBook(book, isLocal);
                } else {
                    if (!TextUtils.isEmpty(book.reserve2) && !"1".equals(book.reserve2) && !TextUtils.isEmpty(book.takeOffFlag) && "1".equals(book.takeOffFlag)) {
                        ToastUtils.show(R.string.book_downs, Toast.LENGTH_SHORT);
                    } else {
                        host.openBook(book, isLocal);
                    }
                }
                break;
            }
            case 7: {
                // ItemClickListener @ ContentDetailActivity
                ContentDetailActivity host = (ContentDetailActivity) activity;
                // Rows 0 and 1 are headers, so position 2 replies to comments index 0 and header
                // clicks are ignored.
                if (position > 1) {
                    host.showCommentInput((CommentEntity) host.comments.get(position - 2));
                }
                break;
            }
            case 8: {
                // ItemClickListener @ CountryChooseActivity
                Intent intent = new Intent();
                CountryChooseActivity host = (CountryChooseActivity) activity;
                // Returns the clicked item's group to the caller as the country extra with
                // RESULT_OK and then closes the chooser.
                intent.putExtra("country", ((SortModel) host.adapter.getItem(position)).group);
                intent.setClass(host, RegisterActivity.class);
                host.setResult(Activity.RESULT_OK, intent);
                host.finish();
                break;
            }
            case 9: {
                // ItemClickListener @ DeviceListActivity
                DeviceListActivity host = (DeviceListActivity) activity;
                // The clicked position is stored on the host before DeviceRemarkActivity is
                // launched for a result with request code 0.
                host.selectedPosition = position;
                Intent intent = new Intent(host, DeviceRemarkActivity.class);
                intent.putExtra("terminalId", ((DeviceEntity) host.devices.get(position)).getTerminalId());
                intent.putExtra("hint", ((DeviceEntity) host.devices.get(position)).getRemark());
                host.startActivityForResult(intent, 0);
                break;
            }
            case 10: { // fedback
                // ItemClickListener @ FeedBackActivity
                FeedBackActivity host = (FeedBackActivity) activity;
                if (host.selectedImages == null) {
                    break;
                }
                // Removes the image in the same order as case 0: first from the shared doneList,
                // then from the host's list. The limit here is five images, and emptying the list
                // turns commit off.
                ImageSelection.doneList.remove(ImageSelection.doneList.indexOf(host.selectedImages.get(position)));
                host.selectedImages.remove(position);
                host.pictureAdapter.notifyDataSetChanged();
                if (host.selectedImages.size() < 5) {
                    host.addPictureButton.setVisibility(View.VISIBLE);
                }
                if (host.selectedImages.size() == 0) {
                    host.commitEnabled = false;
                    host.setCommitState(false);
                    break;
                }
                break;
            }
            case 11: {
                // ItemClickListener @ FileChooserActivity
                FileChooserAdapter adapter = (FileChooserAdapter) parent.getAdapter();
                FileInfo fileInfo = adapter.getItem(position);

                // Directories are opened in place and their position kept. Epub and pdf files open
                // a reader and close the chooser. Any other file triggers importSelectedBooks.
                if (fileInfo.isDirectory()) {
                    FileChooserActivity host = (FileChooserActivity) activity;
                    host.loadDirectory(fileInfo.getPath());
                    host.scrollPosition = position;
                    break;
                }
                if (fileInfo.isEpubFile()) {
                    String extension;
                    FileChooserActivity host = (FileChooserActivity) activity;
                    String filePath = fileInfo.getPath();
                    extension = fileInfo.getExtension();
                    ReadHistoryEntity entity = FileChooserActivity.createHistoryEntity(host, filePath, extension);
                    Intent intent = new Intent(host, ReaderActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mBookEntity", entity);
                    intent.putExtras(bundle);
                    // The reader receives the new history entity in a Bundle under mBookEntity,
                    // with fromType 1.
                    intent.putExtra("fromType", 1);
                    host.startActivity(intent);
                    host.finish();
                    break;
                }
                if (fileInfo.isPdfFile()) {
                    FileChooserActivity host = (FileChooserActivity) activity;
                    ReadHistoryEntity entity = FileChooserActivity.createHistoryEntity(host, fileInfo.getPath(), fileInfo.getExtension());
                    // On Android 6.0 or later without permission to write system settings, the
                    // settings screen for this package opens instead of the PDF reader. The
                    // chooser finishes in both cases, so the file has to be chosen again after the
                    // permission is granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(host)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + host.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        host.startActivity(intent);
                    } else {
                        Intent intent = new Intent(host, PDFReadActivity.class);
                        intent.putExtra("mBookEntity", entity);
                        intent.putExtra("mode", "STANDARD_MODE");
                        host.startActivity(intent);
                    }
                    host.finish();
                    break;
                }
                FileChooserActivity.importSelectedBooks((FileChooserActivity) activity);
                break;
            }
            case 12: {
                // ItemClickListener @ FileDownLoadStatusActivity
                if (DisplayUtils.isFastClick(500L)) break;
                FileDownLoadStatusActivity host = (FileDownLoadStatusActivity) activity;
                if (host.currentEntities.get(position).fileDownLoadState.equals("2")) {
                    DownLoadFileEntity file = host.currentEntities.get(position);
                    String fileType = file.fileType;
                    if ("4".equals(fileType)) {
                        host.startActivity(new Intent(host, MediaPlayerActivity.class).putExtra("mDownLoadFileEntity", file));
                    } else if ("2".equals(fileType)) {
                        // Wraps the downloaded file in a one-item note list so IsliShowActivity
                        // can show it with hasnetwork false, using the local save path.
                        NotesEntity isliNote = new NotesEntity();
                        isliNote.note_id = file.fileId;
                        isliNote.note_type = fileType;
                        isliNote.note_media_path = file.downLoadUrl;
                        isliNote.note_text_content = file.downText;
                        isliNote.note_media_local_path = file.fileSavePath;
                        ArrayList<NoteBaseEntity> isliList = new ArrayList<>();
                        isliList.add(isliNote);
                        host.startActivity(new Intent(host, IsliShowActivity.class).putExtra("hasnetwork", false).putExtra("from", 2).putExtra("isliList", isliList));
                    } else if ("3".equals(fileType)) {
                        // The audio player gets both the remote URL and the local path, with
                        // hasnetwork false and from 2, like the other offline branches.
                        host.startActivity(new Intent(host, AudioPlayerActivity.class)
                                .putExtra("mediaUrl", file.downLoadUrl)
                                .putExtra("mediaTitle", file.bookName)
                                .putExtra("bookCoverImg", file.bookIcon)
                                .putExtra("localMediaPath", file.fileSavePath)
                                .putExtra("hasnetwork", false)
                                .putExtra("from", 2));
                    } else if ("7".equals(fileType)) {
                        host.startActivity(new Intent(host, ModelActivity.class).putExtra("localMediaPath", file.fileSavePath).putExtra("from", 2));
                    } else if ("8".equals(fileType)) {
                        host.startActivity(new Intent(host, TextPlayerActivity.class).putExtra("localMediaPath", file.fileSavePath).putExtra("from", 2));
                    }
                }
                break;
            }
            case 13: {
                // ItemClickListener @ GroupManagerActivity
                GroupManagerActivity host = (GroupManagerActivity) activity;
                Intent intent = new Intent(host, GroupDetailActivity.class);
                intent.putExtra("groupId", ((GroupEntity) host.groups.get(position)).groupId);
                intent.putExtra("groupName", ((GroupEntity) host.groups.get(position)).groupName);
                host.startActivityForResult(intent, 100);
                break;
            }
            case 14: {
                // ItemClickListener @ MainNotesActivity
                NotesEntity book = (NotesEntity) view.getTag(R.string.mornote_tag);
                MainNotesActivity host = (MainNotesActivity) activity;
                Intent intent = new Intent(host, ReaderActivity.class);
                intent.putExtra("mBookEntity", MainNotesActivity.toBookEntity(host, book));
                MainNotesActivity.toBookEntity(host, book);
                if (FileUtils.isWifiConnected(MPREpubReader.getInstance())) {
                    host.startActivity(intent);
                } else {
                    WifiDownloadDialog dialog = new WifiDownloadDialog(host);
                    dialog.show();
                }
                break;
            }
            case 15: {
                // ItemClickListener @ MessageDetailActivity
                if (position > 1) {
                    MessageDetailActivity host = (MessageDetailActivity) activity;
                    host.showReplyInput((CommentEntity) host.dataList.get(position - 2));
                }
                break;
            }
            case 16: {
                // ItemClickListener @ MyDownLoadActivity
                MyDownLoadActivity host = (MyDownLoadActivity) activity;
                DownLoadFileEntity file = (DownLoadFileEntity) host.downloadList.get(position);
                // The intent is created on first use and kept on the host; each click overwrites
                // its file and from extras.
                if (host.intent == null) {
                    host.intent = new Intent(host, FileDownLoadStatusActivity.class);
                }
                host.intent.putExtra("mDownLoadFileEntity", file);
                host.intent.putExtra("from", 1);
                host.startActivity(host.intent);
                break;
            }
            case 17: {
                // ItemClickListener @ MyNotesActivity
                MyNotesActivity host = (MyNotesActivity) activity;
                NotesEntity note = (NotesEntity) host.notesList.get(position);
                // The launch intent is reused across clicks, with bookId and bookName replaced by
                // the clicked note's values.
                if (host.launchIntent == null) {
                    host.launchIntent = new Intent(host, NotesListActivity.class);
                }
                host.launchIntent.putExtra("bookId", note.book_id);
                host.launchIntent.putExtra("bookName", note.bookName);
                host.startActivity(host.launchIntent);
                break;
            }
            case 18: {
                // ItemClickListener @ NotesListActivity
                NotesEntity book = (NotesEntity) view.getTag(R.string.foot_tag);
                // An off_goods_readable of "1" always opens the reader. Otherwise a note with
                // isPlay "0" and takeOffFlag "1" gets the content_delete toast, and every other
                // note opens. Position is passed on unshifted.
                if (!TextUtils.isEmpty(book.off_goods_readable) && "1".equals(book.off_goods_readable)) {
                    NotesListActivity.openReader((NotesListActivity) activity, book, position);
                } else if ("0".equals(book.isPlay) && "1".equals(book.takeOffFlag)) {
                    ((NotesListActivity) activity).showToast(R.string.content_delete);
                } else {
                    NotesListActivity.openReader((NotesListActivity) activity, book, position);
                }
                break;
            }
            case 19: {
                // ItemClickListener @ OtherReaderNotesActivity
                OtherReaderNotesActivity host = (OtherReaderNotesActivity) activity;
                // When isCurrentUserId("3") holds, login opens with request 0x1031, and when "5"
                // holds, phone binding opens with 0x1111. Otherwise the click toggles the input: a
                // visible input is hidden, and a hidden one opens with a reply hint for the
                // clicked note.
                if (!CommonUtils.isCurrentUserId("3")) {
                    if (CommonUtils.isCurrentUserId("5")) {
                        host.startActivityForResult(new Intent(host, BindingPhoneOtherActivity.class), 0x1111);
                    } else if (host.noteInputView.getVisibility() == View.VISIBLE) {
                        host.noteInputView.setVisibility(View.GONE);
                        DisplayUtils.hideKeyboard(host.noteInputView);
                    } else {
                        host.noteInputView.setVisibility(View.VISIBLE);
                        // Offset by one for the list's loading header, row 0.
                        NotesEntity entity = (NotesEntity) host.notes.get(position - 1);
                        String hint = host.getString(R.string.replay) + ":" + entity.user_nick_name;
                        host.commentEdit.setHint(hint);
                        host.commentEdit.setText("");
                        host.commentEdit.requestFocus();
                        DisplayUtils.showKeyboard();
                        // The note whose nickname went into the hint is stored as the host's
                        // selectedNote.
                        host.selectedNote = entity;
                    }
                } else {
                    Intent intent = new Intent(host, LoginActivity.class);
                    host.startActivityForResult(intent, 0x1031);
                }
                break;
            }
            case 20: {
                // ItemClickListener @ RankingListActivity
                if (position < 2) {
                    break;
                }
                RankingListActivity host = (RankingListActivity) activity;
                RankingEntity entity = (RankingEntity) host.rankList.get(position - 2);
                if (entity.userId.equals(AppPrefs.getInstance().getUserId())) {
                    host.startActivityForResult(new Intent(host, UserInfoActivity.class), 0);
                } else {
                    Intent intent = new Intent(host, ContactInfoActivity.class);
                    intent.putExtra("userId", entity.userId);
                    host.startActivityForResult(intent, 0);
                }
                break;
            }
            case 21: {
                // ItemClickListener @ ReaderNotesActivity
                ReaderNotesActivity host = (ReaderNotesActivity) activity;
                // Toggles the reply input like case 19 but with no user checks; when opening,
                // position is shifted by one for the header.
                if (host.inputLayout.getVisibility() == View.VISIBLE) {
                    host.inputLayout.setVisibility(View.GONE);
                    DisplayUtils.hideKeyboard(host.inputLayout);
                } else {
                    host.inputLayout.setVisibility(View.VISIBLE);
                    NotesEntity entity = (NotesEntity) host.noteList.get(position - 1);
                    String hint = host.getString(R.string.replay) + ":" + entity.user_nick_name;
                    host.commentEdit.setHint(hint);
                    host.commentEdit.setText("");
                    host.commentEdit.requestFocus();
                    DisplayUtils.showKeyboard();
                    host.selectedNote = entity;
                }
                break;
            }
            case 22: {
                // ItemClickListener @ ReadrSearchActivity
                Intent intent = new Intent("READER_BROADCASET_ACTION_GOTO_SEARCH");
                // The chosen index is stored in the shared SearchNavigator before the broadcast,
                // so the receiver finds it already set; the search screen then closes.
                SearchNavigator.getInstance().setIndex(position);
                ReadrSearchActivity host = (ReadrSearchActivity) activity;
                host.sendBroadcast(intent);
                host.finish();
                break;
            }
            case 23: {
                // ItemClickListener @ SearchAttentionActivity
                SearchAttentionActivity host = (SearchAttentionActivity) activity;
                // Offset by one for the list's loading header, row 0.
                if (((ContactEntity) host.results.get(position - 1)).getAccountId().equals(AppPrefs.getInstance().getUserId())) {
                    // The signed-in user's own account opens UserInfoActivity, and any other
                    // account opens ContactInfoActivity with that accountId.
                    Intent intent = new Intent(host, UserInfoActivity.class);
                    host.startActivityForResult(intent, 0);
                } else {
                    Intent intent = new Intent(host, ContactInfoActivity.class);
                    intent.putExtra("userId", ((ContactEntity) host.results.get(position - 1)).getAccountId());
                    host.startActivityForResult(intent, 0);
                }
                break;
            }
            // Opens AllIsliTarget for the clicked record's isliCode; position is used unshifted.
            default: {
                // ItemClickListener @ SweepRecordActivity
                SweepRecordActivity host = (SweepRecordActivity) activity;
                Intent intent = new Intent(host, AllIsliTarget.class);
                intent.putExtra("isliCode", ((SweepRecordEntity) host.sweepRecords.get(position)).isliCode);
                host.startActivity(intent);
                break;
            }
        }
    }
}
