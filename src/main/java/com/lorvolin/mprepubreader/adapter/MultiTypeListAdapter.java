/*
 * Renders one of three row layouts chosen by the fixed mode. Mode 0 shows book classifications,
 * each with a nested grid of books; mode 1 shows recharge records with a time and a unit-prefixed
 * amount; any other mode shows notes with a download status icon. Each branch reuses convertView
 * through its own holder kept in the view tag. The unit string serves as the amount prefix in mode
 * 1 and as the lookup prefix for download records in the default mode.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.database.DatabaseManager;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.BookClassificationEntity;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.entity.OrderEntity;
import com.lorvolin.mprepubreader.widgets.nomal.MyGridView;
import app.util.ToastUtils;

import java.util.List;

public final class MultiTypeListAdapter extends BaseAdapter
{
	Context context;

	List items;

	String unit;

	/**
	 * Set at construction; getCount, getItem, getItemId and getView all branch on it.
	 */
	public final int mode;

	public MultiTypeListAdapter(Context context, List items,String mUnit,int mode)
	{
		this.mode = mode;
		this.context = context;
		this.items = items;
		this.unit=mUnit;
	}

	@Override
	public final int getCount()
	{
		switch (mode)
		{
		case 0:
			return items != null ? items.size() : 0;
		case 1:
			// Gives the same result as the other branches, since an empty list already has size 0.
			return items != null && items.size() > 0 ? items.size() : 0;
		default:
			return items != null ? items.size() : 0;
		}
	}

	@Override
	public final Object getItem(int position)
	{
		switch (mode)
		{
		case 0:
			// Modes other than 1 return the position itself rather than the list element.
			return position;
		case 1:
			return items != null && items.size() > 0 ? items.get(position) : null;
		default:
			return position;
		}


	}

	@Override
	public final long getItemId(int position)
	{
		switch (mode)
		{
		case 0:
			return 0;
		case 1:
			return position;
		default:
			return position;
		}
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{		View view = null;
		// Branch 0 and the default branch assign view; branch 1 returns early.
		switch (mode)
		{
			case 0:
				GridRowHolder holder;
				if (convertView == null)
				{
					convertView = LayoutInflater.from(context).inflate(R.layout.list_book_classification_item, parent, false);
					holder = new GridRowHolder();
					holder.root = (RelativeLayout) convertView.findViewById(R.id.book_classification);/* 整个view */
					holder.titleText = (TextView) convertView.findViewById(R.id.book_number);/* 图书分类数量 */
					holder.subtitleText = (TextView) convertView.findViewById(R.id.book_name);/* 图书分类名称 */
					holder.grid = (MyGridView) convertView.findViewById(R.id.list_classification);/* 对齐分类也面右边的书籍列表 */
					convertView.setTag(holder);
				}
				else
				{
					holder = (GridRowHolder) convertView.getTag();
				}
				// A new listener and the row position are set on every bind, so the tag matches
				// the row currently shown in a recycled view.
				holder.root.setOnClickListener(new ItemClickListener2(this, 0));
				holder.root.setTag(position);

				final BookClassificationEntity bookClassificationEntity = (BookClassificationEntity) items.get(position);
				holder.subtitleText.setText(bookClassificationEntity.className);
				// The count is shown in parentheses, e.g. 12 becomes "(12)".
				holder.titleText.setText("(" + bookClassificationEntity.classCount + ")");
				//列表类型
				BookClassificationAdapter adapter = new BookClassificationAdapter(this,bookClassificationEntity.listEntities);

				// A fresh nested adapter is built on every bind from the entity's own book list.
				holder.grid.setAdapter(adapter);
				view = convertView;
				break;
			case 1:
				SimpleTextHolder holders;
				if (convertView == null)
				{
					convertView = LayoutInflater.from(context).inflate(R.layout.recoderadapter_item,null);
					holders = new SimpleTextHolder();
					holders.title = (TextView) convertView.findViewById(R.id.record_time);
					holders.subtitle = (TextView) convertView.findViewById(R.id.record_morn);
					convertView.setTag(holders);
				}
				else
				{
					holders = (SimpleTextHolder) convertView.getTag();
				}

				OrderEntity orderEntity = (OrderEntity) items.get(position);
				holders.title.setText(orderEntity.rechargeTime);
				// The amount is appended after the unit text through CommonUtils and shown in the
				// subtitle.
				CommonUtils.appendAndShow(new StringBuilder(""+unit),orderEntity.rechargeMenory,holders.subtitle);
				return convertView;
				default:
					TextImageHolder targetHolder;
					if (convertView == null)
					{
						targetHolder = new TextImageHolder();
						convertView = LayoutInflater.from(context).inflate(R.layout.save_islitarget_item, null);

						targetHolder.titleText = (TextView) convertView.findViewById(R.id.target_name);
						targetHolder.iconImage = (ImageView) convertView.findViewById(R.id.target_save_status);
						convertView.setTag(targetHolder);
					}
					else
					{
						targetHolder = (TextImageHolder) convertView.getTag();
					}
					targetHolder.titleText.setText(ToastUtils.getFileName(((NotesEntity) items.get(position))));
					String media_path = ((NotesEntity) items.get(position)).note_media_path;

					// Looks up a download record matching the unit and the note's media path each
					// time a row is bound.
					DownLoadFileEntity dle = DatabaseManager.getInstance().getSettingsDao().findByPrefixAndUrl(unit,media_path);
					if (dle != null)
					{
						targetHolder.iconImage.setVisibility(ImageView.VISIBLE);
						// State "2" shows the completed icon; any other state shows the catching
						// icon.
						if (dle.fileDownLoadState.equals("2"))
							targetHolder.iconImage.setImageResource(R.drawable.isli_target_completed);
						else
							targetHolder.iconImage.setImageResource(R.drawable.isli_target_catching);
					}
					else
					{
						// INVISIBLE rather than GONE keeps the icon's layout space.
						targetHolder.iconImage.setVisibility(ImageView.INVISIBLE);
					}
					view = convertView;
					break;
		}
		return view;
	}
	/**
	 * Always uses mode 1, and takes the list first, unlike the other constructor. Because unit is
	 * set to an empty string just before, the check below always replaces it with the
	 * R.string.ren_minbi resource.
	 */
	public MultiTypeListAdapter(List myNoteEntities, Context context)
	{
		mode = 1;
		this.unit="";
		this.items = myNoteEntities;
		this.context = context;
		if (TextUtils.isEmpty(this.unit))
			unit = MPREpubReader.getInstance().getString(R.string.ren_minbi);
	}
}
