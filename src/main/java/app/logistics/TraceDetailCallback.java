package app.logistics;

import android.text.TextUtils;

import com.lorvolin.mprepubreader.entity.LogisticsEntity;
import com.lorvolin.mprepubreader.entity.Traces;
import com.lorvolin.mprepubreader.expresscheck.ExpressActivity;

import java.util.ArrayList;

import http.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the tracking history for one entity and writes it into that entity's tracesList. Failures
 * show the "empty" state.
 */
final class TraceDetailCallback implements ResultCallback {

    final LogisticsEntity entity;

    final LogisticsQuery query;

    TraceDetailCallback(LogisticsQuery logisticsQuery, LogisticsEntity bean) {
        this.query = logisticsQuery;
        this.entity = bean;
    }

    @Override
    public final void onFail(String result) {
        if (query.activity != null) {
            ((ExpressActivity) query.activity).showLogisticsEmpty();
        }
    }

    @Override
    public final void onCancel() {
        if (query.activity != null) {
            ((ExpressActivity) query.activity).showLogisticsEmpty();
        }
    }

    @Override
    public final void onSuccess(String result) {
        // An empty body is treated as "no traces", not as an error.
        if (TextUtils.isEmpty(result)) {
            if (query.activity != null) {
                ((ExpressActivity) query.activity).showLogisticsEmpty();
            }
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            // A missing "state" key throws and goes to the catch, which updates no UI. Only a
            // present but empty value shows "empty".
            String state = object.getString("state");
            if (TextUtils.isEmpty(state)) {
                if (query.activity != null) {
                    ((ExpressActivity) query.activity).showLogisticsEmpty();
                }
                return;
            }
            JSONArray data = object.getJSONArray("data");
            // The list is reset only once new data has arrived, so an empty reply keeps the old
            // traces.
            if (data != null && data.length() > 0) {
                if (entity.tracesList == null) {
                    entity.tracesList = new ArrayList<>();
                } else {
                    // Clearing in place matters because the screen may hold this same list from an
                    // earlier appendTraces call.
                    entity.tracesList.clear();
                }
                for (int i = 0; i < data.length(); i++) {
                    JSONObject s = data.getJSONObject(i);
                    if (s == null) {
                        continue;
                    }
                    Traces bean = new Traces();
                    // Each trace needs both "time" and "context". A missing key aborts the loop
                    // and leaves the list partly filled, with no UI update.
                    bean.time = s.getString("time");
                    bean.desc = s.getString("context");
                    entity.tracesList.add(bean);
                }
                if (query.activity != null) {
                    ((ExpressActivity) query.activity)
                            .appendTraces(entity.tracesList);
                }
            } else {
                if (query.activity != null) {
                    ((ExpressActivity) query.activity).showLogisticsEmpty();
                }
            }
        } catch (JSONException e) {
            // Parse errors here are only logged, and the screen is left as it was.
            e.printStackTrace();
        }
    }
}
