// Stand-in for the native PDF renderer libpdfJNIX (com.lorvolin.pdf.core.PdfiumCore; not part of the
// sources): reads the page count and page sizes from the PDF file, renders a page as a plain white
// bitmap, gives no outline, and refuses an encrypted document (its key is not to be had).
package shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.lorvolin.pdf.core.PdfiumCore;
import com.lorvolin.pdf.entity.PdfSectionEntity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(value = PdfiumCore.class, isInAndroidSdk = false)
public class ShadowPdfiumCore {
    private static final Map<Integer, FileDescriptor> descriptors = new HashMap<>();
    // each document's page sizes in points, {width, height}
    private static final Map<Long, List<float[]>> documents = new HashMap<>();
    private static long nextDocument = 1;

    @Resetter
    public static void reset() {
        descriptors.clear();
        documents.clear();
        nextDocument = 1;
    }

    /**
     * The JVM's FileDescriptor has no field named descriptor as Android's has, so the descriptor is
     * handed on under a number that the open calls below take back.
     */
    @Implementation
    protected static int getFileDescriptorFd(FileDescriptor fd) {
        synchronized (descriptors) {
            int n = descriptors.size() + 1;
            descriptors.put(n, fd);
            return n;
        }
    }

    @Implementation
    protected long nativeOpenDocument(int fd) {
        FileDescriptor descriptor;
        synchronized (descriptors) {
            descriptor = descriptors.get(fd);
        }
        if (descriptor == null) {
            throw new IllegalArgumentException("no such file");
        }
        String pdf;
        try {
            // read at positions, leaving the stream's own position and its closing to the caller
            FileChannel channel = new FileInputStream(descriptor).getChannel();
            ByteBuffer buffer = ByteBuffer.allocate((int) channel.size());
            while (buffer.hasRemaining() && channel.read(buffer, buffer.position()) > 0) {
            }
            pdf = new String(buffer.array(), 0, buffer.position(), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (!pdf.startsWith("%PDF")) {
            throw new IllegalStateException("file not in PDF format or corrupted");
        }
        if (pdf.contains("/Encrypt")) {
            throw new IllegalStateException("password required or incorrect password");
        }
        synchronized (documents) {
            long doc = nextDocument++;
            documents.put(doc, pageSizes(pdf));
            return doc;
        }
    }

    /** A key that opens an encrypted document is not to be had here; a plain document needs none. */
    @Implementation
    protected long nativeOpenDocumentWithKey(int fd, byte[] key) {
        return nativeOpenDocument(fd);
    }

    /** The MediaBox of each page object, inherited from the page tree's when a page has none. */
    private static List<float[]> pageSizes(String pdf) {
        Pattern box = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");
        float[] inherited = {612, 792};
        int count = 0;
        List<String> pageObjects = new ArrayList<>();
        Matcher object = Pattern.compile("(?s)\\bobj\\b(.*?)\\bendobj").matcher(pdf);
        while (object.find()) {
            String body = object.group(1);
            if (Pattern.compile("/Type\\s*/Pages\\b").matcher(body).find()) {
                Matcher m = box.matcher(body);
                if (m.find()) inherited = size(m);
                Matcher c = Pattern.compile("/Count\\s+(\\d+)").matcher(body);
                if (c.find()) count = Math.max(count, Integer.parseInt(c.group(1)));
            } else if (Pattern.compile("/Type\\s*/Page(?![s\\w])").matcher(body).find()) {
                pageObjects.add(body);
            }
        }
        List<float[]> pages = new ArrayList<>();
        for (String body : pageObjects) {
            Matcher m = box.matcher(body);
            pages.add(m.find() ? size(m) : inherited);
        }
        // pages kept in compressed object streams are counted by the page tree only
        while (pages.size() < count) {
            pages.add(pages.isEmpty() ? inherited : pages.get(0));
        }
        return pages;
    }

    private static float[] size(Matcher m) {
        return new float[]{Math.abs(Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1))),
                Math.abs(Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2)))};
    }

    private static List<float[]> pages(long doc) {
        synchronized (documents) {
            List<float[]> pages = documents.get(doc);
            if (pages == null) throw new IllegalStateException("document is closed");
            return pages;
        }
    }

    @Implementation
    protected int nativeGetPageCount(long doc) {
        return pages(doc).size();
    }

    /** A page pointer is the document number and the page index packed together. */
    @Implementation
    protected long nativeLoadPage(long doc, int pageIndex) {
        if (pageIndex < 0 || pageIndex >= pages(doc).size()) {
            throw new IllegalArgumentException("page does not exist");
        }
        return (doc << 32) | pageIndex;
    }

    private static float[] pageSize(long pagePtr) {
        return pages(pagePtr >>> 32).get((int) pagePtr);
    }

    @Implementation
    protected int nativeGetPageWidthPixel(long pagePtr, int dpi) {
        return (int) (pageSize(pagePtr)[0] * dpi / 72);
    }

    @Implementation
    protected int nativeGetPageHeightPixel(long pagePtr, int dpi) {
        return (int) (pageSize(pagePtr)[1] * dpi / 72);
    }

    @Implementation
    protected void nativeRenderBitmap(long pagePtr, Bitmap bitmap, int dpi, int startX, int startY,
            int drawSizeHor, int drawSizeVer) {
        pageSize(pagePtr);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        new Canvas(bitmap).drawRect(startX, startY, startX + drawSizeHor, startY + drawSizeVer, paint);
    }

    @Implementation
    protected void nativeClosePage(long pagePtr) {
    }

    @Implementation
    protected void nativeCloseDocument(long doc) {
        synchronized (documents) {
            documents.remove(doc);
        }
    }

    @Implementation
    protected PdfSectionEntity[] nativeGetSectionInfo(long doc) {
        return null;
    }
}
