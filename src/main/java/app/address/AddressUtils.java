package app.address;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the region table (a JSON array of areas with id, parent_id, name, merger_name, zip_code)
 * shipped in the assets.
 */
public final class AddressUtils {
    static final String AREA_FILE = "area.json";

    /**
     * Returns the asset text, or "[]" when it cannot be read, so the parsers see an empty table.
     */
    public static String getJson(Context context) {
        try (InputStream in = context.getAssets().open(AREA_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "[]";
        }
    }
}
