/*
 * Tests where the app sends a scanned code or a code server's answer, driving each screen directly
 * instead of through the network or a camera. scan() draws a QR code into a camera-sized frame,
 * hands it to CaptureActivity and runs the main looper until that screen starts another activity.
 * answer() opens ShowIsliActivity with from 4 and passes a parsed answer straight to
 * IsliResultObserver.onNext. pictures() builds the picture list that a note's list passes on. Each
 * test then checks which activity was started, or what the screen's title, price, default text or
 * pager shows.
 */
package com.lorvolin.mprepubreader.activity;

import static com.lorvolin.mprepubreader.login.LoginTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorvolin.codescanner.CaptureActivity;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.IsliNoteEntity;
import com.lorvolin.mprepubreader.entity.IsliTargetEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.model3D.ModelActivity;
import com.lorvolin.mprepubreader.widgets.nomal.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** A scanned ISLI code's targets, as the code server answers them, open the matching player. */
@RunWith(RobolectricTestRunner.class)
public class IsliTargetRoutingTest {
    /**
     * Serves as the isli_code in every built answer and as the text scanned in the ISLI case,
     * which must open AllIsliTarget.
     */
    private static final String CODE = "1000001234567890000123";

    private static String target(String type, String name, String price) {
        // One target_info entry with a single version: name becomes target_id "t-name",
        // target_name and target_content "media/name", and price goes in as a string, so "" and
        // "0" test as free and "2.5" as paid.
        return "{\"isli_code\":\"" + CODE + "\",\"source_id\":\"s1\",\"price\":\"" + price + "\",\"version_list\":[{"
                + "\"version_code\":\"1\",\"target_id\":\"t-" + name + "\",\"target_name\":\"" + name + "\",\"target_type\":\""
                + type + "\",\"target_content\":\"media/" + name + "\"}]}";
    }

    /** ShowIsliActivity as the scan list opens it (from 4: the data is handed over, no request). */
    private static ShowIsliActivity answer(String returnCode, String... targets) {
        Intent intent = new Intent().putExtra("islicode", CODE).putExtra("from", 4);
        // setup() takes the screen through create, start and resume before the answer arrives, so
        // onNext below updates a screen that is already laid out.
        ShowIsliActivity screen = Robolectric.buildActivity(ShowIsliActivity.class, intent).setup().get();
        // return_code is left to the caller: "0" lets the targets route, while "5" leaves the
        // screen showing its default text.
        String json = "{\"return_code\":\"" + returnCode + "\",\"status\":{\"goods_id\":\"g1\",\"book_name\":\"Atlas\","
                + "\"book_auth\":\"Ann\",\"book_cover\":\"c.png\",\"prefix_code\":\"1234567890\",\"target_info\":["
                + String.join(",", targets) + "]}}";
        // Calling onNext directly delivers the answer on the test thread, so the asserts can
        // follow at once without idling.
        new IsliResultObserver(screen).onNext(new Gson().fromJson(json, IsliTargetEntity.class));
        return screen;
    }

    /** A note's multi-content pictures, as a note's list hands them over (from 4). */
    private static Intent pictures(String... names) {
        ArrayList<IsliNoteEntity.StatusBean.VersionsBean.TargetsBean.MultiContentBean.MultiListBean> list = new ArrayList<>();
        for (String name : names) {
            IsliNoteEntity.StatusBean.VersionsBean.TargetsBean.MultiContentBean.MultiListBean picture =
                    new IsliNoteEntity.StatusBean.VersionsBean.TargetsBean.MultiContentBean.MultiListBean();
            // Every picture gets target_type "2".
            picture.target_type = "2";
            // This path shows up later as the note_media_path of the screen's first note.
            picture.content = "media/" + name;
            list.add(picture);
        }
        return new Intent().putExtra("from", 4).putExtra("dataList", list);
    }

    /** The scanner pointed at a QR code holding text: the screen it opens. */
    private static Intent scan(String text) throws Exception {
        // (the camera permission is not granted: Robolectric's preview surface is null, so the
        // screen's camera stays shut and the frame below is handed over as the camera would)
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The camera's preview is set to 240 by 240 so the scanner reads the frame at the same
        // size as the encoded matrix.
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(240, 240);
        camera.setParameters(parameters);
        // the camera's frame: the code's luminance plane, dark modules on white
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        // 240*240*3/2 = 86400 bytes, the size of a 4:2:0 YUV frame: the first 57600 bytes are
        // luminance and the 28800 chroma bytes after them stay zero.
        byte[] frame = new byte[240 * 240 * 3 / 2];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // Row-major index y*240+x: a set module becomes 0 (dark) and an unset one becomes
                // 255 (white).
                frame[y * 240 + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        scanner.onPreviewFrame(frame, camera);
        // The test waits up to ten seconds for a started activity, and next stays null if none
        // comes in that time.
        long end = System.currentTimeMillis() + 10000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Sleeping lets work off the main thread move on, and idle() then runs whatever that
            // work posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent from the queue, so each intent is looked
            // at only once.
            Intent started = shadowOf(scanner).getNextStartedActivity();
            // (the camera permission request is passed over)
            next = started != null && started.getComponent() != null ? started : null;
        }
        // Releasing the camera ends this call's use of it before the next scan call opens it
        // again.
        camera.release();
        return next;
    }

    @Test
    public void scannedTextUrlAndIsliCodeEachOpenTheScreenMeantForThem() throws Exception {
        Intent text = scan("HELLO");
        // Plain text opens IsliShowActivity, and its pager page shows the scanned text unchanged.
        assertEquals(IsliShowActivity.class.getName(), text.getComponent().getClassName());
        IsliShowActivity shown = Robolectric.buildActivity(IsliShowActivity.class, text).setup().get();
        assertEquals("HELLO", ((TextView) shown.viewPager.findViewById(R.id.text_show)).getText().toString());

        Intent url = scan("HTTPS://BOOKS.EXAMPLE/A");
        // Text in URL form opens the web browser screen, with the whole text passed as the "url"
        // extra.
        assertEquals(WebViewBrowseActivity.class.getName(), url.getComponent().getClassName());
        assertEquals("HTTPS://BOOKS.EXAMPLE/A", url.getStringExtra("url"));

        Intent isli = scan(CODE);
        // The ISLI-format code opens the target list, and the code is passed as "isliCode".
        assertEquals(AllIsliTarget.class.getName(), isli.getComponent().getClassName());
        assertEquals(CODE, isli.getStringExtra("isliCode"));
    }

    @Test
    public void textPaidSeveralAndRefusedAnswersEachGoTheirWay() {
        ShowIsliActivity text = answer("0", target("8", "Poem", ""));
        // Target type "8" with an empty price opens the text player straight away.
        assertEquals(TextPlayerActivity.class.getName(), shadowOf(text).getNextStartedActivity().getComponent().getClassName());

        // a paid text stays on this screen, one page named after the target, with its price
        ShowIsliActivity paid = answer("0", target("1", "Poem", "2.5"));
        assertNull(shadowOf(paid).getNextStartedActivity());
        assertFalse(paid.isFinishing());
        assertEquals("Poem", ((TextView) paid.findViewById(R.id.titlebar_text)).getText().toString());
        // The price label shows a currency sign followed by the price string as given.
        assertEquals("\u00a52.5", ((TextView) paid.findViewById(R.id.price)).getText().toString());

        ShowIsliActivity several = answer("0", target("1", "Note", "0"), target("2", "Picture", "0"));
        assertNull(shadowOf(several).getNextStartedActivity());
        // With two targets nothing is started, and the title counts pages as "current/total".
        assertEquals("1/2", ((TextView) several.findViewById(R.id.titlebar_text)).getText().toString());

        ShowIsliActivity refused = answer("5", target("7", "Cube", "0"));
        assertNull(shadowOf(refused).getNextStartedActivity());
        // A non-zero return_code opens nothing and shows the default text instead.
        assertEquals(View.VISIBLE, refused.findViewById(R.id.default_text).getVisibility());
    }

    @Test
    public void aWebPageTheServerDoesNotHaveStopsLoading() throws Exception {
        // one page the server doesn't have, and one it serves that is no page's zip (a book's cover)
        for (String url : new String[] {"https://portal-a.example/files/isli/none.html", "https://portal-a.example/files/cover/2001.png"}) {
            NotesEntity page = new NotesEntity();
            // Note type "5" is a web page, loaded from h5_url.
            page.note_type = "5";
            page.h5_url = url;
            ArrayList<NotesEntity> list = new ArrayList<>();
            list.add(page);
            // from 2 gives the screen its notes through the "isliList" extra.
            Robolectric.buildActivity(IsliShowActivity.class, new Intent().putExtra("from", 2).putExtra("isliList", list)).setup();
            // the page's loading sign goes once the page can't be had
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof LoadingDialog);
            // Each URL must end with the loading dialog dismissed; showing it is not enough.
            waitUntil(() -> !loading.isShowing());
        }
    }

    @Test
    public void theScreenBroughtBackWithOtherPicturesShowsThoseInstead() {
        ActivityController<ShowIsliActivity> controller = Robolectric.buildActivity(ShowIsliActivity.class, pictures("a", "b")).setup();
        ShowIsliActivity screen = controller.get();
        assertEquals("1/2", ((TextView) screen.findViewById(R.id.titlebar_text)).getText().toString());
        // The pager is moved off page 0 so that the reset after the new intent can be seen.
        screen.viewPager.setCurrentItem(1);

        // newIntent delivers the new picture list to the screen that already exists, the way the
        // screen is brought back.
        controller.newIntent(pictures("c", "d", "e"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/3", ((TextView) screen.findViewById(R.id.titlebar_text)).getText().toString());
        assertEquals(0, screen.viewPager.getCurrentItem());
        // The first note now comes from the new list's "c", not from the old "a".
        assertEquals("media/c", ((NotesEntity) screen.notes.get(0)).note_media_path);
        // a swipe on to the third picture
        screen.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Reaching index 2 shows the pager's adapter now holds all three new pictures.
        assertEquals(2, screen.viewPager.getCurrentItem());
    }
}
