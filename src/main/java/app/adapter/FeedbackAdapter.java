/*
 * Serves one of two row kinds from one list. Mode 0 shows picked image thumbnails, ImageItem
 * entries that Glide loads from local file paths. Any other mode shows report reasons,
 * ReportEnitty entries with a checked or unchecked icon. The mode comes from the constructor, and
 * each BaseAdapter method switches on it. Row views are recycled through an ImageHolder or
 * ReportHolder in the view tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.ReportEnitty;
import com.lorvolin.mprepubreader.imagechooser.ImageItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableRequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FeedbackAdapter extends BaseAdapter {
    public final int mode;
    public List items;
    private Context context;

    public FeedbackAdapter(Context pContext, ArrayList pList, int pMode) {
        mode = pMode;
        context = pContext;
        items = pList;
    }

    public final int getCount() {
        switch (mode) {
            case 0:
                // A null or empty list gives zero rows instead of throwing.
                if (items != null && items.size() > 0) {
                    return items.size();
                } else return 0;
            default:
                if (items != null && ((ArrayList) items).size() > 0) {
                    return ((ArrayList) items).size();
                } else return 0;
        }
    }

    public final Object getItem(int i) {
        switch (mode) {
            case 0:
                // Returns null when the list is null or empty; otherwise get(i) still throws for a
                // position out of range.
                if (items != null && items.size() > 0) {
                    return items.get(i);
                } else return null;
            default:
                if (items != null && ((ArrayList) items).size() > 0) {
                    return ((ArrayList) items).get(i);
                } else return null;
        }
    }

    public final long getItemId(int i) {
        switch (mode) {
            case 0:
                return i;
            default:
                return i;
        }
    }

    public final View getView(int i, View view, ViewGroup viewGoup) {
        switch (mode) {
            case 0: {
                ImageHolder mview = null;
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.feed_back_item, null);
                    mview = new ImageHolder();
                    mview.image = (ImageView) view.findViewById(R.id.images);
                    view.setTag(mview);
                } else {
                    mview = (ImageHolder) view.getTag();
                }
                ImageItem imageItem = (ImageItem) items.get(i);
                File file = new File(imageItem.imagePath);
                // centerCrop fills the view, and dontAnimate drops the fade on rebinding.
                // skipMemoryCache(true) makes each bind read the file again instead of reusing a
                // cached bitmap. The loading icon also stands for a failed load.
                DrawableRequestBuilder request = Glide.with(context).load(file);
                request.centerCrop();
                request.dontAnimate();
                request.placeholder(R.drawable.ic_photo_loading);
                request.error(R.drawable.ic_photo_loading);
                request.skipMemoryCache(true);
                request.into(mview.image);
                return view;
            }
            default: {
                ReportHolder mview = null;
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.reoprt_item, null);
                    mview = new ReportHolder();
                    mview.reportText = (TextView) view.findViewById(R.id.textviews);
                    // The checkbox id comes from the com.mcs.library R class, so the report item
                    // layout must use that library's id.
                    mview.checkBox = (ImageView) view.findViewById(com.mcs.library.R.id.checkbox);

                    view.setTag(mview);
                } else {
                    mview = (ReportHolder) view.getTag();
                }
                ReportEnitty reportEnitty = ((ArrayList<ReportEnitty>) items).get(i);
                // Both states set an image, so a recycled row shows this entry's selection and not
                // the previous one's.
                if (reportEnitty.isSelect) {
                    mview.checkBox.setImageResource(R.drawable.report_check);
                } else
                    mview.checkBox.setImageResource(R.drawable.report_no_check);
                mview.reportText.setText(reportEnitty.reportText);
                // The entity goes under a keyed tag next to the ReportHolder in the plain tag, so
                // code holding the row view can read which reason it shows.
                view.setTag(R.string.report_tags, reportEnitty);
                return view;
            }

        }
    }

}
