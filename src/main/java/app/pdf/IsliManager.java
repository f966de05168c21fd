/*
 * Fetches and caches per-page mark lists for a book from the server. requestMarks posts a JSON
 * request for a single page, and PageMarksResponse stores the parsed list in marksByPage. A page
 * already stored is not requested again until clear empties the cache.
 */
package app.pdf;

import android.util.SparseArray;

import app.settings.AppEnvironment;
import app.settings.AppPrefs;

import com.lorvolin.epubreader.entity.CommonUtils;

import http.HttpClient2;

import org.json.JSONException;
import org.json.JSONObject;

public final class IsliManager {
    private static IsliManager instance = new IsliManager();
    /**
     * Page number to list of PdfMarkEntity, filled only by PageMarksResponse.
     */
    SparseArray marksByPage = new SparseArray();

    private IsliManager() {
    }

    public static IsliManager getInstance() {
        if (instance == null) {
            instance = new IsliManager();
        }
        return instance;
    }

    public final void clear() {
        marksByPage.clear();
    }

    public final void requestMarks(String goodsId, int page, PageMarksListener listener) {
        // Only completed responses are stored, so repeated calls for a page still in flight each
        // send a request.
        if (marksByPage.get(page) != null) {
            return;
        }
        PageMarksResponse response = new PageMarksResponse(this, page, listener);
        String url = CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.book.pdf.islisrc");
        JSONObject body = new JSONObject();
        try {
            body.put("p_version", "1");
            AppPrefs.getSingleton().getClass();
            body.put("user_id", AppPrefs.getUserId());
            body.put("goods_id", goodsId + "");
            // Start and end are the same page, so one page is requested. Numbers are sent as
            // strings.
            body.put("page_no_start", page + "");
            body.put("page_no_end", page + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If building the body failed, whatever fields were already put are still sent.
        HttpClient2.post(response, url, body.toString(), true);
    }
}
