// Stand-in for com.mcs.library.TiffImage, a JNI TIFF decoder of an in-house library module (no
// public artifact): decodes baseline TIFF (8-bit grey, RGB or RGBA; uncompressed or PackBits; strips)
// in Java; other images go to BitmapFactory.
package com.mcs.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the whole stream, then decodes data starting with II or MM as TIFF using the first
 * directory's size, compression, photometric, sample and strip tags, and anything else through
 * BitmapFactory. Any read or runtime error gives null. Only uncompressed and PackBits strips
 * decode. Three or more samples per pixel are read as RGB(A) and fewer as grey, inverted when
 * photometric is 0.
 */
public class TiffImage {
    private Bitmap bitmap;

    public Bitmap decode(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[16384];
            for (int n; (n = in.read(chunk)) > 0; ) out.write(chunk, 0, n);
            byte[] data = out.toByteArray();
            boolean tiff = data.length > 8 && ((data[0] == 'I' && data[1] == 'I') || (data[0] == 'M' && data[1] == 'M'));
            bitmap = tiff ? decodeTiff(data) : BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException | RuntimeException e) {
            bitmap = null;
        }
        return bitmap;
    }

    private static Bitmap decodeTiff(byte[] data) {
        ByteBuffer b = ByteBuffer.wrap(data).order(data[0] == 'I' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        int ifd = b.getInt(4), count = b.getShort(ifd) & 0xFFFF;
        int width = 0, height = 0, compression = 1, photometric = 1, samples = 1, rowsPerStrip = Integer.MAX_VALUE;
        int[] offsets = null, sizes = null;
        for (int i = 0; i < count; i++) {
            int e = ifd + 2 + i * 12, tag = b.getShort(e) & 0xFFFF, type = b.getShort(e + 2), n = b.getInt(e + 4);
            int[] v = values(b, e + 8, type, n);
            switch (tag) {
                case 256: width = v[0]; break;
                case 257: height = v[0]; break;
                case 259: compression = v[0]; break;
                case 262: photometric = v[0]; break;
                case 273: offsets = v; break;
                case 277: samples = v[0]; break;
                case 278: rowsPerStrip = v[0]; break;
                case 279: sizes = v; break;
            }
        }
        if (offsets == null || sizes == null || (compression != 1 && compression != 32773)) return null;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int s = 0; s < offsets.length; s++) {
            if (compression == 1) pixels.write(data, offsets[s], sizes[s]);
            else unpackBits(data, offsets[s], sizes[s], pixels);
        }
        byte[] p = pixels.toByteArray();
        int[] argb = new int[width * height];
        for (int i = 0, k = 0; i < argb.length && k + samples <= p.length; i++, k += samples) {
            if (samples >= 3) {
                int a = samples >= 4 ? p[k + 3] & 0xFF : 0xFF;
                argb[i] = (a << 24) | ((p[k] & 0xFF) << 16) | ((p[k + 1] & 0xFF) << 8) | (p[k + 2] & 0xFF);
            } else {
                int g = p[k] & 0xFF;
                if (photometric == 0) g = 255 - g;
                argb[i] = 0xFF000000 | (g << 16) | (g << 8) | g;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    /** SHORT (3) or LONG (4) values, inline when they fit in the 4 bytes of the entry. */
    private static int[] values(ByteBuffer b, int at, int type, int n) {
        int size = type == 3 ? 2 : 4;
        int pos = n * size <= 4 ? at : b.getInt(at);
        int[] v = new int[n];
        for (int i = 0; i < n; i++) v[i] = type == 3 ? b.getShort(pos + i * 2) & 0xFFFF : b.getInt(pos + i * 4);
        return v;
    }

    private static void unpackBits(byte[] d, int at, int len, ByteArrayOutputStream out) {
        for (int i = at, end = at + len; i < end; ) {
            int n = d[i++];
            if (n >= 0) { out.write(d, i, n + 1); i += n + 1; }
            else if (n != -128) { for (int r = 0; r < 1 - n; r++) out.write(d[i]); i++; }
        }
    }

    public void release() {
        bitmap = null;
    }
}
