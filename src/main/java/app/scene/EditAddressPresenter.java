package app.scene;

import java.nio.FloatBuffer;

/**
 * One part of a Wavefront model drawn with one material ("usemtl" group): its triangles as
 * plain corner lists (positions, normals and, when the file has them, texture coordinates).
 */
public final class EditAddressPresenter {
    public FloatBuffer vertices;
    public FloatBuffer normals;
    public FloatBuffer texCoords;
    /** Number of triangles. */
    public int faces;
    /** The model's texture coordinates, shared by all parts; index is the last one read. */
    public TextureCoords texture;
    /** Number of texture coordinates in the file. */
    public int textureCount;
    public Material materials;

    EditAddressPresenter(Material material) {
        this.materials = material;
    }

    /** The "vt" table of the file as it is read. */
    public static final class TextureCoords {
        public float[] uv = new float[0];
        public int index = -1;
    }

    /** A material of the .mtl file: its name, diffuse colour and diffuse texture file. */
    public static final class Material {
        public final String name;
        public float[] diffuse = {0.8f, 0.8f, 0.8f, 1f};
        public String textureFile;

        public Material(String name) {
            this.name = name;
        }
    }
}
