package crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Crops an image with the system crop screen, writing the result to a destination file; the
 * caller gets the result under {@link #REQUEST_CROP}.
 */
public final class ImageCropper {
    public static final int REQUEST_CROP = 6709;
    private final Intent intent = new Intent("com.android.camera.action.CROP");

    public ImageCropper(Uri source, Uri destination) {
        intent.setDataAndType(source, "image/*");
        intent.putExtra("output", destination);
        intent.putExtra("crop", "true");
        // Flags 1 and 2 let the crop screen read the source and write the destination.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /** Square avatar crop, 300x300 px as in the register screen, saved as a file, not returned. */
    public final void applyDefaults() {
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
    }

    public final void start(Activity activity) {
        activity.startActivityForResult(intent, REQUEST_CROP);
    }
}
