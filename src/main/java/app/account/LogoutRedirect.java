/*
 * Runnable that clearLogin posts to the main thread; it runs AccountApi.logout and then opens
 * LoginActivity.
 */
package app.account;

import android.content.Intent;

import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.login.LoginActivity;

final class LogoutRedirect implements Runnable {
    @Override
    public final void run() {
        AccountApi.logout();

        Intent intent = new Intent(MPREpubReader.getInstance(), LoginActivity.class);
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MPREpubReader.getInstance().startActivity(intent);
    }
}
