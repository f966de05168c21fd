/*
 * Installs a bundled SQLite city database on first use and opens it. openCityDatabase copies the
 * raw resource into the app data directory when the file is missing, opens it, and keeps the
 * handle for getDatabase. Call openCityDatabase first; getDatabase returns null until an open
 * succeeds.
 */
package app.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.lorvolin.mprepubreader.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies the bundled city database into the app's data directory and opens it.
 */
public final class CityDatabase {
    /**
     * With getDataDirectory() returning "/data", this gives
     * "/data/data/com.lorvolin.mprepubreader".
     */
    public static final String DATA_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/com.lorvolin.mprepubreader";
    private Context context;
    private SQLiteDatabase database;

    public CityDatabase(Context context) {
        this.context = context;
    }

    public SQLiteDatabase getDatabase() {
        return this.database;
    }

    public void openCityDatabase() {
        String INSTALL_PATH = DATA_PATH + "/city.s3db";
        SQLiteDatabase openedDatabase = null;
        try {
            if (!new File(INSTALL_PATH).exists()) {
                InputStream myInput = this.context.getResources().openRawResource(R.raw.city);
                // The copy is written to a .tmp file and renamed only once complete. An
                // interrupted copy therefore never leaves a partial file at INSTALL_PATH for the
                // existence check to accept.
                FileOutputStream myOutput = new FileOutputStream(INSTALL_PATH + ".tmp");
                byte[] buffer = new byte[1024];
                if (myInput != null) {
                    while (true) {
                        int length = myInput.read(buffer);
                        // read returns -1 at end of stream; the <= 0 test also stops on a
                        // zero-length read.
                        if (length <= 0) {
                            break;
                        }
                        myOutput.write(buffer, 0, length);
                        myOutput.flush();
                    }
                    myOutput.close();
                    myInput.close();
                    if (!new File(INSTALL_PATH + ".tmp").renameTo(new File(INSTALL_PATH))) {
                        throw new IOException("Could not move copied database into place");
                    }
                }
            }
            openedDatabase = SQLiteDatabase.openOrCreateDatabase(INSTALL_PATH, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } catch (Exception ignored) {
            ignored.toString();
        }
        // Any exception leaves openedDatabase null, so database becomes null instead of keeping an
        // earlier handle.
        this.database = openedDatabase;
    }
}
