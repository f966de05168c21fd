package http;

import java.io.File;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Multipart form body of the image and voice uploads: text fields plus one file under "file",
 * the field name the video upload uses too.
 */
final class MultipartBuilder extends MultipartEntity {

    // UTF-8, since param_json carries the user's note text.
    public final void addTextPart(String name, String value) {
        addPart(name, new StringBody(value, ContentType.create("text/plain", "UTF-8")));
    }

    public final void addFilePart(File file) {
        addPart("file", new FileBody(file));
    }
}
