/*
 * Checks how the model screen handles downloaded 3D-model targets, under Robolectric. zip() builds
 * archives in a per-test temporary folder and hands them to ModelUrlConsumer, whose unpacked .obj
 * path ends up in the activity's tempPath. load() then runs FileLoadTask on a path and turns its
 * callback into a return value. Other tests write .obj files directly to cover a failing face and
 * relative indices. The last two drive the screen's lifecycle through an ActivityController to see
 * it finish and drop its download listener.
 */
package com.lorvolin.mprepubreader.model3D;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.login.LoginTest;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import app.download2.DownloadManager;
import download.ui.DownloadServerTest;
import app.scene.FileLoadTask;
import app.scene.ItemClickListener;
import loader.LoadCallback;

/** A 3D-model target, as downloaded (a zip with an .obj and its .mtl), is unpacked and loaded. */
@RunWith(RobolectricTestRunner.class)
public class ModelLoadTest {
    /**
     * Gives each test a fresh directory that is deleted afterwards, so one test's archives and
     * .obj files never meet another's.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a zip whose varargs alternate entry name and entry text, so "a.obj", "v 0 0 0" makes
     * one entry a.obj; the count must be even, and each text is stored as UTF-8.
     */
    private File zip(String name, String... entries) throws Exception {
        File file = new File(tmp.getRoot(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    /** Runs the app's load task and returns what it reported: the objects, or "failed". */
    private static Object load(ModelActivity activity, String path) throws InterruptedException {
        // The one-slot array lets the anonymous callback hand its result back; null means neither
        // callback has run yet.
        Object[] result = new Object[1];
        new FileLoadTask(activity, path, false, new LoadCallback() {
            public void onLoadSucceeded(List models) { result[0] = models; }
            public void onLoadFailed() { result[0] = "failed"; }
        }).execute();
        // Polls up to 200 times with 20 ms sleeps, about 4 s, idling the main looper each round so
        // callbacks posted to it are delivered; if none arrives, null is returned and the caller's
        // cast or assertion fails.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void aModelZipIsUnpackedAndItsMeshAndColourLoaded() throws Exception {
        ModelActivity activity = Robolectric.buildActivity(ModelActivity.class).get();
        File zip = zip("cube.zip",
                "model/cube.obj", "mtllib cube.mtl\nv 0 0 0\nv 2 0 0\nv 2 2 0\nv 0 2 0\nusemtl red\nf 1 2 3 4\n",
                "model/cube.mtl", "newmtl red\nKd 1 0 0\n");
        // The consumer unpacks the archive into a folder named cube, keeping the entry's model/
        // directory, and records the .obj path in tempPath.
        new ModelUrlConsumer(activity).accept(zip.getPath());
        assertTrue(activity.tempPath.endsWith("cube" + File.separator + "model" + File.separator + "cube.obj"));

        List models = (List) load(activity, activity.tempPath);
        assertEquals(1, models.size());
        ItemClickListener mesh = (ItemClickListener) models.get(0);
        assertEquals(2, mesh.faces); // the quad is split into two triangles
        // The material red's "Kd 1 0 0" becomes the diffuse colour, with alpha 1 added.
        assertArrayEquals(new float[]{1f, 0f, 0f, 1f}, mesh.materials.diffuse, 0f);
    }

    @Test
    public void aZipWithoutModelOrAFaceOnAMissingVertexIsNotShown() throws Exception {
        ModelActivity activity = Robolectric.buildActivity(ModelActivity.class).get();
        // An archive holding no .obj leaves tempPath unset, so there is nothing to load.
        new ModelUrlConsumer(activity).accept(zip("notes.zip", "readme.txt", "no model").getPath());
        assertNull(activity.tempPath);

        // Only two vertices are read, so face index 9 points past them and the load task reports
        // failure instead of objects.
        File broken = tmp.newFile("broken.obj");
        java.nio.file.Files.write(broken.toPath(), "v 0 0 0\nv 1 0 0\nf 1 2 9\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("failed", load(activity, broken.getPath()));
    }

    @Test
    public void relativeFaceIndicesTakeTheVerticesReadSoFar() throws Exception {
        ModelActivity activity = Robolectric.buildActivity(ModelActivity.class).get();
        File obj = tmp.newFile("two.obj");
        // Relative indices count back from the vertices read so far, so the second face's -3 -2 -1
        // reach vertices 4 to 6, not 1 to 3; the usemtl lines a and b start separate objects.
        java.nio.file.Files.write(obj.toPath(), ("usemtl a\nv 0 0 0\nv 1 0 0\nv 0 1 0\nf -3 -2 -1\n"
                + "usemtl b\nv 5 5 5\nv 6 5 5\nv 5 6 5\nf -3 -2 -1\n").getBytes(StandardCharsets.UTF_8));
        // Across both objects x runs from 0 to 6, so the box's centre is 3 and the first vertex
        // becomes (0 - 3) / 6 = -0.5.
        List models = (List) load(activity, obj.getPath());
        // the first object's triangle is its own first vertex, (0 0 0), centred on the model's box and scaled by its size 6
        assertEquals(-0.5f, ((ItemClickListener) models.get(0)).vertices.get(0), 1e-6f);
    }

    /** A model screen opened without a model file says so, and closes again when left. */
    @Test
    public void aModelScreenOpenedWithoutAFileClosesWhenLeft() throws Exception {
        // "from" 2 with no model extra takes the path that toasts that the resource does not
        // exist.
        ActivityController<ModelActivity> screen = Robolectric.buildActivity(ModelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModelActivity.class).putExtra("from", 2)).setup();
        ModelActivity activity = screen.get();
        assertEquals(activity.getString(R.string.resource_not_exists), LoginTest.toast());
        ((TitleBarView) activity.findViewById(R.id.title_bar)).getBackButton().performClick();
        assertTrue(activity.isFinishing());
        // The controller runs the rest of the lifecycle, which is what lets isDestroyed() become
        // true after finishing.
        screen.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }

    /** A pen's model target cached twice on Wi-Fi: once its screen is left, the downloads no longer call it. */
    @Test
    public void aModelScreenLeftAfterCachingIsNoLongerToldOfDownloads() throws Exception {
        // A connected Wi-Fi network is reported and grantStorage gives storage access before the
        // screen is built, so the cache taps run in that state.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DownloadServerTest.grantStorage();
        // One note of type 7, whose media path is an empty temporary .obj, is passed as the
        // screen's target list with "from" 1.
        NotesEntity note = new NotesEntity();
        note.note_id = "n7";
        note.prefix_code = "P7";
        note.note_type = "7";
        note.note_media_path = tmp.newFile("target.obj").getPath();
        ArrayList<NotesEntity> targets = new ArrayList<>();
        targets.add(note);
        ActivityController<ModelActivity> screen = Robolectric.buildActivity(ModelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModelActivity.class).putExtra("from", 1).putExtra("isliList", targets)).setup();
        ModelActivity activity = screen.get();
        // Two taps may register the screen's listener with the download manager twice; after
        // destroy, contains() is false only if every registration was removed.
        activity.cacheButton.performClick();
        activity.cacheButton.performClick();
        screen.pause().stop().destroy();
        assertFalse(DownloadManager.getInstance().getCallbacks().contains(activity.downloadListener));
    }
}
