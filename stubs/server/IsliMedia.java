// Stand-in for the app's API server (not available): makes the media files of the seed's ISLI targets at start.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One file per target of the seed's "isli" codes, by target type as the app opens them: 2 an image
 * (TIFF), 3 audio (WAV), 4 video (an HLS playlist with an AES-128 key and one segment), 5 a page,
 * 7 a 3D model (a zip holding an .obj), 8 a text. Each target's JSON gets the URL the app reads.
 */
final class IsliMedia {

    private IsliMedia() {
    }

    static void make(State state, String baseUrl) throws Exception {
        for (JsonElement code : state.seed.getAsJsonObject("isli").getAsJsonArray("codes")) {
            for (JsonElement t : code.getAsJsonObject().getAsJsonArray("targets")) {
                JsonObject target = t.getAsJsonObject();
                String id = target.get("id").getAsString();
                String name = target.get("name").getAsString();
                byte[] file;
                switch (target.get("type").getAsString()) {
                    case "2":
                        file = tiff();
                        target.addProperty("content", baseUrl + state.putFile("isli/" + id + ".tif", "image/tiff", file));
                        break;
                    case "3":
                        file = wav(440);
                        target.addProperty("content", baseUrl + state.putFile("isli/" + id + ".wav", "audio/wav", file));
                        break;
                    case "4":
                        // over the gateway's http (the video player streams http and https URLs alike; any other it takes for a downloaded file, VideoPlayer)
                        file = video(state, ApiServer.GATEWAY_URL, id, target);
                        break;
                    case "5":
                        file = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>"
                                + name + "</h1><p>" + target.get("text").getAsString() + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                        target.addProperty("h5", baseUrl + state.putFile("isli/" + id + ".html", "text/html;charset=UTF-8", file));
                        break;
                    case "7":
                        file = model(name);
                        target.addProperty("content", baseUrl + state.putFile("isli/" + id + ".zip", "application/zip", file));
                        break;
                    default:
                        file = target.get("text").getAsString().getBytes(StandardCharsets.UTF_8);
                        target.addProperty("content", baseUrl + state.putFile("isli/" + id + ".txt", "text/plain;charset=UTF-8", file));
                        break;
                }
                target.addProperty("size", String.valueOf(file.length));
            }
        }
    }

    /** One second of a tone, 8 kHz mono 16-bit PCM. */
    static byte[] wav(int hertz) {
        int rate = 8000;
        ByteBuffer data = ByteBuffer.allocate(44 + rate * 2).order(ByteOrder.LITTLE_ENDIAN);
        data.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + rate * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        data.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        data.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(rate * 2);
        for (int i = 0; i < rate; i++) {
            data.putShort((short) (Math.sin(2 * Math.PI * hertz * i / rate) * 8000));
        }
        return data.array();
    }

    /** A 2×2 RGB baseline TIFF, uncompressed. */
    static byte[] tiff() {
        ByteBuffer b = ByteBuffer.allocate(8 + 2 + 9 * 12 + 4 + 12).order(ByteOrder.LITTLE_ENDIAN);
        int pixels = 8 + 2 + 9 * 12 + 4;
        b.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt(8).putShort((short) 9);
        entry(b, 256, 3, 1, 2);          // width
        entry(b, 257, 3, 1, 2);          // height
        entry(b, 258, 3, 1, 8);          // bits per sample (8 for each of the three)
        entry(b, 259, 3, 1, 1);          // no compression
        entry(b, 262, 3, 1, 2);          // RGB
        entry(b, 273, 4, 1, pixels);     // strip offset
        entry(b, 277, 3, 1, 3);          // samples per pixel
        entry(b, 278, 3, 1, 2);          // rows per strip
        entry(b, 279, 4, 1, 12);         // strip byte count
        b.putInt(0);
        int[] rgb = {0x2E7D32, 0xFBC02D, 0x1565C0, 0xC62828};
        for (int c : rgb) {
            b.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c);
        }
        return b.array();
    }

    private static void entry(ByteBuffer b, int tag, int type, int count, int value) {
        b.putShort((short) tag).putShort((short) type).putInt(count);
        if (type == 3) {
            b.putShort((short) value).putShort((short) 0);
        } else {
            b.putInt(value);
        }
    }

    /** A cube as a Wavefront .obj, in the zip that ModelActivity downloads and unpacks. */
    static byte[] model(String name) throws IOException {
        StringBuilder obj = new StringBuilder("# ").append(name).append('\n');
        for (int i = 0; i < 8; i++) {
            obj.append("v ").append(i & 1).append(' ').append(i >> 1 & 1).append(' ').append(i >> 2 & 1).append('\n');
        }
        String[] faces = {"1 2 4 3", "5 7 8 6", "1 5 6 2", "3 4 8 7", "1 3 7 5", "2 6 8 4"};
        for (String face : faces) {
            obj.append("f ").append(face).append('\n');
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("model.obj"));
            zip.write(obj.toString().getBytes(StandardCharsets.US_ASCII));
        }
        return bytes.toByteArray();
    }

    /** An HLS video: the playlist (its URL goes into the target), its AES-128 key and one MPEG-TS segment encrypted with it; returns the segment. */
    static byte[] video(State state, String baseUrl, String id, JsonObject target) throws Exception {
        byte[] key = new byte[16];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) (id.hashCode() >> (i % 4) * 8 ^ i * 31);
        }
        // null packets of MPEG-TS: the sync byte, PID 0x1FFF, stuffing
        byte[] ts = new byte[188 * 4];
        for (int p = 0; p < ts.length; p += 188) {
            ts[p] = 0x47;
            ts[p + 1] = 0x1F;
            ts[p + 2] = (byte) 0xFF;
            ts[p + 3] = 0x10;
            for (int i = 4; i < 188; i++) {
                ts[p + i] = (byte) 0xFF;
            }
        }
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // the IV is the segment's media sequence number, as HLS defines when the playlist gives none
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        String dir = "isli/" + id + "/";
        String keyUrl = baseUrl + state.putFile(dir + "video.key", "application/octet-stream", key);
        byte[] segment = aes.doFinal(ts);
        String segmentUrl = baseUrl + state.putFile(dir + "segment0.ts", "video/mp2t", segment);
        String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n"
                + "#EXT-X-KEY:METHOD=AES-128,URI=\"" + keyUrl + "\"\n#EXTINF:2.0,\n" + segmentUrl + "\n#EXT-X-ENDLIST\n";
        byte[] list = playlist.getBytes(StandardCharsets.UTF_8);
        target.addProperty("m3u8", baseUrl + state.putFile(dir + "index.m3u8", "application/vnd.apple.mpegurl", list));
        // the bytes a download of the video fetches: playlist, segment and key
        target.addProperty("m3u8_size", String.valueOf(list.length + segment.length + key.length));
        return segment;
    }
}
