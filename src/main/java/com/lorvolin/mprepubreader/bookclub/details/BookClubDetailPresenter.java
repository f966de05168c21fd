/*
 * Drives the book club detail screen. It builds JSON request bodies from the user id, the club id
 * and the club entity, then sends them through BookClubApi, ShopApi, NoteJsonParser or
 * HttpClient2. Every body carries p_version "1", and every reply goes to a DetailsRequestCallback
 * built with this presenter and an integer code from 0 to 9, one code per request kind.
 * initCallbacks must run before the comment, liker, follower, send and mark requests, because
 * those pass the stored callbacks. clubEntity must be assigned before any method that reads it.
 * Comment paging is shared state: the two first-page requests reset pageIndex to 0, and
 * loadMoreComments advances it.
 */
package com.lorvolin.mprepubreader.bookclub.details;

import android.content.Context;
import android.text.TextUtils;

import com.lorvolin.mprepubreader.application.ApplicationListener;
import com.lorvolin.mprepubreader.entity.BookClubEntity;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.CommentEntity;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;

import app.audio.FileUtils;
import app.bookclub.BookClubApi;
import app.database.FootprintDao;
import app.note.parser.NoteJsonParser;
import app.pay.ShopApi;
import app.settings.AppEnvironment;
import app.settings.SystemUtils;
import http.HttpClient2;
import http.ResultCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书友会详情页面业务类，请求服务器数据，处理返回的数据，控制ui显示。
 */
final class BookClubDetailPresenter
        implements ApplicationListener {

    /**
     * 阅读历史实体
     */
    ReadHistoryEntity readHistory;

    /**
     * 上下文
     */
    Context context;

    /**
     * 书友会实体
     * */
    BookClubEntity clubEntity;

    /**
     * 书友会页面
     */
    DetailsView viewRef;

    /**
     * 书友会id
     * */
    private String mpId;

    /**
     * 用户id
     * */
    private String userId;

    /**
     * 评论列表
     * */
    ArrayList comments;

    /**
     * 当前页码
     */
    private int pageIndex = 0;


    /**
     * These six callbacks stay null until initCallbacks assigns them, so a request sent before
     * that passes null to the API.
     */
    private ResultCallback sendCommentCallback;

    private ResultCallback bookCommentsCallback;

    private ResultCallback moreCommentsCallback;

    private ResultCallback commentsCallback;

    private ResultCallback likersCallback;

    private ResultCallback markCallback;

    FootprintDao clubListener;

    BookClubDetailPresenter(Context context, DetailsView activity, String userId, String mpId, FootprintDao clubListener)
    {
        this.context = context;
        this.viewRef = new WeakReference<>(activity).get();
        this.mpId = mpId;
        this.userId = userId;
        this.clubListener = clubListener;
        this.comments = new ArrayList();
        // One ReadHistoryEntity is kept for the presenter's life, and each saveReadProgress call
        // overwrites it.
        this.readHistory = new ReadHistoryEntity();
    }

    /**
     * 获取书评列表
     * */
    static void requestBookComments(BookClubDetailPresenter presenter)
    {
        // Resets paging so the next loadMoreComments asks for page 1, then 2, and so on.
        presenter.pageIndex = 0;
        JSONObject params = new JSONObject();
        try
        {
            params.put("p_version", "1");
            params.put("user_id", presenter.userId);
            // Needs clubEntity and its book to be non-null, or this line throws before any request
            // is sent.
            params.put("goods_id", presenter.clubEntity.book.bookId);
            params.put("page_size", "20");
            params.put("page_index", presenter.pageIndex+"");
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        // Shares bookCommentsCallback with requestShareComments, so both first-page kinds report
        // back with code 4.
        BookClubApi.requestBookCommentsCallback(true, params, presenter.bookCommentsCallback);
    }


    /**
     * 获取分享列表
     * */
    static void requestShareComments(BookClubDetailPresenter presenter)
    {

        presenter.pageIndex = 0;
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("user_id", presenter.userId);
            jsonObject.put("p_version", "1");
            // Share comments are keyed by the mpId given to the constructor, while book comments
            // use the book id from clubEntity.
            jsonObject.put("mp_id", presenter.mpId);
            jsonObject.put("page_size", "20");
            jsonObject.put("page_index", presenter.pageIndex+"");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        BookClubApi.requestShareCommentsCallback(jsonObject, presenter.bookCommentsCallback);
    }


    /**
     * 获取书友会详情
     * */
    public void loadBookClub()
    {
        // Hands the whole clubEntity to BookClubApi.requestAddNote with code 9, and builds no JSON
        // body here.
        BookClubApi.requestAddNote(clubEntity, new DetailsRequestCallback(this, 9));
    }

    /**
     * 获取书籍信息
     * */
    public void queryGoodsInfo()
    {
        // With an empty or null book id no request is sent, so callback 8 never fires.
        if(TextUtils.isEmpty(clubEntity.book.bookId)){
            return ;
        }

        String[] ids = new String[]{clubEntity.book.bookId};
        JSONObject params = new JSONObject();
        try
        {
            params.put("p_version", "1");
            params.put("user_id", userId);
            // The single id string is sent as the only element of the goods_id_list array.
            params.put("goods_id_list", new JSONArray().put(ids[0]) );
            params.put("terminal_serial",FileUtils.getDeviceSerial());
            params.put("platform", "android");
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        // Replies come back with code 8.
        ShopApi.getInstance().buyBook(params, new DetailsRequestCallback(this, 8));
    }

    /**
     * 获取书友会成员
     * */
    public void loadClubMembers()
    {
        JSONObject params = new JSONObject();
        try
        {
            params.put("user_id", userId);
            // Uses clubEntity.mpId, not the constructor's mpId, so clubEntity must be set first;
            // replies come back with code 1.
            params.put("mp_id", clubEntity.mpId);
            params.put("p_version","1");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        BookClubApi.requestDeleteContent(params, new DetailsRequestCallback(this, 1));
    }

    /**
     * 获取评论列表
     * */
    public List getComments() {
        // Returns the presenter's own list rather than a copy, so callers and the presenter see
        // the same changes.
        return comments;
    }

    /**
     * 加载更多评论
     * */
    public void loadMoreComments()
    {
        // contentType 0 picks the book comment endpoint keyed by goods_id. Any other value picks
        // the share comment endpoint keyed by mpId, matching the two first-page requests.
        if(clubEntity.contentType == 0)
        {
            JSONObject params = new JSONObject();
            try
            {
                params.put("p_version", "1");
                params.put("user_id", userId);
                params.put("goods_id", clubEntity.book.bookId);
                params.put("page_size", "20");
                // Pre-increment: after a first-page request has set pageIndex to 0, this sends "1"
                // and leaves pageIndex at 1. The counter moves on even if the request later fails.
                params.put("page_index", ++pageIndex +"");
            }catch(Exception e)
            {
                e.printStackTrace();
            }
            BookClubApi.requestBookCommentsCallback(true, params, moreCommentsCallback);
        }else
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("user_id", userId);
                jsonObject.put("p_version", "1");
                jsonObject.put("mp_id", mpId);
                jsonObject.put("page_size", "20");
                jsonObject.put("page_index", ++pageIndex+"");
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            BookClubApi.requestShareCommentsCallback(jsonObject, moreCommentsCallback);
        }
    }

    /**
     * 获取粉丝信息
     * */
    public void loadFollowers()
    {
        JSONObject params = new JSONObject();
        try
        {
            params.put("p_version", "1");
            params.put("user_id", userId);
            params.put("mp_id", mpId);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // Followers and likers use the same NoteJsonParser call and the same body; only the
        // callback differs, code 2 here and code 3 in loadLikers.
        NoteJsonParser.requestMessageDetail(commentsCallback,params);
    }

    /**
     * 获取点赞人的信息
     * */
    public void loadLikers()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("p_version", "1");
            jsonObject.put("user_id", userId);
            jsonObject.put("mp_id", mpId);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        NoteJsonParser.requestMessageDetail(likersCallback,jsonObject);
    }
    /**
     * 发送评论
     */
    public void sendComment(CommentEntity item, String comment)
    {
        JSONObject params = new JSONObject();
        try
        {
            params.put("p_version", "1");
            params.put("comment_content", comment);
            params.put("user_id", userId);
            params.put("mp_id", clubEntity.mpId);
            // A null item sends both reply targets as "-1". Otherwise the comment targets the
            // given comment's author and id.
            if(item != null)
            {
                params.put("to_user_id",""+item.commentUserid);
                params.put("to_comment_id",item.commentId);
            }else
            {
                params.put("to_user_id", "-1");
                params.put("to_comment_id", "-1");
            }

            // Book content adds goods_id and posts to the book comment URL. Other content posts
            // the same body, without goods_id, to the share comment URL. Each URL is the server
            // base plus a path read from config.
            if(clubEntity.contentType == 0) {
                params.put("goods_id", clubEntity.book.bookId);
                HttpClient2.post(true, false, AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.send.book.comment"), params.toString(),
                        sendCommentCallback);
            }else
            {
                HttpClient2.post(true, false, AppEnvironment.serverUrl +  SystemUtils.getConfigProperty("url.killer.send.share.comment"), params.toString(),
                        sendCommentCallback);
            }
        } catch (JSONException e)
        {
            // The post sits inside this try, so a JSONException while building the body means
            // nothing is sent at all.
            e.printStackTrace();
        }
    }

    /**
     * Creates the six stored callbacks with codes 2 to 7, then starts the followers request, which
     * needs commentsCallback already set.
     */
    public void initCallbacks() {
        this.commentsCallback = new DetailsRequestCallback(this, 2);
        this.likersCallback = new DetailsRequestCallback(this, 3);
        this.bookCommentsCallback = new DetailsRequestCallback(this, 4);
        this.moreCommentsCallback = new DetailsRequestCallback(this, 5);
        this.sendCommentCallback = new DetailsRequestCallback(this, 6);
        this.markCallback = new DetailsRequestCallback(this, 7);
        loadFollowers();
    }
    /**
     * 点赞或取消点赞
     */
    public void toggleBookClubMark()
    {
        // Share content is marked by mp_id alone. Book content sends goods_id plus the owner's id
        // as shop_id, so clubEntity.owner must be non-null on that path.
        if(clubEntity.contentType != 0)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("user_id", userId);
                jsonObject.put("mp_id", clubEntity.mpId);
                jsonObject.put("p_version", "1");
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            // markFlag 0 sends the praise request and any other value the unpraise request, both
            // to markCallback (code 7). markFlag itself is not changed here.
            if(clubEntity.markFlag == 0)
            {
                BookClubApi.requestSendSharePraise(jsonObject, markCallback);
            }else
            {
                BookClubApi.requestSendShareUnparise(jsonObject, markCallback);
            }
        }else
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("user_id", userId);
                jsonObject.put("goods_id", clubEntity.book.bookId);
                jsonObject.put("shop_id", clubEntity.owner.ownerId);
                jsonObject.put("p_version", "1");
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            if(clubEntity.markFlag == 0)
            {
                BookClubApi.requestSendBookPraise(jsonObject, markCallback);
            }else
            {
                BookClubApi.requestSendBookUnparise(jsonObject, markCallback);
            }
        }
    }

    public void saveReadProgress() {
        // clubEntity must be non-null; only its book may be null, and a null book skips the save.
        BookEntity entity = clubEntity.book;
        // PDF books are skipped entirely: no history fields are copied and nothing is uploaded.
        if(entity != null && !"pdf".equals(entity.bookType)){
            readHistory.bookId = entity.bookId;
            readHistory.bookAuthor = entity.bookAuthor;
            readHistory.bookDes = entity.bookDes;
            readHistory.bookImage = entity.bookImage;
            readHistory.bookPerface = entity.bookPerface;
            readHistory.bookProductTime = entity.bookProductTime;
            readHistory.bookName = entity.bookName;
            // A missing cfi or progress becomes "0", so the upload always carries both values.
            if(entity.last_read_cfi != null){
                readHistory.last_read_cfi = entity.last_read_cfi;
            }else{
                readHistory.last_read_cfi = "0";
            }
            if(entity.read_progress != null){
                readHistory.readHistory = entity.read_progress;
            }else{
                readHistory.readHistory = "0";
            }
            readHistory.isLocal = "1";
            readHistory.takeOffFlag = entity.takeOffFlag;
            readHistory.classification = entity.classification;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id",userId);
                jsonObject.put("p_version","1");
                jsonObject.put("goods_id",entity.bookId);
                jsonObject.put("read_progress",readHistory.readHistory);
                jsonObject.put("cfi",readHistory.last_read_cfi);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only read_progress and cfi leave this method, in the JSON body, and the reply comes
            // back with code 0.
            NoteJsonParser.requestUpload(jsonObject, new DetailsRequestCallback(this, 0));
        }
    }
}
