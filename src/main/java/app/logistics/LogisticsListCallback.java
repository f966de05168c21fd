/*
 * Handles the reply to the order logistics request sent by LogisticsQuery.queryOrder, turning its
 * "status" array into one LogisticsEntity per shipment and passing the list to the ExpressActivity
 * held by the query. A network failure or cancel, a body that HttpClient2.isSuccess rejects, and a
 * body that fails to parse all call showLogisticsFailed instead.
 */
package app.logistics;

import com.lorvolin.mprepubreader.entity.LogisticsEntity;
import com.lorvolin.mprepubreader.expresscheck.ExpressActivity;

import java.util.ArrayList;

import http.HttpClient2;
import http.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LogisticsListCallback implements ResultCallback {

    /**
     * query.activity is read at callback time; a null view suppresses all screen updates, and a
     * non-null one must be an ExpressActivity because of the casts.
     */
    final LogisticsQuery query;

    LogisticsListCallback(LogisticsQuery logisticsQuery) {
        this.query = logisticsQuery;
    }

    @Override
    public final void onFail(String result) {
        if (query.activity != null) {
            ((ExpressActivity) query.activity).showLogisticsFailed();
        }
    }

    @Override
    public final void onCancel() {
        if (query.activity != null) {
            ((ExpressActivity) query.activity).showLogisticsFailed();
        }
    }

    @Override
    public final void onSuccess(String result) {
        if (HttpClient2.isSuccess(result)) {
            ArrayList<LogisticsEntity> data = new ArrayList<>();
            try {
                // getJSONArray throws when "status" is missing or not an array, so that case lands
                // in the catch and shows failure.
                JSONArray stateArrays =
                        new JSONObject(result).getJSONArray("status");
                if (stateArrays != null && stateArrays.length() > 0) {
                    for (int i = 0; i < stateArrays.length(); i++) {
                        JSONObject s = stateArrays.getJSONObject(i);
                        if (s == null) {
                            continue;
                        }
                        LogisticsEntity bean = new LogisticsEntity();
                        // Each shipment needs all three string keys, or the whole list fails;
                        // traces start empty and are filled later by TraceDetailCallback.
                        bean.shopName = s.getString("express_shop_name");
                        bean.code = s.getString("express_code");
                        bean.state = s.getString("state");
                        bean.tracesList = new ArrayList<>();
                        data.add(bean);
                    }
                    if (data.size() > 0) {
                        if (query.activity != null) {
                            ((ExpressActivity) query.activity).setLogisticsList(data);
                        }
                    }
                } else {
                    if (query.activity != null) {
                        ((ExpressActivity) query.activity).showLogisticsFailed();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (query.activity != null) {
                    ((ExpressActivity) query.activity).showLogisticsFailed();
                }
            }
        } else {
            if (query.activity != null) {
                ((ExpressActivity) query.activity).showLogisticsFailed();
            }
        }
    }
}
