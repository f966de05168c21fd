package record;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The payment statistics waiting to be sent, oldest first, kept in the settings as one JSON
 * object of key to record.
 */
public class StatRecord {
    public final LinkedHashMap<String, String> records;

    public StatRecord(int capacity) {
        records = new LinkedHashMap<>(capacity);
    }

    public StatRecord(String content) throws JSONException {
        this(2);
        JSONObject json = new JSONObject(content);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            records.put(key, json.getString(key));
        }
    }

    public String serialize() throws JSONException {
        JSONObject json = new JSONObject();
        for (java.util.Map.Entry<String, String> entry : records.entrySet()) {
            json.put(entry.getKey(), entry.getValue());
        }
        return json.toString();
    }
}
