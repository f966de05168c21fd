/*
 * Robolectric tests cover the Wi-Fi import server. One drives the real listening WebService over
 * loopback connections: from the main screen's import menu, through a multipart upload built from
 * the served page, to the shelf grid. Another cuts an upload short. The third calls
 * TransferRouteHandler directly through proxy request and response objects. call records every
 * response method as text, broadcasts reads the broadcast actions, and read drains a connection.
 * The WebService field only serves as the handler's service in call, and screens collects main
 * screens that the @After method passes to ShelfServerTest.end.
 */
package com.lorvolin.mprepubreader.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.MainActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.service.BackUploadService;

import com.koushikdutta.async.http.Headers;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.body.UrlEncodedFormBody;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import app.audio.FileUtils;
import app.bookshelf.ShelfServerTest;
import app.settings.AppPrefs;
import storage.DownloadDirectory;

/** Importing books over Wi-Fi: the transfer page in a browser, and the rules of the server's routes. */
@RunWith(RobolectricTestRunner.class)
public class WifiTransferTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own created service.
     */
    private final WebService service = Robolectric.buildService(WebService.class).create().get();
    /** The main screens the test opened. */
    private final List<ActivityController<MainActivity>> screens = new ArrayList<>();

    @After
    public void leaveMainScreen() {
        // Main screens opened by a test are handed to ShelfServerTest.end after each test,
        // including one that failed.
        ShelfServerTest.end(screens);
    }

    /** What a route answered: the calls made on the response, e.g. "code 404", "send ...", "sendFile ...". */
    private List<String> call(int route, String path, Object body) {
        List<String> answer = new ArrayList<>();
        Headers headers = new Headers();
        // The request proxy answers only getPath and getBody. Every other method returns null.
        AsyncHttpServerRequest request = (AsyncHttpServerRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AsyncHttpServerRequest.class}, (proxy, method, args) ->
                        method.getName().equals("getPath") ? path : method.getName().equals("getBody") ? body : null);
        AsyncHttpServerResponse response = (AsyncHttpServerResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AsyncHttpServerResponse.class}, (proxy, method, args) -> {
                    // Each call is recorded as its name plus its last argument. For example,
                    // code(404) becomes "code 404" and send(json) becomes "send " followed by the
                    // JSON.
                    answer.add(method.getName() + (args == null ? "" : " " + args[args.length - 1]));
                    // code returns the proxy itself, so a call chained on its result is recorded
                    // as well. getHeaders always returns the same Headers object.
                    return method.getName().equals("code") ? proxy : method.getName().equals("getHeaders") ? headers : null;
                });
        new TransferRouteHandler(service, route).onRequest(request, response);
        return answer;
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // the server's thread may add to the list while it is read
        synchronized (sent) {
            for (Intent intent : sent) {
                // The path extra is appended when present. For example, a delete is recorded as
                // "WIFI_TRANSFER_DELETE" followed by the file's full path.
                actions.add(intent.getAction() + (intent.hasExtra("path") ? " " + intent.getStringExtra("path") : ""));
            }
        }
        return actions;
    }

    @Test
    public void aBookUploadedThroughTheWifiPageAppearsOnTheShelf() throws Exception {
        // A visitor id encoded with FileUtils and the logged-in flag are stored before the main
        // screen is built.
        AppPrefs.getPrefs().edit().putString("vistor_useid", FileUtils.encode("wifi1")).putBoolean("vistor_isLogin", true).commit();
        MPREpubReader app = MPREpubReader.getInstance();
        // the chat service (XMPP) is not part of this job; it stays unbound
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, BackUploadService.class));
        // the "all files access" grant that the import icon checks
        ShadowEnvironment.addExternalDir("sdcard");
        int uid = app.getApplicationInfo().uid;
        // Mapping the uid to this package lets the app-ops mode set for that uid and package be
        // found when the import icon checks it.
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, app.getPackageName());
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        app.jumpToShelf = true;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(controller);
        MainActivity main = controller.get();

        // The tap opens a popup window. The test reads the import option from the latest popup's
        // content view.
        main.findViewById(R.id.local_fail).performClick();
        TextView wifi = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_wifi_transfer);
        assertEquals("Import over Wi-Fi", wifi.getText().toString());
        wifi.performClick();
        // the system starts the service the tap asked for
        Intent start = shadowOf(app).getNextStartedService();
        // Other services started along the way are skipped until the WebService start intent comes
        // up.
        while (!WebService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        // The service is built from the intent the tap actually sent.
        WebService server = Robolectric.buildService(WebService.class, start).create().startCommand(0, 1).get();
        try {
            String page = null;
            // the server begins listening on its own thread
            for (int i = 0; i < 100 && page == null; i++) {
                try {
                    page = new String(read(new URL("http://127.0.0.1:" + WebService.PORT + "/").openConnection()), "UTF-8");
                } catch (ConnectException notYet) {
                    Thread.sleep(50);
                }
            }
            // The upload is posted to the form's own action path, so the test follows whatever
            // route the page names.
            Matcher form = Pattern.compile("<form[^>]*action=\"([^\"]+)\"").matcher(page);
            assertTrue(form.find());
            // the page's fields in its order; its script fills the hidden one with the encoded file name
            String boundary = "----book" + System.nanoTime();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Inputs are matched only after the form tag, in page order. Group 1 is the type and
            // group 2 is the field name.
            Matcher input = Pattern.compile("<input type=\"(\\w+)\" name=\"(\\w+)\"").matcher(page.substring(form.end()));
            int fields = 0;
            while (input.find()) {
                fields++;
                String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + input.group(2) + "\"";
                if (input.group(1).equals("file")) {
                    // The file part carries four bytes, which the size checks below expect.
                    body.write((head + "; filename=\"Moby Dick.epub\"\r\nContent-Type: application/epub+zip\r\n\r\n").getBytes("UTF-8"));
                    body.write(new byte[] {'P', 'K', 3, 4});
                } else {
                    // The hidden field gets the URL-encoded name with "+" turned into "%20", so
                    // the test sends "Moby%20Dick.epub".
                    body.write((head + "\r\n\r\n" + URLEncoder.encode("Moby Dick.epub", "UTF-8").replace("+", "%20")).getBytes("UTF-8"));
                }
                body.write("\r\n".getBytes("UTF-8"));
            }
            // The page must offer exactly two inputs: the hidden name field and the file field.
            assertEquals(2, fields);
            body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + WebService.PORT + form.group(1)).openConnection();
            post.setDoOutput(true);
            // The exact body length is declared up front, so the request is sent with a
            // Content-Length header instead of chunked encoding.
            post.setFixedLengthStreamingMode(body.size());
            post.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            post.getOutputStream().write(body.toByteArray());
            assertEquals(200, post.getResponseCode());
            read(post);

            GridView grid = null;
            // Each pass idles the main looper, where the server's results are handled, and then
            // looks the shelf fragment up again. The loop stops once the grid has at least one
            // cell or after 100 passes.
            for (int i = 0; i < 100 && (grid == null || grid.getAdapter() == null || grid.getAdapter().getCount() == 0); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
                Fragment shelf = main.getSupportFragmentManager().findFragmentByTag("android:switcher:1");
                grid = (GridView) ((PullToRefreshBase<?>) shelf.getView().findViewById(R.id.footprint_grid)).getRefreshableView();
            }
            assertEquals(1, grid.getAdapter().getCount());
            View cell = grid.getAdapter().getView(0, null, grid);
            assertEquals("Moby Dick", ((TextView) cell.findViewById(R.id.book_name_foot)).getText().toString());
            // The stored file is exactly the four bytes that were uploaded.
            assertEquals(4, new File(DownloadDirectory.directory, "Moby Dick.epub").length());
            // the page's list, as its script loads it
            String listed = new JSONArray(new String(read(new URL("http://127.0.0.1:" + WebService.PORT + "/files").openConnection()), "UTF-8")).toString();
            // The file list reports 4 bytes as "4B".
            assertTrue(listed.contains("{\"name\":\"Moby Dick.epub\",\"size\":\"4B\"}"));
            // a browser that leaves before the next book's name comes takes no book with it
            try (Socket leaving = new Socket("127.0.0.1", WebService.PORT)) {
                // The headers promise 1000 body bytes but none follow, and the socket closes when
                // the try block ends.
                leaving.getOutputStream().write(("POST " + form.group(1) + " HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Type: multipart/form-data; boundary="
                        + boundary + "\r\nContent-Length: 1000\r\n\r\n").getBytes("UTF-8"));
            }
            for (int i = 0; i < 100 && !broadcasts().contains("WIFI_TRANSFER_STOP"); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(broadcasts().contains("WIFI_TRANSFER_STOP"));
            // The earlier book is still exactly 4 bytes, so the broken request did not overwrite
            // it.
            assertEquals(4, new File(DownloadDirectory.directory, "Moby Dick.epub").length());
        } finally {
            // The server is stopped in the finally block even when an assertion fails.
            server.onDestroy();
        }
    }

    /** A browser whose upload breaks off half way: the part that came is not taken for the book. */
    @Test
    public void anUploadThatBreaksOffIsNotAddedAsABook() throws Exception {
        List<String> ends = new ArrayList<>();
        IntentFilter filter = new IntentFilter("WIFI_TRANSFER_STOP");
        filter.addAction("WIFI_TRANSFER_INSERT");
        filter.addAction("WIFI_TRANSFER_COMPLETE");
        // The receiver records the three transfer actions in arrival order. The assertion below
        // depends on that order.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ends.add(intent.getAction());
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        // The service is started with the explicit start action, without the main screen.
        WebService server = Robolectric.buildService(WebService.class, new Intent(WebService.ACTION_START)).create().startCommand(0, 1).get();
        try {
            String boundary = "----book" + System.nanoTime();
            // The body holds the name part and only the first two bytes of the file part, with no
            // closing boundary.
            String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"fileName\"\r\n\r\nEmma.epub\r\n"
                    + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"Emma.epub\"\r\n"
                    + "Content-Type: application/epub+zip\r\n\r\nPK";
            Socket browser = null;
            // the server begins listening on its own thread
            for (int i = 0; i < 100 && browser == null; i++) {
                try {
                    browser = new Socket("127.0.0.1", WebService.PORT);
                } catch (ConnectException notYet) {
                    Thread.sleep(50);
                }
            }
            try (Socket open = browser) {
                // the request announces 1000 bytes more than are sent before the connection drops
                open.getOutputStream().write(("POST /files HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Type: multipart/form-data; boundary="
                        + boundary + "\r\nContent-Length: " + (body.length() + 1000) + "\r\n\r\n" + body).getBytes("UTF-8"));
            }
            // The wait ends on either outcome, so a completed upload would still be caught and
            // fail the assertion.
            for (int i = 0; i < 100 && !ends.contains("WIFI_TRANSFER_STOP") && !ends.contains("WIFI_TRANSFER_COMPLETE"); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Only the stop broadcast may arrive. An insert or complete broadcast coming first
            // would also fail this check.
            assertEquals(List.of("WIFI_TRANSFER_STOP"), ends);
            assertFalse(new File(DownloadDirectory.directory, "Emma.epub").exists());
        } finally {
            server.onDestroy();
        }
    }

    private static byte[] read(URLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The loop reads until end of stream, 8192 bytes at a time.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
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
        // This file sits in the parent folder, outside the transfer folder. The traversal requests
        // below aim at it.
        File outside = new File(dir.getParentFile(), "private.db");
        Files.write(outside.toPath(), new byte[1]);

        // Route 2's only recorded call is "send" followed by JSON. The prefix is cut off before
        // parsing.
        JSONArray list = new JSONArray(call(2, "/files", null).get(0).substring("send ".length()));
        assertEquals(1, list.length());
        assertEquals("Atlas.pdf", list.getJSONObject(0).getString("name"));
        // 2048 bytes are reported as "2.00KB", while the 4-byte upload above reported "4B".
        assertEquals("2.00KB", list.getJSONObject(0).getString("size"));
        assertTrue(call(4, "/files/download/Atlas.pdf", null).contains("sendFile " + book.getPath()));
        // "..%2F" is a percent-encoded "../". The download route answers 404 for it instead of
        // sending the outside file.
        assertEquals("code 404", call(4, "/files/download/..%2Fprivate.db", null).get(0));

        // The form field _method=delete is given to both delete calls below.
        Multimap form = new Multimap();
        form.put("_method", "delete");
        call(3, "/files/delete/..%2Fprivate.db", new UrlEncodedFormBody(form));
        // The traversal delete leaves the outside file in place, while the plain name on the next
        // call removes the book.
        assertTrue(outside.exists());
        call(3, "/files/delete/Atlas.pdf", new UrlEncodedFormBody(form));
        assertFalse(book.exists());
        // The delete broadcast carries the folder path, a separator and the file name.
        assertTrue(broadcasts().contains("WIFI_TRANSFER_DELETE " + dir + File.separator + "Atlas.pdf"));
    }
}
