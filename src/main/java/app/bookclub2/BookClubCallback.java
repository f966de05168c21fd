/*
 * Handles the three kinds of book-club server response for BookClubPresenter. Mode 0 replaces the
 * feed after a refresh, mode 1 appends the next page, and any other mode parses a single post and
 * swaps it into the list. Each instance reads and writes the presenter's package-visible state
 * (bookClubList, hasMore, selectedIndex, selectedMpId) and drives the fragment through the
 * presenter's view field, so that view must be a BookClubFragment. Cancellation and failure are
 * handled the same way: a delayed refresh is posted and a no-network toast is shown, except for
 * detail requests, which change nothing on screen.
 */
package app.bookclub2;

import android.text.TextUtils;
import android.util.Log;
import android.widget.BaseAdapter;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.BookClubEntity;
import com.lorvolin.mprepubreader.entity.CommentEntity;
import com.lorvolin.mprepubreader.entity.UserInfoEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.bookclub.BookClubApi;
import util.DateFormatter;
import http.ResultCallback;

/**
 * One instance per mode is built by the presenter's init and reused for every request of that
 * kind, so it keeps no per-request state of its own.
 */
final class BookClubCallback implements ResultCallback
{
    // 0: refresh, 1: next page, 2: single item detail
    public final int mode;
    /**
     * Shared presenter whose list, paging flag and selection every callback reads and mutates
     * directly.
     */
    final BookClubPresenter presenter;

    public BookClubCallback(BookClubPresenter presenter, int mode)
    {
        this.mode = mode;
        this.presenter = presenter;
    }

    @Override
    public final void onCancel()
    {
        BookClubPresenter bookclubpresenter = presenter;
        switch(this.mode)
        {
        default:
            // Detail requests change nothing on cancel; getClass only dereferences the view.
            bookclubpresenter.view.getClass();
            return;

        case 0:
            // A cancelled refresh with nothing in the list leaves nothing to show, so the empty
            // view appears; a restored cached list stays visible instead.
            if(bookclubpresenter.bookClubList.size() == 0)
                ((BookClubFragment)bookclubpresenter.view).showEmptyView();
            ((BookClubFragment)bookclubpresenter.view).postRefreshDelayed();
            ((BookClubFragment)bookclubpresenter.view).showToastResource(R.string.no_aviliable_network);
            return;

        // A cancelled page load keeps the items already shown; the presenter's pageIndex is not
        // touched from here.
        case 1:
            ((BookClubFragment)bookclubpresenter.view).postRefreshDelayed();
            ((BookClubFragment)bookclubpresenter.view).showToastResource(R.string.no_aviliable_network);
            break;
        }
    }

    /**
     * Handled exactly like onCancel; the error text is neither shown nor logged.
     */
    @Override
    public final void onFail(String error)
    {
        BookClubPresenter bookclubpresenter = presenter;
        switch(this.mode)
        {
        default:
            bookclubpresenter.view.getClass();
            return;

        case 0:
            if(bookclubpresenter.bookClubList.size() == 0)
                ((BookClubFragment)bookclubpresenter.view).showEmptyView();
            ((BookClubFragment)bookclubpresenter.view).postRefreshDelayed();
            ((BookClubFragment)bookclubpresenter.view).showToastResource(R.string.no_aviliable_network);
            return;

        case 1:
            ((BookClubFragment)bookclubpresenter.view).postRefreshDelayed();
            ((BookClubFragment)bookclubpresenter.view).showToastResource(R.string.no_aviliable_network);
            break;
        }
    }

    @Override
    public final void onSuccess(String response) {
        BookClubPresenter bookclubpresenter = presenter;
        switch (this.mode) {
            case 0:
                ArrayList arraylist = BookClubApi.parseBookClubList(response);
                Log.e("ttt", (new StringBuilder()).append("list.size").append(arraylist.size()).toString());
                // The empty view is shown only when both the reply and the current list are empty;
                // an empty reply over cached items keeps those items on screen.
                if (arraylist.size() == 0 && bookclubpresenter.bookClubList.size() == 0) {
                    ((BookClubFragment) bookclubpresenter.view).showEmptyView();
                } else {
                    // Ten is the page size sent in the request. A short first page, or an empty
                    // one over a short current list, means no further page, so only
                    // pull-to-refresh is enabled and hasMore is cleared.
                    if (arraylist.size() < 10 && (arraylist.size() > 0 || bookclubpresenter.bookClubList.size() < 10)) {
                        bookclubpresenter.hasMore = false;
                        // Example: a first page of 7 items clears hasMore and enables
                        // pull-from-start; an empty reply over 5 cached items does the same
                        // through the second test, since the list is non-empty.
                        if (arraylist.size() > 0 || bookclubpresenter.bookClubList.size() > 0) {
                            ((BookClubFragment) bookclubpresenter.view).enablePullFromStart();
                        }
                    } else {
                        // A full new page, or an empty one over ten or more cached items, turns
                        // paging on.
                        bookclubpresenter.hasMore = true;
                        ((BookClubFragment) bookclubpresenter.view).enableBothRefresh();
                    }
                    // An empty reply leaves the current list untouched and only posts the delayed
                    // refresh.
                    if (arraylist.size() == 0) {
                        ((BookClubFragment) bookclubpresenter.view).postRefreshDelayed();
                    } else {
                        // Clearing and refilling keeps the presenter's list instance rather than
                        // replacing it.
                        bookclubpresenter.bookClubList.clear();
                        bookclubpresenter.bookClubList.addAll(arraylist);
                        ((BookClubFragment) bookclubpresenter.view).refreshItems();
                        // The saved list is what init restores on the next start, under the same
                        // per-user key.
                        BookClubPresenter.saveCache(bookclubpresenter, bookclubpresenter.bookClubList);
                    }
                }
                break;

            case 1:
                ArrayList list = BookClubApi.parseBookClubList(response);
                // A short page, such as 4 items, marks the end; a full page of 10 leaves hasMore
                // as it was, because this path never sets it to true.
                if (list.size() < 10)
                    bookclubpresenter.hasMore = false;
                // New items go after the existing ones in server order, with no check for entries
                // already present.
                bookclubpresenter.bookClubList.addAll(list);
                BookClubFragment fragment = (BookClubFragment) bookclubpresenter.view;
                BaseAdapter adapter = fragment.listAdapter;
                // The adapter may not exist yet if the fragment has not built its list, so the
                // notify is guarded.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                fragment.postRefreshDelayed();
                break;

            default:
                // Any mode other than 0 and 1 lands here; the presenter creates only mode 2.
                BookClubEntity bookClubEntity = new BookClubEntity();
                try {
                    JSONObject jsonobject = new JSONObject(response);
                    JSONArray likeArray;
                    JSONArray commentArray;
                    // All fields sit under "status". getJSONObject throws JSONException when it,
                    // or owner, basic, goods, note or abstract, is missing. That ends in the catch
                    // below and discards the entity.
                    JSONObject jsonResult = jsonobject.getJSONObject("status");
                    bookClubEntity.mpId = jsonResult.optString("mp_id");
                    bookClubEntity.contentType = jsonResult.optInt("content_type");
                    JSONObject ownerjson = jsonResult.getJSONObject("owner");
                    if (ownerjson != null) {
                        bookClubEntity.owner.ownerId = ownerjson.optString("id");
                        bookClubEntity.owner.ownerImage = ownerjson.optString("logo_url");
                        bookClubEntity.owner.ownerName = ownerjson.optString("nickname");
                    }
                    JSONObject basicjson = jsonResult.getJSONObject("basic");
                    if (basicjson != null) {
                        bookClubEntity.publishTime = DateFormatter.formatTime(basicjson.optString("time"));
                        bookClubEntity.favoriteFlag = basicjson.optInt("favorite_flag");
                        bookClubEntity.favoriteNumber = basicjson.optInt("favorite_number");
                        bookClubEntity.markFlag = basicjson.optInt("like_flag");
                        bookClubEntity.markNumber = basicjson.optInt("like_number");
                        bookClubEntity.commentNum = basicjson.optInt("comment_number");
                        bookClubEntity.commentFlag = basicjson.optInt("comment_flag");
                        bookClubEntity.noteNum = basicjson.optInt("note_number");
                        bookClubEntity.noteFlag = basicjson.optInt("note_flag");
                        bookClubEntity.oppFlag = basicjson.optInt("opp_flag");
                        bookClubEntity.oppNum = basicjson.optInt("opp_number");
                        bookClubEntity.shareFlag = basicjson.optInt("share_flag");
                        bookClubEntity.shareNum = basicjson.optInt("share_number");
                        // The forward object is read only for a non-zero content type, and is then
                        // required, since getJSONObject throws without it.
                        if (bookClubEntity.contentType != 0) {
                            JSONObject forwardJson = jsonResult.getJSONObject("forward");
                            bookClubEntity.forwardNickName = forwardJson.optString("nickname");
                            bookClubEntity.forwardText = forwardJson.optString("review");
                            bookClubEntity.firstForwardFlag = forwardJson.optString("first_forward_flag");
                            bookClubEntity.fwdUserId = forwardJson.optString("user_id");
                            bookClubEntity.forwardId = forwardJson.optString("forward_id");
                            bookClubEntity.logoUrl = forwardJson.optString("logo_url");
                        }
                    }
                    JSONObject bookjson = jsonResult.getJSONObject("goods");
                    if (bookjson != null) {
                        bookClubEntity.book.bookId = bookjson.optString("id");
                        bookClubEntity.book.in_footprint = bookjson.optString("in_footprint");
                        bookClubEntity.book.footprintCount = bookjson.optString("footprint_count");
                        bookClubEntity.book.bookImage = bookjson.optString("cover_image_url");
                        bookClubEntity.book.bookType = bookjson.optString("book_type");
                        bookClubEntity.book.bookName = bookjson.optString("name");
                        bookClubEntity.book.bookPerface = bookjson.optString("perface");
                        bookClubEntity.book.bookDes = bookjson.optString("describe");
                        bookClubEntity.book.bookProductTime = DateFormatter.formatTime(bookjson.optString("bookpublishtim"));
                        bookClubEntity.book.bookAuthor = bookjson.optString("author");
                        // optInt gives 0 for a missing or non-numeric value, so price and buy flag
                        // become "0", not the empty string the other book fields get.
                        bookClubEntity.book.bookPrice = String.valueOf(bookjson.optInt("price"));
                        bookClubEntity.book.isBuy = String.valueOf(bookjson.optInt("buy_flag"));
                        bookClubEntity.book.pushId = bookjson.optString("push_id");
                        bookClubEntity.book.contentId = bookjson.optString("content_id");
                        bookClubEntity.book.takeOffFlag = bookjson.optString("takeoff_flag");
                    }
                    JSONObject notejson = jsonResult.getJSONObject("note");
                    if (notejson != null) {
                        bookClubEntity.note.note_id = notejson.optString("id");
                        bookClubEntity.note.content_id = notejson.optString("content_id");
                        bookClubEntity.note.book_id = notejson.optString("goods_id");
                        bookClubEntity.note.original_user_id = notejson.optString("user_id");
                        bookClubEntity.note.original_user_name = notejson.optString("user_name");
                        bookClubEntity.note.original_user_logo = notejson.optString("user_logo");
                        bookClubEntity.note.in_mynote = notejson.optString("in_mynote");
                        bookClubEntity.note.mynoteCount = notejson.optString("add_mynote_count");
                        bookClubEntity.note.note_source_content = notejson.optString("note_source_content");
                        bookClubEntity.note.note_type = notejson.optString("note_type");
                        bookClubEntity.note.note_media_path = notejson.optString("note_mut_url");
                        // The same note_mut_duration value fills both the media length and
                        // spackTime.
                        bookClubEntity.note.note_media_length = notejson.optString("note_mut_duration");
                        bookClubEntity.note.spackTime = notejson.optString("note_mut_duration");
                        bookClubEntity.note.note_media_cover = notejson.optString("note_video_cover_path");
                        bookClubEntity.note.note_text_content = notejson.optString("note_content");
                        bookClubEntity.note.fuzzy_time = DateFormatter.formatTime(notejson.optString("publisher_time"));
                        bookClubEntity.note.note_end_cfi = notejson.optString("cfi_end_pos");
                        bookClubEntity.note.note_start_cfi = notejson.optString("cfi_start_pos");
                        bookClubEntity.note.take_off_flag = notejson.optString("takeoff_flag");
                    }
                    JSONObject absjson = jsonResult.getJSONObject("abstract");
                    if (absjson != null) {
                        bookClubEntity.abstr.abs_id = absjson.optString("id");
                        bookClubEntity.abstr.content_id = absjson.optString("content_id");
                        bookClubEntity.abstr.book_id = absjson.optString("goods_id");
                        bookClubEntity.abstr.abstract_source = absjson.optString("abstract_source_content");
                        bookClubEntity.abstr.start_cfi = absjson.optString("cfi_start_pos");
                        bookClubEntity.abstr.end_cfi = absjson.optString("cfi_end_pos");
                        bookClubEntity.abstr.take_off_flag = absjson.optString("takeoff_flag");
                    }
                    bookClubEntity.praiseList.clear();
                    likeArray = jsonResult.optJSONArray("like_list");
                    // optJSONArray returns null when the key is absent, so a missing list is
                    // skipped.
                    for (int i = 0; likeArray != null && i < likeArray.length(); i++) {
                        JSONObject likeJson = likeArray.optJSONObject(i);
                        UserInfoEntity liker = new UserInfoEntity();
                        liker.userInfoId = likeJson.optString("user_id");
                        liker.userInfoNickname = likeJson.optString("nickname");
                        liker.userInfoLogo = likeJson.optString("logo_url");
                        bookClubEntity.praiseList.add(liker);
                    }

                    bookClubEntity.commentList.clear();
                    commentArray = jsonResult.optJSONArray("comment_list");
                    for (int i = 0; commentArray != null && i < commentArray.length(); i++) {
                        JSONObject commentJson = commentArray.optJSONObject(i);
                        CommentEntity comEntity = new CommentEntity();
                        comEntity.commentId = commentJson.optString("comment_id");
                        comEntity.commentUserid = commentJson.optString("user_id");
                        comEntity.commentUserimage = commentJson.optString("logo_url");
                        comEntity.commentUsername = commentJson.optString("nickname");
                        comEntity.commentUsertype = commentJson.optString("user_type");
                        comEntity.commentContent = commentJson.optString("comment_content");
                        comEntity.commentTime = DateFormatter.formatTime(commentJson.optString("comment_time"));
                        JSONObject replayjson = null;
                        // A comment without a "reply" object keeps empty reply fields.
                        replayjson = commentJson.optJSONObject("reply");
                        if (replayjson != null) {
                            comEntity.commentReplyid = replayjson.optString("target_id");
                            comEntity.commentReplyname = replayjson.optString("target_nickname");
                            comEntity.commentReplytype = replayjson.optString("user_type");
                        }
                        bookClubEntity.commentList.add(comEntity);
                    }


                } catch (Exception e) {
                    // On any parse error the list and view stay as they were, and the selection
                    // stays in the presenter.
                    e.printStackTrace();
                    return;
                }
                // The entity is written back only when parsing completed. The index comes
                // from loadBookClubDetail and becomes stale if the list is refreshed or reordered
                // before the response arrives.
                if (bookclubpresenter.selectedIndex != -1 && !TextUtils.isEmpty(bookclubpresenter.selectedMpId)) {
                    // set replaces in place, so the list size and every other position are
                    // unchanged.
                    bookclubpresenter.bookClubList.set(bookclubpresenter.selectedIndex, bookClubEntity);
                    ((BookClubFragment) bookclubpresenter.view).updateItemByTag(bookClubEntity, bookclubpresenter.selectedIndex, bookclubpresenter.selectedMpId);
                }
                break;
        }
    }
}
