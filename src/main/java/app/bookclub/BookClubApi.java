/*
 * Sends the book club's social and reading requests to the server and turns the JSON replies into
 * entity objects for the screens. Each request method hands its reply back in one of three ways:
 * through a ResultCallback the caller supplies, through a ModeHandlerCallback built from the
 * request body, a Handler and a mode number, or through a ModeWeakHandlerCallback built from a
 * WeakReference. The parse methods are separate static calls that run on the reply text. The class
 * has no fields, so nothing is shared between a request and its later parse. Several parsers fill
 * the same BookClubEntity layout: owner, counters, goods, note, abstract, likers and comments.
 * They read different key names for it depending on the endpoint.
 */
package app.bookclub;

import android.os.Handler;
import android.text.TextUtils;

import com.lorvolin.mprepubreader.entity.ActiveDetailEntity;
import com.lorvolin.mprepubreader.entity.ActiveEntity;
import com.lorvolin.mprepubreader.entity.BookClubEntity;
import com.lorvolin.mprepubreader.entity.BookCommentEntity;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.CommentEntity;
import com.lorvolin.mprepubreader.entity.ContactEntity;
import com.lorvolin.mprepubreader.entity.GroupEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.entity.RankingEntity;
import com.lorvolin.mprepubreader.entity.ReadBookMessageEntity;
import com.lorvolin.mprepubreader.entity.ReplayNoteEntity;
import com.lorvolin.mprepubreader.entity.UserInfoEntity;
import com.lorvolin.epubreader.entity.CommonUtils;

import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import util.DateFormatter;
import http.HttpClient2;
import http.ResultCallback;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static holder for the book club requests and their JSON parsers. Every request posts its
 * JSONObject body as a string to a URL built from AppEnvironment.serverUrl and a key. Every
 * parser reads its data under the top-level "status" key and catches its own exceptions. A parse
 * failure therefore never reaches the caller; the caller gets whatever was filled in before the
 * failure.
 */
public abstract class BookClubApi {

    /**
     * 获取搜索人列表
     */
    public static void requestNetworkSearch(JSONObject jobj, Handler mHandler) {

        // The same JSONObject is sent as text and also handed to ModeHandlerCallback together with
        // the Handler and mode 1, so the callback side has the original request alongside the
        // reply. Across the Handler-based requests in this class, each of the modes 0 through 19
        // is used exactly once.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.network.search"), jobj.toString(), new ModeHandlerCallback(jobj, mHandler,
                1));
    }

    /**
     * 获取自己信息
     */

    public static void requestMyInfo(JSONObject jobj, ResultCallback callback) {

        // The caller's ResultCallback goes to HttpClient2 unchanged, so the reply reaches the
        // caller with no mode or handler around it, and the caller decides how to parse it.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.myinfo"), jobj.toString(), callback);
    }

    /**
     * 解析他人信息及已读书籍
     */
    public static UserInfoEntity parseUserInfoWithBooks(String json) {

        // Null or empty input returns null before any parsing. Input that parses but fails later
        // still returns a partly filled entity, so callers must handle both a null and an
        // incomplete result.
        if (TextUtils.isEmpty(json)) return null;

        UserInfoEntity userInfoEntity = new UserInfoEntity();
        // The book list is attached to the entity only after every read_books entry has been read.
        // If an entry throws, mBookList keeps the entity's own default instead of a partial list.
        ArrayList<BookEntity> bookEntityList = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(json);
            // getJSONObject throws when "status" is missing or is not an object. The catch then
            // returns the freshly created UserInfoEntity with no fields set, not null.
            JSONObject object = obj.getJSONObject("status");

            if (object == null) return null;

            // Every profile key here carries the target_ prefix, while parseUserProfile reads the
            // same entity fields from keys without it. The two parsers therefore only fit replies
            // of their own shape.
            userInfoEntity.userInfoId = object.optString("target_user_id");
            userInfoEntity.userJid = object.optString("target_jid");
            userInfoEntity.userInfoLogo = object.optString("target_user_logo_path");
            userInfoEntity.userInfoNickname = object.optString("target_user_nickname");
            userInfoEntity.userInfoSex = object.optString("target_user_gender");
            userInfoEntity.userInfoSign = object.optString("target_user_states");
            userInfoEntity.liveCity = object.optString("target_user_livein");
            userInfoEntity.friend_flag = object.optString("target_relation");
            userInfoEntity.userLevel = object.optString("target_user_level");
            // userReadBooksCount is copied from books_count as a string. It is not derived from
            // the length of read_books, so the count and the list size can differ.
            userInfoEntity.userReadBooksCount = object.optString("books_count");
            // optJSONArray yields null for a missing or non-array read_books. The loop is then
            // skipped, and an empty list is still attached to the entity.
            JSONArray array = object.optJSONArray("read_books");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    BookEntity bookEntity = new BookEntity();
                    // Each element is looked up again for every field. An element that is not an
                    // object makes optJSONObject return null, the optString call on it throws, and
                    // the loop ends in the catch.
                    bookEntity.bookId = array.optJSONObject(i).optString("goods_id");
                    bookEntity.bookImage = array.optJSONObject(i).optString("book_cover");
                    bookEntity.bookName = array.optJSONObject(i).optString("book_name");
                    bookEntity.bookType = array.optJSONObject(i).optString("book_type");
                    bookEntityList.add(bookEntity);
                }
            }
            userInfoEntity.mBookList = bookEntityList;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfoEntity;
    }

    /**
     * 网络搜索
     */
    public static void requestNetworkHostSearch(JSONObject jobj, Handler mHandler) {
        // Follows the same pattern as requestNetworkSearch with its own key and mode 2. The body
        // is both sent and kept in the callback.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.network.host.search"), jobj.toString(), new ModeHandlerCallback(jobj, mHandler,
                2));
    }

    /**
     * 请求他人信息
     */
    public static void requestTargetUserInfo(JSONObject jobj, Handler mHandler) {

        // Posts the target-user request with mode 10. The request JSONObject travels with the
        // callback, as in the other Handler-based requests.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.account.target.info"), jobj.toString(), new ModeHandlerCallback(jobj,
                mHandler, 10));
    }


    /**
     * 解析他人信息
     */
    public static UserInfoEntity parseUserProfile(String userInfo) {
        // Returns null only for empty input. A reply whose "status" is missing or is not an object
        // throws in getJSONObject and comes back as an entity with no fields set.
        if (TextUtils.isEmpty(userInfo)) return null;
        UserInfoEntity userInfo_other = new UserInfoEntity();
        try {
            JSONObject object = new JSONObject(userInfo);
            JSONObject subObj = object.getJSONObject("status");
            if (subObj != null) {
                // These keys lack the target_ prefix, and no user id or jid is read. The result
                // carries only display fields: logo, nickname, gender, signature, city and level.
                userInfo_other.userInfoLogo = subObj.optString("logo_path");
                userInfo_other.userInfoNickname = subObj.optString("nickname");
                userInfo_other.userInfoSex = subObj.optString("gender");
                userInfo_other.userInfoSign = subObj.optString("states");
                userInfo_other.liveCity = subObj.optString("livein");
                userInfo_other.userLevel = subObj.optString("user_level");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfo_other;
    }

    /**
     * 请求阅读的书籍
     */
    public static void requestReadBookList(JSONObject jobj, Handler mHandler) {

        // Posts the read-book-list request with mode 16; the Handler receives the outcome through
        // ModeHandlerCallback.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.readed.booklist"), jobj.toString(), new ModeHandlerCallback(jobj,
                mHandler, 16));
    }

    /**
     * 解析阅读的书籍列表
     */
    public static ArrayList parseBookList(String readBookList) {
        // Returns null for empty input. A "status" that is absent or not an array gives an empty
        // list. The raw ArrayList holds BookEntity items only.
        if (TextUtils.isEmpty(readBookList)) return null;
        ArrayList<BookEntity> books = new ArrayList<BookEntity>();
        try {
            JSONObject obj = new JSONObject(readBookList);
            JSONArray jj = obj.optJSONArray("status");
            if (jj != null) {
                for (int i = 0; i < jj.length(); i++) {
                    BookEntity book = new BookEntity();
                    // An element that is not an object stops the loop through the catch, and the
                    // list keeps the books read before it. For example, with the elements object,
                    // number, object, only the first book is returned.
                    book.bookId = jj.optJSONObject(i).optString("goods_id");
                    book.bookImage = jj.optJSONObject(i).optString("book_cover");
                    book.bookName = jj.optJSONObject(i).optString("book_name");
                    book.bookAuthor = jj.optJSONObject(i).optString("book_auth");
                    book.bookType = jj.optJSONObject(i).optString("book_type");
                    // The last-read CFI and the progress value are stored as the strings the
                    // server sends, with no conversion or range check.
                    book.last_read_cfi = jj.optJSONObject(i).optString("last_read");
                    book.read_progress = jj.optJSONObject(i).optString("read_progress");
                    books.add(book);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return books;
    }

    /**
     * 主页请求书籍
     */
    public static void requestMainBookList(boolean isOrg, JSONObject jsonObject, ResultCallback callback) {

        // isOrg is passed through as the second HttpClient2 flag. Most requests in this class pass
        // a fixed false there.
        HttpClient2.post(true, isOrg, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.main.get.booklist"), jsonObject.toString(), callback);

    }

    /**
     * 获取关注列表
     */

    public static void requestFocusList(JSONObject jsonObject, Handler handler) {

        // Passes true as the second flag. Only this request and requestReportData fix it to true.
        // The reply is delivered with mode 6.
        HttpClient2.post(true, true, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.get.focuslist"), jsonObject.toString(), new ModeHandlerCallback(jsonObject,
                handler, 6));

    }


    /**
     * 获取书籍点赞列表
     */

    public static void requestBookPraiseList(JSONObject jobj, Handler mHandler) {

        // Posts the book-praise-list request with mode 7 and keeps the request body in the
        // callback.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.book.parise.list"), jobj.toString(), new ModeHandlerCallback(jobj,
                mHandler, 7));
    }

    /**
     * 书籍收藏
     */
    public static void requestBookMark(JSONObject json, ResultCallback callback) {

        // Sends the caller's body as it is. The fields the server expects must already be in json.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.book.mar.git"), json.toString(), callback);
    }

    /**
     * 收藏/取消收藏: goods marks take goods_id and shop_id, content marks take mp_id; the
     * endpoints are the ones MessageDetailClickListener posts the same fields to.
     */
    public static void addGoodsMark(JSONObject json, ResultCallback callback) {
        // The four mark methods differ only in their key. The body shape comes entirely from the
        // caller, and the result goes straight to the ResultCallback.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.book.collection"), json.toString(), callback);
    }

    /**
     * Undoes addGoodsMark through its own key. The body must identify the same goods as the mark
     * it removes.
     */
    public static void removeGoodsMark(JSONObject json, ResultCallback callback) {
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.cancle.book.collection"), json.toString(), callback);
    }

    public static void addContentMark(JSONObject json, ResultCallback callback) {
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.share.collection"), json.toString(), callback);
    }

    /**
     * Undoes addContentMark through its own key. The body must identify the same content as the
     * mark it removes.
     */
    public static void removeContentMark(JSONObject json, ResultCallback callback) {
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.cancle.share.collection"), json.toString(), callback);
    }

    /**
     * 获取CP号详情
     */
    public static void requestCpDetail(JSONObject jobj, Handler handler) {
        // Posts the CP detail request with mode 17 through ModeHandlerCallback.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.get.cp.detail"), jobj.toString(), new ModeHandlerCallback(jobj, handler,
                17));
    }

    /**
     * 解析阅读俱乐部详情
     */

    public static BookClubEntity parseBookClubDetail(String response) {

        // There is no empty-input check. Empty or malformed text throws in the JSONObject
        // constructor, and the fresh entity is returned. contentType is set to 0 before the try,
        // so it holds even when parsing fails at the first step.
        BookClubEntity entity = new BookClubEntity();
        entity.contentType = 0;
        try {
            JSONObject obj = new JSONObject(response);
            // optJSONObject gives null for a missing "status", and the next call on it throws. The
            // catch then returns an entity with only contentType set.
            JSONObject object = obj.optJSONObject("status");

            // getJSONObject throws when "owner" is absent. A detail reply needs an owner object
            // before any later section is read.
            JSONObject owner = object.getJSONObject("owner");
            if (owner != null) {
                entity.owner.ownerId = owner.optString("id");
                entity.owner.ownerImage = owner.optString("logo_url");
                entity.owner.ownerName = owner.optString("nickname");
            }

            // formatTime runs only on a non-empty value. A missing key leaves publishTime as the
            // empty string that optString returns.
            String time = object.optString("pushlish_time");
            if (!TextUtils.isEmpty(time))
                time = DateFormatter.formatTime(time);
            entity.publishTime = time;
            entity.favoriteFlag = object.optInt("fav_flag");
            entity.favoriteNumber = object.optInt("fav_count");

            // In this reply, like and comment data sit in nested objects. parseBookClubList
            // instead reads flat like_list and comment_list arrays and takes its counters from
            // basic.
            JSONObject subObj = object.optJSONObject("like_info");
            entity.markFlag = subObj.optInt("like_flag");
            entity.markNumber = subObj.optInt("like_count");
            // Clearing first keeps praiseList to the users in this reply alone.
            entity.praiseList.clear();
            JSONArray likeUsers = subObj.optJSONArray("like_users");
            // A missing "like_users" array makes likeUsers null, and length() throws here.
            for (int i = 0; i < likeUsers.length(); i++) {
                JSONObject userObj = likeUsers.optJSONObject(i);
                UserInfoEntity userInfo = new UserInfoEntity();
                userInfo.userInfoId = userObj.optString("user_id");
                userInfo.userInfoNickname = userObj.optString("nickname");
                userInfo.userInfoLogo = userObj.optString("logo_url");
                entity.praiseList.add(userInfo);
            }

            // comment_info is read with optJSONObject, so if it is absent, the next line throws.
            // The parse then ends with the comment count, comments, note count and goods left
            // unset.
            JSONObject subcomobj = object.optJSONObject("comment_info");
            entity.commentNum = subcomobj.optInt("comment_count");
            entity.commentList.clear();

            JSONArray comments = subcomobj.optJSONArray("comments");
            for (int j = 0; j < comments.length(); j++) {
                JSONObject commentObj = comments.optJSONObject(j);
                CommentEntity commentEntity = new CommentEntity();
                commentEntity.commentId = commentObj.optString("comment_id");
                commentEntity.commentUserid = commentObj.optString("user_id");
                // In this reply the avatar key is logourl, without the underscore used by the
                // other comment parsers in this class.
                commentEntity.commentUserimage = commentObj.optString("logourl");
                commentEntity.commentUsername = commentObj.optString("nickname");
                commentEntity.commentContent = commentObj.optString("comment_content");
                String commentTime = commentObj.optString("comment_time");
                if (!TextUtils.isEmpty(commentTime))
                    commentTime = DateFormatter.formatTime(commentTime);
                commentEntity.commentTime = commentTime;
                // The reply target comes from flat keys on the comment itself, not from a nested
                // reply object as in parseBookClubList and parseCommentList.
                commentEntity.commentReplyid = commentObj.optString("to_user_id");
                commentEntity.commentReplyname = commentObj.optString("to_user_nickname");
                entity.commentList.add(commentEntity);
            }
            entity.noteNum = object.optInt("note_count");

            // takeoff_flag is read from the status object before goods is looked up, so it is set
            // even if goods turns out to be missing.
            entity.book.takeOffFlag = object.optString("takeoff_flag");
            // getJSONObject throws for a missing goods object. The book fields then stay at their
            // defaults, while everything read above is kept.
            JSONObject Obj2 = object.getJSONObject("goods");
            if (Obj2 != null) {
                entity.book.bookId = Obj2.optString("id");
                entity.book.bookImage = Obj2.optString("cover_url");
                entity.book.bookName = Obj2.optString("name");
                entity.book.bookDes = Obj2.optString("desc");
                entity.book.bookAuthor = Obj2.optString("author");
                entity.book.bookType = Obj2.optString("type");
                entity.book.trialFlag = Obj2.optString("trial_flag");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * 获取等级规则
     */

    public static void requestLevelRule(JSONObject jobj, Handler mHandler) {
        // Posts the level-rule request with mode 14 through ModeHandlerCallback.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.level.rule"), jobj.toString(), new ModeHandlerCallback(jobj,
                mHandler, 14));
    }

    /**
     * 获取分享点赞列表
     */
    public static void requestSharePraiseList(JSONObject jobj, Handler mHandler) {

        // Posts the share-praise-list request with mode 8, the share counterpart of
        // requestBookPraiseList.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.share.parise.list"), jobj.toString(), new ModeHandlerCallback(jobj,
                mHandler, 8));
    }

    /**
     * 解析阅读俱乐部列表
     */
    public static ArrayList<BookClubEntity> parseBookClubList(String bookClubJson) {

        // The list is created before parsing, so every path returns a list and never null. Empty
        // or malformed input gives an empty list.
        ArrayList<BookClubEntity> entityList = new ArrayList<BookClubEntity>();

        try {
            JSONObject obj = new JSONObject(bookClubJson);
            JSONArray jsonArray = obj.optJSONArray("status");
            // A missing or non-array "status" returns the empty list at once.
            if (jsonArray == null) return entityList;
            for (int i = 0; i < jsonArray.length(); i++) {

                // getJSONObject(i) throws for an element that is not an object. The catch then
                // ends the whole loop, and entries after it are lost.
                JSONObject object = jsonArray.getJSONObject(i);
                BookClubEntity entity = new BookClubEntity();
                entity.mpId = object.optString("mp_id");
                entity.contentType = object.optInt("content_type");

                // owner, basic, forward, goods, note and abstract are all fetched with
                // getJSONObject, so every item needs each of them. An item missing one throws, is
                // never added and stops the loop. For example, with three items where the second
                // lacks note, the returned list holds only the first item.
                JSONObject Obj = object.getJSONObject("owner");
                if (Obj != null) {
                    entity.owner.ownerId = Obj.optString("id");
                    entity.owner.ownerImage = Obj.optString("logo_url");
                    entity.owner.ownerName = Obj.optString("nickname");
                }
                JSONObject basicObj = object.getJSONObject("basic");
                if (basicObj != null) {

                    String time = basicObj.optString("time");
                    if (!TextUtils.isEmpty(time))
                        time = DateFormatter.formatTime(time);
                    entity.publishTime = time;
                    // Every flag and counter comes from basic as an int. optInt yields 0 for a
                    // missing key, so an absent flag reads as unset and an absent count as zero.
                    entity.favoriteFlag = basicObj.optInt("favorite_flag");
                    entity.favoriteNumber = basicObj.optInt("favorite_number");
                    entity.markFlag = basicObj.optInt("like_flag");
                    entity.markNumber = basicObj.optInt("like_number");
                    entity.commentNum = basicObj.optInt("comment_number");
                    entity.commentFlag = basicObj.optInt("comment_flag");
                    entity.noteNum = basicObj.optInt("note_number");
                    entity.noteFlag = basicObj.optInt("note_flag");
                    entity.oppFlag = basicObj.optInt("opp_flag");
                    entity.oppNum = basicObj.optInt("opp_number");
                    entity.shareFlag = basicObj.optInt("share_flag");
                    entity.shareNum = basicObj.optInt("share_number");
                    // forward is taken from the item itself, not from basic, and it is read for
                    // every item whatever its content type. parseBookClubEntry reads it only for a
                    // non-zero contentType.
                    JSONObject forwardObj = object.getJSONObject("forward");
                    entity.sourceUserId = forwardObj.optString("source_user_id");
                    entity.sourceNickName = forwardObj.optString("source_nickname");
                    entity.sourceLogoUrl = forwardObj.optString("source_logo_url");

                    entity.firstForwardFlag = forwardObj.optString("first_forward_flag");
                    entity.forwardNickName = forwardObj.optString("nickname");
                    entity.forwardText = forwardObj.optString("review");
                    entity.fwdUserId = forwardObj.optString("user_id");
                    entity.forwardId = forwardObj.optString("forward_id");
                    entity.logoUrl = forwardObj.optString("logo_url");
                }
                JSONObject Obj2 = object.getJSONObject("goods");
                if (Obj2 != null) {
                    entity.book.bookId = Obj2.optString("id");
                    // The cover key here is cover_image_url, while parseBookClubDetail reads
                    // cover_url for the same bookImage field.
                    entity.book.bookImage = Obj2.optString("cover_image_url");
                    entity.book.bookName = Obj2.optString("name");
                    entity.book.bookType = Obj2.optString("book_type");
                    entity.book.bookPerface = Obj2.optString("perface");
                    entity.book.bookDes = Obj2.optString("describe");
                    // The book publish time is formatted only when present, the same rule as the
                    // entry's own time above.
                    String prodTime = Obj2.optString("bookpublishtime");
                    if (!TextUtils.isEmpty(prodTime))
                        prodTime = DateFormatter.formatTime(prodTime);
                    entity.book.bookProductTime = prodTime;
                    entity.book.bookAuthor = Obj2.optString("author");
                    entity.book.trialFlag = Obj2.optString("trial_flag");
                    entity.book.pushId = Obj2.optString("push_id");
                    entity.book.contentId = Obj2.optString("content_id");
                    // optInt turns a missing or non-numeric price into 0, so bookPrice becomes the
                    // string "0". A price of 25 becomes "25".
                    entity.book.bookPrice = Obj2.optInt("price") + "";
                    entity.book.takeOffFlag = Obj2.optString("takeoff_flag");
                    entity.book.isBuy = Obj2.optString("buy_flag");
                    entity.book.in_footprint = Obj2.optString("in_footprint");
                    entity.book.footprintCount = Obj2.optString("footprint_count");
                }
                JSONObject Obj3 = object.getJSONObject("note");
                if (Obj3 != null) {
                    // The note author goes into the original_user fields. The single
                    // note_mut_duration value fills both note_media_length and spackTime.
                    entity.note.original_user_id = Obj3.optString("user_id");
                    entity.note.original_user_name = Obj3.optString("user_name");
                    entity.note.original_user_logo = Obj3.optString("user_logo");
                    entity.note.in_mynote = Obj3.optString("in_mynote");
                    entity.note.mynoteCount = Obj3.optString("add_mynote_count");
                    entity.note.note_id = Obj3.optString("id");
                    entity.note.content_id = Obj3.optString("content_id");
                    entity.note.book_id = Obj3.optString("goods_id");
                    entity.note.note_source_content = Obj3.optString("note_source_content");
                    entity.note.note_type = Obj3.optString("note_type");
                    entity.note.note_media_path = Obj3.optString("note_mut_url");
                    entity.note.note_media_length = Obj3.optString("note_mut_duration");
                    entity.note.spackTime = Obj3.optString("note_mut_duration");
                    entity.note.note_media_cover = Obj3.optString("note_video_cover_path");
                    entity.note.note_text_content = Obj3.optString("note_content");

                    String Ftime = Obj3.optString("publisher_time");
                    // The ternary formats only non-empty times, the same rule the if statements in
                    // this method apply.
                    Ftime = TextUtils.isEmpty(Ftime) ? Ftime : DateFormatter.formatTime(Ftime);
                    entity.note.fuzzy_time = Ftime;
                    entity.note.note_end_cfi = Obj3.optString("cfi_end_pos");
                    entity.note.note_start_cfi = Obj3.optString("cfi_start_pos");
                    entity.note.take_off_flag = Obj3.optString("takeoff_flag");
                }
                JSONObject Obj4 = object.getJSONObject("abstract");
                if (Obj4 != null) {
                    entity.abstr.original_user_id = Obj3.optString("user_id");
                    entity.abstr.original_user_name = Obj3.optString("user_name");
                    entity.abstr.original_user_logo = Obj3.optString("user_logo");
                    // The abstract's id, content id, goods id and CFI range are copied with
                    // optString, so missing keys become empty strings rather than nulls.
                    entity.abstr.abs_id = Obj4.optString("id");
                    entity.abstr.content_id = Obj4.optString("content_id");
                    entity.abstr.book_id = Obj4.optString("goods_id");
                    entity.abstr.abstract_source = Obj4.optString("abstract_source_content");
                    entity.abstr.start_cfi = Obj4.optString("cfi_start_pos");
                    entity.abstr.end_cfi = Obj4.optString("cfi_end_pos");
                    entity.abstr.take_off_flag = Obj4.optString("takeoff_flag");
                }
                //点赞列表
                entity.praiseList.clear();
                // A missing "like_list" is skipped.
                JSONArray likeList = object.optJSONArray("like_list");
                for (int j = 0; likeList != null && j < likeList.length(); j++) {
                    // Liker entries carry only id, nickname and avatar. Like times are read only
                    // by parsePraiseList.
                    JSONObject userObj = likeList.optJSONObject(j);
                    UserInfoEntity userInfo = new UserInfoEntity();
                    userInfo.userInfoId = userObj.optString("user_id");
                    userInfo.userInfoNickname = userObj.optString("nickname");
                    userInfo.userInfoLogo = userObj.optString("logo_url");
                    entity.praiseList.add(userInfo);
                }
                //评论列表
                entity.commentList.clear();
                // Like like_list, a missing comment_list runs zero iterations and leaves
                // commentList empty.
                JSONArray commentList = object.optJSONArray("comment_list");
                for (int k = 0; commentList != null && k < commentList.length(); k++) {
                    JSONObject commentObj = commentList.optJSONObject(k);
                    CommentEntity commentEntity = new CommentEntity();
                    commentEntity.commentId = commentObj.optString("comment_id");
                    commentEntity.commentUserid = commentObj.optString("user_id");
                    commentEntity.commentUserimage = commentObj.optString("logo_url");
                    commentEntity.commentUsername = commentObj.optString("nickname");
                    // user_type is kept for the comment author, and the nested reply carries its
                    // own user_type for the target.
                    commentEntity.commentUsertype = commentObj.optString("user_type");
                    commentEntity.commentContent = commentObj.optString("comment_content");
                    String commentTime = commentObj.optString("comment_time");
                    if (!TextUtils.isEmpty(commentTime))
                        commentTime = DateFormatter.formatTime(commentTime);
                    commentEntity.commentTime = commentTime;
                    // A comment without "reply" keeps empty reply fields.
                    JSONObject replyObj = commentObj.optJSONObject("reply");
                    if (replyObj != null) {
                        commentEntity.commentReplyid = replyObj.optString("target_id");
                        commentEntity.commentReplyname = replyObj.optString("target_nickname");
                        commentEntity.commentReplytype = replyObj.optString("user_type");
                    }

                    entity.commentList.add(commentEntity);
                }
                // The item is appended only after every section has been read, so a partly parsed
                // item never reaches the list.
                entityList.add(entity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return entityList;
    }

    /**
     * 解析阅读俱乐部书籍详情
     */
    public static BookClubEntity parseBookClubItem(String bookClubJson) {
        // Returns null for empty input and also for text that is not valid JSON, because entity is
        // created only after the JSONObject constructor succeeds. A later failure returns a partly
        // filled entity.
        if (TextUtils.isEmpty(bookClubJson)) return null;
        BookClubEntity entity = null;
        try {
            JSONObject obj = new JSONObject(bookClubJson);
            entity = new BookClubEntity();
            // getJSONObject throws for a missing "status". The caller then gets an entity with
            // none of the owner, basic or goods fields set.
            JSONObject object = obj.getJSONObject("status");

            JSONObject Obj = object.getJSONObject("owner");
            if (Obj != null) {
                entity.owner.ownerId = Obj.optString("id");
                entity.owner.ownerImage = Obj.optString("logo_url");
                entity.owner.ownerName = Obj.optString("nickname");
            }
            JSONObject Obj2 = object.getJSONObject("basic");
            if (Obj2 != null) {
                // Here favorite_flag feeds book.isCollection instead of favoriteFlag, and
                // follow_flag goes to the owner. The comment, follow and note counters stay
                // strings on the book.
                entity.book.isCollection = Obj2.optString("favorite_flag");
                entity.markFlag = Obj2.optInt("like_flag");
                entity.markNumber = Obj2.optInt("like_number");
                entity.owner.followFlag = Obj2.optString("follow_flag");
                entity.book.comment_number = Obj2.optString("comment_number");
                entity.book.follow_number = Obj2.optString("follow_number");
                entity.book.note_number = Obj2.optString("note_number");
            }
            JSONObject Obj3 = object.getJSONObject("goods");
            if (Obj3 != null) {
                entity.book.bookId = Obj3.optString("id");
                entity.book.bookType = Obj3.optString("type");
                entity.book.bookName = Obj3.optString("name");
                entity.book.bookAuthor = Obj3.optString("author");
                String bookSize = Obj3.optString("file_size");
                // 文件大小由字节换算为 MB
                bookSize = !TextUtils.isEmpty(bookSize) ? new DecimalFormat("0.0").format(Float.valueOf(bookSize) / 1024 / 1024) + "M" : "";
                entity.book.bookSize = bookSize;
                entity.book.bookImage = Obj3.optString("cover_image_url");
                entity.book.bookPerface = Obj3.optString("perface");
                entity.book.bookDes = Obj3.optString("describe");
                entity.book.bookPrice = Obj3.optString("price");
                entity.book.pushId = Obj3.optString("push_id");
                entity.book.contentId = Obj3.optString("content_id");
                entity.book.takeOffFlag = Obj3.optString("takeoff_flag");
                entity.book.offGoodReadable = Obj3.optString("off_goods_readable");
                entity.book.last_read_cfi = Obj3.optString("last_read_cfi");
                entity.book.trialFlag = Obj3.optString("trial_flag");
                entity.book.cart_flag = Obj3.optString("cart_flag");
                // isLocal is set to "1" whenever goods is present, independent of anything in the
                // reply.
                entity.book.isLocal = "1";
                entity.book.read_progress = Obj3.optString("read_process");
                entity.book.isBuy = Obj3.optString("buy_flag");
                // bookProductTime is stored as sent here. parseBookClubList and parseBookClubEntry
                // pass their publish time through DateFormatter.
                entity.book.bookProductTime = Obj3.optString("pushlish_time");
                entity.book.read_policy = Obj3.optString("policy_type");
                entity.book.start_date = Obj3.optString("start_date");
                entity.book.end_date = Obj3.optString("end_date");
                entity.book.start_time = Obj3.optString("start_time");
                entity.book.end_time = Obj3.optString("end_time");
                entity.book.in_free_time = Obj3.optString("in_free_time");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * 解析评论列表
     */
    public static ArrayList<CommentEntity> parseCommentList(String commentJson) {

        // Returns null for empty input. Other failures return the list built so far.
        if (TextUtils.isEmpty(commentJson)) return null;

        ArrayList<CommentEntity> list = new ArrayList<>();

        try {
            // A missing "status" array leaves array null, and array.length() throws, so the method
            // returns an empty list rather than null.
            JSONArray array = new JSONObject(commentJson).optJSONArray("status");
            for (int i = 0; i < array.length(); i++) {
                JSONObject commentObj = array.optJSONObject(i);
                CommentEntity commentEntity = new CommentEntity();
                commentEntity.commentId = commentObj.optString("comment_id");
                commentEntity.commentUserid = commentObj.optString("user_id");
                commentEntity.commentUserimage = commentObj.optString("logo_url");
                commentEntity.commentUsername = commentObj.optString("nickname");
                commentEntity.commentUsertype = commentObj.optString("user_type");
                commentEntity.commentContent = commentObj.optString("comment_content");
                // formatTime is applied even when comment_time is empty. parseBookClubList skips
                // formatting empty times.
                commentEntity.commentTime = DateFormatter.formatTime(commentObj.optString("comment_time"));
                // A comment without "reply" keeps empty reply fields.
                JSONObject replyObj = commentObj.optJSONObject("reply");
                if (replyObj != null) {
                    commentEntity.commentReplyid = replyObj.optString("target_id");
                    commentEntity.commentReplyname = replyObj.optString("target_nickname");
                    commentEntity.commentReplytype = replyObj.optString("user_type");
                }
                list.add(commentEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析单条阅读俱乐部内容
     */
    public static BookClubEntity parseBookClubEntry(String bookClubJson) {

        // The entity is created before parsing, so bad input returns an empty entity and never
        // null.
        BookClubEntity entity = new BookClubEntity();

        try {
            JSONObject obj = new JSONObject(bookClubJson);
            // A missing "status" gives null here, and the next line throws. The result is then an
            // entity with no fields set.
            JSONObject object = obj.optJSONObject("status");

            entity.mpId = object.optString("mp_id");
            entity.contentType = object.optInt("content_type");

            // owner, basic, goods, note and abstract are required through getJSONObject. A missing
            // one leaves every later section unset, but the entity is still returned.
            // parseBookClubList drops such an item instead.
            JSONObject Obj = object.getJSONObject("owner");
            if (Obj != null) {
                entity.owner.ownerId = Obj.optString("id");
                entity.owner.ownerImage = Obj.optString("logo_url");
                entity.owner.ownerName = Obj.optString("nickname");
            }
            JSONObject basicObj = object.getJSONObject("basic");
            if (basicObj != null) {

                String time = basicObj.optString("time");
                if (!TextUtils.isEmpty(time))
                    time = DateFormatter.formatTime(time);
                entity.publishTime = time;
                entity.favoriteFlag = basicObj.optInt("favorite_flag");
                entity.favoriteNumber = basicObj.optInt("favorite_number");
                entity.markFlag = basicObj.optInt("like_flag");
                entity.markNumber = basicObj.optInt("like_number");
                entity.commentNum = basicObj.optInt("comment_number");
                entity.commentFlag = basicObj.optInt("comment_flag");
                entity.noteNum = basicObj.optInt("note_number");
                entity.noteFlag = basicObj.optInt("note_flag");
                entity.oppFlag = basicObj.optInt("opp_flag");
                entity.oppNum = basicObj.optInt("opp_number");
                entity.shareFlag = basicObj.optInt("share_flag");
                entity.shareNum = basicObj.optInt("share_number");
                // Forward data is read only when contentType is non-zero. A reply without
                // content_type reads as 0 and skips forward. A non-zero type makes forward
                // required, since getJSONObject throws without it.
                if (entity.contentType != 0) {
                    JSONObject forwardObj = object.getJSONObject("forward");
                    entity.forwardNickName = forwardObj.optString("nickname");
                    entity.firstForwardFlag = forwardObj.optString("first_forward_flag");
                    entity.forwardText = forwardObj.optString("review");
                    entity.fwdUserId = forwardObj.optString("user_id");
                    entity.forwardId = forwardObj.optString("forward_id");
                    entity.logoUrl = forwardObj.optString("logo_url");
                    entity.sourceUserId = forwardObj.optString("source_user_id");
                    entity.sourceNickName = forwardObj.optString("source_nickname");
                    entity.sourceLogoUrl = forwardObj.optString("source_logo_url");
                }
            }
            JSONObject Obj2 = object.getJSONObject("goods");
            if (Obj2 != null) {
                entity.book.bookId = Obj2.optString("id");
                entity.book.bookImage = Obj2.optString("cover_image_url");
                entity.book.bookName = Obj2.optString("name");
                entity.book.bookPerface = Obj2.optString("perface");
                entity.book.bookDes = Obj2.optString("describe");
                String prodTime = Obj2.optString("bookpublishtime");
                if (!TextUtils.isEmpty(prodTime))
                    prodTime = DateFormatter.formatTime(prodTime);
                entity.book.bookProductTime = prodTime;
                entity.book.bookAuthor = Obj2.optString("author");
                entity.book.pushId = Obj2.optString("push_id");
                entity.book.contentId = Obj2.optString("content_id");
                entity.book.bookPrice = Obj2.optInt("price") + "";
                entity.book.takeOffFlag = Obj2.optString("takeoff_flag");
                entity.book.offGoodReadable = object.optString("off_goods_readable");
                entity.book.bookType = Obj2.optString("book_type");
                entity.book.footprintCount = Obj2.optString("footprint_count");
            }
            JSONObject Obj3 = object.getJSONObject("note");

            if (Obj3 != null) {
                entity.note.note_id = Obj3.optString("id");
                // The note author is stored twice, as userName and user_id and as the
                // original_user fields, so code reading either set sees the same values.
                entity.note.userName = Obj3.optString("user_name");
                entity.note.user_id = Obj3.optString("user_id");
                entity.note.original_user_id = Obj3.optString("user_id");
                entity.note.original_user_name = Obj3.optString("user_name");
                entity.note.original_user_logo = Obj3.optString("user_logo");
                entity.note.content_id = Obj3.optString("content_id");
                entity.note.book_id = Obj3.optString("goods_id");
                entity.note.note_source_content = Obj3.optString("note_source_content");
                entity.note.note_type = Obj3.optString("note_type");
                entity.note.in_mynote = Obj3.optString("in_mynote");
                entity.note.mynoteCount = Obj3.optString("add_mynote_count");
                entity.note.note_media_path = Obj3.optString("note_mut_url");
                entity.note.note_media_length = Obj3.optString("note_mut_duration");
                entity.note.spackTime = Obj3.optString("note_mut_duration");
                entity.note.note_media_cover = Obj3.optString("note_video_cover_path");
                entity.note.note_text_content = Obj3.optString("note_content");
                // publisher_time is kept unformatted here, while parseBookClubList formats the
                // same key before storing it in fuzzy_time.
                entity.note.fuzzy_time= Obj3.optString("publisher_time");
                entity.note.note_end_cfi = Obj3.optString("cfi_end_pos");
                entity.note.note_start_cfi = Obj3.optString("cfi_start_pos");
                entity.note.take_off_flag = Obj3.optString("takeoff_flag");
            }
            JSONObject Obj4 = object.getJSONObject("abstract");

            if (Obj4 != null) {
                // Only the abstract's own ids, source text, CFI range and take-off flag are read.
                // No author fields are set on abstr by this parser.
                entity.abstr.abs_id = Obj4.optString("id");
                entity.abstr.content_id = Obj4.optString("content_id");
                entity.abstr.book_id = Obj4.optString("goods_id");
                entity.abstr.abstract_source = Obj4.optString("abstract_source_content");
                entity.abstr.start_cfi = Obj4.optString("cfi_start_pos");
                entity.abstr.end_cfi = Obj4.optString("cfi_end_pos");
                entity.abstr.take_off_flag = Obj4.optString("takeoff_flag");
            }
            //点赞列表
            entity.praiseList.clear();
            // The null test in the loop condition lets a missing like_list run zero iterations.
            JSONArray likeList = object.optJSONArray("like_list");
            for (int j = 0; likeList != null && j < likeList.length(); j++) {
                JSONObject userObj = likeList.optJSONObject(j);
                UserInfoEntity userInfo = new UserInfoEntity();
                userInfo.userInfoId = userObj.optString("user_id");
                userInfo.userInfoNickname = userObj.optString("nickname");
                userInfo.userInfoLogo = userObj.optString("logo_url");
                entity.praiseList.add(userInfo);
            }
            //评论列表
            entity.commentList.clear();
            JSONArray commentList = object.optJSONArray("comment_list");
            for (int k = 0; commentList != null && k < commentList.length(); k++) {
                JSONObject commentObj = commentList.optJSONObject(k);
                CommentEntity commentEntity = new CommentEntity();
                commentEntity.commentId = commentObj.optString("comment_id");
                commentEntity.commentUserid = commentObj.optString("user_id");
                commentEntity.commentUserimage = commentObj.optString("logo_url");
                commentEntity.commentUsername = commentObj.optString("nickname");
                commentEntity.commentContent = commentObj.optString("comment_content");
                String commentTime = commentObj.optString("comment_time");
                // formatTime runs even when comment_time is empty, unlike the time handling
                // earlier in this method.
                commentTime = DateFormatter.formatTime(commentTime);
                commentEntity.commentTime = commentTime;
                // As in the list parser, a comment without "reply" keeps empty reply fields.
                JSONObject replyObj = commentObj.optJSONObject("reply");
                if (replyObj != null) {
                    commentEntity.commentReplyid = replyObj.optString("target_id");
                    commentEntity.commentReplyname = replyObj.optString("target_nickname");
                }

                entity.commentList.add(commentEntity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return entity;
    }

    /**
     * 解析分享笔记详情
     */
    public static BookClubEntity parseSharedNoteDetail(String noteJson) {

        // A flat status object is spread over the entity's forward, owner, book and note fields
        // instead of nested sections.
        BookClubEntity entity = new BookClubEntity();

        try {
            JSONObject object = new JSONObject(noteJson).optJSONObject("status");
            // contentType is fixed at 2 before any field is read. It stays set when "status" is
            // missing and the next line throws.
            entity.contentType = 2;
            entity.fwdUserId = object.optString("owner_id");
            entity.logoUrl = object.optString("owner_logo");
            entity.forwardNickName = object.optString("owner_name");
            // owner.ownerName receives the book name, not a user name. The note owner's name goes
            // to forwardNickName, and their id and logo to fwdUserId and logoUrl.
            entity.owner.ownerName = object.optString("book_name");
            String time = object.optString("time");
            if (!TextUtils.isEmpty(time))
                time = DateFormatter.formatTime(time);
            entity.publishTime = time;
            entity.favoriteFlag = object.optInt("note_favorite_flag");
            entity.favoriteNumber = object.optInt("favorite_count");
            entity.shareNum = object.optInt("forward_count");
            entity.book.trialFlag = object.optString("trial_flag");
            entity.book.takeOffFlag = object.optString("takeoff_flag");
            entity.book.offGoodReadable = object.optString("off_goods_readable");
            entity.note.note_id = object.optString("note_id");
            entity.note.content_id = object.optString("content_id");
            // goods_id fills both book.bookId and note.book_id, keeping the book and note parts in
            // step.
            entity.book.bookId = object.optString("goods_id");
            entity.note.book_id = object.optString("goods_id");
            entity.note.bookName = object.optString("book_name");
            entity.note.note_source_content = object.optString("note_source_content");
            entity.note.note_type = object.optString("note_type");
            entity.note.note_media_path = object.optString("note_media_url");
            entity.note.note_media_length = object.optString("note_media_duration");
            entity.note.spackTime = object.optString("note_media_duration");
            entity.note.note_text_content = object.optString("note_text_content");
            entity.note.note_end_cfi = object.optString("end_cfi");
            entity.note.note_start_cfi = object.optString("start_cfi");
            // The note's take_off_flag is filled from is_delete. The book's takeOffFlag comes from
            // takeoff_flag above.
            entity.note.take_off_flag = object.optString("is_delete");
            //评论列表
            entity.commentList.clear();
            // commentNum is the server's count and is not derived from the number of entries in
            // comment_list.
            entity.commentNum = object.optInt("comment_count");
            JSONArray jsonArray = object.optJSONArray("comment_list");
            // A missing comment_list makes jsonArray null, and length() throws. The catch then
            // keeps every field set above with an empty comment list.
            for (int k = 0; k < jsonArray.length(); k++) {
                JSONObject commentObj = jsonArray.optJSONObject(k);
                CommentEntity commentEntity = new CommentEntity();
                commentEntity.commentId = commentObj.optString("comment_id");
                commentEntity.commentUserid = commentObj.optString("user_id");
                // This reply uses user_logo, user_nickname, comment and time as comment keys,
                // which differ from the other comment parsers.
                commentEntity.commentUserimage = commentObj.optString("user_logo");
                commentEntity.commentUsername = commentObj.optString("user_nickname");
                commentEntity.commentContent = commentObj.optString("comment");
                String commentTime = commentObj.optString("time");
                if (!TextUtils.isEmpty(commentTime))
                    commentTime = DateFormatter.formatTime(commentTime);
                commentEntity.commentTime = commentTime;
                // Only the reply target's nickname is read here. No target id is available in this
                // shape.
                commentEntity.commentReplyname = commentObj.optString("to_user_nickname");
                entity.commentList.add(commentEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entity;
    }

    /**
     * 解析点赞用户列表
     */
    public static ArrayList<UserInfoEntity> parsePraiseList(String praiseJson) {

        // There is no empty-input check. Empty or malformed text, or a missing "status", all end
        // in the catch and return an empty list.
        ArrayList<UserInfoEntity> list = new ArrayList<>();

        try {
            JSONArray array = new JSONObject(praiseJson).optJSONArray("status");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                UserInfoEntity userInfo = new UserInfoEntity();
                userInfo.userInfoId = obj.optString("user_id");
                userInfo.userInfoLogo = obj.optString("logo_url");
                userInfo.userInfoNickname = obj.optString("nickname");
                // like_time is stored as sent, with no DateFormatter call.
                userInfo.userInfoTime = obj.optString("like_time");
                list.add(userInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 书籍点赞
     */

    public static void requestSendBookPraise(JSONObject jobj, ResultCallback callback) {

        // Sends the book-praise body as the caller built it and returns the reply through the
        // ResultCallback.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.send.book.parise"), jobj.toString(), callback);
    }

    /**
     * 删除内容
     */

    public static void requestDeleteContent(JSONObject jobj, ResultCallback callback) {

        // Delete requests carry whatever ids the caller put in jobj. Nothing here checks them.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.delete.content"), jobj.toString(), callback);
    }


    /**
     * 解析详情评论
     */

    public static BookCommentEntity parseBookComments(String bookCommentJson) {

        // Returns null for empty input. Other failures return an entity with whatever was read.
        if (TextUtils.isEmpty(bookCommentJson)) return null;

        BookCommentEntity entity = new BookCommentEntity();
        // comments is created before parsing, so the returned entity always has a non-null list,
        // even when the reply fails to parse.
        entity.comments = new ArrayList<CommentEntity>();
        try {
            JSONObject obj = new JSONObject(bookCommentJson);

            JSONObject subObj = obj.optJSONObject("status");

            // comment_count is kept as a string. A missing "status" makes subObj null and the call
            // throws, leaving count unset and comments empty.
            entity.count = subObj.optString("comment_count");

            JSONArray comments = subObj.optJSONArray("comments");
            for (int k = 0; k < comments.length(); k++) {
                JSONObject commentObj = comments.optJSONObject(k);
                CommentEntity commentEntity = new CommentEntity();
                commentEntity.commentId = commentObj.optString("comment_id");
                commentEntity.commentUserid = commentObj.optString("user_id");
                commentEntity.commentUserimage = commentObj.optString("logo_url");
                commentEntity.commentUsername = commentObj.optString("nickname");
                commentEntity.commentContent = commentObj.optString("comment_content");
                String commentTime = commentObj.optString("comment_time");
                commentTime = DateFormatter.formatTime(commentTime);
                commentEntity.commentTime = commentTime;
                JSONObject replyObj = commentObj.optJSONObject("reply");
                if (replyObj != null) {
                    commentEntity.commentReplyid = replyObj.optString("target_id");
                    commentEntity.commentReplyname = replyObj.optString("target_nickname");
                }
                entity.comments.add(commentEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }


    /**
     * 获取详情评论
     */

    public static void requestBookComments(boolean isOrg, JSONObject jobj, WeakReference mWeakHandler) {
        // Uses ModeWeakHandlerCallback with mode 1. The weak-reference requests use modes 0 to 3,
        // each once.
        HttpClient2.post(true, isOrg, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.get.book.comment"), jobj.toString(), new ModeWeakHandlerCallback(jobj, mWeakHandler, 1));
    }


    /**
     * 获取今日分享笔记
     */

    public static void requestShareNoteToday(boolean isOrg, JSONObject jobj, ResultCallback callback) {

        // isOrg is passed through as the second flag, as in requestMainBookList and the comment
        // requests.
        HttpClient2.post(true, isOrg, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.share.note.today"), jobj.toString(), callback);
    }

    /**
     * 获取详情评论回调
     */

    public static void requestBookCommentsCallback(boolean isOrg, JSONObject jobj, ResultCallback callback) {
        // Uses the same key as requestBookComments. Only the delivery differs: here the reply goes
        // straight to a ResultCallback.
        HttpClient2.post(true, isOrg, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.get.book.comment"), jobj.toString(), callback);
    }

    /**
     * 发送书籍评论
     */

    public static void requestSendBookComment(JSONObject jobj, Handler mHandler) {

        // Posts the new book comment with mode 4, so the Handler gets the outcome together with
        // the sent body.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.send.book.comment"), jobj.toString(), new ModeHandlerCallback(jobj,
                mHandler, 4));
    }

    /**
     * 删除书籍评论
     */

    public static void requestDeleteBookComment(JSONObject jobj, ResultCallback callback) {

        // Sends the delete body as given and returns the reply through the callback.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.book.comment.delete"), jobj.toString(), callback);
    }


    /**
     * 取消书籍点赞
     */
    public static void requestSendBookUnparise(JSONObject jobj, ResultCallback callback) {

        // Uses the undo key for requestSendBookPraise and the same delivery through a
        // ResultCallback.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.send.book.unparise"), jobj.toString(), callback);
    }


    /**
     * 获取目录信息
     */


    public static void requestCatalogInfo(JSONObject jobj, Handler mHandler) {

        // Posts the catalog request with mode 18 through ModeHandlerCallback.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.get.catalog.info"), jobj.toString(), new ModeHandlerCallback(jobj,
                mHandler, 18));
    }

    /**
     * 获取商品详情
     */

    public static void requestGoodsDetail(JSONObject jobj, Handler mHandler) {
        // Posts the goods detail request with mode 19, the highest mode used in this class.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.get.goods.detail"), jobj.toString(), new ModeHandlerCallback(jobj,
                mHandler, 19));
    }

    /**
     * 分享点赞
     */
    public static void requestSendSharePraise(JSONObject jobj, ResultCallback callback) {

        // The share-side praise request, parallel to requestSendBookPraise but posted to its own
        // key.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.send.share.parise"), jobj.toString(), callback);
    }

    /**
     * 删除分享评论
     */

    public static void requestDeleteShareComment(JSONObject jobj, ResultCallback callback) {

        // Deletes a share comment through the caller's body and returns the reply through the
        // callback.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.share.comment.delete"), jobj.toString(), callback);
    }


    /**
     * 取消分享点赞
     */
    public static void requestSendShareUnparise(JSONObject jobj, ResultCallback callback) {

        // Undoes requestSendSharePraise through its own key.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.send.share.unparise"), jobj.toString(), callback);
    }

    /**
     * 请求书籍详情
     */
    public static void requestBookDetailPager(JSONObject jobj, WeakReference mWeakHandler) {
        // Uses the weak-handler callback with mode 2.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.get.detail.info.pager.book"), jobj.toString(), new ModeWeakHandlerCallback
                (jobj, mWeakHandler, 2));
    }


    /**
     * 请求详情信息
     */
    public static void requestDetailInfo(JSONObject jobj, WeakReference mWeakHandler) {
        // Uses the weak-handler callback with mode 3, posted to its own key.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.get.detail.info"), jobj.toString(), new ModeWeakHandlerCallback(jobj,
                mWeakHandler, 3));
    }


    /**
     * 取消关注CP号
     */

    public static void requestUnfollowCp(JSONObject json, ResultCallback callback) {

        // Sends the unfollow body as given and returns the reply through the ResultCallback.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.unfollowcp"), json.toString(), callback);
    }

    /**
     * 请求详情笔记
     */

    public static void requestDetailNotes(JSONObject jobj, Handler mHandler) {
        // Posts the detail-notes request with mode 0 through ModeHandlerCallback.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.kill.get.detail.notes"), jobj.toString(), new ModeHandlerCallback(jobj, mHandler,
                0));
    }

    /**
     * 解析详情笔记
     */
    public static ArrayList<NotesEntity> parseDetailNotes(String notesJson) {

        // Returns null for empty input, and an empty list when "status" is absent or not an array.
        if (TextUtils.isEmpty(notesJson)) return null;

        ArrayList<NotesEntity> entityList = new ArrayList<NotesEntity>();

        try {
            JSONArray jsonArray = new JSONObject(notesJson).optJSONArray("status");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {

                    NotesEntity noteEntity = new NotesEntity();

                    JSONObject object = jsonArray.optJSONObject(i);
                    noteEntity.note_id = object.optString("id");
                    noteEntity.user_id = object.optString("user_id");
                    // buyed_flag is stored in isPlay. The note positions fill the CFI fields, and
                    // the note author fills the original_user fields.
                    noteEntity.isPlay = object.optString("buyed_flag");
                    noteEntity.takeOffFlag = object.optString("takeoff_flag");
                    noteEntity.off_goods_readable = object.optString("off_goods_readable");
                    noteEntity.note_start_cfi = object.optString("note_start_pos");
                    noteEntity.note_end_cfi = object.optString("note_end_pos");
                    noteEntity.original_user_id = object.optString("note_auth_id");
                    noteEntity.original_user_name = object.optString("note_auth_name");
                    noteEntity.note_source_content = object.optString("note_source_content");
                    noteEntity.note_text_content = object.optString("note_text_content");
                    // The media duration fills only spackTime here. note_media_length is left at
                    // its default.
                    noteEntity.spackTime = object.optString("note_media_duration");
                    noteEntity.note_type = object.optString("note_type");
                    noteEntity.note_media_path = object.optString("note_media_path");
                    entityList.add(noteEntity);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return entityList;
    }

    /**
     * 添加分组
     */
    public static void requestAddGroup(JSONObject jobj, ResultCallback callback) {
        // Sends the new group body as given and returns the reply through the callback.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.group.add"), jobj.toString(), callback);
    }

    /**
     * 请求分享评论
     */
    public static void requestShareComments(JSONObject jobj, Handler mHandler) {
        // Posts the share-comments request with mode 9 through ModeHandlerCallback.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.get.share.comment"), jobj.toString(), new ModeHandlerCallback(jobj,
                mHandler, 9));
    }

    /**
     * 请求分享评论 回调
     */
    public static void requestShareCommentsCallback(JSONObject jobj, ResultCallback callback) {
        // Uses the same key as requestShareComments, with the reply delivered to a ResultCallback
        // instead of a Handler.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.get.share.comment"), jobj.toString(), callback);
    }

    /**
     * 解析分组列表
     */
    public static ArrayList<GroupEntity> parseGroupList(String groupList) {

        // Returns null for empty input, and an empty list for a missing or non-array "status".
        if (TextUtils.isEmpty(groupList)) return null;

        ArrayList<GroupEntity> entityList = new ArrayList<>();

        try {
            JSONObject object = new JSONObject(groupList);
            JSONArray array = object.optJSONArray("status");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    GroupEntity entity = new GroupEntity();
                    JSONObject obj = array.optJSONObject(i);
                    // Only JSONException is caught here. A missing group_id, group_name or
                    // user_count ends parsing with the groups read so far. An element that is not
                    // an object makes obj null, and the resulting NullPointerException leaves this
                    // method.
                    entity.groupId = obj.getString("group_id");
                    entity.groupName = obj.getString("group_name");
                    entity.groupNum = obj.getString("user_count");
                    entityList.add(entity);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return entityList;
    }

    /**
     * 请求笔记详情评论
     */
    public static void requestNoteDetail(JSONObject jobj, Handler mHandler) {
        // Posts the note-detail request with mode 11 through ModeHandlerCallback.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.get.note.detail"), jobj.toString(), new ModeHandlerCallback(jobj, mHandler,
                11));
    }

    /**
     * 解析笔记详情评论
     * <p/>
     * JSONObject(body).optJSONArray("status")
     */
    public static ArrayList<CommentEntity> parseNoteComments(String commentInfo) {

        // Returns null for empty input, and an empty list for a missing or non-array "status".
        if (TextUtils.isEmpty(commentInfo)) return null;

        ArrayList<CommentEntity> arrayList = new ArrayList<>();

        try {
            JSONObject obj = new JSONObject(commentInfo);
            JSONArray array = obj.optJSONArray("status");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    CommentEntity entity = new CommentEntity();
                    JSONObject commentObj = array.optJSONObject(i);
                    // The comment's note_id and its own id are kept apart: commentNoteId holds the
                    // note and commentId holds the comment.
                    entity.commentNoteId = commentObj.optString("note_id");
                    entity.commentId = commentObj.optString("id");
                    String stime = commentObj.optString("time");
                    // formatTime runs on every time, even an empty one. parseReplayNotes keeps the
                    // same key unformatted.
                    stime = DateFormatter.formatTime(stime);
                    entity.commentTime = stime;
                    entity.commentUserid = commentObj.optString("user_id");
                    entity.commentUsername = commentObj.optString("user_nickname");
                    entity.commentUserimage = commentObj.optString("user_logo");
                    entity.commentReplyid = commentObj.optString("reply_user_id");
                    entity.commentReplyname = commentObj.optString("reply_user_nickname");
                    entity.commentContent = commentObj.optString("comment_content");
                    arrayList.add(entity);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * 解析回复笔记详情评论
     * <p/>
     * JSONObject(replayNotesInfo).optJSONArray("status")
     */
    public static ArrayList<ReplayNoteEntity> parseReplayNotes(String replayNotesInfo) {

        // Reads the same keys as parseNoteComments but into ReplayNoteEntity. It returns null for
        // empty input.
        if (TextUtils.isEmpty(replayNotesInfo)) return null;

        ArrayList<ReplayNoteEntity> notes = new ArrayList<>();

        try {
            JSONObject obj = new JSONObject(replayNotesInfo);
            JSONArray array = obj.optJSONArray("status");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    ReplayNoteEntity entity = new ReplayNoteEntity();
                    JSONObject subObj = array.optJSONObject(i);
                    entity.note_id = subObj.optString("note_id");
                    entity.comment_id = subObj.optString("id");
                    // time is stored as sent, with no DateFormatter call.
                    entity.time = subObj.optString("time");
                    entity.user_id = subObj.optString("user_id");
                    entity.name = subObj.optString("user_nickname");
                    entity.user_logo = subObj.optString("user_logo");
                    entity.replay_id = subObj.optString("reply_user_id");
                    entity.replay_name = subObj.optString("reply_user_nickname");
                    entity.content = subObj.optString("comment_content");
                    notes.add(entity);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return notes;
    }

    /**
     * 解析联系人列表
     */
    public static ArrayList<ContactEntity> parseContactList(String contactList) {

        // Returns null for empty input, and an empty list for a missing or non-array "status".
        if (TextUtils.isEmpty(contactList)) return null;
        ArrayList<ContactEntity> list = new ArrayList<ContactEntity>();
        try {
            JSONObject root = new JSONObject(contactList);
            JSONArray array = root.optJSONArray("status");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {

                    ContactEntity contEntity = new ContactEntity();
                    JSONObject obj = array.optJSONObject(i);
                    // getString requires all three keys. A missing key throws JSONException, and
                    // the catch returns the contacts read before that entry.
                    contEntity.setAccountId(obj.getString("user_id"));
                    contEntity.setName(obj.getString("user_name"));
                    contEntity.setImgUrl(obj.getString("user_logo"));
                    list.add(contEntity);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 发送分享评论
     */
    public static void requestSendShareComment(JSONObject jobj, Handler mHandler) {
        // Posts the new share comment with mode 5, the share counterpart of
        // requestSendBookComment.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.send.share.comment"), jobj.toString(), new ModeHandlerCallback(jobj,
                mHandler, 5));
    }

    /**
     * 获取等级信息
     */

    public static void requestRankingInfo(JSONObject ranKingJson, Handler mHandler) {
        // Posts the level-info request with mode 12 through ModeHandlerCallback.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.level.info"), ranKingJson.toString(), new ModeHandlerCallback
                (ranKingJson, mHandler, 12));
    }

    /**
     * 解析排行榜信息
     */

    public static RankingEntity parseRankingInfo(String rankingInfo) {

        // Has no empty-input check and catches only JSONException. The entity is created first, so
        // parse failures return it with whatever was set.
        RankingEntity entity = new RankingEntity();

        try {
            JSONObject object = new JSONObject(rankingInfo);
            JSONObject obj = object.getJSONObject("status");
            // User fields come from the nested user_lv_info. If it is missing, getJSONObject
            // throws before the next-level fields are read as well.
            JSONObject userLevel = obj.getJSONObject("user_lv_info");
            entity.userId = userLevel.optString("user_id");
            entity.ownerUrl = userLevel.optString("user_logo");
            entity.ownerName = userLevel.optString("nick_name");
            entity.level = userLevel.optString("lv");
            entity.rankName = userLevel.optString("lv_name");
            entity.activeNum = userLevel.optString("score");
            entity.rank = userLevel.optString("rank");
            // The next-level percent and score are taken from status itself, not from
            // user_lv_info.
            entity.nextPecent = obj.optString("next_lv_percent");
            entity.nextScore = obj.optString("next_lv_score");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return entity;
    }

    /**
     * 解析等级信息
     */
    public static ActiveDetailEntity parseActiveDetail(String activeDetails) {

        // The entity is created first, so any failure returns it with the fields set so far.
        ActiveDetailEntity entity = new ActiveDetailEntity();

        try {
            JSONObject obj = new JSONObject(activeDetails);
            JSONObject object = obj.getJSONObject("status");
            String score = object.optString("total_score");
            JSONArray array = object.optJSONArray("score_detail");
            entity.totalScore = score;
            // Total score, level and next-level values are set before the score_detail check. A
            // reply without score_detail still returns them, with no activity entries added.
            entity.curLevel = object.optInt("lv");
            entity.nextLevelScore = object.optInt("next_lv_score");
            entity.nextLevelPercent = object.optDouble("next_lv_percent");
            if (array == null) return entity;
            for (int i = 0; i < array.length(); i++) {

                // getJSONObject(i) throws for an element that is not an object. The loop then
                // ends, keeping the entries already routed.
                JSONObject subObj = array.getJSONObject(i);
                String location = subObj.optString("location");
                // location "0" goes to activeUpList and "1" to activeMidList. Anything else,
                // including a missing key that optString turns into "", goes to activeDownList.
                // For example, location "2" ends up in the down list.
                if ("0".equals(location)) {
                    ActiveEntity activeEntity = new ActiveEntity();
                    activeEntity.score = subObj.optString("score");
                    activeEntity.type = subObj.optString("type");
                    activeEntity.times = subObj.optString("times");
                    activeEntity.desc = subObj.optString("desc");
                    activeEntity.status = subObj.optString("status");
                    entity.activeUpList.add(activeEntity);
                } else if ("1".equals(location)) {
                    ActiveEntity activeEntity = new ActiveEntity();
                    activeEntity.score = subObj.optString("score");
                    activeEntity.type = subObj.optString("type");
                    activeEntity.times = subObj.optString("times");
                    activeEntity.desc = subObj.optString("desc");
                    activeEntity.status = subObj.optString("status");
                    entity.activeMidList.add(activeEntity);
                } else {
                    ActiveEntity activeEntity = new ActiveEntity();
                    activeEntity.score = subObj.optString("score");
                    activeEntity.type = subObj.optString("type");
                    activeEntity.times = subObj.optString("times");
                    activeEntity.desc = subObj.optString("desc");
                    activeEntity.status = subObj.optString("status");
                    entity.activeDownList.add(activeEntity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return entity;
    }

    /**
     * 添加笔记到我的笔记里
     */
    public static void requestAddNote(BookClubEntity club, ResultCallback callback) {
        // Unlike the other requests, this one builds its own body from the entity instead of
        // taking one from the caller.
        JSONObject object = new JSONObject();
        try {
            object.put("p_version", "1");
            object.put("mp_id", club.mpId);
            // The user id is read from AppPrefs at call time, not taken from the entity.
            object.put("user_id", AppPrefs.getInstance().getUserId());
            object.put("note_id", club.note.note_id);
        } catch (JSONException e) {
            // A put failure is only logged. The request below is still sent with the fields put so
            // far.
            e.printStackTrace();
        }
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.add.note"), object.toString(), callback);
    }

    /**
     * 获取排行榜列表
     */
    public static void requestRankList(JSONObject object, Handler handler) {
        // Posts the rank-list request with mode 13 through ModeHandlerCallback.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.rank.list"), object.toString(), new ModeHandlerCallback(object,
                handler, 13));
    }

    /**
     * 解析排行榜列表
     */
    public static ArrayList parseRankingList(String rankingList) {
        // Has no empty-input check. Malformed text or a missing "status" returns an empty list.
        // Entries use the same keys as user_lv_info in parseRankingInfo but leave the next-level
        // fields unset.
        ArrayList<RankingEntity> entityList = new ArrayList<RankingEntity>();
        try {
            JSONArray array = new JSONObject(rankingList).optJSONArray("status");
            if (array == null) return entityList;
            for (int i = 0; i < array.length(); i++) {

                RankingEntity entity = new RankingEntity();
                JSONObject object = array.getJSONObject(i);
                entity.userId = object.optString("user_id");
                entity.ownerUrl = object.optString("user_logo");
                entity.ownerName = object.optString("nick_name");
                entity.level = object.optString("lv");
                entity.rankName = object.optString("lv_name");
                entity.activeNum = object.optString("score");
                entity.rank = object.optString("rank");
                entityList.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entityList;
    }

    /**
     * 获取阅读书籍信息
     */
    public static void requestReadBookMessage(JSONObject object, Handler handler) {
        // Posts the read-book-message request with mode 15 through ModeHandlerCallback.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.get.readbook_message"), object.toString(), new ModeHandlerCallback
                (object, handler, 15));
    }

    /**
     * 解析阅读书籍信息
     */
    public static ReadBookMessageEntity parseReadBookMessage(String bookCountMessage) {
        // Returns null for empty input. A missing "status" throws in getJSONObject and returns the
        // empty entity.
        if (TextUtils.isEmpty(bookCountMessage)) return null;

        ReadBookMessageEntity entity = new ReadBookMessageEntity();

        try {
            JSONObject obj = new JSONObject(bookCountMessage);
            JSONObject object = obj.getJSONObject("status");
            if (object != null) {
                // The favorite flag, price and buy flag are all kept as strings.
                entity.fav_flag = object.optString("fav_flag");
                entity.price = object.optString("price");
                entity.isBuy = object.optString("buy_flag");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entity;
    }


    /**
     * 数据上报
     */
    public static void requestReportData(JSONObject reportObj, Handler mHandler) {

        // Passes true as the second flag, like requestFocusList, and uses mode 3.
        HttpClient2.post(true, true, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.report.data"), reportObj.toString(), new ModeHandlerCallback(reportObj,
                mHandler, 3));
    }

    /**
     * 解析笔记列表
     */

    public static ArrayList parseNoteList(String noteList) {
        // Returns null for empty input, and an empty list for a missing or non-array "status".
        if (TextUtils.isEmpty(noteList)) return null;

        ArrayList<NotesEntity> entityList = new ArrayList<NotesEntity>();

        try {
            JSONArray jsonArray = new JSONObject(noteList).optJSONArray("status");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {

                    NotesEntity noteEntity = new NotesEntity();

                    JSONObject object = jsonArray.optJSONObject(i);
                    noteEntity.note_type = object.optString("note_type");
                    noteEntity.favorite_flag = object.optString("favorite_flag");
                    noteEntity.share_flag = object.optString("share_flag");
                    noteEntity.in_mynote = object.optString("in_mynote");
                    noteEntity.note_id = object.optString("note_id");
                    // optString returns "" for a missing note_id, so the entry falls back to id.
                    // For example, {"id":"42"} ends with note_id "42", while
                    // {"note_id":"7","id":"42"} keeps "7".
                    noteEntity.note_id = "".equals(noteEntity.note_id) || noteEntity.note_id == null ? object.optString("id") : noteEntity.note_id;
                    noteEntity.user_id = object.optString("user_id");
                    noteEntity.content_id = object.optString("content_id");
                    noteEntity.book_id = object.optString("goods_id");
                    noteEntity.book_name = object.optString("book_name");
                    noteEntity.book_author = object.optString("book_author");
                    noteEntity.note_source_content = object.optString("note_source_content");
                    noteEntity.note_text_content = object.optString("note_text_content");
                    noteEntity.note_media_path = object.optString("note_media_path");
                    noteEntity.update_time = object.optString("update_time");
                    noteEntity.user_logo_url = object.optString("user_logo_url");
                    noteEntity.user_nick_name = object.optString("user_nickname");
                    noteEntity.note_end_cfi = object.optString("note_end_pos");
                    noteEntity.note_start_cfi = object.optString("note_start_pos");
                    // fuzzy_time is stored as sent here, with no DateFormatter call.
                    noteEntity.fuzzy_time = object.optString("fuzzy_time");
                    noteEntity.replay_number = object.optString("reply_comment_number");
                    noteEntity.spackTime = object.optString("note_media_duration");


                    entityList.add(noteEntity);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return entityList;
    }

    /**
     * 请求笔记列表信息
     */

    public static void requestNoteLists(JSONObject jobj, WeakReference mWeakHandler) {
        // Uses the weak-handler callback with mode 0.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url_killer_get_note_lists"), jobj.toString(), new ModeWeakHandlerCallback(jobj,
                mWeakHandler, 0));
    }

}
