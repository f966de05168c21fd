/*
 * One callback class fills two roles, chosen by what target holds. As an activity result callback
 * it treats target as the recommend fragment and reacts to the outcome of a request. As a view
 * visitor it treats target as an array of classes that views are matched against. Using an
 * instance in the other role fails with a ClassCastException.
 */
package app.bookshelf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.lorvolin.mprepubreader.bluetooth.devices.BluetoothDevicesActivity;
import com.lorvolin.mprepubreader.fragment.RecommendWebFragment;

import io.flutter.util.ViewUtils;

public final class BluetoothResultHandler implements ActivityResultCallback, ViewUtils.ViewVisitor {
    public final Object target;

    public BluetoothResultHandler(Object target) {
        this.target = target;
    }

    @Override
    public final void onActivityResult(Object result) {
        RecommendWebFragment recommendWebFragment = (RecommendWebFragment) this.target;
        ActivityResult activityResult = (ActivityResult) result;
        int i = RecommendWebFragment.DEFAULT_INDEX;
        // Only on RESULT_OK is the device screen opened; otherwise a prompt toast is shown.
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            // On success it shows a short toast and then starts the Bluetooth devices screen from
            // the fragment's context.
            Toast.makeText(recommendWebFragment.context, "\u84dd\u7259\u5df2\u5f00\u542f", Toast.LENGTH_SHORT).show();
            recommendWebFragment.startActivity(new Intent(recommendWebFragment.context, BluetoothDevicesActivity.class));
        } else {
            // Any other result code, including a cancel, only shows a different toast and opens
            // nothing.
            Toast.makeText(recommendWebFragment.context, "\u8bf7\u5f00\u542f\u84dd\u7259\u4ee5\u4f7f\u7528\u76f8\u5173\u529f\u80fd", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final boolean run(View view) {
        // Valid only when target is a Class array: is the view of one of those types?
        for (Class type : (Class[]) this.target) if (type.isInstance(view)) return true;
        return false;
    }
}
