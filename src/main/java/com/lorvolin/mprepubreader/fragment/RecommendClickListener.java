/*
 * One click listener class whose action code picks what a view in RecommendWebFragment does. Code
 * 0 opens network book search, 1 opens the scanner, and 2 starts the pen bluetooth flow. Code 3
 * asks the system to enable bluetooth, and 4 or any other code closes the bluetooth popup. Actions
 * 1 and 2 first send the user to login or to phone binding, for a result, when the current-user
 * check matches "3" or "5".
 */
package com.lorvolin.mprepubreader.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.lorvolin.codescanner.CaptureActivity;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.activity.BindingPhoneOtherActivity;
import com.lorvolin.mprepubreader.activity.NetworkBookSearchActivity;
import com.lorvolin.mprepubreader.login.LoginActivity;

final class RecommendClickListener implements View.OnClickListener
{
    public final int action;

    final RecommendWebFragment fragment;

    public RecommendClickListener(RecommendWebFragment fragment, int action)
    {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v)
    {
        Context context;
        switch (action)
        {
            case 3:
                fragment.bluetoothPopup.dismiss();
                // The enable request goes through the fragment's result launcher, so the outcome
                // reaches the handler registered in onViewCreated.
                try
                {
                    Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                    fragment.bluetoothLauncher.launch(intent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Intent settingsIntent = new Intent("android.settings.BLUETOOTH_SETTINGS");
                    PackageManager packageManager = fragment.requireContext().getPackageManager();
                    if (settingsIntent.resolveActivity(packageManager) != null)
                    {
                        fragment.startActivity(settingsIntent);
                    }
                }
                return;
            case 4:
            // Action 4 and unknown codes share this dismiss-only branch.
            default:
                fragment.bluetoothPopup.dismiss();
                return;
            case 0:
                Intent searchIntent = new Intent(fragment.context, NetworkBookSearchActivity.class);
                searchIntent.putExtra("indexPage", 0);
                fragment.startActivity(searchIntent);
                return;
            case 1:
                context = fragment.context;
                // The "3" check runs first. Request codes 4145 for login and 4369 for binding let
                // the fragment tell the two results apart.
                if (CommonUtils.isCurrentUserId("3"))
                {
                    Intent loginIntent = new Intent(fragment.context, LoginActivity.class);
                    fragment.startActivityForResult(loginIntent, 4145);
                    return;
                }
                if (CommonUtils.isCurrentUserId("5"))
                {
                    Intent bindingIntent = new Intent(fragment.context, BindingPhoneOtherActivity.class);
                    fragment.startActivityForResult(bindingIntent, 4369);
                    return;
                }
                Intent captureIntent = new Intent(fragment.context, CaptureActivity.class);
                fragment.startActivity(captureIntent);
                return;
            case 2:
                context = fragment.context;
                if (CommonUtils.isCurrentUserId("3"))
                {
                    Intent penLoginIntent = new Intent(fragment.context, LoginActivity.class);
                    fragment.startActivityForResult(penLoginIntent, 4145);
                    return;
                }
                if (CommonUtils.isCurrentUserId("5"))
                {
                    Intent penBindingIntent = new Intent(fragment.context, BindingPhoneOtherActivity.class);
                    fragment.startActivityForResult(penBindingIntent, 4369);
                    return;
                }
                // Only a user passing both checks reaches the bluetooth availability logic.
                RecommendWebFragment.openBluetooth(fragment);
                return;
        }
    }
}
