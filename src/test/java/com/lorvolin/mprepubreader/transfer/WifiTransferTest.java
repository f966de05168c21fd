package com.lorvolin.mprepubreader.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.http.Headers;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.body.MultipartFormDataBody;
import com.koushikdutta.async.http.body.Part;
import com.koushikdutta.async.http.body.UrlEncodedFormBody;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storage.DownloadDirectory;

/** Importing books over Wi-Fi (J6): the transfer server's routes, called as AndroidAsync calls them. */
@RunWith(RobolectricTestRunner.class)
public class WifiTransferTest {
    private final WebService service = Robolectric.buildService(WebService.class).create().get();

    /** What a route answered: the calls made on the response, e.g. "code 404", "send ...", "sendFile ...". */
    private List<String> call(int route, String path, Object body) {
        List<String> answer = new ArrayList<>();
        Headers headers = new Headers();
        AsyncHttpServerRequest request = (AsyncHttpServerRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AsyncHttpServerRequest.class}, (proxy, method, args) ->
                        method.getName().equals("getPath") ? path : method.getName().equals("getBody") ? body : null);
        AsyncHttpServerResponse response = (AsyncHttpServerResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AsyncHttpServerResponse.class}, (proxy, method, args) -> {
                    answer.add(method.getName() + (args == null ? "" : " " + args[args.length - 1]));
                    return method.getName().equals("code") ? proxy : method.getName().equals("getHeaders") ? headers : null;
                });
        new TransferRouteHandler(service, route).onRequest(request, response);
        return answer;
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction() + (intent.hasExtra("path") ? " " + intent.getStringExtra("path") : ""));
        }
        return actions;
    }

    @Test
    public void anUploadedBookIsSavedAndAnnouncedToTheShelf() throws Exception {
        UploadRequestCallback upload = new UploadRequestCallback(service);
        MultipartFormDataBody body = new MultipartFormDataBody();
        UploadPartCallback parts = new UploadPartCallback(upload, body, new Intent("WIFI_TRANSFER_UPLOADING"));
        // the page sends the file name as a field, then the file
        parts.onPart(new Part(new Headers().set("Content-Disposition", "form-data; name=\"fileName\"")));
        body.getDataCallback().onDataAvailable(body, new ByteBufferList("Moby%20Dick.epub".getBytes()));
        parts.onPart(new Part(new Headers().set("Content-Disposition", "form-data; name=\"file\"; filename=\"Moby Dick.epub\"")));
        body.getDataCallback().onDataAvailable(body, new ByteBufferList(new byte[] {'P', 'K', 3, 4}));
        new UploadCompletedCallback(upload, (AsyncHttpServerResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AsyncHttpServerResponse.class}, (proxy, method, args) -> null)).onCompleted(null);

        File book = new File(DownloadDirectory.directory, "Moby Dick.epub");
        assertEquals(4, book.length());
        assertTrue(broadcasts().contains("WIFI_TRANSFER_INSERT " + book.getPath()));
        assertEquals("WIFI_TRANSFER_COMPLETE", broadcasts().get(broadcasts().size() - 1));
    }

    @Test
    public void theRoutesListSendAndDeleteOnlyFilesInTheTransferFolder() throws Exception {
        File dir = DownloadDirectory.directory;
        dir.mkdirs();
        // the folder is fixed once per process, so earlier uploads may still be in it
        for (File old : dir.listFiles()) {
            old.delete();
        }
        File book = new File(dir, "Atlas.pdf");
        Files.write(book.toPath(), new byte[2048]);
        File outside = new File(dir.getParentFile(), "private.db");
        Files.write(outside.toPath(), new byte[1]);

        JSONArray list = new JSONArray(call(2, "/files", null).get(0).substring("send ".length()));
        assertEquals(1, list.length());
        assertEquals("Atlas.pdf", list.getJSONObject(0).getString("name"));
        assertEquals("2.00KB", list.getJSONObject(0).getString("size"));
        assertTrue(call(4, "/files/download/Atlas.pdf", null).contains("sendFile " + book.getPath()));
        assertEquals("code 404", call(4, "/files/download/..%2Fprivate.db", null).get(0));

        Multimap form = new Multimap();
        form.put("_method", "delete");
        call(3, "/files/delete/..%2Fprivate.db", new UrlEncodedFormBody(form));
        assertTrue(outside.exists());
        call(3, "/files/delete/Atlas.pdf", new UrlEncodedFormBody(form));
        assertFalse(book.exists());
        assertTrue(broadcasts().contains("WIFI_TRANSFER_DELETE " + dir + File.separator + "Atlas.pdf"));
    }
}
