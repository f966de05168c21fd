/*
 * Shows a full-screen preview of a list of images, with a pager, a page counter title and a send
 * button. The image list comes from StateStore.takePending rather than from the intent, and only
 * the start index arrives as the "position" extra. Send returns the path of the image at the
 * current position field as RESULT_OK with the extra "path"; back just finishes. toggleToolbar
 * hides or shows the toolbar together with the window's fullscreen flag.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.audio.StateStore;
import app.pay.packet.StatusBarUtils;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.ImageFile;
import com.lorvolin.mprepubreader.widgets.nomal.PreViewPager;

import java.util.ArrayList;

public class ImagePreViewActivity extends FragmentActivity implements View.OnClickListener {
    private LinearLayout toolbar;
    private TextView backImage;
    TextView titleText;
    private PreViewPager pager;
    ArrayList images;
    /**
     * Index into images used by send; set from the intent in onCreate and read at click time.
     */
    int position;

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.send:
                ImageFile imageFile = (ImageFile) images.get(position);
                Intent intent = new Intent();
                String path = imageFile.getPath();
                intent.putExtra("path", path);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the layout extend under the status bar; set before the content view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_image_pre_view);
        StatusBarUtils.setStatusBar(this);

        // -1 when the extra is missing.
        position = getIntent().getIntExtra("position", -1);
        // Takes the list handed over through StateStore; it may be null, which the title code
        // below allows for.
        images = (ArrayList) StateStore.getInstance().takePending();

        toolbar = (LinearLayout) findViewById(R.id.my_toolbar);
        backImage = (TextView) findViewById(R.id.back_img);
        titleText = (TextView) findViewById(R.id.title);
        TextView send = (TextView) findViewById(R.id.send);
        send.setOnClickListener(this);
        pager = (PreViewPager) findViewById(R.id.preview_pager);
        pager.setAdapter(new ImagePreviewPagerAdapter(ImagePreViewActivity.this, getSupportFragmentManager()));
        // setAdapter has to come first so there is a page to select.
        pager.setCurrentItem(position);

        backImage.setOnClickListener(this);
        if (images != null) {
            // Shown 1-based: position 2 with 5 images gives "3/5". With a null list the title
            // keeps its layout text.
            titleText.setText((position + 1) + "/" + images.size());
        }

        pager.setOnPageChangeListener(new PageChangeDispatcher(this, 1));
    }

    public final void toggleToolbar() {
        if (toolbar.getVisibility() == View.VISIBLE) {
            toolbar.setVisibility(View.INVISIBLE);
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            // OR sets the fullscreen bit without touching other window flags; the else branch
            // clears only that bit with AND NOT.
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attr);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
        }
    }


}
