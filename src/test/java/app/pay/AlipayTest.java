package app.pay;

import static com.lorvolin.mprepubreader.login.LoginTest.offline;
import static com.lorvolin.mprepubreader.login.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.PagerBookOnLinePlay;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J17 pay: an Alipay order the SDK stand-in leaves unpaid is never shown as paid. */
@RunWith(RobolectricTestRunner.class)
public class AlipayTest {

    @Test
    public void unpaidAlipayAnswerLeavesThePaperOrderUnpaid() throws Exception {
        offline();
        Application app = RuntimeEnvironment.getApplication();
        PagerBookOnLinePlay pay = Robolectric.buildActivity(PagerBookOnLinePlay.class,
                new Intent(app, PagerBookOnLinePlay.class).putExtra("allPrice", "25.00")).setup().get();
        Field field = PagerBookOnLinePlay.class.getDeclaredField("responseHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(pay);

        // the server signs the order; the pay thread hands the Alipay answer to the screen's handler
        new PayOrderCallback(ShopApi.getInstance(), pay, handler, 1)
                .onSuccess("{\"return_code\":\"0\",\"status\":\"app_id=1&biz_content=order-7&sign=x\"}");
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(pay).getNextStartedActivity());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertFalse(pay.isFinishing());

        // a refused order is reported as failed, again without PayDone
        new PayOrderCallback(ShopApi.getInstance(), pay, handler, 1).onSuccess("{\"return_code\":\"1\",\"status\":\"\"}");
        assertEquals(pay.getString(R.string.order_fail), toast());
        assertNull(shadowOf(pay).getNextStartedActivity());
    }
}
