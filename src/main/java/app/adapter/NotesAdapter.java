package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.NotesEntity;

import viewutil.DisplayUtils;

import java.util.List;

/**
 * Shows a grid of note cells, one per NotesEntity, each with a book cover, the book name and a
 * note count. The constructor sets a fixed cell size from the screen and builds an ImageLoader on
 * the application instance. getView applies that size to each cell and passes the cover URL to the
 * loader. A null or empty list gives zero cells, and getItem then returns null.
 */
public final class NotesAdapter extends BaseAdapter
{
	private Context				context;
	
	private List				notes;
	
	private ImageLoader			imageLoader;
	
	private int					itemWidth;
	
	private int					itemHeight;
	
	private FrameLayout.LayoutParams	itemParams;
	
	private String				noteCountFormat;

	public NotesAdapter(Context context, List notes)
	{
		this.context = context;
		this.notes = notes;
		// The loader is created with zero sizes and is then given icon_content_width for both
		// width and height, plus a default drawable.
		this.imageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
		int width = CommonUtils.getDimensionPixelSize2(R.dimen.icon_content_width);
		imageLoader.setImageSize(width, width);
		imageLoader.setDefaultImage(R.drawable.loading_default_img);
		
		// Cell width is a quarter of the shorter screen side, so it does not change with
		// orientation, and height is four thirds of the width. Example: a 1080x1920 screen gives
		// 1080/4 = 270 wide and 270*4/3 = 360 high.
		this.itemWidth = Math.min(DisplayUtils.getScreenWidth(MPREpubReader.getInstance()), DisplayUtils.getScreenHeight(MPREpubReader.getInstance())) / 4;
		this.itemHeight = itemWidth * 4 / 3;
		// This single LayoutParams object is shared by the cover and the bottom view of every
		// cell.
		this.itemParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
		// This is the format string for the count; getView fills it with mynoteCount through
		// String.format.
		this.noteCountFormat = CommonUtils.getStringResource(R.string.notes_size);
	}

	@Override
	public final int getCount()
	{
		if (notes != null && notes.size() > 0)
		{
			return notes.size();
		}

		return 0;
	}

	@Override
	public final Object getItem(int position)
	{
		if (notes != null && notes.size() > 0)
		{
			return notes.get(position);
		}

		return null;
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		NotesViewHolder viewHolder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.main_notes_item, null);
			viewHolder = new NotesViewHolder();
			viewHolder.cover = (ImageView) convertView.findViewById(R.id.book_images);
			viewHolder.bottomView = convertView.findViewById(R.id.bottom_view);
			viewHolder.noteSizeText = (TextView) convertView.findViewById(R.id.notesize);
			viewHolder.bookNameText = (TextView) convertView.findViewById(R.id.book_name);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (NotesViewHolder) convertView.getTag();
		}

		// The params are set again on each bind, so recycled cells get them too.
		viewHolder.cover.setLayoutParams(itemParams);
		viewHolder.bottomView.setLayoutParams(itemParams);

		NotesEntity notesEntity = (NotesEntity) notes.get(position);
		viewHolder.bookNameText.setText(notesEntity.bookName);
		viewHolder.noteSizeText.setText(String.format(noteCountFormat, notesEntity.mynoteCount));

		// bookImage goes through DisplayUtils.getImageUrl before being loaded into the cover view.
		imageLoader.displayImage(DisplayUtils.getImageUrl(notesEntity.bookImage), viewHolder.cover, null);

		return convertView;
	}
}
