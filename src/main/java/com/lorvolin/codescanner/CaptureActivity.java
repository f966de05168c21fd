/*
 * Shows the camera preview and decodes frames on one background thread, one frame at a time. It
 * tries a printed ISLI tag first, then an ISLI line code, and a zxing QR code only if neither gave
 * a code. A result is posted to the UI thread, which opens one screen for it and stops further
 * handling. The camera opens once both the permission and the surface exist, whichever comes last,
 * and is released in onPause and when the surface goes away.
 */
package com.lorvolin.codescanner;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lorvolin.codescanner.isli.DecodeStateManager;
import com.lorvolin.codescanner.isli.ISLILinkedCodeDecodeInterceptor;
import com.lorvolin.codescanner.isli.ISLITagDecodeInterceptor;
import com.lorvolin.codescanner.isli.ISLITagResult;
import com.lorvolin.mprepubreader.activity.AllIsliTarget;
import com.lorvolin.mprepubreader.activity.IsliShowActivity;
import com.lorvolin.mprepubreader.activity.WebViewBrowseActivity;
import com.lorvolin.mprepubreader.entity.MessageEvent;
import com.lorvolin.mprepubreader.entity.NotesEntity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The camera scanner. Each preview frame is decoded off the UI thread: first as a printed ISLI
 * tag, then as an ISLI line code (both native), then as a QR code (zxing). An ISLI code opens its
 * page on the code server like the reading pen does; a scanned URL opens in the browser; a QR
 * text in the ISLI code format lists the code's targets, and any other text is shown as text.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * A single thread keeps the decoders and qrReader busy with one frame at a time.
     */
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final DecodeStateManager stateManager = new DecodeStateManager();
    private final MultiFormatReader qrReader = new MultiFormatReader();
    /**
     * Not final: both ISLI decoders are set to null after the first failure, so later frames skip
     * them.
     */
    private ISLITagDecodeInterceptor tagInterceptor = new ISLITagDecodeInterceptor();
    private ISLILinkedCodeDecodeInterceptor lineInterceptor = new ISLILinkedCodeDecodeInterceptor();
    private SurfaceHolder holder;
    private Camera camera;
    /**
     * Set when a frame is handed off and cleared by the decoder thread, hence volatile. New frames
     * are dropped while it is set.
     */
    private volatile boolean decoding;
    /**
     * Set once a result is acted on; onResume clears it so returning to the scanner scans again.
     */
    private volatile boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        holder = preview.getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        finished = false;
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        } else if (holder.getSurface().isValid()) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        decoder.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (holder.getSurface().isValid()) {
                openCamera();
            }
        } else {
            // A denied permission closes the scanner.
            finish();
        }
    }

    private void openCamera() {
        // Guards against a second open, since onResume, surfaceCreated and the permission result
        // can each call this.
        if (camera != null || checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            camera = Camera.open();
            // Only the on-screen preview is rotated; the bytes given to onPreviewFrame keep the
            // sensor's orientation.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed open releases whatever was acquired and leaves camera null, so a later call
            // can try again.
            closeCamera();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed first so that no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    // 4098: the frames are too dark, so the torch goes on.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getMessageType() == 4098 && camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (decoding || finished) {
            return;
        }
        decoding = true;
        // Read here because the camera object is used only on this thread, not inside the task.
        Camera.Size size = camera.getParameters().getPreviewSize();
        decoder.execute(() -> {
            String isliCode = null;
            String text = null;
            try {
                ISLITagResult result = tagInterceptor == null ? null
                        : tagInterceptor.decodeISLITag(data, size.width, size.height, stateManager);
                if (result == null && lineInterceptor != null) {
                    result = lineInterceptor.decodeISLILine(data, size.width, size.height, stateManager);
                }
                if (result != null) {
                    isliCode = result.getIslicode();
                }
            } catch (Throwable e) {
                // Without the native decoders only QR codes are read.
                e.printStackTrace();
                // After any Throwable, both ISLI decoders stay disabled for the rest of this
                // activity's life.
                tagInterceptor = null;
                lineInterceptor = null;
            }
            if (isliCode == null) {
                try {
                    // The whole frame is the luminance source; zxing reads only the leading width
                    // times height luminance bytes.
                    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                            0, 0, size.width, size.height, false);
                    Result qr = qrReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                    text = qr.getText();
                } catch (Exception e) {
                    // no code in this frame
                } finally {
                    // reset clears the state decodeWithState keeps, so the next frame starts fresh
                    // whether or not this one succeeded.
                    qrReader.reset();
                }
            }
            String code = isliCode;
            String qrText = text;
            if (code != null || qrText != null) {
                runOnUiThread(() -> onDecoded(code, qrText));
            }
            // Cleared after the hand-off, so later frames may still decode; finished stops a
            // second result in onDecoded.
            decoding = false;
        });
    }

    private void onDecoded(String isliCode, String qrText) {
        // Checked again on the UI thread, so a second posted result, or one arriving while the
        // activity closes, is ignored.
        if (finished || isFinishing()) {
            return;
        }
        finished = true;
        Intent intent;
        if (isliCode != null) {
            intent = new Intent(this, WebViewBrowseActivity.class);
            intent.putExtra("isIsliCode", true);
            intent.putExtra("code", isliCode);
            intent.putExtra("url", ISLITagResult.baseUrl + isliCode + "&clientType=phone");
        } else if (qrText.regionMatches(true, 0, "http://", 0, 7) || qrText.regionMatches(true, 0, "https://", 0, 8)) {
            intent = new Intent(this, WebViewBrowseActivity.class);
            intent.putExtra("url", qrText);
        } else if (qrText.matches("\\d{5}(0\\d{10}|1\\d{12})\\d*")) {
            // An ISLI code as IsliEntity parses it: a six-digit service code whose last digit
            // selects a 10- or 12-digit prefix, then the suffix.
            intent = new Intent(this, AllIsliTarget.class);
            intent.putExtra("isliCode", qrText);
            intent.putExtra("from", 0);
        } else {
            // Any other text is shown as a text page of the scanner's result screen.
            NotesEntity note = new NotesEntity();
            note.note_type = "1";
            note.note_text_content = qrText;
            ArrayList<NotesEntity> notes = new ArrayList<>();
            notes.add(note);
            intent = new Intent(this, IsliShowActivity.class);
            intent.putExtra("isliList", notes);
        }
        // The scanner stays behind the result screen; finished keeps it from acting on frames
        // until it is resumed.
        startActivity(intent);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Covers a permission granted before the surface existed.
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview must stop before the surface it draws on is gone.
        closeCamera();
    }
}
