/*
 * Checks that FileSizeUtils.getFileLength gives the byte length of an existing regular file, and 0
 * for a directory or for a path where no file exists.
 */
package app.download;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// the manifest's application class joins the build with the rest of the program
@Config(application = android.app.Application.class)
public class FileSizeUtilsTest {

    @Test
    public void lengthCountsRegularFilesOnly() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File book = new File(dir, "book.epub");
        // A file of 1234 zero bytes in the app's cache directory gives a known length to compare
        // against.
        Files.write(book.toPath(), new byte[1234]);

        assertEquals(1234, FileSizeUtils.getFileLength(book.getPath()));
        assertEquals(0, FileSizeUtils.getFileLength(dir.getPath()));
        assertEquals(0, FileSizeUtils.getFileLength(new File(dir, "missing.epub").getPath()));
    }
}
