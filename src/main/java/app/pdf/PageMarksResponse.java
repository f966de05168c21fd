/*
 * Parses a page-marks reply into PdfMarkEntity objects, caches them in the owner's marksByPage and
 * notifies the optional listener. Missing fields take the org.json defaults: empty string or 0.
 * Failure and cancel do nothing, so nothing is cached and a later requestMarks for that page tries
 * again.
 */
package app.pdf;

import com.lorvolin.pdf.entity.PdfMarkEntity;

import java.util.ArrayList;

import http.HttpClient2;
import http.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PageMarksResponse implements ResultCallback {
    final IsliManager owner;
    final int page;
    final PageMarksListener listener;

    PageMarksResponse(IsliManager manager, int page, PageMarksListener listener) {
        this.owner = manager;
        this.page = page;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(String pageMarks) {
        // Replies that HttpClient2 does not judge successful are ignored, so the page stays
        // uncached.
        if (HttpClient2.isSuccess(pageMarks)) {
            ArrayList marks = new ArrayList();
            try {
                // If the body is not valid JSON the exception is caught and an empty list goes on
                // to be cached.
                JSONArray array = new JSONObject(pageMarks).optJSONArray("status");
                for (int i = 0; i < array.length(); i++) {
                    PdfMarkEntity entity = new PdfMarkEntity();
                    JSONObject object = array.optJSONObject(i);
                    entity.bookId = object.optString("book_id");
                    entity.isliCode = object.optString("isli_code");
                    entity.isliId = object.optString("source_id");
                    entity.pageNumber = object.optString("page_number");
                    entity.sourceAreaXml = object.optString("source_upload_xml");
                    entity.sourceText = object.optString("source_text");
                    entity.sourceRawTime = object.optString("raw_time");
                    entity.sourceFuzzyTime = object.optString("fuzzy_time");
                    entity.unverifyCount = object.optInt("unverify_number");
                    entity.sourceCount = object.optInt("total_number");
                    entity.syncFlag = object.optInt("sync_flag");
                    entity.sourceDesc = object.optString("source_desc");
                    entity.editorName = object.optString("editor_name");
                    entity.editorLogo = object.optString("editor_logo");
                    entity.editorId = object.optString("editor_id");
                    entity.verifyCount = object.optInt("verify_number");
                    marks.add(entity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Stored even when empty or partial, so the page is not fetched again until
            // IsliManager.clear.
            owner.marksByPage.put(page, marks);
            PageMarksListener pageMarksListener = listener;
            if (pageMarksListener != null) {
                pageMarksListener.onMarksLoaded(page, marks);
            }
        }
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onFail(String error) {
    }
}
