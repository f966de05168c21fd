/*
 * Turns detail-request replies, delivered as Messages, into updates on the presenter's
 * PagerBookOrderDetail view. A msg.what of -1 or -2, or a failed or rejected reply, clears the
 * presenter's loading flag and shows the empty state. A what of 0 with a result whose JSON
 * return_code is 0 is parsed by ShopApi.parseOrderDetail, and the entity goes to onDetailLoaded.
 * Both mode branches hold the same steps, and the presenter builds its handlers on the main
 * looper, so these view calls run on the UI thread.
 */
package app.order2;

import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorvolin.mprepubreader.activity.PagerBookOrderDetail;

import org.json.JSONObject;

import app.pay.ShopApi;

final class OrderHandler extends Handler {
    /**
     * Picks the branch in handleMessage: 0 takes the first one and any other value takes the
     * default one, which behaves the same.
     */
    public final int mode;
    final OrderDetailPresenter owner;

    public OrderHandler(OrderDetailPresenter owner, Looper looper, int mode) {
        super(looper);
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        BaseBundle data;
        JSONObject json;
        String result;
        switch (this.mode) {
            case 0:
                data = msg.getData();
                // Any other msg.what makes no view call and leaves loading set, so later
                // loadOrderDetail calls stay ignored.
                switch (msg.what) {
                    case -2:
                    case -1:
                        this.owner.loading = false;
                        ((PagerBookOrderDetail) this.owner.callback).showEmptyState();
                        break;
                    case 0:
                        // With no data bundle, loading ends and the empty state is shown.
                        if (data != null) {
                            // The reply is read under the key result. A missing key gives null,
                            // which the JSONObject constructor rejects, so control lands in the
                            // catch below.
                            result = (String) data.get("result");

                            try {
                                json = new JSONObject(result);
                                // A null or missing return_code, or unparseable JSON, ends
                                // loading and shows the empty state. Only 0 loads the detail, and
                                // any other code shows the empty state.
                                if (!json.isNull("return_code")) {
                                    // optInt also converts a numeric string, so a return_code of
                                    // "0" loads the detail as well.
                                    if (json.optInt("return_code") == 0) {
                                        // loading is cleared before parsing, so if
                                        // parseOrderDetail or onDetailLoaded throws, the catch
                                        // below also shows the empty state.
                                        this.owner.loading = false;
                                        OrderDetailView view = this.owner.callback;
                                        ShopApi.getInstance();
                                        OrderDetailEntity detail = ShopApi.parseOrderDetail(result);
                                        ((PagerBookOrderDetail) view).onDetailLoaded(detail);
                                    } else {
                                        this.owner.loading = false;
                                        ((PagerBookOrderDetail) this.owner.callback).showEmptyState();
                                    }
                                } else {
                                    this.owner.loading = false;
                                    ((PagerBookOrderDetail) this.owner.callback).showEmptyState();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                this.owner.loading = false;
                                ((PagerBookOrderDetail) this.owner.callback).showEmptyState();
                            }
                        } else {
                            this.owner.loading = false;
                            ((PagerBookOrderDetail) this.owner.callback).showEmptyState();
                        }
                    // Case 0 reaches this label only by fall-through, which does nothing more.
                    default:
                }
                break;
            default:
                // Mode values other than 0 come here, with steps that mirror the mode 0 branch
                // exactly.
                data = msg.getData();
                switch (msg.what) {
                    case -2:
                    case -1:
                        this.owner.loading = false;
                        ((PagerBookOrderDetail) this.owner.callback).showEmptyState();
                        break;
                    case 0:
                        // Same null and parse handling as in the first branch.
                        if (data != null) {
                            result = (String) data.get("result");

                            try {
                                json = new JSONObject(result);
                                if (!json.isNull("return_code")) {
                                    if (json.optInt("return_code") == 0) {
                                        this.owner.loading = false;
                                        OrderDetailView view = this.owner.callback;
                                        ShopApi.getInstance();
                                        OrderDetailEntity detail = ShopApi.parseOrderDetail(result);
                                        ((PagerBookOrderDetail) view).onDetailLoaded(detail);
                                    } else {
                                        this.owner.loading = false;
                                        ((PagerBookOrderDetail) this.owner.callback).showEmptyState();
                                    }
                                } else {
                                    this.owner.loading = false;
                                    ((PagerBookOrderDetail) this.owner.callback).showEmptyState();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                this.owner.loading = false;
                                ((PagerBookOrderDetail) this.owner.callback).showEmptyState();
                            }
                        } else {
                            this.owner.loading = false;
                            ((PagerBookOrderDetail) this.owner.callback).showEmptyState();
                        }
                    default:
                }
        }
    }
}
