/*
 * Renders one of three kinds of list, chosen by the type fixed at construction. Type 0 draws
 * catalog entries indented and sized by their level, type 1 draws group names with member counts,
 * and type 2 draws scan records with a cover loaded through Glide. The three-argument constructor
 * accepts any type; the two-argument ones set type 2 when given a Context and type 1 when given a
 * GroupManagerActivity. getCount, getItem and getView each switch on type. items must hold
 * CatalogEntity, GroupEntity or SweepRecordEntity elements to match, because getView casts them.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.GroupManagerActivity;
import com.lorvolin.mprepubreader.entity.CatalogEntity;
import com.lorvolin.mprepubreader.entity.GroupEntity;
import com.lorvolin.mprepubreader.entity.SweepRecordEntity;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import viewutil.DisplayUtils;

import java.util.ArrayList;

/**
 * 多功能列表适配器.
 * 目录
 */

public final class MultiTypeListAdapter extends BaseAdapter
{
    /**
     * This is the caller's raw list, held by reference; its element class has to match type.
     */
    private ArrayList items;
    
    private Context   context;
    
    /**
     * Public and final, so the row layout and the counting rules stay fixed for the adapter's
     * whole life.
     */
    public final int  type;
    
    public MultiTypeListAdapter(int type, Context context, ArrayList item)
    {
        super();
        this.type = type;
        this.items = item;
        this.context = context;
    }

    @Override
    public final int getCount()
    {
        // Types 0 and 2 and the default treat a null list as empty. Type 1 calls items.size()
        // directly, so it needs a non-null list.
        switch (type)
        {
            case 0:
                
                if (items != null && items.size() > 0)
                {
                    return items.size();
                }
                else
                {
                    return 0;
                }
            //组管理与相关数据
            case 1:
            	return items.size();

            //扫码相关数据
            case 2:
            	if(items != null){
                  return items.size();
                }
            	
            	break;

            default:

                if (items != null && items.size() > 0)
                {
                    return items.size();
                }

                break;
        }

        return 0;
    }

    @Override
    public final Object getItem(int position)
    {
        // For type 2 the returned object is the position boxed as an Integer, not the list
        // element. Types 0 and 1 and the default return the element.
        switch (type)
        {
        case 0:

            if (items != null && items.size() > 0)
            {
                return items.get(position);
            }
            else
            {
                return null;
            }
            
            case 1:
            	return items.get(position);

            case 2:
            	return position;

        default:

            if (items != null && items.size() > 0)
            {
                return items.get(position);
            }

            break;
    }

        return null;
    }

    @Override
    public final long getItemId(int position)
    {
        // Every type falls through to one return, so a row's id is its position and changes when
        // rows are inserted or removed.
        switch (type)
        {
            case 0:
            //组管理
            case 1:
            //扫码
            case 2:
            default:

                return position;

        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        
        switch (type)
        {
            case 0:

                TextViewHolder holder = null;
                
                if (convertView == null)
                {
                    convertView = LayoutInflater.from(context).inflate(R.layout.mak_book_dir_item, parent, false);
                    holder = new TextViewHolder();
                    holder.label = (TextView) convertView.findViewById(R.id.make_text);
                    convertView.setTag(holder);
                }
                else
                {
                    holder = (TextViewHolder) convertView.getTag();
                }
                
                CatalogEntity entity = (CatalogEntity) items.get(position);

                TextView make_text = holder.label;
                
                // The select background is set for a selected entry and cleared otherwise, since
                // rows are recycled.
                if (entity.isSelect)
                {
                    make_text.setBackgroundResource(R.color.reader_catalog_item_select);
                }
                else
                {
                    make_text.setBackgroundResource(0);
                }
                
                // Deeper levels get more start padding and smaller text, while end padding stays
                // at 35dp. Level 0 gets 15dp and 16sp, level 1 35dp and 15sp, level 2 45dp and
                // 14sp, and any other level, including a negative one, 60dp and 13sp. Every branch
                // resets size and typeface, so a recycled row does not keep another level's
                // styling.
                if (entity.level == 0)
                {
                    // dip2px converts the dp values to pixels for this context; top and bottom
                    // padding keep whatever the layout set.
                    make_text.setPadding(DisplayUtils.dip2px(context, 15f), make_text.getPaddingTop(), DisplayUtils.dip2px(context, 35f), make_text.getPaddingBottom());
                    make_text.setTextSize(16);
                    make_text.setTypeface(Typeface.DEFAULT);
                }
                else if (1 == entity.level)
                {
                    make_text.setPadding(DisplayUtils.dip2px(context, 35f), make_text.getPaddingTop(), DisplayUtils.dip2px(context, 35f), make_text.getPaddingBottom());
                    make_text.setTextSize(15);
                    make_text.setTypeface(Typeface.DEFAULT);
                }
                else if (2 == entity.level)
                {
                    make_text.setPadding(DisplayUtils.dip2px(context, 45f), make_text.getPaddingTop(), DisplayUtils.dip2px(context, 35f), make_text.getPaddingBottom());
                    make_text.setTextSize(14);
                    make_text.setTypeface(Typeface.DEFAULT);
                }
                else
                {
                    make_text.setPadding(DisplayUtils.dip2px(context, 60f), make_text.getPaddingTop(), DisplayUtils.dip2px(context, 35f), make_text.getPaddingBottom());
                    make_text.setTextSize(13);
                    make_text.setTypeface(Typeface.DEFAULT);
                }
                
                make_text.setText(entity.title);
                
                break;
            case 1:
            	// Unlike type 0, type 1 rows are inflated with a null parent, so layout params on
            	// the XML root are not applied.
            	TwoTextHolder twoTextHolder = null;
            	if(null == convertView){
            		twoTextHolder = new TwoTextHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.group_manager_item_layout, null);
                    twoTextHolder.left = (TextView) convertView.findViewById(R.id.group_item_name);
                    twoTextHolder.right = (TextView) convertView.findViewById(R.id.group_item_num);
                    convertView.setTag(twoTextHolder);

            	}
            	else{
            		twoTextHolder = (TwoTextHolder)convertView.getTag();
            	}
            	twoTextHolder.left.setText(((GroupEntity)items.get(position)).groupName);
            	// The count is wrapped in full-width parentheses, so a group count of 12 shows as
            	// （12）.
            	twoTextHolder.right.setText("（"+((GroupEntity)items.get(position)).groupNum+"）");
            	break;
            
            case 2:
            	NoteItemHolder itemHolder = null;
            	if(null == convertView){
            		convertView = LayoutInflater.from(context).inflate(R.layout.sweep_list_item, null);
        				itemHolder = new NoteItemHolder();
        		    itemHolder.icon = (ImageView) convertView.findViewById(R.id.book_cover);
        		    itemHolder.title = (TextView) convertView.findViewById(R.id.book_name);
        		    itemHolder.subtitle = (TextView) convertView.findViewById(R.id.book_author);
        		    itemHolder.date = (TextView) convertView.findViewById(R.id.sweep_record_time);
        		    convertView.setTag(itemHolder);
            	}else{
            		itemHolder = (NoteItemHolder)convertView.getTag();
            	}
            	
            	
                // The cover comes from the record's bookCover. The default book icon shows while
                // loading and on error. centerCrop fills the view, dontAnimate skips the fade, and
                // RESULT caches the transformed image on disk rather than the source.
                DrawableRequestBuilder request = Glide.with(context).load(((SweepRecordEntity)items.get(position)).bookCover);
                request.centerCrop();
                request.dontAnimate();
                request.placeholder(R.drawable.default_book_icon);
                request.error(R.drawable.default_book_icon);
                request.diskCacheStrategy(DiskCacheStrategy.RESULT);
                // into starts the load; when a row is recycled, Glide replaces any earlier request
                // tied to the same ImageView.
                request.into(itemHolder.icon);
            	itemHolder.title.setText(((SweepRecordEntity)items.get(position)).bookName);
            	itemHolder.subtitle.setText(((SweepRecordEntity)items.get(position)).bookAuthor);
            	itemHolder.date.setText(((SweepRecordEntity)items.get(position)).time);
            	break;

            default:

                TextHolder2 textHolder2 = null;
                
                if (convertView == null)
                {
                    convertView = LayoutInflater.from(context).inflate(R.layout.mak_book_dir_item, parent, false);
                    textHolder2 = new TextHolder2();
                    textHolder2.text = (TextView) convertView.findViewById(R.id.make_text);
                    convertView.setTag(textHolder2);
                }
                else
                {
                    textHolder2 = (TextHolder2) convertView.getTag();
                }
                android.support.mdroid.cache.CacheDirectoryUtils.checkIsNull(items.get(position));
                // The shipped build lost this branch's body and throws here.
                throw null;
        }
        

        
        return convertView;
    }
    /**
     * Constructor for scan records; it fixes type 2.
     */
    public MultiTypeListAdapter(Context context , ArrayList items){
    	type = 2;
		this.context = context;
		this.items = items;
    }
    /**
     * Constructor for groups. The GroupManagerActivity parameter type alone selects type 1, and
     * that activity also serves as the inflation context.
     */
    public MultiTypeListAdapter( ArrayList items, GroupManagerActivity context){
    	type = 1;
		this.items = items;
		this.context = context;
    }
}
