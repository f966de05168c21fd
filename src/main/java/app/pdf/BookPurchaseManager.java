/*
 * Applies the current book license to page access and time validity. loadLicense must run first.
 * Until then, or when no license is found, every page is allowed, limitPages returns its input and
 * the license counts as valid. Licenses of type "samples" cap pages by end_point. "day_limited"
 * and "time_limited" licenses restrict when reading is allowed by comparing the current clock with
 * stored date and time strings.
 */
package app.pdf;

import app.database.DatabaseManager;
import app.database.ReaderTableDao;
import app.settings.AppPrefs;

import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.LicenseEntity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class BookPurchaseManager {
    private static BookPurchaseManager instance = new BookPurchaseManager();
    private LicenseEntity license = null;

    public static BookPurchaseManager getInstance() {
        if (instance == null) {
            instance = new BookPurchaseManager();
        }
        return instance;
    }

    public final boolean isPageAllowed(int page) {
        LicenseEntity entity = this.license;
        // Pages are zero-based. With end_point "10", page 9 gives 10 > 10, which is false and so
        // allowed, while page 10 gives 11 and is refused.
        return entity == null || !entity.type.equals("samples") || (!(page + 1 > Float.parseFloat(this.license.end_point)));
    }

    public final int limitPages(int page) {
        LicenseEntity entity = this.license;
        // The page passes through unchanged unless a license exists, is not "free", and is
        // "samples" or "arbitrary_percent".
        if ((entity != null && !entity.type.equals("free") && (this.license.type.equals("samples") || this.license.type.equals("arbitrary_percent"))) ? false : true) {
            return page;
        }
        LicenseEntity entity2 = this.license;
        if (entity2 != null && entity2.type.equals("samples")) {
            // Unlike isPageAllowed this uses parseInt, so end_point must be an integer string or
            // NumberFormatException follows. With end_point "10", page 25 returns 10.
            int intValue = Integer.parseInt(this.license.end_point);
            return intValue > page ? page : intValue;
        }
        return page;
    }

    public final void loadLicense(String str) {
        // Cleared first so that a failed lookup leaves no stale license from an earlier book.
        this.license = null;
        ReaderTableDao dao = DatabaseManager.getInstance().getLicenseDao();
        int i = MPREpubReader.appState;
        AppPrefs.getInstance().getClass();
        this.license = dao.getLicense(AppPrefs.getUserId(), str);
    }

    public final boolean isWithinValidTime() {
        if (this.license != null) {
            Date date = new Date(System.currentTimeMillis());
            boolean z = false;
            if (this.license.type.equals("day_limited")) {
                DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HHmmss");
                try {
                    // Formatting then parsing drops milliseconds and puts now in the same default
                    // time zone as the stored strings.
                    Date parse = dateFormat.parse(dateFormat.format(date));
                    Date parse2 = dateFormat.parse(this.license.start_date);
                    Date parse3 = dateFormat.parse(this.license.end_date);
                    // Both bounds are exclusive: exactly start_date or end_date is outside.
                    if (parse.after(parse2) && parse.before(parse3)) {
                        z = true;
                    }
                    return z;
                } catch (ParseException e) {
                    // A malformed stored date is treated as valid.
                    e.printStackTrace();
                    return true;
                }
            }
            if (!this.license.type.equals("time_limited")) {
                return true;
            }
            DateFormat dateFormat2 = new SimpleDateFormat("yyyyMMdd");
            try {
                Date parse4 = dateFormat2.parse(dateFormat2.format(date));
                Date parse5 = dateFormat2.parse(this.license.start_date);
                Date parse6 = dateFormat2.parse(this.license.end_date);
                // Here the day bounds are inclusive, so the first and last days count.
                boolean z2 = parse4.compareTo(parse5) == 0 || parse4.compareTo(parse6) == 0;
                if ((parse4.after(parse5) && parse4.before(parse6)) || z2) {
                    DateFormat dateFormat3 = new SimpleDateFormat("HHmmss");
                    Date parse7 = dateFormat3.parse(dateFormat3.format(date));
                    Date parse8 = dateFormat3.parse(this.license.start_time);
                    Date parse9 = dateFormat3.parse(this.license.end_time);
                    // The time window applies on each allowed day with exclusive bounds. A window
                    // whose start_time is later than end_time matches no moment.
                    if (parse7.after(parse8) && parse7.before(parse9)) {
                        z = true;
                    }
                }
                return z;
            } catch (ParseException e2) {
                e2.printStackTrace();
            }
        }
        // Reached with no license, with another type, or after a time_limited parse error.
        return true;
    }
}
