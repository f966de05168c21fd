package hls;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Points a downloaded HLS playlist at the local copies of its key and segments. */
public final class HlsPathHelper {
    private HlsPathHelper() {
    }

    /**
     * Replaces the key URI by the local key file and the segments' remote folder by the local
     * folder, in place.
     */
    public static void rewritePlaylist(File playlist, String keyUri, String keyPath, String remoteBase, String localBase) throws IOException {
        String text = new String(Files.readAllBytes(playlist.toPath()), StandardCharsets.UTF_8);
        if (keyUri != null && !keyUri.isEmpty()) {
            text = text.replace(keyUri, keyPath);
        }
        text = text.replace(remoteBase + "/", localBase + File.separator);
        Files.write(playlist.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
