// Stand-in for the app's API server (not available): an answer, either the API's JSON envelope or a file.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;

public final class Answer {

    static final Gson GSON = new Gson();

    final int httpStatus;
    final String contentType;
    final byte[] body;

    public Answer(int httpStatus, String contentType, byte[] body) {
        this.httpStatus = httpStatus;
        this.contentType = contentType;
        this.body = body;
    }

    /** {"return_code":0,"status":status}; status may be an object, an array or a string. */
    public static Answer ok(Object status) {
        return code(0, status);
    }

    /** A refusal the callers check: {"return_code":code,"status":"message"}. */
    public static Answer refuse(int code, String message) {
        return code(code, message);
    }

    public static Answer code(int code, Object status) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("return_code", code);
        envelope.add("status", status instanceof JsonElement ? (JsonElement) status
                : status instanceof String ? new JsonPrimitive((String) status) : GSON.toJsonTree(status));
        return json(envelope);
    }

    /** Any JSON document as it is, for callers that don't read the envelope (Retrofit, gateway). */
    public static Answer json(JsonElement document) {
        return new Answer(200, "application/json;charset=UTF-8", GSON.toJson(document).getBytes(StandardCharsets.UTF_8));
    }

    public static Answer file(String contentType, byte[] bytes) {
        return new Answer(200, contentType, bytes);
    }

    public static Answer text(int httpStatus, String contentType, String text) {
        return new Answer(httpStatus, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    public static Answer notFound() {
        return text(404, "text/plain;charset=UTF-8", "not found");
    }
}
