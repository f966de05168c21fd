/*
 * Handles the reply to fetchXmppInfo. When return_code is 0, it reads the jid and password from
 * status, saves them in AppPrefs and logs the bound XMPP service in. Cancel and failure are
 * ignored.
 */
package app.account;

import android.os.RemoteException;

import com.lorvolin.mprepubreader.application.MPREpubReader;

import http.ResultCallback;

import app.audio.FileUtils;

import app.settings.AppPrefs;

import xmpp.ipc.XmppService;

import org.json.JSONException;
import org.json.JSONObject;

final class XmppLoginCallback implements ResultCallback {


    XmppLoginCallback() {
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFail(String reason) {
    }


    @Override
    public void onSuccess(String result) {
        try {
            JSONObject object = new JSONObject(result);
            // A missing or null return_code skips everything; only 0 counts as success.
            if (!object.isNull("return_code") && object.optInt("return_code") == 0) {

                // status is read with getString and then parsed again as its own JSON object.
                JSONObject statusObject = new JSONObject(object.getString("status"));

                String xmppPwd = statusObject.getString("password");
                String jid = statusObject.getString("jid");

                // For a device serial "ABC", the resource is "android_device:ABC".
                String resource = "android_device" + ":" + FileUtils.getDeviceSerial();


                // The credentials are committed before the service check, so they are kept even
                // when no service is bound and the login is skipped.
                AppPrefs.getInstance().getEditor().putString("jid", jid).commit();
                AppPrefs.getInstance().getEditor().putString("xmppPwd", xmppPwd).commit();


                XmppService xmppService = MPREpubReader.getInstance().remoteService;
                if (xmppService == null) {
                    return;
                }

                try {
                    xmppService.login(jid, xmppPwd, resource);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
