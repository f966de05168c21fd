/*
 * Serves two roles, chosen by owner and type. As an Rx mapping function, it reads a ResponseBody
 * into text for a TxtFileWidget owner, using that widget's bufferSize and maxSize and the charset
 * that StringUtils2 detects from the bytes. apply treats the owner as a TxtFileWidget whatever the
 * type. As a pull-to-refresh listener, type 0 reloads a BookmarkPopup's bookmarks, and any other
 * type reloads a RechargeRecordsDialog's records.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import io.reactivex.functions.Function;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.audio.StringUtils2;

import okhttp3.ResponseBody;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class ResponseToStringFunction implements Function, PullToRefreshBase.OnRefreshListener {
    public final int type;
    final Object owner;

    public ResponseToStringFunction(Object obj, int type) {
        this.type = type;
        this.owner = obj;
    }

    @Override
    public final Object apply(Object obj) {
        ResponseBody responseBody = (ResponseBody) obj;
        TxtFileWidget txtFileWidget = (TxtFileWidget) owner;
        byte[] buffer = new byte[txtFileWidget.bufferSize];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(byteArrayOutputStream);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(responseBody.byteStream());
        try {
            // i counts the bytes kept. A read that crosses maxSize is still written before the
            // loop stops, so the text can exceed maxSize by up to one buffer: with maxSize 10 and
            // bufferSize 8, two reads of 8 keep 16 bytes.
            int i = 0;
            // Read until the stream ends or the size limit is exceeded
            while (true) {
                int size = bufferedInputStream.read(buffer);
                if (size > 0) {
                    bufferedOutputStream.write(buffer, 0, size);
                    i += size;
                    if (i <= txtFileWidget.maxSize) {
                        continue;
                    }
                }
                break;
            }
            // Flushing moves the last buffered bytes into the byte array before the charset is
            // detected and the text is decoded.
            bufferedOutputStream.flush();
            String encoding = StringUtils2.detectCharset(byteArrayOutputStream);
            return byteArrayOutputStream.toString(encoding);
        } catch (Exception e) {
            e.printStackTrace();
            // On any error the error is passed on to the stream.
            throw new RuntimeException(e);
        } finally {
            try {
                byteArrayOutputStream.close();
                bufferedOutputStream.close();
                bufferedInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onRefresh(PullToRefreshBase refreshView) {
        switch (type) {
            case 0:
                BookmarkPopup bookmarkPopup = (BookmarkPopup) owner;
                // Without a license there is nothing to load, so the list's refreshing state is
                // simply ended.
                if (bookmarkPopup.license != null) {
                    bookmarkPopup.loadBookmarks(bookmarkPopup.license.bookId);
                } else {
                    bookmarkPopup.bookMarkList.onRefreshComplete();
                }
                return;
            default:
                RechargeRecordsDialog dialog = (RechargeRecordsDialog) owner;
                // A pull always reloads page 0, so a pending load's flag must not block it.
                dialog.loading = false;
                dialog.loadRecords(true);
                return;
        }
    }
}
