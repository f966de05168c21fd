/*
 * Caches the three text views of one bookmark list row for reuse.
 */
package app.adapter;

import android.widget.TextView;

final class BookMarkViewHolder {
	/** 书签内容 **/
	public TextView markText;
	/** 书签创建时间 **/
	public TextView dateText;
	/** 书签所在标题 **/
	public TextView titleText;

}
