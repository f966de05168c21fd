package hls;

import com.google.android.exoplayer2.upstream.crypto.AesFlushingCipher;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.Cipher;

/** Points a downloaded HLS playlist at the local copies of its key and segments. */
public final class HlsPathHelper {
    private HlsPathHelper() {
    }

    /**
     * Replaces the key URI by the local key file and the segments' remote folder by the local
     * folder, in place, both as the paths the local server (app.localserver.AreaManager) serves.
     */
    public static void rewritePlaylist(File playlist, String keyUri, String keyPath, String remoteBase, String localBase) throws IOException {
        String text = new String(Files.readAllBytes(playlist.toPath()), StandardCharsets.UTF_8);
        if (keyUri != null && !keyUri.isEmpty()) {
            text = text.replace(keyUri, serverPath(keyPath));
        }
        // Segments named without a folder already resolve beside the local playlist.
        if (!remoteBase.isEmpty()) {
            text = text.replace(remoteBase + "/", serverPath(localBase) + "/");
        }
        Files.write(playlist.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Stores the downloaded video.key as the temp.key that the local server answers video.key
     * from: AES-CTR keyed by the first 16 bytes of the folder's name, as AreaManager decrypts it.
     */
    public static void hideKey(String folder) throws IOException {
        File dir = new File(folder);
        byte[] key = Files.readAllBytes(new File(dir, "video.key").toPath());
        new AesFlushingCipher(Cipher.ENCRYPT_MODE, Arrays.copyOf(Util.getUtf8Bytes(dir.getName()), 16), 0, 0)
                .updateInPlace(key, 0, key.length);
        Files.write(new File(dir, "temp.key").toPath(), key);
    }

    // The local server maps /file/... to the same path under the cache's MPREpubReader folder.
    private static String serverPath(String path) {
        return "/file" + path.substring(path.lastIndexOf("MPREpubReader") + "MPREpubReader".length());
    }
}
