/*
 * Holds the views of one book club row for BookClubAdapter and its listeners. It has only fields,
 * all package-visible, and they stay unset until something assigns them.
 */
package app.bookclub2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;
import com.lorvolin.mprepubreader.widgets.nomal.ViewFixedTags;

import de.hdodenhof.circleimageview.CircleImageView;

final class NoteViewHolder {
     TextView text6;
     LinearLayout mediaLayout;
     TextView text7;
     TextView text8;
     TextView shareText;
     TextView labelText;
     View divider3;
     View divider4;
     View divider5;
     TextView text_empty;
     View spacer;
     /**
      * ViewLargeImageClickListener reads this view's screen position, width and height before
      * opening the large image.
      */
     ImageView imageMain;
     ImageView imageSecond;
     View divider6;
     /**
      * AudioPlayClickListener passes this bubble to VoicePlayer.togglePlay.
      */
     AudioPlayBubble audioBubble;
     LinearLayout layout4;
     ViewFixedTags tags;
     CircleImageView avatar;
     TextView nameText;
     TextView contentText;
     TextView dateText;
     TextView icon1;
     TextView icon2;
     /**
      * NoteActionResultCallback changes its top drawable after a note is added.
      */
     TextView saveIcon;
     TextView icon3;
     TextView likeCount;
     TextView commentCount;
     TextView title;
     TextView author;
     LinearLayout layout1;
     LinearLayout layout2;
     LinearLayout layout3;
     View divider1;
     TextView sourceText;
     View divider2;
     TextView time;
     LinearLayout contentLayout;
     RelativeLayout container;
     ImageView image4;
     ImageView image5;
     TextView text1;
     TextView text2;
     TextView text3;
     TextView text4;
     TextView text5;
}
