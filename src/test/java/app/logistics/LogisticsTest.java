package app.logistics;

import static com.lorvolin.mprepubreader.login.LoginTest.offline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.LogisticsEntity;
import com.lorvolin.mprepubreader.entity.Traces;
import com.lorvolin.mprepubreader.expresscheck.ExpressActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J18 logistics of a paper-book order: the shipment list answer and the tracking answer. */
@RunWith(RobolectricTestRunner.class)
public class LogisticsTest {

    @Test
    public void shipmentsAndTracesOfAnOrderReachTheScreen() {
        offline();
        ExpressActivity screen = Robolectric.buildActivity(ExpressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExpressActivity.class).putExtra("order_id", "o-1"))
                .setup().get();
        ListView list = screen.findViewById(R.id.list_logistics);
        LogisticsQuery query = new LogisticsQuery(screen);

        new LogisticsListCallback(query).onSuccess("{\"return_code\":0,\"status\":["
                + "{\"express_shop_name\":\"SF Express\",\"express_code\":\"SF100\",\"state\":\"2\"},"
                + "{\"express_shop_name\":\"EMS\",\"express_code\":\"EM200\",\"state\":\"1\"}]}");
        assertEquals(2, list.getAdapter().getCount());
        LogisticsEntity first = (LogisticsEntity) list.getAdapter().getItem(0);
        assertEquals("SF100", first.code);
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());

        new TraceDetailCallback(query, first).onSuccess("{\"state\":\"3\",\"data\":["
                + "{\"time\":\"2026-12-02 10:00\",\"context\":\"delivered\"},{\"time\":\"2026-12-01 08:00\",\"context\":\"sent\"}]}");
        ArrayList<?> traces = ((LogisticsEntity) list.getAdapter().getItem(0)).tracesList;
        assertEquals(2, traces.size());
        assertEquals("delivered", ((Traces) traces.get(0)).desc);

        // an answer with a shipment lacking its tracking code shows the "no logistics" state
        new LogisticsListCallback(query).onSuccess("{\"return_code\":0,\"status\":[{\"express_shop_name\":\"EMS\"}]}");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loading).getVisibility());
        assertTrue(((TextView) screen.findViewById(R.id.errortxt)).getText().length() > 0);
    }
}
