/*
 * Presents share targets for one book: an in-app share screen and two WeChat scenes, chat and
 * timeline. bind must run before any tap, since it stores the book and image cache that the share
 * paths read and builds the share URL. A WeChat share sends a webpage message whose thumbnail
 * comes from the image cache's memory tier or, on a miss, the app icon. Each target dismisses the
 * dialog after acting.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.mdroid.cache.BitmapLoaderBase;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.common.share.ShareActivity;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.platformtools.Util;

import viewutil.DisplayUtils;

import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import app.settings.SystemUtils;

/**
 * 分享列表对话框.
 */
public final class ShareDialog extends Dialog implements View.OnClickListener {
    /**
     * 分享的书籍.
     */
    private BookEntity book;
    /**
     * 图片缓存
     */
    private BitmapLoaderBase manager;
    /**
     * 使用三方分享接口.
     */
    private IWXAPI api;
    /**
     * 分享地址.
     */
    private String shareUrl;

    /**
     * Root view inflated in the constructor; bind reaches the WeChat buttons through it to hide
     * them.
     */
    private View windowexit;

    /**
     * 微信分享的缩略图.
     */
    private Bitmap thumbnail = null;

    public ShareDialog(Context context) {
        super(context, R.style.Dialog_Fullscreen);
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated and wired here rather than in onCreate, so bind can hide buttons
        // before the dialog is first shown.
        windowexit=mInflater.inflate(R.layout.popwindow_shell_view,null);
        windowexit.findViewById(R.id.empty_views).setOnClickListener(this);
        windowexit.findViewById(R.id.book_friend).setOnClickListener(this);
        windowexit.findViewById(R.id.weixin_friend).setOnClickListener(this);
        windowexit.findViewById(R.id.weixin_friends).setOnClickListener(this);
        setContentView(windowexit);
        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
    }

    /**
     * @param scene 0:好友 1：朋友圈
     */
    private void shareToWeixin(int scene) {
        // Any exception while building or sending, including a null book or cache when bind has
        // not run, ends in the share_fail toast rather than a crash.
        try {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = book.bookName;
            msg.description = book.bookDes;
            String imageUrl;
            thumbnail = null;
            // 设置缩略图
            if (!TextUtils.isEmpty(book.bookImage)) {
                imageUrl = DisplayUtils.getImageUrl(book.bookImage);
                // Maps the image URL to a cache key and reads the bitmap from memory. A cache miss
                // leaves the thumbnail null.
                imageUrl = manager.getCacheKey(String.valueOf(imageUrl));
                thumbnail = (Bitmap) manager.getDiskCache().memoryCache.get(imageUrl);
            }
            // The field is cleared at the start of each share. The app icon is used when this book
            // has no cached image.
            if (thumbnail == null) {
                Context context = MPREpubReader.getInstance().getApplicationContext();
                Resources res = context.getResources();
                thumbnail = BitmapFactory.decodeResource(res, R.drawable.app_icon_shell);
            }
            // WeChat receives a 120 by 120 scaled copy whatever the source size, turned into a
            // byte array by the SDK utility.
            msg.thumbData = Util.bmpToByteArray(Bitmap.createScaledBitmap(thumbnail, 120, 120, true), true);
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The timestamp suffix gives each request its own transaction string: "webpage"
            // followed by the current milliseconds.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = msg;
            req.scene = scene;
            // 调用api接口发送数据到微信
            api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MPREpubReader.getInstance().getApplicationContext(), R.string.share_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 检查缩略图是否已回收.
     */
    public final void recycleThumbnail() {
        if (thumbnail != null && !thumbnail.isRecycled()) {
            thumbnail.isRecycled();
        }
    }

    /**
     * 绑定分享的书籍.
     *
     * @param book        书籍
     * @param cacheBitmap 图片缓存
     */
    public final void bind(BookEntity book, ImageLoader cacheBitmap) {
        this.book = book;
        this.manager = cacheBitmap;
        // A null book or empty id shows no_datas and closes the dialog; a null book returns here
        // because the URL below reads book.bookId.
        if (book == null || TextUtils.isEmpty(book.bookId)) {
            Toast.makeText(MPREpubReader.getInstance(), R.string.no_datas, Toast.LENGTH_LONG).show();
            super.dismiss();
            if (book == null) {
                return;
            }
        }
        // 拼好分享地址
        shareUrl = AppEnvironment.serverUrl
                + SystemUtils.getConfigProperty("url.killer.weixin.shear.address")
                + "index.html?user_id=" + AppPrefs.getInstance().getUserId()
                + "&goods_id=" + book.bookId;
        // shareUrl was built just above from the server URL, the configured path and an index.html
        // query, e.g. user 42 and book 7 give ...index.html?user_id=42&goods_id=7. Without the
        // WeChat app both WeChat targets are hidden, leaving the in-app share.
        if (!api.isWXAppInstalled()) {
            windowexit.findViewById(R.id.weixin_friend).setVisibility(View.GONE);
            windowexit.findViewById(R.id.weixin_friends).setVisibility(View.GONE);
        }
    }

    @Override
    public final void dismiss() {
        super.dismiss();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_views:
                // The empty_views area closes without sharing.
                super.dismiss();
                break;
            case R.id.book_friend:
                // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required; the
                // book travels as a Serializable extra under "book" with sharetype 1.
                Intent intent = new Intent(MPREpubReader.getInstance().getApplicationContext(), ShareActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putSerializable("book", book);
                intent.putExtra("sharetype", 1);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(bundle);
                MPREpubReader.getInstance().getApplicationContext().startActivity(intent);
                super.dismiss();
                break;
            case R.id.weixin_friend:
                // Scene 0 goes to a chat and scene 1 below to the timeline; the dialog closes
                // whether or not the send succeeded.
                shareToWeixin(0);
                super.dismiss();
                break;
            case R.id.weixin_friends:
                shareToWeixin(1);
                super.dismiss();
                break;
            default:
                break;
        }
    }
}
