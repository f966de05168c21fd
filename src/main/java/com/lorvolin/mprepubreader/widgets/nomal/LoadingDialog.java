/*
 * Loading dialog that inflates a fixed layout and, when a message is given, shows it in place of
 * the layout's own text.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;

public final class LoadingDialog extends Dialog
{
    private Context context;
    private String message;
    private View loadingView;

    public LoadingDialog(Context context, int themeResId, String message)
    {
      super(context, themeResId);
      this.context = context;
      this.message = message;
    }

    public final boolean dispatchTouchEvent(MotionEvent event)
    {
      // The first finger down anywhere dismisses the dialog, and the event is still passed on.
      if (event.getAction() == MotionEvent.ACTION_DOWN)
        dismiss();

      return super.dispatchTouchEvent(event);
    }

    protected final void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      // The context must be an Activity because its inflater is reached through a cast; any other
      // Context throws ClassCastException on first show.
      this.loadingView = ((Activity)this.context).getLayoutInflater().inflate(R.layout.loading_view, null);
      setContentView(this.loadingView);
      // A null or empty message leaves the text defined in the layout.
      if (!TextUtils.isEmpty(this.message))
      {
        ((TextView)this.loadingView.findViewById(R.id.loadtext)).setText(this.message);
      }
    }
}
