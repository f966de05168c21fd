/*
 * Handles the tracking-service reply for one shipment: it checks the "state" field, parses the
 * "data" array into Traces with a time and a description, copies them into the shipment entity's
 * trace list and hands that list to the ExpressActivity. Failures, cancels, empty bodies and
 * unusable JSON all show the empty state, not the failure state used for order lookups.
 */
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

final class TraceDetailCallback implements ResultCallback {

    /**
     * The shipment row from the order list; its tracesList is refilled in place on success.
     */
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
        // An empty body shows the empty state without any attempt to parse it.
        if (TextUtils.isEmpty(result)) {
            if (query.activity != null) {
                ((ExpressActivity) query.activity).showLogisticsEmpty();
            }
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            // A missing "state" key throws and goes to the catch, which shows "empty". A present
            // but empty value shows "empty" too.
            String state = object.getString("state");
            if (TextUtils.isEmpty(state)) {
                if (query.activity != null) {
                    ((ExpressActivity) query.activity).showLogisticsEmpty();
                }
                return;
            }
            // A missing "data" key throws into the catch; an empty array takes the else branch
            // below.
            JSONArray data = object.getJSONArray("data");
            if (data != null && data.length() > 0) {
                ArrayList<Traces> parsed = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject s = data.getJSONObject(i);
                    if (s == null) {
                        continue;
                    }
                    Traces bean = new Traces();
                    // Each trace needs both "time" and "context". A missing key aborts the loop
                    // before the list is touched, and the catch shows "empty".
                    bean.time = s.getString("time");
                    bean.desc = s.getString("context");
                    parsed.add(bean);
                }
                // An existing list is cleared rather than replaced, so the object set by
                // LogisticsListCallback is kept and a repeat query shows only the latest traces,
                // e.g. 3 old and 5 new entries leave 5.
                if (entity.tracesList == null) {
                    entity.tracesList = new ArrayList<>();
                } else {
                    entity.tracesList.clear();
                }
                entity.tracesList.addAll(parsed);
                // appendTraces receives the entity's own list, not the temporary one.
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
            // Parse errors here are logged and show the "empty" state.
            e.printStackTrace();
            if (query.activity != null) {
                ((ExpressActivity) query.activity).showLogisticsEmpty();
            }
        }
    }
}
