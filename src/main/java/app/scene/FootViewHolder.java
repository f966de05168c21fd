/*
 * Builds per-material triangle buffers from Wavefront .obj text that is read twice. analyzeData
 * counts elements and fan triangles per usemtl group, and allocateBuffers sizes the tables and one
 * mesh per group from those counts. loadData then fills them from a second stream of the same
 * content. Faces are held until the end of that stream, so every index and any normal derived from
 * faces can be resolved before corners are copied into the meshes.
 */
package app.scene;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Wavefront .obj reader in two passes: analyzeData counts vertices, normals, texture coordinates
 * and triangles per material group; loadData fills the buffers of meshes (faces with more than
 * three corners are split into a fan). Without "vn" lines normals are made from the faces, per
 * face or, when smooth, averaged per vertex.
 */
public final class FootViewHolder {
    public final ArrayList<EditAddressPresenter> meshes = new ArrayList<>();
    /** Name of the .mtl file the model refers to, or null. */
    public String mtlLib;
    /**
     * Holds min and max per axis, interleaved as x min, x max, y min, y max, z min, z max.
     * Starting at the opposite extremes lets the first vertex set both ends.
     */
    public float[] bounds = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
    /**
     * Triangle count per group, kept in order of first appearance so that meshes follows the
     * file's order. Faces before any usemtl line are counted under the empty group name.
     */
    private final LinkedHashMap<String, int[]> triangleCounts = new LinkedHashMap<>();
    private final HashMap<String, EditAddressPresenter> meshByGroup = new HashMap<>();
    private final EditAddressPresenter.TextureCoords texture = new EditAddressPresenter.TextureCoords();
    private int vertexCount;
    private int normalCount;
    private int textureCount;
    private float[] positions;
    private float[] normalTable;
    private float[] smoothNormals;
    private boolean smooth;
    private volatile boolean cancelled;

    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }

    public void cancel() {
        cancelled = true;
    }

    public void analyzeData(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        String group = "";
        for (String line; (line = reader.readLine()) != null && !cancelled; ) {
            String[] t = line.trim().split("\\s+");
            switch (t[0]) {
                case "v": vertexCount++; break;
                case "vn": normalCount++; break;
                case "vt": textureCount++; break;
                // substring(7) skips the keyword and the one whitespace character after it. The
                // trim then keeps a file name that contains spaces whole.
                case "mtllib": mtlLib = t.length > 1 ? line.trim().substring(7).trim() : null; break;
                case "usemtl": group = t.length > 1 ? t[1] : ""; break;
                case "f":
                    if (t.length > 3) {
                        // A face of k corners has k + 1 tokens and fans into k - 2 triangles,
                        // which is t.length - 3. For example, f 1 2 3 4 has 5 tokens and gives 2
                        // triangles. Lines with fewer than three corners are skipped here and in
                        // loadData.
                        triangleCounts.computeIfAbsent(group, k -> new int[1])[0] += t.length - 3;
                    }
                    break;
                default:
            }
        }
    }

    /**
     * Must run after analyzeData and before loadData. Every buffer is sized exactly: three corners
     * per triangle, three floats per position or normal, and two per texture coordinate.
     */
    public void allocateBuffers() {
        positions = new float[vertexCount * 3];
        normalTable = new float[normalCount * 3];
        texture.uv = new float[textureCount * 2];
        for (String name : triangleCounts.keySet()) {
            int corners = triangleCounts.get(name)[0] * 3;
            EditAddressPresenter mesh = new EditAddressPresenter(new EditAddressPresenter.Material(name));
            mesh.vertices = floats(corners * 3);
            mesh.normals = floats(corners * 3);
            mesh.texCoords = textureCount > 0 ? floats(corners * 2) : null;
            mesh.texture = texture;
            mesh.textureCount = textureCount;
            meshes.add(mesh);
            meshByGroup.put(name, mesh);
        }
    }

    private static FloatBuffer floats(int count) {
        return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /**
     * The stream must hold what analyzeData counted; more vertices or faces overflow the arrays
     * and buffers.
     */
    public void loadData(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        ArrayList<String[]> faces = new ArrayList<>();
        ArrayList<String> faceGroups = new ArrayList<>();
        int v = 0;
        int n = 0;
        int tc = 0;
        String group = "";
        for (String line; (line = reader.readLine()) != null && !cancelled; ) {
            String[] t = line.trim().split("\\s+");
            switch (t[0]) {
                case "v":
                    for (int i = 0; i < 3; i++) {
                        float value = Float.parseFloat(t[i + 1]);
                        positions[v * 3 + i] = value;
                        bounds[i * 2] = Math.min(bounds[i * 2], value);
                        bounds[i * 2 + 1] = Math.max(bounds[i * 2 + 1], value);
                    }
                    v++;
                    break;
                case "vn":
                    for (int i = 0; i < 3; i++) {
                        normalTable[n * 3 + i] = Float.parseFloat(t[i + 1]);
                    }
                    n++;
                    break;
                case "vt":
                    // texture.index starts at -1, so the first vt line lands in slot 0.
                    int k = texture.index + 1;
                    texture.uv[k * 2] = Float.parseFloat(t[1]);
                    // OpenGL's texture origin is the top-left corner, Wavefront's the bottom-left.
                    texture.uv[k * 2 + 1] = t.length > 2 ? 1f - Float.parseFloat(t[2]) : 0f;
                    texture.index = k;
                    tc++;
                    break;
                case "usemtl": group = t.length > 1 ? t[1] : ""; break;
                case "f":
                    if (t.length > 3) {
                        for (int j = 1; j < t.length; j++) {
                            // Negative indices are relative to the elements read before this line,
                            // so they are resolved now. The running counts are passed in the
                            // v/vt/vn order of a corner's parts.
                            t[j] = absolute(t[j], v, tc, n);
                        }
                        faces.add(t);
                        faceGroups.add(group);
                    }
                    break;
                default:
            }
        }
        // Smooth normals are built only when the file has no vn lines. Each vertex sums the
        // unnormalised normals of its triangles, so larger triangles weigh more; addCorner
        // normalises the sum.
        if (normalCount == 0 && smooth) {
            smoothNormals = new float[vertexCount * 3];
            for (String[] face : faces) {
                // Fan triangulation with the first corner as hub, using corners (1, i, i+1). For
                // example, f a b c d yields (a, b, c) and (a, c, d); the loop below splits faces
                // the same way.
                for (int i = 2; i < face.length - 1; i++) {
                    float[] normal = faceNormal(face[1], face[i], face[i + 1]);
                    for (String corner : new String[]{face[1], face[i], face[i + 1]}) {
                        int index = index(corner, 0, vertexCount);
                        for (int c = 0; c < 3; c++) {
                            smoothNormals[index * 3 + c] += normal[c];
                        }
                    }
                }
            }
        }
        // Faces go in file order to the mesh of their group. Each mesh's buffers fill
        // sequentially, and mesh.faces ends as its triangle count.
        for (int f = 0; f < faces.size() && !cancelled; f++) {
            String[] face = faces.get(f);
            EditAddressPresenter mesh = meshByGroup.get(faceGroups.get(f));
            for (int i = 2; i < face.length - 1; i++) {
                float[] flat = faceNormal(face[1], face[i], face[i + 1]);
                for (String corner : new String[]{face[1], face[i], face[i + 1]}) {
                    addCorner(mesh, corner, flat);
                }
                mesh.faces++;
            }
        }
        // put advanced each buffer's position, so the buffers are rewound to let readers start at
        // the first corner.
        for (EditAddressPresenter mesh : meshes) {
            mesh.vertices.position(0);
            mesh.normals.position(0);
            if (mesh.texCoords != null) {
                mesh.texCoords.position(0);
            }
        }
    }

    // A corner is "v", "v/vt", "v//vn" or "v/vt/vn"; indices count from 1, or from the end when negative.
    private static int index(String corner, int part, int count) {
        String[] parts = corner.split("/");
        if (parts.length <= part || parts[part].isEmpty()) {
            return -1;
        }
        int value = Integer.parseInt(parts[part]);
        // Converts a 1-based index to 0-based; a negative value counts back from count, so -1 with
        // 8 vertices gives 7. A missing or empty part, such as the vt of 1//3, gives -1.
        return value < 0 ? count + value : value - 1;
    }

    // Turns negative indices into 1-based ones, counted against the elements read so far.
    private static String absolute(String corner, int... counts) {
        String[] parts = corner.split("/", -1);
        for (int p = 0; p < parts.length && p < counts.length; p++) {
            if (parts[p].startsWith("-")) {
                // With 8 vertices read, -1 becomes 8 - 1 + 1 = 8, the latest vertex in 1-based
                // form. The limit of -1 keeps empty parts, so 1//-1 rejoins with both slashes.
                parts[p] = String.valueOf(counts[p] + Integer.parseInt(parts[p]) + 1);
            }
        }
        return String.join("/", parts);
    }

    private float[] faceNormal(String a, String b, String c) {
        int ia = index(a, 0, vertexCount) * 3;
        int ib = index(b, 0, vertexCount) * 3;
        int ic = index(c, 0, vertexCount) * 3;
        float ux = positions[ib] - positions[ia], uy = positions[ib + 1] - positions[ia + 1], uz = positions[ib + 2] - positions[ia + 2];
        float vx = positions[ic] - positions[ia], vy = positions[ic + 1] - positions[ia + 1], vz = positions[ic + 2] - positions[ia + 2];
        // Cross product of the edges a-to-b and a-to-c, left unnormalised. A degenerate triangle
        // gives a zero vector.
        return new float[]{uy * vz - uz * vy, uz * vx - ux * vz, ux * vy - uy * vx};
    }

    private void addCorner(EditAddressPresenter mesh, String corner, float[] flat) {
        int vi = index(corner, 0, vertexCount);
        mesh.vertices.put(positions, vi * 3, 3);
        int ni = index(corner, 2, normalCount);
        // A normal named by the corner is used first, then the vertex's smoothed normal, then the
        // triangle's flat normal.
        float[] normal = ni >= 0 ? new float[]{normalTable[ni * 3], normalTable[ni * 3 + 1], normalTable[ni * 3 + 2]}
                : smoothNormals != null ? new float[]{smoothNormals[vi * 3], smoothNormals[vi * 3 + 1], smoothNormals[vi * 3 + 2]} : flat;
        // A zero-length normal is written as 0, 0, 0 instead of being divided by zero.
        float length = (float) Math.sqrt(normal[0] * normal[0] + normal[1] * normal[1] + normal[2] * normal[2]);
        for (int c = 0; c < 3; c++) {
            mesh.normals.put(length > 0 ? normal[c] / length : 0f);
        }
        if (mesh.texCoords != null) {
            // A corner without a vt index gets 0, 0, so every corner still adds two floats and the
            // buffer stays aligned.
            int ti = index(corner, 1, textureCount);
            mesh.texCoords.put(ti >= 0 ? texture.uv[ti * 2] : 0f);
            mesh.texCoords.put(ti >= 0 ? texture.uv[ti * 2 + 1] : 0f);
        }
    }
}
