/*
 * Static helpers grouped in one class. A trade token is parsed from a result string of
 * semicolon-separated segments and saved to settings. Android system properties are read through
 * up to three fallbacks. A bundled configuration properties resource is loaded once and cached.
 * OpenGL ES 2.0 helpers cover triangle normals, error checks, shader compiling and texture
 * uploads. A small JSON object writer is also included. The GL methods call GLES20 directly, so
 * they must run on a thread with a current GL context.
 */
package app.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Environment;
import android.text.TextUtils;

import app.pay.context.PayContext;
import app.audio.StringUtils2;
import app.util.StorageSpaceUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

public abstract class SystemUtils {

    /**
     * Filled on the first getConfigProperty call and reused afterwards. It is guarded by the
     * SystemUtils class lock.
     */
    private static Properties configProperties;

    public static String parseTradeToken(String resultString) {
        if (TextUtils.isEmpty(resultString))
            return null;

        String tradeToken = null;
        // Trace for "a={1};result={x=1&trade_token=\"abc\"}": the second segment matches, its
        // eight-character "result={" prefix and final brace are stripped, splitting on "&" yields
        // trade_token="abc", and the 13-character quoted prefix and closing quote are removed,
        // leaving abc. Without quotes, only the 12-character prefix is cut. The outer loop does
        // not stop, so a later matching segment that contains a token replaces an earlier one.
        String[] resultParams = resultString.split(";");
        for (int i = 0; i < resultParams.length; i++) {
            if (resultParams[i].startsWith("result={") && resultParams[i].endsWith("}")) {
                String sResult = resultParams[i];
                String[] sKeyValues = sResult.substring(8, sResult.length() - 1).split("&");
                for (int j = 0; j < sKeyValues.length; j++) {
                    if (sKeyValues[j].startsWith("trade_token=\"") && sKeyValues[j].endsWith("\"")) {
                        tradeToken = sKeyValues[j].substring(13,sKeyValues[j].length() - 1);
                        break;

                    } else if (sKeyValues[j].startsWith("trade_token=")) {
                        tradeToken = sKeyValues[j].substring(12);
                        break;
                    }
                }
            }
        }

        return tradeToken;
    }

    public static void saveTradeToken(PayContext payContext, final Context context, final String resultString) {
        try {
            String token = parseTradeToken(resultString);
            AppHelper.logPair("mspl", "trade token: " + token);

            // Only a non-empty token is saved, so any token stored earlier stays when none is
            // parsed.
            if (!TextUtils.isEmpty(token)) {
                StorageSpaceUtil.saveSetting(context, "pref_trade_token", token);
            }
        } catch (Throwable throwable) {
            // Any throwable from parsing or saving is reported and logged here and is not rethrown
            // to the caller.
            StringUtils2.reportError(payContext, "biz", "SaveTradeTokenError", throwable);
            AppHelper.logThrowable(throwable);
        }
    }

    /**
     * Takes the cross product of (p2-p1) and (p3-p1) and scales it to unit length. For (0,0,0),
     * (1,0,0), (0,1,0) this gives (0,0,1), so counter-clockwise order points toward the viewer.
     * Collinear points give a length of 0, and float division then yields NaN components.
     */
    public static float[] triangleNormal(float[] point1, float[] point2, float[] point3) {
        float[] a = new float[] {
                point2[0] - point1[0],
                point2[1] - point1[1],
                point2[2] - point1[2]
        };

        float[] b = new float[] {
                point3[0] - point1[0],
                point3[1] - point1[1],
                point3[2] - point1[2]
        };

        float[] n = new float[] {
                a[1] * b[2] - a[2] * b[1],
                a[2] * b[0] - a[0] * b[2],
                a[0] * b[1] - a[1] * b[0]
        };

        float len = Matrix.length(n[0], n[1], n[2]);
        return new float[] { n[0]/len, n[1]/len, n[2]/len };
    }

    public static void checkGlError(String operation) {
        // glGetError returns 0 when no error is pending, and it reports only one flag per call.
        if (GLES20.glGetError() != 0) {
            throw new RuntimeException("Generate error when ".concat(operation));
        }
    }

    private static String getSystemProp(String key) throws IOException {
        BufferedReader bufferedReader = null;
        String result = null;
        java.lang.Process process = null;
        try {
            // Runs the getprop command and reads only the first line of its output. The process is
            // destroyed in the finally block even when reading fails.
            process = Runtime.getRuntime().exec("getprop " + key);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            result = bufferedReader.readLine();
        }finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }

        return result;
    }

    public static String getSystemProperty(String key) {
        if (key == null || key.isEmpty())
            return "";

        String returnValue = null;

        try {
            // Calls the hidden android.os.SystemProperties.get(key, "") by reflection. Any
            // exception leaves returnValue null, and the next fallback is tried.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            returnValue = (String)get.invoke(c, key, "");
        } catch (Exception lastException) {
        }

        // Fallbacks run in a fixed order: reflection, then getprop, then build.prop under the
        // system root. A later step runs only when every earlier one produced an empty result.
        if (TextUtils.isEmpty(returnValue)) {
            try {
                returnValue = getSystemProp(key);
            } catch (IOException ioException) {
            }
        }

        if (TextUtils.isEmpty(returnValue)) {
            FileInputStream is = null;
            try {
                Properties prop = new Properties();
                // Loads build.prop as a Java properties file and looks the key up with "" as its
                // default.
                File f = new File(Environment.getRootDirectory(), "build.prop");
                is = new FileInputStream(f);
                prop.load(is);
                returnValue = prop.getProperty(key, "");
            } catch (IOException ioException) {
            }finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ioException) {
                    }
                }
            }
        }

        // Never returns null; when all three sources fail, the caller gets "".
        return returnValue != null ? returnValue : "";
    }

    public static String getConfigProperty(String key) {
        Properties properties;
        synchronized(SystemUtils.class) {
            // If the resource is missing or unreadable, the error is ignored and an empty or
            // partly loaded Properties object stays cached. Lookups then return null with no
            // retry.
            if (configProperties == null) {
                InputStream is = null;

                try {
                    is = SystemUtils.class.getResourceAsStream("/assets/configuration.properties");
                    configProperties = new Properties();
                    configProperties.load(is);
                } catch (Exception ignore) {
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException ignored) {
                    }

                }
            }

            properties = configProperties;
        }

        return properties.getProperty(key);
    }

    public static boolean hasAnySystemProperty(String[] keys) {
        if (keys == null)
            return false;

        for (String key : keys) {
            // Returns at the first key that has a non-empty value, and returns false for an empty
            // array. Each key checked can start a getprop process.
            if (!TextUtils.isEmpty(getSystemProperty(key))) {
                return true;
            }
        }

        return false;
    }

    public static int compileShader(int type, String source) {
        // type is a GLES20 shader type such as GL_VERTEX_SHADER. On success, the returned value is
        // the handle of the compiled shader.
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        final int[] compileStatus = new int[1];
        // glGetShaderiv writes the compile status into element 0 of the array, and 0 means the
        // compile failed.
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        // On compile failure the info log is read, the shader is deleted and 0 is returned.
        if (compileStatus[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    public static int loadTexture(ByteArrayInputStream is) {
        Objects.toString(is);
        final int[] textureHandle = new int[1];
        // Texture name 0 is never a generated name, so it serves below as the failure signal.
        GLES20.glGenTextures(1, textureHandle, 0);
        checkGlError("glGenTextures");
        if (textureHandle[0] != 0) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // inScaled false keeps the bitmap at its pixel size instead of scaling it to screen
            // density, so the texture matches the image exactly.
            options.inScaled = false;
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            if (bitmap == null) {
                // The generated texture name is released before throwing, so a failed decode does
                // not leave it allocated.
                GLES20.glDeleteTextures(1, textureHandle, 0);
                throw new RuntimeException("could not decode bitmap!");
            } else {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
                checkGlError("glBindTexture");
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                checkGlError("texImage2D");
                // texImage2D has already copied the pixels into GL, so the bitmap can be recycled
                // right after the upload.
                bitmap.recycle();
                // Nearest filtering is used and no mipmaps are built. The texture is still bound
                // to GL_TEXTURE_2D when the method returns.
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            }
        }

        if (textureHandle[0] == 0) {
            throw new RuntimeException("Error loading texture.");
        } else {
            return textureHandle[0];
        }
    }

    /**
     * Writes a flat JSON object with keys in HashMap iteration order. For example, {a=1, b=null}
     * becomes {"a":"1","b":null}, and an empty map gives {}.
     */
    public static void appendJsonMap(StringBuilder sb, HashMap<String, String> kv) {
        boolean first = true;
        sb.append("{");
        Set<String> keys = kv.keySet();
        for (String key : keys) {
            if (first) {
                first = false;
            } else {
                sb.append(",");
            }
            String value = kv.get(key);
            sb.append("\"").append(key).append("\":");
            if (value == null) {
                sb.append("null");
            }else {
                sb.append("\"").append(value).append("\"");
            }
        }
        sb.append("}");
    }
}
