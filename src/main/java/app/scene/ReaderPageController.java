/*
 * Fills in a model part's material from the .mtl file its loader named, read through ArchiveUtil
 * from the model's directory. It then decodes the diffuse texture into a Bitmap. Only the block
 * whose newmtl name equals the material's name is used.
 */
package app.scene;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import archive.ArchiveUtil;

/**
 * Reads a model part's material from the model's .mtl file (diffuse colour "Kd", texture
 * "map_Kd"; stored files may be encoded, see ArchiveUtil) and the texture image, from the
 * model's folder or else from the app's assets.
 */
public final class ReaderPageController {
    private ReaderPageController() {
    }

    public static void loadTextures(AssetManager assets, ItemClickListener object) {
        FootViewHolder loader = object.getLoader();
        File directory = object.getDirectory();
        // With no loader, material library or directory there is nothing to read, and the material
        // keeps its default colour.
        if (loader == null || loader.mtlLib == null || directory == null) {
            return;
        }
        EditAddressPresenter.Material material = object.materials;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                ArchiveUtil.openInputStream(new File(directory, loader.mtlLib).getAbsolutePath())))) {
            boolean current = false;
            for (String line; (line = reader.readLine()) != null; ) {
                String[] t = line.trim().split("\\s+");
                // Each newmtl line starts a block, and current stays true only inside the matching
                // one, so other blocks can't overwrite it.
                if (t[0].equals("newmtl")) {
                    current = t.length > 1 && t[1].equals(material.name);
                } else if (current && t[0].equals("Kd") && t.length > 3) {
                    material.diffuse = new float[]{Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3]), 1f};
                } else if (current && t[0].equals("map_Kd") && t.length > 1) {
                    // The last token is taken as the file name, which skips any map_Kd options
                    // before it.
                    material.textureFile = t[t.length - 1];
                }
            }
        } catch (IOException | NumberFormatException e) {
            // A bad file or number keeps what was parsed so far, and the texture step below still
            // runs.
            e.printStackTrace();
        }
        // A part without texture coordinates can't show a texture, so none is decoded.
        if (material.textureFile == null || object.texCoords == null) {
            return;
        }
        File file = new File(directory, material.textureFile);
        if (file.exists()) {
            object.textureBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        } else {
            try (InputStream in = assets.open(material.textureFile)) {
                object.textureBitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
