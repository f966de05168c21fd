/*
 * Computes the axis-aligned box around a mesh from a buffer of x,y,z floats. It fills direct,
 * native-order buffers with the box's 8 corners, 24 face indices and a per-corner-index colour,
 * and keeps the box centre. getCorners exposes the six extremes.
 */
package app.scene;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * The min fields start at +MAX_VALUE and the max fields at -MAX_VALUE, so the first vertex read
 * replaces all of them.
 */
final class BoundingBox {
    public float minX = java.lang.Float.MAX_VALUE;
    public float maxX = -java.lang.Float.MAX_VALUE;
    public float minY = java.lang.Float.MAX_VALUE;
    public float maxY = -java.lang.Float.MAX_VALUE;
    public float minZ = java.lang.Float.MAX_VALUE;
    public float maxZ = -java.lang.Float.MAX_VALUE;
    public float[] center;
    public FloatBuffer boxVertices;
    public IntBuffer boxIndices;
    public FloatBuffer boxColors;

    public BoundingBox(FloatBuffer vertices, float[] color) {

        // 24 floats hold 8 corners of 3 coordinates each.
        ByteBuffer vbb = ByteBuffer.allocateDirect(24 * 4);
        vbb.order(ByteOrder.nativeOrder());
        boxVertices = vbb.asFloatBuffer();

        // 96 bytes viewed as ints gives room for exactly the 24 indices put below.
        ByteBuffer ibb = ByteBuffer.allocateDirect(48 * 2);
        ibb.order(ByteOrder.nativeOrder());
        boxIndices = ibb.asIntBuffer();

        ByteBuffer mbb = ByteBuffer.allocateDirect(96 * 4);
        mbb.order(ByteOrder.nativeOrder());
        boxColors = mbb.asFloatBuffer();

        // 96 floats over 4 per entry gives 24 RGBA-sized entries. A null colour, or one whose
        // length is not 4, falls back to 1,0,1,1 for every entry.
        for (int i = 0; i < boxColors.capacity() / 4; i++) {
            if (color != null && color.length == 4) {
                boxColors.put(color);
            } else {
                boxColors.put(java.lang.Float.valueOf(1.0f)).put(java.lang.Float.valueOf(0.0f))
                        .put(java.lang.Float.valueOf(1.0f)).put(java.lang.Float.valueOf(1.0f));
            }
        }
        // The indices form six groups of four, one group per face. Corners 0 to 3 lie at minZ and
        // corners 4 to 7 at maxZ, so the groups cover minZ, maxZ, minX, maxX, maxY and minY.
        boxIndices.put(0);
        boxIndices.put(1);
        boxIndices.put(2);
        boxIndices.put(3);

        boxIndices.put(4);
        boxIndices.put(5);
        boxIndices.put(6);
        boxIndices.put(7);

        boxIndices.put(4);
        boxIndices.put(5);
        boxIndices.put(1);
        boxIndices.put(0);

        boxIndices.put(3);
        boxIndices.put(2);
        boxIndices.put(6);
        boxIndices.put(7);

        boxIndices.put(1);
        boxIndices.put(2);
        boxIndices.put(6);
        boxIndices.put(5);

        boxIndices.put(0);
        boxIndices.put(3);
        boxIndices.put(7);
        boxIndices.put(4);

        ((Buffer) vertices).position(0);

        // Reads three floats per pass, so the buffer must hold whole x,y,z triples, or get throws
        // BufferUnderflowException.
        while (vertices.hasRemaining()) {

            float x = vertices.get();
            float y = vertices.get();
            float z = vertices.get();

            if (x < minX) {
                minX = x;
            }
            if (x > maxX) {
                maxX = x;
            }
            if (y < minY) {
                minY = y;
            }
            if (y > maxY) {
                maxY = y;
            }
            if (z < minZ) {
                minZ = z;
            }
            if (z > maxZ) {
                maxZ = z;
            }
        }
        ((Buffer) boxVertices).position(0);
        // The corners are written in the order that the index groups above assume: 0 is
        // (minX,minY,minZ), 2 is (maxX,maxY,minZ), and 4 to 7 repeat 0 to 3 at maxZ.
        boxVertices.put(minX).put(minY).put(minZ);
        boxVertices.put(minX).put(maxY).put(minZ);
        boxVertices.put(maxX).put(maxY).put(minZ);
        boxVertices.put(maxX).put(minY).put(minZ);

        boxVertices.put(minX).put(minY).put(maxZ);
        boxVertices.put(minX).put(maxY).put(maxZ);
        boxVertices.put(maxX).put(maxY).put(maxZ);
        boxVertices.put(maxX).put(minY).put(maxZ);

        center = new float[3];
        // With an empty vertex buffer, each centre value is (MAX_VALUE + -MAX_VALUE) / 2, which is
        // 0.
        center[0] = (maxX + minX) / 2.0f;
        center[1] = (maxY + minY) / 2.0f;
        center[2] = (maxZ + minZ) / 2.0f;

        double r = 0;
        ((Buffer) vertices).position(0);

        ((Buffer) vertices).position(0);
        // Finds the largest distance from the centre to any vertex; for vertices at (0,0,0) and
        // (2,0,0), the centre is (1,0,0) and r is 1.
        while (vertices.hasRemaining()) {

            float x = vertices.get();
            float y = vertices.get();
            float z = vertices.get();

            double d = Math.sqrt(Math.pow(x - center[0], 2) + Math.pow(y - center[1], 2) + Math.pow(z - center[2], 2));

            if (d > r) {
                r = d;
            }

        }
    }


    /** minX, maxX, minY, maxY, minZ, maxZ. */
    public float[] getCorners() {
        return new float[]{minX, maxX, minY, maxY, minZ, maxZ};
    }
}
