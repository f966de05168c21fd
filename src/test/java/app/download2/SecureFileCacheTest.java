package app.download2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// unpacking needs nothing of the program's start
@Config(application = android.app.Application.class)
public class SecureFileCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void anExtractedZipIsUnpackedAndKept() throws Exception {
        File zip = tmp.newFile("cube.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("cube.obj"));
            out.write("v 0 0 0\n".getBytes(StandardCharsets.UTF_8));
        }
        byte[] packed = Files.readAllBytes(zip.toPath());

        String folder = SecureFileCache.extractFile(zip.getPath());

        assertEquals("v 0 0 0\n", new String(Files.readAllBytes(new File(folder, "cube.obj").toPath()), StandardCharsets.UTF_8));
        assertArrayEquals(packed, Files.readAllBytes(zip.toPath()));
        assertFalse(new File(zip.getPath() + ".temp").exists());
    }
}
