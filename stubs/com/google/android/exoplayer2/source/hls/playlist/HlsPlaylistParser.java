// Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2, not on Maven Central): reads the segments and AES keys of an HLS media playlist.
package com.google.android.exoplayer2.source.hls.playlist;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ExoPlayer's parser checks the #EXTM3U header and returns a master playlist for variant lists;
 * this one always returns a media playlist of every untagged line.
 */
public final class HlsPlaylistParser {
    private static final Pattern URI_ATTR = Pattern.compile("URI=\"(.+?)\"");
    private static final Pattern METHOD_ATTR = Pattern.compile("METHOD=(NONE|AES-128|SAMPLE-AES)");

    public HlsPlaylist parse(Uri uri, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        List<HlsMediaPlaylist.Segment> segments = new ArrayList<>();
        String keyUri = null;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.startsWith("#EXT-X-KEY")) {
                Matcher method = METHOD_ATTR.matcher(line);
                boolean none = method.find() && "NONE".equals(method.group(1));
                Matcher m = URI_ATTR.matcher(line);
                keyUri = !none && m.find() ? m.group(1) : null;
            } else if (!line.startsWith("#")) {
                segments.add(new HlsMediaPlaylist.Segment(line, keyUri));
            }
        }
        return new HlsMediaPlaylist(segments);
    }
}
