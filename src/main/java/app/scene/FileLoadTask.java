/*
 * Loads a 3D model on a background thread, from a location starting with "http" or from a local
 * path, and passes the outcome to a LoadCallback in onPostExecute. The source bytes are read once
 * and cached under a lock, because load parses them in two passes. analyzeData reads a first
 * stream, then allocateBuffers runs, then loadData reads a second fresh stream over the same
 * bytes. Each parsed mesh becomes an ItemClickListener with bounding corners, normalisation, a
 * fixed scale of 5 and textures. cancelLoad sets a flag that is checked between the two passes.
 */
package app.scene;

import android.app.Activity;
import android.opengl.GLES20;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import archive.ArchiveUtil;
import loader.LoadCallback;

/**
 * AsyncTask that loads model data from a URL or a local file.
 *
 */

public final class FileLoadTask extends AsyncTask<Void, Integer, ArrayList> {

    /**
     * Gets onLoadFailed if load threw, otherwise onLoadSucceeded with the list, which may be null.
     */
    protected final LoadCallback callback;
    private final Activity activity;
    private URL url;
    public String fileName;
    public File directory;

    /**
     * Set only by doInBackground. When non-null, onPostExecute takes the failure path.
     */
    protected Exception exception;
    /**
     * Checked once, after the first parse pass. If it is set by then, load returns null.
     */
    private boolean cancelled = false;
    /**
     * Cached response body, so the second pass does not download again.
     */
    ByteArrayOutputStream dataBuffer;
    byte modelBytes[];
    FootViewHolder loader;
    /**
     * Guards both caches, so that concurrent opens fill each cache only once.
     */
    private Object lock = new Object();

    private boolean smooth;

    /**
     * "/sdcard/m/a.obj" gives fileName "a.obj" and directory "/sdcard/m". A bare name such as
     * "a.obj" has a null parent, so openFileStream then throws IllegalArgumentException. A
     * malformed http location is rethrown as RuntimeException.
     */
    public FileLoadTask(Activity activity, String fileLoc, boolean flag, LoadCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.smooth = flag;

        try {
            if (fileLoc.startsWith("http")) {
                url = new URL(fileLoc);
            } else {
                File file = new File(fileLoc);
                fileName = file.getName();
                directory = file.getParentFile();
            }

        } catch (MalformedURLException e) {
            Log.e("SceneLoader", e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * The first call runs a blocking OkHttp request and stores the whole body. Later calls return
     * a new stream over the stored bytes.
     */
    private ByteArrayInputStream openUrlStream() throws IOException {
        synchronized (lock) {
            if (dataBuffer == null) {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(url).build();
                Response response = client.newCall(request).execute();

                dataBuffer = new ByteArrayOutputStream();
                byte readByte[] = response.body().bytes();
                dataBuffer.write(readByte);
                return new ByteArrayInputStream(dataBuffer.toByteArray());
            } else {
                return new ByteArrayInputStream(dataBuffer.toByteArray());
            }
        }
    }

    /**
     * An IOException is rethrown as a RuntimeException naming the path. doInBackground catches it
     * as a failure.
     */
    private ByteArrayInputStream openFileStream() {
        synchronized (lock) {
            try {
                if (directory != null) {
                    if (modelBytes == null) {
                        InputStream is = ArchiveUtil.openInputStream(new File(directory, fileName).getAbsolutePath());
                        // available() is only an estimate, so read to the end of the stream
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] chunk = new byte[8192];
                        // Copies in 8192-byte chunks until read returns -1.
                        for (int n; (n = is.read(chunk)) != -1; ) {
                            bytes.write(chunk, 0, n);
                        }
                        modelBytes = bytes.toByteArray();
                        return new ByteArrayInputStream(modelBytes);
                    }
                    return new ByteArrayInputStream(modelBytes);
                } else {
                    throw new IllegalArgumentException("Model data source not specified");
                }
            } catch (IOException e) {
                throw new RuntimeException("There was a problem opening file= '" + directory + "/" + fileName
                        + "'");
            }
        }
    }

    /**
     * Returns null when cancelled after the first pass, or when no mesh sets hasTex, even if
     * meshes were parsed.
     */
    protected ArrayList load() throws IOException {
        loader = new FootViewHolder();
        ByteArrayInputStream stream;
        if (url == null ) {
            stream = openFileStream();
        } else {
            stream = openUrlStream();

        }
        // onProgressUpdate only calls super, so these stage numbers have no visible effect here.
        publishProgress(new Integer[]{0});

        loader.setSmooth(smooth);
        loader.analyzeData(stream);

        try {
            stream.close();
        } catch (IOException e) {

            Log.e("LoaderTask", "Problem closing stream: " + e.getMessage(), e);
        }
        boolean hasTex = false;

        if (!cancelled) {
            publishProgress(new Integer[]{1});
            loader.allocateBuffers();
            ArrayList<EditAddressPresenter> parsedMaterials = loader.meshes;
            // The first stream was consumed and closed, so a new one is opened. It reads from the
            // cache, not the source.
            stream = url == null ? openFileStream() : openUrlStream();
            loader.loadData(stream);

            ArrayList<ItemClickListener> materialsList = new ArrayList<ItemClickListener>();
            float[] bvm;
            ItemClickListener materialObject;

            for (EditAddressPresenter parsedMaterial : parsedMaterials) {
                // For example, textureCount 3 with texture index 2 sets hasTex, while index 0 does
                // not.
                if (parsedMaterial.texture.index>=parsedMaterial.textureCount-1){
                    hasTex=true;
                }
                materialObject = new ItemClickListener(parsedMaterial.vertices, parsedMaterial.normals, parsedMaterial.faces, parsedMaterial.texture, parsedMaterial.texCoords, parsedMaterial.materials);
                materialObject.setFileName(fileName);
                materialObject.setDirectory(directory);
                materialObject.setLoader(loader);
                materialObject.setDrawMode(GLES20.GL_TRIANGLES);
                // The corners are read before normalize() runs, so they come from the coordinates
                // as parsed.
                bvm = materialObject.getBoundingBox().getCorners();
                materialObject.setBoundingCorners(bvm);
                materialObject.normalize();
                materialObject.scale = new float[]{5.0F, 5.0F, 5.0F};
                materialObject.setDrawMode(GLES20.GL_TRIANGLES);
                publishProgress(new Integer[]{4});
                ReaderPageController.loadTextures(activity.getAssets(), materialObject);
                materialsList.add(materialObject);

            }
            // The list is returned only if at least one mesh passed the texture test above.
            if(hasTex){
                return materialsList;
            }
        }
        return null;
    }

    /**
     * loader is null until load has started, and then only the flag is set.
     */
    public final void cancelLoad() {

        cancelled = true;
        if (loader != null) {
            loader.cancel();
        }
    }


    @Override
    protected ArrayList doInBackground(Void... params) {
        // Any exception is kept in the exception field, and out stays null.
        ArrayList out = null;
        try {
            out = load();
        } catch (Exception e) {

            exception = e;
        }
        return out;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }


    @Override
    protected void onPostExecute(ArrayList result) {
        super.onPostExecute(result);
        if (exception != null) {
            callback.onLoadFailed();
        } else {
            callback.onLoadSucceeded(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }
}
