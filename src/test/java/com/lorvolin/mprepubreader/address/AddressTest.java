package com.lorvolin.mprepubreader.address;

import static com.lorvolin.mprepubreader.ShopSession.signInNewAccount;
import static com.lorvolin.mprepubreader.ShopSession.waitUntil;
import static com.lorvolin.mprepubreader.login.LoginTest.offline;
import static com.lorvolin.mprepubreader.login.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.AddressInfoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shipping addresses through the API server stand-in: add, edit and delete; the region picker of an existing address. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /** The address list screen once the server's list has arrived with this many addresses. */
    private static AddressActivity openList(int count) throws InterruptedException {
        AddressActivity screen = Robolectric.buildActivity(AddressActivity.class).setup().get();
        waitUntil("the address list", () -> !screen.presenter.loading && screen.addresses.size() == count);
        return screen;
    }

    /** Taps a control of the list row at index (after the list's headers). */
    private static void tapInRow(AddressActivity screen, int index, int id) {
        ListView list = (ListView) ((PullToRefreshListView) screen.findViewById(R.id.lv_receiver_address)).getRefreshableView();
        int header = list.getHeaderViewsCount();
        list.getAdapter().getView(header + index, null, list).findViewById(id).performClick();
    }

    /** Taps save and waits until the editor closes with the server's answer. */
    private static void save(EditAddressActivity editor) throws InterruptedException {
        editor.findViewById(R.id.titlebar_right_text).performClick();
        waitUntil("the saved address", editor::isFinishing);
    }

    @Test
    public void addEditAndDeleteAnAddress() throws Exception {
        signInNewAccount();
        AddressActivity list = openList(0);
        list.findViewById(R.id.btn_add_address).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        EditAddressActivity editor = Robolectric.buildActivity(EditAddressActivity.class, add).setup().get();

        // the screen checks its fields before anything is sent
        ((EditText) editor.findViewById(R.id.tv_add_address_phone_num)).setText("13912345678");
        editor.findViewById(R.id.titlebar_right_text).performClick();
        assertEquals(editor.getString(R.string.pls_input_receiver_name), toast());
        assertFalse(editor.isFinishing());

        ((EditText) editor.findViewById(R.id.tv_add_address_name)).setText("Li Hua");
        // the first tap shows the region picker
        editor.findViewById(R.id.rl_address_region).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // the picker's bar: cancel, then confirm
        ((ViewGroup) ((ViewGroup) picker.getContentView()).getChildAt(0)).getChildAt(1).performClick();
        ((EditText) editor.findViewById(R.id.et_add_detail_address)).setText("1 Harbour Road");
        save(editor);
        assertEquals(editor.getString(R.string.add_address_ok_tip), toast());

        // the first address is the default one
        list = openList(1);
        AddressInfoEntity first = (AddressInfoEntity) list.addresses.get(0);
        assertEquals("Li Hua", first.getRecipientName());
        assertEquals("1", first.getIsDefaultAddress());
        assertEquals(editor.districtId, first.getDistrictId());

        tapInRow(list, 0, R.id.tv_edit_address);
        EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.et_add_detail_address)).setText("2 Lantern Lane");
        // a 17x mobile number is a valid one
        ((EditText) edit.findViewById(R.id.tv_add_address_phone_num)).setText("17712345678");
        save(edit);
        assertEquals(edit.getString(R.string.update_address_ok_tip), toast());

        list = openList(1);
        assertEquals("2 Lantern Lane", ((AddressInfoEntity) list.addresses.get(0)).getRecipientDetailAddress());
        assertEquals("17712345678", ((AddressInfoEntity) list.addresses.get(0)).getRecipientPhoneNum());
        tapInRow(list, 0, R.id.tv_delete_address);
        list.popupWindow.getContentView().findViewById(R.id.tv_confirm_delete).performClick();
        AddressActivity shown = list;
        waitUntil("the emptied list", () -> shown.addresses.isEmpty());
        openList(0);
    }

    /** Adds an address from the list's add button, region as the picker first offers it. */
    private static void addAddress(AddressActivity list, String name) throws InterruptedException {
        list.findViewById(R.id.btn_add_address).performClick();
        EditAddressActivity editor = Robolectric.buildActivity(EditAddressActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.tv_add_address_name)).setText(name);
        ((EditText) editor.findViewById(R.id.tv_add_address_phone_num)).setText("13912345678");
        editor.findViewById(R.id.rl_address_region).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) ((ViewGroup) picker.getContentView()).getChildAt(0)).getChildAt(1).performClick();
        ((EditText) editor.findViewById(R.id.et_add_detail_address)).setText("3 Meadow Street");
        save(editor);
    }

    private static String defaults(AddressActivity list) {
        StringBuilder names = new StringBuilder();
        for (Object a : list.addresses) {
            if ("1".equals(((AddressInfoEntity) a).getIsDefaultAddress())) {
                names.append(((AddressInfoEntity) a).getRecipientName());
            }
        }
        return names.toString();
    }

    @Test
    public void thereIsAlwaysExactlyOneDefaultAddress() throws Exception {
        signInNewAccount();
        addAddress(openList(0), "Li Hua");
        addAddress(openList(1), "Wang Fang");
        AddressActivity list = openList(2);
        assertEquals("Li Hua", defaults(list));

        // "default" on the other address moves the mark there
        int wang = "Wang Fang".equals(((AddressInfoEntity) list.addresses.get(0)).getRecipientName()) ? 0 : 1;
        tapInRow(list, wang, R.id.rl_set_default);
        // the list shows it once the server has taken it (the screen lists the addresses anew), and so does a new opening
        AddressActivity marked = list;
        waitUntil("the new default", () -> "Wang Fang".equals(defaults(marked)));
        list = openList(2);
        assertEquals("Wang Fang", defaults(list));

        // deleting the default address makes the one left the default
        tapInRow(list, "Wang Fang".equals(((AddressInfoEntity) list.addresses.get(0)).getRecipientName()) ? 0 : 1, R.id.tv_delete_address);
        list.popupWindow.getContentView().findViewById(R.id.tv_confirm_delete).performClick();
        AddressActivity shown = list;
        waitUntil("the deletion", () -> shown.addresses.size() == 1);
        assertEquals("Li Hua", defaults(openList(1)));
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
        long end = System.currentTimeMillis() + 10000;
        while (edit.regionText.getText().length() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Guangdong,Shenzhen,Futian", edit.regionText.getText().toString());

        // the first tap shows the picker; confirming keeps the district
        edit.findViewById(R.id.rl_address_region).performClick();
        ViewGroup picker = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) picker.getChildAt(0)).getChildAt(1).performClick();
        assertEquals("440304", edit.districtId);
        assertEquals("Guangdong,Shenzhen,Futian", edit.regionText.getText().toString());
    }
}
