/*
 * Lets the user pick images from the device's media store, grouped by folder, up to a limit set by
 * the calling screen. onCreate rebuilds the shared ImageCache from two media-store queries, orders
 * the folders with an all-images entry first, and wires up the grid, the confirm and cancel
 * buttons and a folder popup. The grid shows whatever list images points at, and
 * GridItemClickListener swaps that list when a folder is chosen. Taps add items to
 * ImageSelection.pendingList; confirm moves them into doneList and returns RESULT_OK, while cancel
 * drops them, and both clear the isSelected flags.
 */
package com.lorvolin.mprepubreader.imagechooser;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import memory.MemoryCache;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;

import data.model.ImageBucket;
import data.model.ImageSelection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;


import app.settings.AppEnvironment;

public class ImageChooseGridActivity extends BaseActivity implements View.OnClickListener {
    private View chooseLayout;
    private RelativeLayout titleLayout;
    private GridView gridView;
    private ImageCache imageCache;
    /**
     * Buckets shown in the popup; index 0 is the all-images bucket, so popup positions index this
     * list directly.
     */
    ArrayList folders;
    ImageGridAdapter imageAdapter;
    TextView confirmButton;
    /**
     * How many items pending and done may hold together; it stays 0 when the caller's extra
     * matches neither known screen.
     */
    public int selectionLimit;
    /**
     * After onCreate, this is always the items list of one bucket, not a copy, so changes made
     * through it change that bucket.
     */
    List images;
    PopupWindow folderPopup = null;
    private ListView folderList = null;
    /**
     * Created by MaxSelectionHandler on the first over-limit tap and reused after that.
     */
    Toast toast;
    Handler handler;

    public ImageChooseGridActivity() {
        new Handler();
        new MemoryCache(2097152);
        this.toast = null;
        // Messages with what 0 posted here show the over-limit toast.
        this.handler = new MaxSelectionHandler(this);
    }

    /**
     * Resets the selection flag of every item in the list while leaving the items in it; a null
     * list is ignored.
     */
    private static void clearSelection(ArrayList arrayList) {
        if (arrayList != null) {
            for (int idx = 0; idx < arrayList.size(); ++idx) {
                ImageItem imageItem = (ImageItem)arrayList.get(idx);
                imageItem.isSelected = false;
            }
        }

    }

    public void onClick(View view) {
        switch(view.getId()) {
          case R.id.bt:
            // Pending picks join the done list, then their flags are cleared so the items show
            // unmarked if the grid is shown again.
            ImageSelection.doneList.addAll(ImageSelection.pendingList);
            ImageSelection.pendingList.clear();
            clearSelection(ImageSelection.doneList);
            this.setResult(RESULT_OK);
            this.finish();
            break;
          case R.id.tv_cancel:
            // Cancel drops only the pending picks; items confirmed earlier stay in doneList but
            // lose their flags.
            clearSelection(ImageSelection.pendingList);
            ImageSelection.pendingList.clear();
            clearSelection(ImageSelection.doneList);
            this.finish();
            break;
          case R.id.tv_content_choose_layout:
            // Opens the folder popup just below the title bar.
            this.folderPopup.showAsDropDown(this.titleLayout);
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_choose_image_grid);
        TextView tvCancel = (TextView)this.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        String acty = this.getIntent().getStringExtra("activity");
        // The limit depends on which screen opened the chooser. Any other value leaves it at 0,
        // and then every tap on an unselected image shows the limit toast, because 0 done plus 0
        // pending is not below 0.
        if ("FeedBackActivity".equals(acty)) {
            this.selectionLimit = AppEnvironment.maxRetries;
        } else if ("AftermarketIssuesActivity".equals(acty)) {
            this.selectionLimit = AppEnvironment.retryDelay;
        }

        this.imageCache = ImageCache.getInstance();
        Context appContext = this.getApplicationContext();
        // Both maps are replaced on each onCreate, so a second visit does not add every image to
        // its bucket again.
        this.imageCache.thumbnailPaths = new HashMap();
        new ArrayList();
        this.imageCache.buckets = new HashMap();
        // The context and resolver are set only once, from the application context, and the
        // singleton keeps them.
        if (this.imageCache.context == null) {
            this.imageCache.context = appContext;
            this.imageCache.contentResolver = appContext.getContentResolver();
        }

        ImageCache cache = this.imageCache;
        long startTime = System.currentTimeMillis();

        // thumbnail paths keyed by the id of the original image
        String[] thumbColumns = {"_id", "image_id", "_data"};
        // query can return null.
        Cursor thumbCursor = cache.contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                thumbColumns, null, null, null);
        // Builds a map from original image id, as a string, to thumbnail file path; the string key
        // matches the string ids read from the image cursor below, so image_id 42 is stored under
        // "42".
        if (thumbCursor.moveToFirst()) {
            int idIndex = thumbCursor.getColumnIndex("_id");
            int imageIdIndex = thumbCursor.getColumnIndex("image_id");
            int dataIndex = thumbCursor.getColumnIndex("_data");
            do {
                thumbCursor.getInt(idIndex);
                int imageId = thumbCursor.getInt(imageIdIndex);
                String thumbPath = thumbCursor.getString(dataIndex);
                cache.thumbnailPaths.put("" + imageId, thumbPath);
            } while (thumbCursor.moveToNext());
        }
        thumbCursor.close();

        String[] imageColumns = {"_id", "bucket_id", "picasa_id", "_data", "_display_name", "title", "_size",
                "bucket_display_name"};
        // Newest rows come first, so the items within each bucket are ordered by modification
        // date, latest first.
        Cursor imageCursor = cache.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                imageColumns, null, null, "date_modified desc");
        boolean hasImages = imageCursor.moveToFirst();
        String tag = cache.tag;
        if (hasImages) {
            int idIndex = imageCursor.getColumnIndexOrThrow("_id");
            int dataIndex = imageCursor.getColumnIndexOrThrow("_data");
            int displayNameIndex = imageCursor.getColumnIndexOrThrow("_display_name");
            int titleIndex = imageCursor.getColumnIndexOrThrow("title");
            int sizeIndex = imageCursor.getColumnIndexOrThrow("_size");
            int bucketNameIndex = imageCursor.getColumnIndexOrThrow("bucket_display_name");
            int bucketIdIndex = imageCursor.getColumnIndexOrThrow("bucket_id");
            int picasaIdIndex = imageCursor.getColumnIndexOrThrow("picasa_id");
            imageCursor.getCount();
            do {
                String id = imageCursor.getString(idIndex);
                String displayName = imageCursor.getString(displayNameIndex);
                String path = imageCursor.getString(dataIndex);
                String title = imageCursor.getString(titleIndex);
                String size = imageCursor.getString(sizeIndex);
                String bucketName = imageCursor.getString(bucketNameIndex);
                String bucketId = imageCursor.getString(bucketIdIndex);
                String picasaId = imageCursor.getString(picasaIdIndex);
                StringBuilder builder = new StringBuilder();
                builder.append(id);
                builder.append(", bucketId: ");
                builder.append(bucketId);
                builder.append(", picasaId: ");
                builder.append(picasaId);
                builder.append(" name:").append(displayName).append(" path:").append(path);
                builder.append(" title: ").append(title).append(" size: ").append(size);
                Log.i(tag, builder.append(" bucket: ").append(bucketName).append("---").toString());
                // A bucket's first row creates it, with the bucket display name as its title;
                // later rows only append items.
                ImageBucket bucket = (ImageBucket) cache.buckets.get(bucketId);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    cache.buckets.put(bucketId, bucket);
                    bucket.items = new ArrayList();
                    bucket.title = bucketName;
                }
                ImageItem imageItem = new ImageItem();
                imageItem.imageId = id;
                imageItem.imagePath = path;
                // Null when the image has no thumbnail row.
                imageItem.thumbnailPath = (String) cache.thumbnailPaths.get(id);
                bucket.items.add(imageItem);
            } while (imageCursor.moveToNext());
        }
        imageCursor.close();

        Iterator iterator = cache.buckets.entrySet().iterator();
        while (iterator.hasNext()) {
            ImageBucket entryBucket = (ImageBucket) ((Map.Entry) iterator.next()).getValue();
            for (int i = 0; i < entryBucket.items.size(); i++) {
                ImageItem entryItem = (ImageItem) entryBucket.items.get(i);
            }
        }
        Log.d(tag, "use time: " + (System.currentTimeMillis() - startTime) + " ms");

        // the camera bucket is listed first
        ArrayList bucketList = new ArrayList();
        // Camera buckets are inserted at the front and the rest appended in the HashMap's
        // unspecified order; if two buckets are titled Camera, the later one seen ends up first.
        for (Map.Entry entry : (Set<Map.Entry>) cache.buckets.entrySet()) {
            if ("Camera".equals(((ImageBucket) entry.getValue()).title)) {
                bucketList.add(0, (ImageBucket) entry.getValue());
                continue;
            }
            bucketList.add((ImageBucket) entry.getValue());
        }
        this.folders = bucketList;
        this.images = new ArrayList();

        // The all-images list joins the buckets in folder order, so a Camera bucket's images come
        // first.
        for(int i = 0; i < this.folders.size(); ++i) {
            this.images.addAll(((ImageBucket)this.folders.get(i)).items);
        }

        // This bucket shares the images list itself and goes to index 0, making it the default
        // view and the first popup row.
        ImageBucket allImages = new ImageBucket();
        allImages.title = "所有图片";
        allImages.items = this.images;
        this.folders.add(0, allImages);
        this.titleLayout = (RelativeLayout)this.findViewById(R.id.title);
        this.gridView = (GridView)this.findViewById(R.id.gridview);
        this.gridView.setSelector(new ColorDrawable(0));
        this.imageAdapter = new ImageGridAdapter(this);
        this.gridView.setAdapter(this.imageAdapter);
        // Mode 0: a grid tap only refreshes the grid, because selection is handled by each cell's
        // image listener.
        this.gridView.setOnItemClickListener(new GridItemClickListener(this, 0));
        this.confirmButton = (TextView)this.findViewById(R.id.bt);
        // The label counts pending picks only, starting at zero.
        this.confirmButton.setText("完成(0)");
        this.confirmButton.setOnClickListener(this);
        this.chooseLayout = this.findViewById(R.id.tv_content_choose_layout);
        this.chooseLayout.setOnClickListener(this);
        View contentView = this.getLayoutInflater().inflate(R.layout.poplayout, null);
        // Sized to its content; it is made focusable and outside-touchable below so that it can be
        // interacted with and closed.
        this.folderPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        this.folderPopup.setBackgroundDrawable(new BitmapDrawable());
        this.folderPopup.setFocusable(true);
        this.folderPopup.setOutsideTouchable(true);
        this.folderList = (ListView)contentView.findViewById(R.id.lv_content);
        this.folderList.setAdapter(new FolderListAdapter(this));
        // Mode 1: choosing a folder switches the grid to that bucket and closes the popup.
        this.folderList.setOnItemClickListener(new GridItemClickListener(this, 1));
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity closes an open folder popup before normal handling.
        if (this.folderPopup.isShowing()) {
            this.folderPopup.dismiss();
        }

        return super.onTouchEvent(event);
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onStart() {
        super.onStart();
    }
}
