/*
 * Serves one of two lists, chosen by the type given at construction: type 0 shows RankingEntity
 * rows from ranking_item_layout, and any other type shows ContactEntity rows from
 * search_list_item. Both modes set up an ImageLoader with the default person image and a square
 * icon_width size, and load avatars through DisplayUtils.getImageUrl. The type is final, so a
 * ListView using one adapter only ever sees one row layout, and the holder cast on a recycled view
 * matches what was stored. In both modes count, item and id are the list size, the element and the
 * position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.ContactEntity;
import com.lorvolin.mprepubreader.entity.RankingEntity;

import java.util.List;

import viewutil.DisplayUtils;

public final class RankSearchAdapter extends BaseAdapter {
    private Context context;
    private List datas;
    private ImageLoader imageLoader;
    /**
     * 0 selects ranking rows; every other value selects contact rows in getView.
     */
    public final int type;

    public RankSearchAdapter(Context context, List datas, int type) {
        this.type = type;
        // Both constructor branches set the same fields and differ only in how the icon_width size
        // is looked up.
        if (type == 1) {
            this.datas = datas;
            this.context = context;
            this.imageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
            int iconWidth = CommonUtils.getDimensionPixelSize2(R.dimen.icon_width);
            this.imageLoader.setDefaultImage(R.drawable.default_people_img);
            this.imageLoader.setImageSize(iconWidth, iconWidth);
            return;
        }
        this.context = context;
        this.datas = datas;
        this.imageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        this.imageLoader.setDefaultImage(R.drawable.default_people_img);
        int dimensionPixelSize = MPREpubReader.getInstance().getResources().getDimensionPixelSize(R.dimen.icon_width);
        this.imageLoader.setImageSize(dimensionPixelSize, dimensionPixelSize);
    }

    @Override
    public final int getCount() {
        switch (this.type) {
            case 0:
                return this.datas.size();
            default:
                return this.datas.size();
        }
    }

    @Override
    public final Object getItem(int position) {
        switch (this.type) {
            case 0:
                return this.datas.get(position);
            default:
                return this.datas.get(position);
        }
    }

    @Override
    public final long getItemId(int position) {
        switch (this.type) {
            case 0:
                return (long) position;
            default:
                return (long) position;
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        RankingViewHolder rankingHolder;
        AvatarHolder searchHolder;
        View rootView = convertView;
        // The list's elements must match the mode, since each branch casts them to RankingEntity
        // or ContactEntity.
        switch (this.type) {
            case 0:
                if (convertView == null) {
                    rankingHolder = new RankingViewHolder();
                    rootView = LayoutInflater.from(this.context).inflate(R.layout.ranking_item_layout, null);
                    rankingHolder.activeValue = rootView.findViewById(R.id.ranking_item_active_value);
                    rankingHolder.rank = rootView.findViewById(R.id.ranking_item_rank);
                    rankingHolder.levelName = rootView.findViewById(R.id.ranking_item_level_name);
                    rankingHolder.level = rootView.findViewById(R.id.ranking_item_level);
                    rankingHolder.avatar = rootView.findViewById(R.id.ranking_item_img);
                    rankingHolder.nickName = rootView.findViewById(R.id.ranking_item_nick_name);
                    rootView.setTag(rankingHolder);
                } else {
                    rankingHolder = (RankingViewHolder) convertView.getTag();
                }
                rankingHolder.activeValue.setText(((RankingEntity) this.datas.get(position)).getActiveNum());
                // The level is shown behind "Lv.", e.g. level 5 reads "Lv.5".
                rankingHolder.level.setText("Lv." + ((RankingEntity) this.datas.get(position)).getLevel());
                rankingHolder.nickName.setText(((RankingEntity) this.datas.get(position)).getOwnerName());
                rankingHolder.levelName.setText(((RankingEntity) this.datas.get(position)).getRankName());
                rankingHolder.rank.setText(((RankingEntity) this.datas.get(position)).getRank());
                // Only the first row gets the top colour; both branches set a colour, so a
                // recycled first row loses its highlight when it is bound to another position.
                if (position == 0) {
                    rankingHolder.activeValue.setTextColor(this.context.getResources().getColor(R.color.ranking_item_rank_top_color));
                } else {
                    rankingHolder.activeValue.setTextColor(this.context.getResources().getColor(R.color.ranking_item_rank_color));
                }
                this.imageLoader.displayImage(DisplayUtils.getImageUrl(((RankingEntity) this.datas.get(position)).getOwnerUrl()), rankingHolder.avatar, null);
                break;
            // Any type other than 0 lands here and is shown as a contact search row.
            default:
                if (convertView == null) {
                    rootView = LayoutInflater.from(this.context).inflate(R.layout.search_list_item, null);
                    searchHolder = new AvatarHolder();
                    searchHolder.avatar = rootView.findViewById(R.id.search_img);
                    searchHolder.nameText = rootView.findViewById(R.id.search_name);
                    searchHolder.detailText = rootView.findViewById(R.id.search_sign);
                    rootView.setTag(searchHolder);
                } else {
                    searchHolder = (AvatarHolder) convertView.getTag();
                }
                searchHolder.nameText.setText(((ContactEntity) this.datas.get(position)).getName());
                searchHolder.detailText.setText(((ContactEntity) this.datas.get(position)).getInfo());
                this.imageLoader.displayImage(DisplayUtils.getImageUrl(((ContactEntity) this.datas.get(position)).getImgUrl()), searchHolder.avatar, null);
                break;
        }
        return rootView;
    }
}
