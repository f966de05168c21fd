/*
 * Lists full-text search hits. Each row shows the surrounding text with the match colored, the
 * chapter name, and the hit's progress value as a percentage. A boolean chosen at construction
 * switches every color and the row background between two fixed palettes, and rows are recycled
 * through SearchResultViewHolder.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvolin.epubreader.entity.SearchResultEntity;
import com.lorvolin.mprepubreader.R;

import java.text.DecimalFormat;
import java.util.List;

public final class SearchResultAdapter2 extends BaseAdapter {
    private Context          context;
    private boolean          highlightMode;
    private DecimalFormat    progressFormat;
    private List results;

    /**
     * results may be null, and getCount and getItem then treat the list as empty; highlightMode
     * selects the alternate palette for every row.
     */
    public SearchResultAdapter2(Context context, List results, boolean highlightMode) {
        this.results = results;
        this.context = context;
        // The pattern keeps one decimal place and at least one integer digit, so a scaled value of
        // 0.5 prints as "0.5" and 12.34 prints as "12.3".
        this.progressFormat = new DecimalFormat("######0.0");
        this.highlightMode = highlightMode;
    }

    @Override
    public final int getCount() {
        // A null list counts as zero rows, so no row is requested from getView.
        if (this.results != null && this.results.size() > 0) {
            return this.results.size();
        } else {
            return 0;
        }
    }

    @Override
    public final Object getItem(int position) {
        // Returns null instead of throwing when the list is null or empty; a position past the end
        // of a non-empty list still throws from List.get.
        if (this.results != null && this.results.size() > 0) {
            return this.results.get(position);
        } else {
            return null;
        }
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        SearchResultViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.search_content_item, null);
            holder = new SearchResultViewHolder();
            holder.contentView = (TextView) convertView.findViewById(R.id.contents);
            holder.chapterNameView = (TextView) convertView.findViewById(R.id.chapterNames);
            holder.percentView = (TextView) convertView.findViewById(R.id.percents);
            convertView.setTag(holder);
        } else {
            holder = (SearchResultViewHolder) convertView.getTag();
        }

        SearchResultEntity result = (SearchResultEntity) this.results.get(position);

        String content = result.getContext();
        // A begin index of -1 means there is no match range, so the plain text is shown. Otherwise
        // the span from beginIndex to endIndex is colored, and both indices must lie within the
        // content length or setSpan throws.
        if (-1 != result.getBeginIndex()) {
            SpannableStringBuilder contentSpannable = new SpannableStringBuilder(content);
            if (this.highlightMode) {
                // SPAN_EXCLUSIVE_INCLUSIVE means text inserted just after the match would take the
                // color, while text inserted just before it would not.
                contentSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#3f709e")), result.getBeginIndex(), result.getEndIndex(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                contentSpannable.setSpan(new ForegroundColorSpan(Color.RED), result.getBeginIndex(), result.getEndIndex(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            holder.contentView.setText(contentSpannable);
        } else {
            holder.contentView.setText(content);
        }
        holder.chapterNameView.setText(result.getChapterName());
        // getProgress is scaled by 100 for display; for example, 0.4567 gives 45.67, which prints
        // as 45.7%.
        double progress = result.getProgress() * 100.0;

        holder.percentView.setText(this.progressFormat.format(progress) + "%");
        // Text colors and the background are reset on every bind, so a recycled row does not keep
        // colors from an earlier bind.
        if (this.highlightMode) {
            holder.chapterNameView.setTextColor(Color.parseColor("#555555"));
            holder.percentView.setTextColor(Color.parseColor("#555555"));
            holder.contentView.setTextColor(Color.parseColor("#888888"));
            convertView.setBackgroundResource(R.drawable.list_msg_selector_neight);
        } else {
            holder.chapterNameView.setTextColor(Color.parseColor("#b292bd"));
            holder.percentView.setTextColor(Color.parseColor("#b292bd"));
            holder.contentView.setTextColor(Color.parseColor("#404040"));
            convertView.setBackgroundResource(R.drawable.list_msg_selector);
        }
        return convertView;
    }
}
