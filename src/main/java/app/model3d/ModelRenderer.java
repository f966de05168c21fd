/*
 * Renders a list of model parts on the GL thread, while the UI thread swaps the list, the view
 * state and the clear colour through volatile fields. onSurfaceCreated builds the shader program
 * and the camera, and marks every part's texture as not uploaded; onSurfaceChanged sets the
 * projection. onDrawFrame then builds one model matrix per part from the shared ActivityHelper
 * angles and zoom. It hands each part to draw, which uploads the part's texture on first use and
 * issues the draw call.
 */
package app.model3d;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.scene.ItemClickListener;

/**
 * Draws the parts of a loaded model (app.scene.ItemClickListener) with OpenGL ES 2.0: lit by one
 * directional light, textured where the part has a texture, else in its material colour. The
 * camera looks from (0, 0, 10) at the origin; the model turns and zooms as modelSource says.
 */
public final class ModelRenderer implements GLSurfaceView.Renderer {

    /**
     * Moves each vertex by uMVP and turns its normal by the upper 3x3 of the model matrix, so the
     * lighting follows the model's rotation while the camera stays fixed.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVP;uniform mat4 uModel;attribute vec3 aPos;attribute vec3 aNormal;attribute vec2 aUV;"
            + "varying vec3 vNormal;varying vec2 vUV;"
            + "void main(){gl_Position=uMVP*vec4(aPos,1.0);vNormal=mat3(uModel)*aNormal;vUV=aUV;}";
    /**
     * Light is 0.35 ambient plus 0.65 times the facing toward a fixed direction: a normal pointing
     * straight at it gives 1.0 and one pointing away gives 0.35. Alpha is kept from the texture or
     * the colour.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;uniform vec4 uColor;uniform sampler2D uTex;uniform int uUseTex;"
            + "varying vec3 vNormal;varying vec2 vUV;"
            + "void main(){float light=0.35+0.65*max(dot(normalize(vNormal),normalize(vec3(0.3,0.5,1.0))),0.0);"
            + "vec4 color=uUseTex==1?texture2D(uTex,vUV):uColor;gl_FragColor=vec4(color.rgb*light,color.a);}";

    /**
     * Volatile because the UI thread writes these three while the GL thread reads them each frame.
     */
    volatile ActivityHelper modelSource;
    private volatile List modelList;
    private volatile float[] clearColor = {1f, 1f, 1f, 1f};
    /**
     * Scratch matrices reused every frame, touched only by the GL callbacks.
     */
    private final float[] projection = new float[16];
    private final float[] view = new float[16];
    private final float[] model = new float[16];
    private final float[] mvp = new float[16];
    private int program;

    public List getModelList() {
        return modelList;
    }

    public void setModelList(List list) {
        modelList = list;
    }

    public void setModelSource(ActivityHelper source) {
        modelSource = source;
    }

    public void setClearColor(float[] color) {
        clearColor = color;
    }

    /** Back to the first view of the model. */
    public void reset() {
        if (modelSource != null) {
            modelSource.reset();
        }
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        Matrix.setLookAtM(view, 0, 0f, 0f, 10f, 0f, 0f, 0f, 0f, 1f, 0f);
        // A new GL context has none of the old textures.
        List list = modelList;
        if (list != null) {
            // A negative id makes draw upload the part's bitmap again into the new context.
            for (Object part : list) {
                ((ItemClickListener) part).textureId = -1;
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // A 45 degree vertical view with near plane 1 and far plane 100; a 1080x1920 surface gives
        // aspect 0.5625, and a zero height falls back to 1 instead of dividing by zero.
        Matrix.perspectiveM(projection, 0, 45f, height > 0 ? (float) width / height : 1f, 1f, 100f);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        float[] color = clearColor;
        // A three-element colour is drawn opaque.
        GLES20.glClearColor(color[0], color[1], color[2], color.length > 3 ? color[3] : 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Read once into a local so a list swapped in mid-frame is not half drawn.
        List list = modelList;
        if (list == null) {
            return;
        }
        ActivityHelper state = modelSource;
        GLES20.glUseProgram(program);
        for (Object item : list) {
            ItemClickListener part = (ItemClickListener) item;
            Matrix.setIdentityM(model, 0);
            if (state != null) {
                // rotateM and scaleM multiply on the right, so the model matrix is Rx·Ry·S: each
                // vertex is scaled first, then turned about y, then about x.
                Matrix.rotateM(model, 0, state.angleX, 1f, 0f, 0f);
                Matrix.rotateM(model, 0, state.angleY, 0f, 1f, 0f);
            }
            float zoom = state != null ? state.zoom : 1f;
            Matrix.scaleM(model, 0, part.scale[0] * zoom, part.scale[1] * zoom, part.scale[2] * zoom);
            Matrix.multiplyMM(mvp, 0, view, 0, model, 0);
            // Gives projection × view × model, the order the vertex shader expects.
            Matrix.multiplyMM(mvp, 0, projection, 0, mvp, 0);
            draw(part);
        }
    }

    private void draw(ItemClickListener part) {
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVP"), 1, false, mvp, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uModel"), 1, false, model, 0);
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "uColor"), 1, part.materials.diffuse, 0);
        // Uploads once per context; later frames reuse the id until onSurfaceCreated sets it back
        // to -1.
        if (part.textureId < 0 && part.textureBitmap != null) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, part.textureBitmap, 0);
            part.textureId = ids[0];
        }
        // Texture coordinates are also required, so a part with a bitmap but no UVs falls back to
        // its material colour.
        boolean textured = part.textureId >= 0 && part.texCoords != null;
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uUseTex"), textured ? 1 : 0);
        int position = GLES20.glGetAttribLocation(program, "aPos");
        int normal = GLES20.glGetAttribLocation(program, "aNormal");
        int uv = GLES20.glGetAttribLocation(program, "aUV");
        // glVertexAttribPointer reads client buffers from their current position, so both are
        // rewound first.
        part.vertices.position(0);
        part.normals.position(0);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 0, part.vertices);
        GLES20.glEnableVertexAttribArray(normal);
        GLES20.glVertexAttribPointer(normal, 3, GLES20.GL_FLOAT, false, 0, part.normals);
        if (textured) {
            part.texCoords.position(0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, part.textureId);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTex"), 0);
            GLES20.glEnableVertexAttribArray(uv);
            GLES20.glVertexAttribPointer(uv, 2, GLES20.GL_FLOAT, false, 0, part.texCoords);
        } else {
            // With the array disabled the shader gets a constant aUV, which goes unused because
            // uUseTex is 0.
            GLES20.glDisableVertexAttribArray(uv);
        }
        // Three vertices per face: a part with 12 faces draws 36.
        GLES20.glDrawArrays(part.getDrawMode(), 0, part.faces * 3);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(normal);
    }
}
