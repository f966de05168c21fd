/*
 * Tests importing books from the device in three ways: the file chooser that scans a folder and
 * puts chosen books on the shelf database, the manifest filters that route files opened from other
 * apps, and back-key navigation in the chooser. Files are written under
 * AppEnvironment.getCacheBasePath(). The user is set by storing an encoded id under vistor_useid.
 * Results are read from DatabaseManager, from sent broadcasts and from intents recorded by the
 * Robolectric shadows.
 */
package com.lorvolin.mprepubreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;

import app.audio.Base642;
import app.audio.FileUtils;
import app.database.DatabaseManager;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Importing books from the phone: the file chooser, and files other apps open with the reader. */
@RunWith(RobolectricTestRunner.class)
public class FileChooserImportTest {

    @Test
    public void selectAllAndImportPutsOnlyTheBooksOnTheShelf() throws Exception {
        // The id is stored encoded with FileUtils.encode, in the form the app reads back; the
        // imported rows belong to this user.
        AppPrefs.getPrefs().edit().putString("vistor_useid", FileUtils.encode("import1")).commit();
        File dir = new File(AppEnvironment.getCacheBasePath());
        dir.mkdirs();
        File epub = new File(dir, "Moby Dick.epub");
        // The body is only a zip signature; which files count as books is settled by the name's
        // suffix.
        Files.write(epub.toPath(), new byte[] {'P', 'K', 3, 4});
        Files.write(new File(dir, "Atlas.pdf").toPath(), "%PDF-1.4".getBytes());
        Files.write(new File(dir, "readme.txt").toPath(), "not a book".getBytes());
        // the suffix is matched whole and in any case
        Files.write(new File(dir, "Walden.Epub").toPath(), new byte[] {'P', 'K', 3, 4});
        // ".ep" and ".pd" are only prefixes of the book suffixes; if they were imported, the shelf
        // count below would be 5 instead of 3.
        Files.write(new File(dir, "notes.ep").toPath(), "not a book".getBytes());
        Files.write(new File(dir, "scan.pd").toPath(), "not a book".getBytes());

        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class).setup().get();
        // select_all ticks every listed book, and inputbook starts the import, which finishes the
        // chooser when done.
        chooser.findViewById(R.id.select_all).performClick();
        chooser.findViewById(R.id.inputbook).performClick();
        // Polls up to 100 times at 50 ms, about five seconds, idling the main looper each turn so
        // results posted from the import run.
        for (int i = 0; i < 100 && !chooser.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertTrue(chooser.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast must be updateDb, the signal that the shelf changed.
        assertEquals("updateDb", sent.get(sent.size() - 1).getAction());
        ArrayList<?> shelf = DatabaseManager.getInstance().getBookDao().getAllHistory(false);
        // Moby Dick.epub, Atlas.pdf and Walden.Epub make three rows; readme.txt, notes.ep and
        // scan.pd are left out.
        assertEquals(3, shelf.size());
        // Rows are found by book name, which is the file name without its suffix.
        ReadHistoryEntity moby = null;
        ReadHistoryEntity walden = null;
        for (Object row : shelf) {
            if ("Moby Dick".equals(((ReadHistoryEntity) row).bookName)) {
                moby = (ReadHistoryEntity) row;
            } else if ("Walden".equals(((ReadHistoryEntity) row).bookName)) {
                walden = (ReadHistoryEntity) row;
            }
        }
        assertNotNull(walden);
        // a local book's id is the Base64 of its path without '/', and it is marked local ("0")
        assertEquals(Base642.encode(epub.getPath().getBytes()).replace("/", ""), moby.bookId);
        assertEquals("0", moby.isLocal);
        // The shelf row keeps the original path, so the book is read in place and not copied.
        assertEquals(epub.getPath(), moby.book_local_path);
    }

    @Test
    public void anEpubOpenedFromAnotherAppGoesToTheReaderAndMediaToThePlayer() throws Exception {
        AppPrefs.getPrefs().edit().putString("vistor_useid", FileUtils.encode("view1")).putBoolean("isLogin", true).commit();
        File dir = new File(AppEnvironment.getCacheBasePath());
        dir.mkdirs();
        File epub = new File(dir, "Walden.epub");
        Files.write(epub.toPath(), new byte[] {'P', 'K', 3, 4});
        // what a file manager sends; the system picks the activity from the manifest's filters
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(epub), "application/epub+zip");
        // Resolves the intent as the system would; exactly one match shows that ReadLocalActivity
        // alone claims the epub type.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0);
        assertEquals(1, found.size());
        assertEquals(ReadLocalActivity.class.getName(), found.get(0).activityInfo.name);
        // The mp3 file is never written; resolution depends only on the intent's type, not on the
        // content.
        Intent audio = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(dir, "talk.mp3")), "audio/mpeg");
        assertEquals(MediaOpenLocalActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(audio, 0).get(0).activityInfo.name);

        // setClassName makes the intent explicit for the resolved activity, which is how the
        // system delivers it.
        ReadLocalActivity opener = Robolectric.buildActivity(ReadLocalActivity.class, view.setClassName(
                RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name)).setup().get();
        Intent reader = shadowOf(opener).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        // The reader gets fromType 9 and a BookEntity named after the file without its suffix,
        // pointing at the original path.
        assertEquals(9, reader.getIntExtra("fromType", 0));
        BookEntity book = (BookEntity) reader.getSerializableExtra("mBookEntity");
        assertEquals("Walden", book.bookName);
        assertEquals(epub.getPath(), book.localBookPath);
        assertTrue(opener.isFinishing());
    }

    @Test
    public void backFromAFolderOutsideTheRootClosesTheChooserAtTheTopFolder() throws Exception {
        // the folder saved by an earlier import lies outside the chooser's root
        File saved = Files.createTempDirectory("books").toFile();
        // book_path names the folder the chooser opens in; a temp directory lies outside the
        // chooser's root.
        AppPrefs.getPrefs().edit().putString("vistor_useid", FileUtils.encode("import2"))
                .putString("book_path", saved.getPath()).commit();
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class).setup().get();
        // back goes up one folder a press, and closes the screen at the top
        for (int i = 0; i < 20 && !chooser.isFinishing(); i++) {
            chooser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        assertTrue(chooser.isFinishing());
        // currentPath ends at File.separator, which shows that back walked up to the top folder
        // rather than stopping at the chooser's root.
        assertEquals(File.separator, chooser.currentPath);
    }
}
