package com.lorvolin.codescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorvolin.mprepubreader.activity.AllIsliTarget;
import com.lorvolin.mprepubreader.application.MPREpubReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * J21, the scanner: a camera frame holding a QR code. The ISLI decoders' stand-ins find no ISLI code
 * in it, so the QR path through zxing reads it and the code's targets open.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /** An NV21 preview frame of the given size showing the QR code of text on white. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] nv21 = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int qx = x - (width - side) / 2, qy = y - (height - side) / 2;
                boolean dark = qx >= 0 && qy >= 0 && qx < side && qy < side && qr.get(qx, qy);
                nv21[y * width + x] = (byte) (dark ? 16 : 235);
            }
        }
        return nv21;
    }

    @Test
    public void aQrCodeInThePreviewOpensItsIsliTargets() throws Exception {
        MPREpubReader app = MPREpubReader.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // the host's surface holder has no Surface for onResume to look at, so the preview starts
        // from surfaceCreated alone, as it does on a device when the surface comes up
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).create().start().visible().get();
        SurfaceView preview = (SurfaceView) ((android.view.ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        assertNotNull(camera);
        Camera.Size size = camera.getParameters().getPreviewSize();

        shadowOf(camera).invokePreviewCallback(frame("ISLI-20000-1", size.width, size.height));
        Intent opened = null;
        for (int i = 0; i < 100 && opened == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            opened = shadowOf(scanner).getNextStartedActivity();
        }
        assertNotNull(opened);
        assertEquals(AllIsliTarget.class.getName(), opened.getComponent().getClassName());
        assertEquals("ISLI-20000-1", opened.getStringExtra("isliCode"));
    }
}
