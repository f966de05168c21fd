/*
 * Serves the Wi-Fi transfer HTTP routes, one instance per route, with routeId choosing what
 * happens: 0 and 1 hand off to WebService's request handling and page content, 2 lists the files
 * in DownloadDirectory.directory as JSON, 3 deletes one file, 4 sends one file, and any other id
 * reports upload progress. The progress route reads the same service.writer that the upload
 * callbacks fill, so it reflects whichever upload is running now. File names come from the URL
 * path and pass isInsideDirectory before a file is deleted or sent.
 */
package com.lorvolin.mprepubreader.transfer;

import android.content.Intent;

import com.koushikdutta.async.http.body.UrlEncodedFormBody;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.DownloadDirectory;

final class TransferRouteHandler implements HttpServerRequestCallback {
    final WebService service;
    public final int routeId;

    public TransferRouteHandler(WebService service, int routeId) {
        this.service = service;
        this.routeId = routeId;
    }

    @Override
    public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        switch (routeId) {
            case 0:
                WebService.serveRequest(service, request, response);
                break;
            case 1:
                try {
                    response.send(WebService.readPageContent(service));
                } catch (IOException e) {
                    // A failed page read answers 500 with an empty body.
                    response.code(500).end();
                    e.toString();
                }
                break;
            case 2:
                //文件列表
                service.sendBroadcast(new Intent("WIFI_TRANSFER_CONNECTED"));
                // Each list request also sends the connected broadcast, so a client that polls the
                // list sends it again on every poll.
                JSONArray filelist = new JSONArray();
                File dir = DownloadDirectory.directory;
                if (dir.exists() && dir.isDirectory()) {
                    // list() returns null on an I/O error, and then the client still gets an empty
                    // "[]".
                    String items[] = dir.list();
                    if (items != null) {
                        for (String item : items) {
                            File file = new File(dir, item);
                            // Subdirectories are skipped, so only regular files are listed.
                            if (file.exists() && file.isFile()) {
                                try {
                                    JSONObject data = new JSONObject();
                                    String filename = item;
                                    data.put("name", filename);

                                    long size = file.length();
                                    DecimalFormat df = new DecimalFormat("0.00");
                                    // Sizes use 1024-based units with two decimals and strict
                                    // greater-than tests: 1572864 bytes gives "1.50MB", 2048 gives
                                    // "2.00KB", and exactly 1024 stays "1024B".
                                    if (size > 1024 * 1024) {
                                        data.put("size", df.format(1.0f * size / 1024 / 1024) + "MB");
                                    } else if (size > 1024) {
                                        data.put("size", df.format(1.0f * size / 1024) + "KB");
                                    } else {
                                        data.put("size", size + "B");
                                    }
                                    filelist.put(data);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                response.send(filelist.toString());
                break;
            case 3:
                //删除文件
                String fileNames = ((UrlEncodedFormBody) request.getBody()).get().getString("_method");
                // The delete is a form post whose _method field must be "delete" in any letter
                // case. Any other value goes straight to the empty response, and the cast needs a
                // URL-encoded form body.
                if ("delete".equalsIgnoreCase(fileNames)) {
                    // The name is what remains after every "/files/delete/" in the path is
                    // removed, then URL-decoded, e.g. "/files/delete/My%20Book.epub" becomes "My
                    // Book.epub".
                    fileNames = request.getPath().replace("/files/delete/", "");
                    try {
                        fileNames = URLDecoder.decode(fileNames, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    File file = new File(DownloadDirectory.directory, fileNames);
                    // Canonical containment turns away names such as "../x" that resolve outside
                    // the download directory.
                    if (isInsideDirectory(DownloadDirectory.directory, file)) {
                        if (file.exists() && file.isFile()) {
                            file.delete();
                        }
                        // The delete broadcast is sent whenever the path is inside the directory,
                        // even if no file existed there to delete.
                        Intent intent = new Intent("WIFI_TRANSFER_DELETE");
                        intent.putExtra("path", ((Object) DownloadDirectory.directory) + File.separator + fileNames);
                        service.sendBroadcast(intent);
                    }
                }
                // Every delete request ends with an empty response, whatever the outcome.
                response.end();
                break;
            case 4:
                //文件下载
                fileNames = request.getPath().replace("/files/download/", "");
                try {
                    fileNames = URLDecoder.decode(fileNames, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                File file = new File(DownloadDirectory.directory, fileNames);
                // A missing file, a directory and a name that resolves outside the directory all
                // get the same 404.
                if (file.exists() && file.isFile() && isInsideDirectory(DownloadDirectory.directory, file)) {
                    try {
                        // The name is URL-encoded, so spaces become '+': "My Book.epub" is sent as
                        // "My+Book.epub".
                        response.getHeaders().add("Content-Disposition", "attachment;filename=" + URLEncoder.encode(file.getName(), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    response.sendFile(file);
                } else {
                    response.code(404).send("Not found!");
                }
                break;
            default:
                //进度查询
                JSONObject result = new JSONObject();
                double percent = 0;
                // Requiring a positive total avoids dividing by zero before an upload has set its
                // size. percent is a 0–1 fraction, e.g. 512 of 2048 bytes gives 0.25.
                if (service.writer.getTotalSize() > 0) {
                    percent = (double) service.writer.bytesWritten / service.writer.getTotalSize();
                }
                String query = request.getPath().replace("/progress/", "");
                try {
                    String filename = URLDecoder.decode(query, "UTF-8");
                    // Fields are filled only when the decoded path names the file now being
                    // written. Any other name gets an empty JSON object.
                    if (filename.equals(service.writer.fileName)) {
                        result.put("fileName", service.writer.fileName);
                        result.put("size", WebService.formatFileSize(service, service.writer.bytesWritten));
                        result.put("progress", percent);
                    }
                    response.send(result);
                    if (service.writer.bytesWritten == service.writer.getTotalSize()) {
                        response.end();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Resolves both paths canonically, following ".." and symbolic links, and requires the file
     * path to start with the directory plus a separator. So "/data/books2/a" does not pass for
     * "/data/books", and neither does the directory itself. A resolution error counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
