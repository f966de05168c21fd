package app.pay;

import static com.lorvolin.mprepubreader.ShopSession.payNotice;
import static com.lorvolin.mprepubreader.ShopSession.signInNewAccount;
import static com.lorvolin.mprepubreader.ShopSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.RechargeActivity;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * A wallet recharge through the API server stand-in. The Alipay stand-in answers unpaid
 * and WeChat is not installed, so the balance stays; only the payment service's notice (sent by the
 * test) pays the recharge.
 */
@RunWith(RobolectricTestRunner.class)
public class AlipayTest {

    /** The recharge screen once it shows the balance the server answers. */
    private static RechargeActivity openRecharge(String balance) throws InterruptedException {
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        TextView shown = recharge.findViewById(R.id.mili_number);
        waitUntil("the balance " + balance, () -> balance.contentEquals(shown.getText()));
        return recharge;
    }

    @Test
    public void anUnpaidRechargeLeavesTheBalanceAndTheNoticePaysIt() throws Exception {
        signInNewAccount();
        RechargeActivity recharge = openRecharge("0.00");

        recharge.findViewById(R.id.amort_10).performClick();
        recharge.findViewById(R.id.order_buy_client).performClick();
        String before = PayTask.lastOrderInfo();
        recharge.findViewById(R.id.comments).performClick();
        waitUntil("the Alipay stand-in", () -> !Objects.equals(before, PayTask.lastOrderInfo()));
        assertNull(shadowOf(recharge).getNextStartedActivity());
        // not paid: the balance is still 0
        openRecharge("0.00");

        String biz = URLDecoder.decode(PayTask.lastOrderInfo().replaceAll(".*biz_content=([^&]*).*", "$1"), StandardCharsets.UTF_8);
        JSONObject trade = new JSONObject(biz);
        assertEquals("10.00", trade.getString("total_amount"));
        // a notice with another amount is refused; the right one pays once
        assertEquals("fail", payNotice(trade.getString("out_trade_no"), "100.00"));
        assertEquals("success", payNotice(trade.getString("out_trade_no"), "10.00"));
        assertEquals("success", payNotice(trade.getString("out_trade_no"), "10.00"));
        recharge = openRecharge("10.00");

        // WeChat Pay: the server's order reaches the WeChat SDK as a pay request (the screen logs its
        // prepay id on the way) and stays unpaid until its notice
        recharge.findViewById(R.id.amort_10).performClick();
        recharge.findViewById(R.id.order_buy_weixin).performClick();
        recharge.findViewById(R.id.comments).performClick();
        waitUntil("the WeChat pay request", () -> ShadowLog.getLogsForTag("devlog").stream().anyMatch(log -> log.msg.contains("prepayId")));
        String prepayId = ShadowLog.getLogsForTag("devlog").stream().filter(log -> log.msg.contains("prepayId"))
                .findFirst().get().msg.replaceAll(".*-+", "");
        openRecharge("10.00");
        assertEquals("success", payNotice(prepayId, "10.00"));
        openRecharge("20.00");
    }
}
