package com.lorvolin.mprepubreader.address;

import static com.lorvolin.mprepubreader.login.LoginTest.offline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.AddressInfoEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J19 shipping addresses: the address list answer and the default-address rule. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    private static String address(String id, String name, String isDefault) {
        return "{\"id\":\"" + id + "\",\"recipient_name\":\"" + name + "\",\"phone_number\":\"13800138000\","
                + "\"address\":\"1 Main St\",\"is_default\":\"" + isDefault + "\",\"area_id\":\"110101\"}";
    }

    @Test
    public void addressListAnswerAndTheDefaultAddressRule() {
        offline();
        AddressActivity screen = Robolectric.buildActivity(AddressActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AddressListHandler fetched = new AddressListHandler(screen.presenter, Looper.getMainLooper(),
                AddressListHandler.TYPE_UPDATE_ADDRESS_LIST);
        new AddressRequestCallback(new JSONObject(), fetched, AddressRequestCallback.TYPE_UPDATE_ADDRESS).onSuccess(
                "{\"return_code\":0,\"status\":[" + address("a1", "Li", "1") + "," + address("a2", "Wang", "0") + "]}");
        shadowOf(Looper.getMainLooper()).idle();

        // the screen lists the answer newest first
        assertEquals(2, screen.addresses.size());
        AddressInfoEntity wang = (AddressInfoEntity) screen.addresses.get(0);
        AddressInfoEntity li = (AddressInfoEntity) screen.addresses.get(1);
        assertEquals("a2", wang.getAddressId());
        assertEquals("110101", wang.getDistrictId());
        assertEquals("1", li.getIsDefaultAddress());
        assertFalse(screen.presenter.loading);

        ListView list = (ListView) ((PullToRefreshListView) screen.findViewById(R.id.lv_receiver_address)).getRefreshableView();
        int header = list.getHeaderViewsCount();
        // tapping "default" on the default address asks nothing of the server
        int toasts = ShadowToast.shownToastCount();
        list.getAdapter().getView(header + 1, null, list).findViewById(R.id.rl_set_default).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        // on another address it marks it default, sends the update and reloads the list from the server
        // (offline: the update's error and then the reload's error are shown)
        list.getAdapter().getView(header, null, list).findViewById(R.id.rl_set_default).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", wang.getIsDefaultAddress());
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals(0, screen.addresses.size());
    }

    @Test
    public void anExistingAddressReopensThePickerOnItsOwnRegion() throws Exception {
        offline();
        AddressInfoEntity futian = new AddressInfoEntity();
        futian.setAddressId("a3");
        futian.setRecipientName("Li");
        futian.setRecipientPhoneNum("13800138000");
        futian.setRecipientDetailAddress("1 Main St");
        futian.setDefaultAddress("0");
        futian.setDistrictId("440304");
        EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class,
                new Intent().putExtra("type", 2).putExtra("addressEntity", futian)).setup().get();
        // the region's names are looked up from the district in the background
        long end = SystemClock.uptimeMillis() + 10000;
        while (edit.regionText.getText().length() == 0 && SystemClock.uptimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Guangdong,Shenzhen,Futian", edit.regionText.getText().toString());

        // the first tap prepares the picker and the second shows it; confirming keeps the district
        edit.findViewById(R.id.rl_address_region).performClick();
        edit.findViewById(R.id.rl_address_region).performClick();
        ViewGroup picker = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) picker.getChildAt(0)).getChildAt(1).performClick();
        assertEquals("440304", edit.districtId);
        assertEquals("Guangdong,Shenzhen,Futian", edit.regionText.getText().toString());
    }
}
