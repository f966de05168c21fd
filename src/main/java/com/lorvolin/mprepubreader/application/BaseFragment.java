/*
 * Base fragment that gives its subclasses a shared application context and one reusable toast.
 * onActivityCreated must run before either toast helper, because both helpers read the context it
 * assigns.
 */
package com.lorvolin.mprepubreader.application;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

public abstract class BaseFragment extends Fragment {
    /**
     * Holds the application object, not the hosting activity, so strings and toasts resolve
     * against it.
     */
    public Context context;
    private Toast toast;

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The WeakReference is read back at once, so context keeps an ordinary reference to the
        // application instance.
        this.context = (Context) new WeakReference<>(MPREpubReader.getInstance()).get();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return super.onCreateView(inflater, container, bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void showToastResource(int resId) {
        // Reusing one Toast replaces the text of a visible one instead of queueing another.
        if (this.toast == null) {
            this.toast = Toast.makeText(this.context, resId, Toast.LENGTH_SHORT);
        } else {
            this.toast.setText(this.context.getString(resId));
            this.toast.setDuration(Toast.LENGTH_SHORT);
        }
        this.toast.show();
    }

    /**
     * Same reuse as showToastResource, but with literal text instead of a string resource id.
     */
    public final void showToast(String text) {
        if (this.toast == null) {
            this.toast = Toast.makeText(this.context, text, Toast.LENGTH_SHORT);
        } else {
            this.toast.setText(text);
            this.toast.setDuration(Toast.LENGTH_SHORT);
        }
        this.toast.show();
    }
}
