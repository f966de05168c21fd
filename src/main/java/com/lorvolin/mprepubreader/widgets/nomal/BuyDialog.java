/*
 * A full-screen purchase dialog for one book. It shows the cover, name, author and price, with a
 * cancel button and a buy button. Cover size is computed once in the constructor. Views, texts and
 * one of two colour schemes are set in onCreate, which also puts the book into the list handed on
 * at purchase. Buy starts ConfirmOrderActivity with that list and closes the dialog. Cancel and a
 * tap on the background layout only close it.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.ConfirmOrderActivity;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.BookEntity;
import app.pay.ShopApi;
import app.settings.AppEnvironment;
import viewutil.DisplayUtils;

import java.util.ArrayList;

public final class BuyDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * flag selects the dark-text full style; any other value gives the default grey, orange and
     * blue scheme.
     */
    public BuyDialog(Context context, BookEntity entity, boolean flag)
    {
        super(context, R.style.Dialog_Fullscreen);
        nameView = null;
        this.context = context;
        title = "";
        book = entity;
        books = new ArrayList();
        ShopApi.getInstance();
        imageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        // The cover width is a quarter of the screen's shorter side, and the height keeps a 3:4
        // ratio; a 1080x1920 screen gives 270 by 360 pixels.
        coverWidth = Math.min(DisplayUtils.getScreenWidth(MPREpubReader.getInstance()), DisplayUtils.getScreenHeight(MPREpubReader.getInstance())) / 4;
        coverHeight = 4 * coverWidth / 3;
        fullStyle = flag;
    }

    public final void onClick(View view)
    {
        int i = view.getId();
        if(i == R.id.buy_book)
        {
            // The book list travels as one Serializable extra under "mBookEntity";
            // ConfirmOrderActivity reads that key.
            Intent intent = new Intent(context, ConfirmOrderActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("mBookEntity", books);
            intent.putExtras(bundle);
            context.startActivity(intent);
            dismiss();
        } else
        if(i == R.id.cancle)
        {
            dismiss();
        } else
        if(i == R.id.layout_view)
        {
            dismiss();
        }
    }

    protected final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // The cast requires the dialog's context to be an Activity; any other Context throws
        // ClassCastException here.
        FrameLayout framelayout = (FrameLayout)((Activity)context).getLayoutInflater().inflate(R.layout.buy_book_dialog, null);
        setContentView(framelayout);
        coverView = (ImageView)framelayout.findViewById(R.id.book_icon);
        nameView = (TextView)framelayout.findViewById(R.id.book_name);
        TextView textview = (TextView)framelayout.findViewById(R.id.contints);
        if(AppEnvironment.serverUrl == "https://shop.example")
            textview.setVisibility(8);
        authorView = (TextView)framelayout.findViewById(R.id.book_author);
        TextView textview1 = (TextView)framelayout.findViewById(R.id.book_prens);
        TextView textview2 = (TextView)framelayout.findViewById(R.id.cancle);
        textview2.setOnClickListener(this);
        TextView textview3 = (TextView)framelayout.findViewById(R.id.buy_book);
        textview3.setOnClickListener(this);
        // Tapping the background layout closes the dialog through the layout_view branch of
        // onClick.
        framelayout.findViewById(R.id.layout_view).setOnClickListener(this);
        LinearLayout linearlayout = (LinearLayout)framelayout.findViewById(R.id.actionview);
        // The actionview id matches no branch in onClick, so a tap on it neither buys nor
        // dismisses.
        linearlayout.setOnClickListener(this);
        View view = framelayout.findViewById(R.id.line2);
        View view1 = framelayout.findViewById(R.id.line3);
        // With no title set, the book name goes in the name field and the price line shows price
        // plus unit only.
        if(TextUtils.isEmpty(title))
        {
            nameView.setText(book.bookName);
            textview1.setText((new StringBuilder()).append(book.bookPrice).append(context.getString(R.string.detail_mili_)).toString());
        } else
        {
            nameView.setText(title);
            // With a title, the name field shows the title and the book name is appended to the
            // price line through CommonUtils.
            CommonUtils.appendAndShow((new StringBuilder()).append(book.bookPrice).append(context.getString(R.string.detail_mili_)), book.bookName, textview1);
        }
        authorView.setText(book.bookAuthor);
        // A book without an image URL keeps the layout's default cover size and gets no image
        // request.
        if(!TextUtils.isEmpty(book.bookImage))
        {
            android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(coverWidth, coverHeight);
            coverView.setLayoutParams(layoutparams);
            imageLoader.displayImage(DisplayUtils.getImageUrl(book.bookImage), coverView, null);
        }
        if(fullStyle)
        {
            nameView.setTextColor(Color.parseColor("#333434"));
            authorView.setTextColor(Color.parseColor("#a8a8a8"));
            textview1.setTextColor(Color.parseColor("#d0e8fd"));
            textview2.setTextColor(Color.parseColor("#333434"));
            textview3.setTextColor(Color.parseColor("#d0e8fd"));
            textview2.setBackgroundResource(R.drawable.delete_btn_neight);
            textview3.setBackgroundResource(R.drawable.delete_btn_neight);
            linearlayout.setBackgroundResource(R.drawable.delete_btn_neight);
            view.setBackgroundColor(Color.parseColor("#8d8d92"));
            view1.setBackgroundColor(Color.parseColor("#8d8d92"));
        } else
        {
            nameView.setTextColor(Color.parseColor("#797979"));
            authorView.setTextColor(Color.parseColor("#797979"));
            textview1.setTextColor(Color.parseColor("#ff4400"));
            textview2.setTextColor(Color.parseColor("#656565"));
            textview3.setTextColor(Color.parseColor("#3badfc"));
            textview2.setBackgroundResource(R.drawable.custom_dialog_btn_selector);
            textview3.setBackgroundResource(R.drawable.custom_dialog_selector);
            linearlayout.setBackgroundResource(R.drawable.delete_btn);
            view.setBackgroundColor(Color.parseColor("#ddddde"));
            view1.setBackgroundColor(Color.parseColor("#ddddde"));
        }
        // The book is added only here, so buy sends a list holding the book once onCreate has run.
        books.add(book);
    }

    private Context context;
    private ImageView coverView;
    private TextView nameView;
    private TextView authorView;
    private ImageLoader imageLoader;
    private int coverWidth;
    private int coverHeight;
    private BookEntity book;
    private String title;
    /**
     * Holds the books handed to ConfirmOrderActivity; onCreate fills it with the single book.
     */
    private ArrayList books;
    private boolean fullStyle;
}
