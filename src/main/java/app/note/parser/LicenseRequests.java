/*
 * Sends license and private-key requests as JSON POSTs through HttpClient2 and routes each reply
 * to the caller's Handler through a result callback. The mode number given to the callback tags
 * the request kind: 0 for a private key, 1 for a license and 2 for a chapter license. The
 * WithHistory variants use ReadHistoryResultCallback, so the ReadHistoryEntity travels back with
 * every message.
 */
package app.note.parser;

import app.settings.SystemUtils;
import android.os.Handler;

import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;

import app.settings.AppEnvironment;

import http.HttpClient2;

import org.json.JSONObject;

public abstract class LicenseRequests
{
    public static void requestChapterLicense(JSONObject argJSONObject, Handler objDate)
    {
        // The URL is AppEnvironment.serverUrl followed by the configured path, so the configured
        // value has to fit directly after that base.
        HttpClient2.post(true, false, new StringBuilder().append(AppEnvironment.serverUrl).append(SystemUtils.getConfigProperty("url.panmedia.reader.chapter.license")).toString(), argJSONObject.toString(), new MessageResultCallback(argJSONObject, objDate, 2));
    }

    public static void requestLicense(JSONObject argJSONObject, Handler objDate)
    {
        HttpClient2.post(true, false, new StringBuilder().append(AppEnvironment.serverUrl).append(SystemUtils.getConfigProperty("url.killer.get.license")).toString(), argJSONObject.toString(), new MessageResultCallback(argJSONObject, objDate, 1));
    }

    public static void requestLicenseWithHistory(JSONObject argJSONObject, Handler objDate, ReadHistoryEntity strboolean)
    {
        HttpClient2.post(true, false, new StringBuilder().append(AppEnvironment.serverUrl).append(SystemUtils.getConfigProperty("url.killer.get.license")).toString(), argJSONObject.toString(), new ReadHistoryResultCallback(argJSONObject, strboolean, objDate, 1));
    }

    public static void requestPrivateKey(JSONObject argJSONObject, Handler objDate)
    {
        HttpClient2.post(true, false, new StringBuilder("https://").append(AppEnvironment.serverHost).append(SystemUtils.getConfigProperty("url.killer.get.private.key")).toString(), argJSONObject.toString(), new MessageResultCallback(argJSONObject, objDate, 0));
    }

    public static void requestPrivateKeyWithHistory(JSONObject argJSONObject, Handler objDate, ReadHistoryEntity strboolean)
    {
        HttpClient2.post(true, false, new StringBuilder("https://").append(AppEnvironment.serverHost).append(SystemUtils.getConfigProperty("url.killer.get.private.key")).toString(), argJSONObject.toString(), new ReadHistoryResultCallback(argJSONObject, strboolean, objDate, 0));
    }

}
