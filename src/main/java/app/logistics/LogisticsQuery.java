/*
 * Starts the two logistics lookups for the express screen. queryOrder posts the order to the app
 * server and lets LogisticsListCallback build the shipment list. queryTraces asks the public
 * express-tracking service for one shipment's route and lets TraceDetailCallback fill it in. Both
 * callbacks share the view held here, and an exception while building a request reports failure to
 * it straight away.
 */
package app.logistics;

import android.text.TextUtils;

import com.lorvolin.mprepubreader.entity.LogisticsEntity;
import com.lorvolin.mprepubreader.expresscheck.ExpressActivity;

import http.HttpClient2;
import http.ResultCallback;

import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import app.settings.SystemUtils;

import org.json.JSONObject;

/**
 * 物流信息查询
 * 物流查询
 *
 */
public final class LogisticsQuery {

    /**
     * 使用activity来判断控制用户是否是收到查询结果的处理.
     */
    LogisticsView activity;

    /**
     * 构造函数
     *
     * @param activity Activity
     */
    public LogisticsQuery(LogisticsView activity) {
        // A null view leaves the field null, and every result path checks for that before updating
        // the screen.
        if (activity != null) {
            this.activity = activity;
        }
    }

    /**
     * 获取订单的物流列表.
     *
     * @param orderId String
     */
    public final void queryOrder(String orderId) {
        try {
            JSONObject obj = new JSONObject();
            // The body is JSON, e.g. {"p_version":"1","user_id":"u","order_id":"o"} for user u and
            // order o.
            obj.put("p_version", "1");
            obj.put("user_id",
                    //当前用户id
                    AppPrefs.getInstance().getUserId());
            obj.put("order_id", orderId);
            ResultCallback callback = new LogisticsListCallback(this);
            String url =
                    AppEnvironment.serverUrl
                            +
                            SystemUtils.getConfigProperty(
                                    "url.killer.paperbook.logistics");
            HttpClient2.post(callback, url,
                    obj.toString(), true);
        } catch (Exception e) {
            if (activity != null) {
                ((ExpressActivity) activity).showLogisticsFailed();
            }
            e.printStackTrace();
        }
    }

    /**
     * 获取物流状态信息.
     *
     * @param phone    String
     * @param shipId   String
     * @param shipfrom String
     * @param bean     LogisticsEntity
     */
    public final void queryTraces(String phone, String shipId, String shipfrom,
                                  LogisticsEntity bean) {
        try {
            // Carrier code and tracking number are both required; without either, the view shows
            // the empty state and no request is made.
            if (TextUtils.isEmpty(shipId)
                    || TextUtils.isEmpty(shipfrom)) {
                if (activity != null) {
                    ((ExpressActivity) activity).showLogisticsEmpty();
                }
                return;
            }
            String url;
            if (TextUtils.isEmpty(phone)) {
                url = "http://www.kuaidi100.com/query?type=" + shipfrom
                        + "&postid=" + shipId;
            } else {
                // The phone joins the query only for the "shunfeng" carrier, e.g.
                // type=shunfeng&phone=p&postid=s; other carriers get type and postid alone even
                // when a phone is given.
                if ("shunfeng".equals(shipfrom)) {
                    url = "http://www.kuaidi100.com/query?type=" + shipfrom
                            + "&phone=" + phone + "&postid=" + shipId;
                } else {
                    url = "http://www.kuaidi100.com/query?type=" + shipfrom
                            + "&postid=" + shipId;
                }
            }
            ResultCallback callback = new TraceDetailCallback(this, bean);
            HttpClient2.post(callback, url, "", false);
        } catch (Exception e) {
            if (activity != null) {
                ((ExpressActivity) activity).showLogisticsEmpty();
            }
            e.printStackTrace();
        }
    }
}
