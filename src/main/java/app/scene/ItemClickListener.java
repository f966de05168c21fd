package app.scene;

import android.graphics.Bitmap;

import java.io.File;
import java.nio.FloatBuffer;

/**
 * One drawable part of a loaded 3D model (Object3DData): its triangles, material and texture,
 * and the scale it is drawn at. normalize() moves the whole model's centre to the origin and
 * fits it into a unit cube, so that all parts of a model stay in place.
 */
public final class ItemClickListener {
    public final FloatBuffer vertices;
    public final FloatBuffer normals;
    public final FloatBuffer texCoords;
    public final int faces;
    public final EditAddressPresenter.TextureCoords texture;
    public final EditAddressPresenter.Material materials;
    public float[] scale = {1f, 1f, 1f};
    /** The diffuse texture, once ReaderPageController has read it; uploaded on the GL thread. */
    public Bitmap textureBitmap;
    public int textureId = -1;
    private String fileName;
    private File directory;
    private FootViewHolder loader;
    private int drawMode;
    private float[] boundingCorners;

    public ItemClickListener(FloatBuffer vertices, FloatBuffer normals, int faces, EditAddressPresenter.TextureCoords texture,
                             FloatBuffer texCoords, EditAddressPresenter.Material materials) {
        this.vertices = vertices;
        this.normals = normals;
        this.faces = faces;
        this.texture = texture;
        this.texCoords = texCoords;
        this.materials = materials;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public File getDirectory() {
        return directory;
    }

    public void setDirectory(File directory) {
        this.directory = directory;
    }

    public FootViewHolder getLoader() {
        return loader;
    }

    public void setLoader(FootViewHolder loader) {
        this.loader = loader;
    }

    /** A GLES20 primitive, GL_TRIANGLES for meshes. */
    public int getDrawMode() {
        return drawMode;
    }

    public void setDrawMode(int drawMode) {
        this.drawMode = drawMode;
    }

    public BoundingBox getBoundingBox() {
        return new BoundingBox(vertices, null);
    }

    public void setBoundingCorners(float[] corners) {
        this.boundingCorners = corners;
    }

    public void normalize() {
        float[] c = loader != null ? loader.bounds : boundingCorners;
        float size = Math.max(c[1] - c[0], Math.max(c[3] - c[2], c[5] - c[4]));
        float factor = size > 0 ? 1f / size : 1f;
        float[] center = {(c[0] + c[1]) / 2, (c[2] + c[3]) / 2, (c[4] + c[5]) / 2};
        for (int i = 0; i < vertices.limit(); i++) {
            vertices.put(i, (vertices.get(i) - center[i % 3]) * factor);
        }
        vertices.position(0);
    }
}
