package com.lorvolin.mprepubreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.IsliTargetEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.model3D.ModelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** J21: a scanned ISLI code's targets, as the code server answers them, open the matching player. */
@RunWith(RobolectricTestRunner.class)
public class IsliTargetRoutingTest {
    private static final String CODE = "1000001234567890000123";

    private static String target(String type, String name, String price) {
        return "{\"isli_code\":\"" + CODE + "\",\"source_id\":\"s1\",\"price\":\"" + price + "\",\"version_list\":[{"
                + "\"version_code\":\"1\",\"target_id\":\"t-" + name + "\",\"target_name\":\"" + name + "\",\"target_type\":\""
                + type + "\",\"target_content\":\"media/" + name + "\"}]}";
    }

    /** ShowIsliActivity as the scan list opens it (from 4: the data is handed over, no request). */
    private static ShowIsliActivity answer(String returnCode, String... targets) {
        Intent intent = new Intent().putExtra("islicode", CODE).putExtra("from", 4);
        ShowIsliActivity screen = Robolectric.buildActivity(ShowIsliActivity.class, intent).setup().get();
        String json = "{\"return_code\":\"" + returnCode + "\",\"status\":{\"goods_id\":\"g1\",\"book_name\":\"Atlas\","
                + "\"book_auth\":\"Ann\",\"book_cover\":\"c.png\",\"prefix_code\":\"1234567890\",\"target_info\":["
                + String.join(",", targets) + "]}}";
        new IsliResultObserver(screen).onNext(new Gson().fromJson(json, IsliTargetEntity.class));
        return screen;
    }

    @Test
    public void aFreeModelTargetOpensThe3dViewerWithIt() {
        ShowIsliActivity screen = answer("0", target("7", "Cube", "0"));

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ModelActivity.class.getName(), next.getComponent().getClassName());
        NotesEntity note = (NotesEntity) ((ArrayList) next.getSerializableExtra("isliList")).get(0);
        assertEquals("media/Cube", note.note_media_path);
        assertEquals("g1", note.book_id);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void textPaidSeveralAndRefusedAnswersEachGoTheirWay() {
        ShowIsliActivity text = answer("0", target("8", "Poem", ""));
        assertEquals(TextPlayerActivity.class.getName(), shadowOf(text).getNextStartedActivity().getComponent().getClassName());

        // a paid text stays on this screen, one page named after the target, with its price
        ShowIsliActivity paid = answer("0", target("1", "Poem", "2.5"));
        assertNull(shadowOf(paid).getNextStartedActivity());
        assertFalse(paid.isFinishing());
        assertEquals("Poem", ((TextView) paid.findViewById(R.id.titlebar_text)).getText().toString());
        assertEquals("\u00a52.5", ((TextView) paid.findViewById(R.id.price)).getText().toString());

        ShowIsliActivity several = answer("0", target("1", "Note", "0"), target("2", "Picture", "0"));
        assertNull(shadowOf(several).getNextStartedActivity());
        assertEquals("1/2", ((TextView) several.findViewById(R.id.titlebar_text)).getText().toString());

        ShowIsliActivity refused = answer("5", target("7", "Cube", "0"));
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertEquals(View.VISIBLE, refused.findViewById(R.id.default_text).getVisibility());
    }
}
