/*
 * Holds the reading license of the open book and answers whether a page, section, CFI or the
 * current time is allowed by it. parseLicense turns a server JSON reply into a license row and
 * upserts it through the license DAO. loadLicense later reads that row back for a book, or builds
 * a free license for a local book. Every check passes while no license is loaded. The sample
 * checks compare section numbers against end_point, and isLicenseValidNow compares the clock with
 * the stored dates and times.
 */
package reader.popup;

import android.os.Looper;

import app.database.DatabaseManager;
import app.database.ReaderTableDao;
import app.settings.AppPrefs;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.epubreader.entity.PageInfoEntity;
import com.lorvolin.epubreader.htmlrender.UserEventHandler;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.LicenseEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public final class LicenseManager {
    private static LicenseManager instance = new LicenseManager();
    /**
     * Null until loadLicense runs; every check treats null as unrestricted.
     */
    private LicenseEntity license = null;

    public LicenseManager() {
        new PanelMessageHandler(this, Looper.myLooper());
    }

    /**
     * Maps each license field to its column name, adds the user id from AppPrefs and hands the map
     * to the DAO's upsertRecord.
     */
    private static void reportLicense(LicenseEntity license) {
        ReaderTableDao dao = DatabaseManager.getInstance().getLicenseDao();
        HashMap values = new HashMap();
        int appState = MPREpubReader.appState;
        AppPrefs.getInstance().getClass();
        values.put("user_id", AppPrefs.getUserId());
        values.put("book_id", license.bookId);
        values.put("book_key", license.bookKey);
        values.put("type", license.type);
        values.put("start_point", license.start_point);
        values.put("end_point", license.end_point);
        values.put("percent", license.percent);
        values.put("start_date", license.start_date);
        values.put("end_date", license.end_date);
        values.put("start_time", license.start_time);
        values.put("end_time", license.end_time);
        values.put("in_free_time", license.in_free_time);
        values.put("book_download_path", license.bookDownLoadPath);
        values.put("book_md5", license.book_md5);
        dao.upsertRecord(values);
    }

    public static LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager();
        }

        return instance;
    }

    public static void parseLicense(String json) {
        try {
            JSONObject root = new JSONObject(json);
            // book_policy is read as a string and parsed as its own JSON object.
            JSONObject policy = new JSONObject(root.getString("book_policy"));
            LicenseEntity license = new LicenseEntity();
            // Fields read with getString are required: a missing one throws, the catch below logs
            // it and nothing is stored. Fields read with optString fall back to an empty string
            // instead.
            license.bookId = root.getString("book_id");
            license.bookKey = root.getString("book_key");
            license.bookDownLoadPath = root.getString("book_url");
            license.book_md5 = root.optString("book_md5");
            license.type = policy.getString("type");
            license.start_point = policy.getString("start_point");
            license.end_point = policy.getString("end_point");
            license.percent = policy.getString("percent");
            license.start_date = policy.optString("start_date");
            license.end_date = policy.optString("end_date");
            license.start_time = policy.optString("start_time");
            license.end_time = policy.optString("end_time");
            license.in_free_time = policy.optString("in_free_time");
            reportLicense(license);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * False only for a samples license on the last page of the final sample section. With
     * end_point 3 the page is blocked when sectionIndex is 2 and pageIndex equals
     * OnSeparatePage().length - 1. end_point must parse as a float.
     */
    public final boolean canShowPage(PageInfoEntity page) {
        return this.license == null || !this.license.type.equals("samples") || Float.parseFloat(this.license.end_point) - 1.0F != (float) page.sectionIndex || UserEventHandler.OnSeparatePage().length - 1 != page.pageIndex;
    }

    /**
     * False only for a samples license whose end_point is 0, for which canShowSectionIndex also
     * rejects every section.
     */
    public final boolean canShowSample() {
        return this.license == null || !this.license.type.equals("samples") || Float.parseFloat(this.license.end_point) != 0.0F;
    }

    /**
     * Sections are compared one-based: with end_point 3, indices 0 to 2 pass and 3 upward fail.
     */
    public final boolean canShowSectionIndex(int sectionIndex) {
        return this.license == null || !this.license.type.equals("samples") || !((float) (sectionIndex + 1) > Float.parseFloat(this.license.end_point));
    }

    /**
     * Same rule as canShowSectionIndex, with the section taken from the page that the CFI resolves
     * to.
     */
    public final boolean canShowCfi(String cfi) {
        return this.license == null || !this.license.type.equals("samples") || !((float) (UserEventHandler.getPageWithCFI(cfi).sectionIndex + 1) > Float.parseFloat(this.license.end_point));
    }

    public final void loadLicense(BookEntity book, boolean isLocalBook) {
        // Local books get a built free license carrying only a name and an id, so every check
        // passes for them.
        if (isLocalBook) {
            this.license = null;
            this.license = new LicenseEntity();
            this.license.bookName = book.bookName;
            this.license.bookId = book.bookId;
            this.license.type = "free";
            this.license.isLocalBook = true;
        } else {
            this.license = null;
            ReaderTableDao dao = DatabaseManager.getInstance().getLicenseDao();
            int appState = MPREpubReader.appState;
            // Looked up by the session value and the book id; the result replaces any previous
            // license.
            this.license = dao.getLicense(CommonUtils.getSessionValue(), book.bookId);
        }

    }

    public final boolean isFreeBook() {
        // True for null, for free, or for any type other than samples and arbitrary_percent, so a
        // day_limited or time_limited license also counts as free here.
        return this.license == null || this.license.type.equals("free") || !this.license.type.equals("samples") && !this.license.type.equals("arbitrary_percent");
    }

    public final boolean isLicenseValidNow() {
        if (this.license == null) {
            return true;
        } else {
            Date now;
            SimpleDateFormat format;
            // The clock and the stored dates share the pattern yyyyMMdd HHmmss. Formatting now and
            // parsing it back trims it to whole seconds, so it compares like the stored strings.
            if (this.license.type.equals("day_limited")) {
                now = new Date(System.currentTimeMillis());
                format = new SimpleDateFormat("yyyyMMdd HHmmss");

                try {
                    Date current = format.parse(format.format(now));
                    // Both bounds are exclusive: a start_date equal to the current second fails.
                    return current.after(format.parse(this.license.start_date)) && current.before(format.parse(this.license.end_date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                boolean onBoundaryDay;
                if (this.license.type.equals("time_limited")) {
                    now = new Date(System.currentTimeMillis());
                    format = new SimpleDateFormat("yyyyMMdd");

                    try {
                        Date today = format.parse(format.format(now));
                        Date startDate = format.parse(this.license.start_date);
                        Date endDate = format.parse(this.license.end_date);
                        onBoundaryDay = false;
                        // Equality at day level with either end date admits the start and end days
                        // themselves, which the strict after/before test would exclude.
                        if (today.compareTo(startDate) == 0 || today.compareTo(endDate) == 0) {
                            onBoundaryDay = true;
                        }

                        // Within the date range, the current time of day must fall inside the allowed window.
                        if (today.after(startDate) && today.before(endDate) || onBoundaryDay) {
                            format = new SimpleDateFormat("HHmmss");
                            Date currentTime = format.parse(format.format(now));
                            Date startTime = format.parse(this.license.start_time);
                            Date endTime = format.parse(this.license.end_time);
                            // Exclusive bounds again: with start_time 090000 and end_time 180000,
                            // 12:00:00 passes while exactly 09:00:00 fails.
                            return currentTime.after(startTime) && currentTime.before(endTime);
                        }

                        return false;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A license of any other type is valid at all times.
                    onBoundaryDay = true;
                    return onBoundaryDay;
                }
            }

            // Reached only after a ParseException in either dated branch.
            return true;
        }
    }
}
