package photo;

import android.app.Activity;

import java.io.File;

/**
 * Holds the screen that picks or shoots an avatar photo and the file it goes to. The camera and
 * the cropper both write to {@link #tempImagePath}, which is the target name in the target folder,
 * so the cropped image lands where the upload looks for it.
 */
public final class PhotoPicker {
    public static String tempImagePath;
    public final Activity activity;

    public PhotoPicker(Activity activity, String imageName, String dir) {
        this.activity = activity;
        setTarget(imageName, dir);
    }

    public final void setTarget(String imageName, String dir) {
        // The camera app cannot write into a folder that does not exist yet.
        new File(dir).mkdirs();
        tempImagePath = dir + imageName;
    }
}
