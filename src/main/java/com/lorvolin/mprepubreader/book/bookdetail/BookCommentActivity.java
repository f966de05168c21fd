/*
 * Builds the screen for rating and commenting on a goods item. It reads the goods id and type from
 * the launching intent, then connects a star bar, a text box with a live length counter, and back
 * and post buttons to listener objects. Those listeners read and write this activity's
 * package-visible fields. CommentClickListener and PostCommentObserver later use the same fields
 * to send the comment and close the screen with a result.
 */
package com.lorvolin.mprepubreader.book.bookdetail;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.widgets.nomal.MarkView;

/**
 * Screen for writing a comment on a book.
 */
public class BookCommentActivity extends BaseActivity {

    MarkView markView;
    EditText commentEdit;
    String goodsId;
    String goodsType;
    TextView lengthText;
    TextView levelText;
    String[] levels;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_comment_layout);
        // Loaded first because the level label is set straight away to the last entry, and
        // CommentLevelListener later indexes this array by the selected rating.
        levels = getResources().getStringArray(R.array.comment_level);
        goodsId = getIntent().getStringExtra("goods_id");
        goodsType = getIntent().getStringExtra("goods_type");
        markView = (MarkView) findViewById(R.id.mark_view);
        levelText = (TextView) findViewById(R.id.comment_level);
        levelText.setText(levels[levels.length - 1]);
        markView.setOnRatingChangeListener(new CommentLevelListener(this));
        commentEdit = (EditText) findViewById(R.id.comment_edit);
        ((TextView) findViewById(R.id.back_img)).setOnClickListener(new CommentClickListener(this, 0));
        ((TextView) findViewById(R.id.post_text)).setOnClickListener(new CommentClickListener(this, 1));
        lengthText = (TextView) findViewById(R.id.comment_length);
        commentEdit.addTextChangedListener(new CommentTextWatcher(this));
    }
}
