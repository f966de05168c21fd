package com.lorvolin.mprepubreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.lorvolin.mprepubreader.entity.LicenseEntity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.audio.FileUtils;
import app.database.DatabaseManager;
import app.database.ReaderTableDao;
import app.settings.AppPrefs;
import viewutil.DisplayUtils;

/**
 * J11: the Java side of opening a bought EPUB (licence md5 check, unpacking for the renderer) and its
 * bookmarks. Page layout and the chapter list come from the native EpubJNI renderer, absent here.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderEpubTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ReaderActivity reader;

    private File epub(String name) throws Exception {
        File file = new File(tmp.getRoot(), name);
        String[] entries = {"mimetype", "application/epub+zip",
                "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>",
                "OEBPS/content.opf", "<package><spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>",
                "OEBPS/EBook-1.html", "<html><body><h1>One</h1></body></html>",
                "OEBPS/EBook-2.html", "<html><body><h1>Two</h1></body></html>"};
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    /** The reader with the licence the API granted for this book, saved as the reader saves it. */
    private void licensed(String bookId, String md5) {
        reader.license = new LicenseEntity();
        reader.license.bookId = bookId;
        reader.license.book_md5 = md5;
        reader.license.type = "buy";
        reader.saveLicenseToDb();
    }

    @Before
    public void signIn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppPrefs.getPrefs().edit().putString("vistor_useid", FileUtils.encode("u1")).commit();
        reader = Robolectric.buildActivity(ReaderActivity.class).get();
    }

    @Test
    public void aLicensedEpubIsCheckedAndUnpackedForTheRenderer() throws Exception {
        File book = epub("b1.epub");
        licensed("b1", DisplayUtils.getFileMd5(book.getPath()));

        // the steps OpenBookTask takes before the native renderer opens bookPath with bookDir
        ReaderActivity.bookPath = book.getPath();
        assertTrue(ReaderActivity.prepareBookDir(reader, book.getPath()));
        FileUtils.unzipFile(ReaderActivity.bookDir, book);

        assertEquals(new File(tmp.getRoot(), "b1").getPath() + File.separator, ReaderActivity.bookDir);
        assertTrue(new File(ReaderActivity.bookDir, "META-INF/container.xml").isFile());
        assertEquals("<html><body><h1>Two</h1></body></html>",
                new String(Files.readAllBytes(new File(ReaderActivity.bookDir, "OEBPS/EBook-2.html").toPath()), StandardCharsets.UTF_8));
        // a second opening finds the book unpacked and does not unpack it again
        assertFalse(ReaderActivity.prepareBookDir(reader, book.getPath()));
    }

    @Test
    public void aDamagedDownloadIsDeletedInsteadOfOpened() throws Exception {
        File book = epub("b2.epub");
        licensed("b2", "0123456789abcdef0123456789abcdef");
        ReaderActivity.bookPath = book.getPath();

        assertFalse(ReaderActivity.prepareBookDir(reader, book.getPath()));
        assertFalse(book.exists());
    }

    @Test
    public void aBookmarkIsSavedOncePerPlaceListedNewestFirstAndRemoved() {
        ReaderTableDao marks = DatabaseManager.getInstance().getBookMarkDao();
        // the map PageInfoEntity saves when the bookmark button is pressed
        marks.upsertRecord(bookmark("epubcfi(/6/2!/4/2)", "1", "One", "2026-01-01 10:00"));
        marks.upsertRecord(bookmark("epubcfi(/6/4!/4/2)", "2", "Two", "2026-01-02 10:00"));
        marks.upsertRecord(bookmark("epubcfi(/6/2!/4/2)", "1", "One again", "2026-01-03 10:00"));

        ArrayList rows = marks.getBookMarksWithCfi("b3");
        assertEquals(2, rows.size());
        assertEquals("One again", ((HashMap) rows.get(0)).get("book_mark_title"));
        assertEquals("2", ((HashMap) rows.get(1)).get("book_mark_section"));

        marks.deleteBookMark("epubcfi(/6/2!/4/2)", "b3");
        assertEquals(1, marks.getBookMarksWithCfi("b3").size());
    }

    private static HashMap<String, String> bookmark(String cfi, String section, String title, String time) {
        HashMap<String, String> map = new HashMap<>();
        map.put("book_mark_cfi", cfi);
        map.put("book_id", "b3");
        map.put("user_id", AppPrefs.getInstance().getUserId());
        map.put("book_mark_section", section);
        map.put("book_mark_text", title + " text");
        map.put("book_mark_time", time);
        map.put("book_mark_progress", "10");
        map.put("book_mark_title", title);
        return map;
    }
}
