/*
 * Reads and writes the reader app's local SQLite tables: book licenses, bookmarks, scan history
 * tags, ISLI source and target rows, download records, per-user private keys, private chat
 * messages and sessions, and system messages. A ReaderTableDao is built with a table type number.
 * getTableName, upsertRecord and getUnreadCount branch on that number, while most other methods
 * name their table literally and work whatever the type. Most writes run a query first and then
 * choose between update and insert on the same selection, keyed on a user id plus a record key.
 * License fields and the private key pass through DisplayUtils.encode when stored and
 * DisplayUtils.decode when read. The current user comes from AppPrefs in some methods and from
 * CommonUtils.getSessionValue in others, so both must agree for rows written by one method to be
 * found by another.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable.FileEntity;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.entity.PrivateMessageEntity;
import com.lorvolin.mprepubreader.entity.PrivateSessionEntity;
import com.lorvolin.mprepubreader.entity.SystemMessageEntity;
import com.lorvolin.pdf.entity.PdfMarkEntity;

import app.settings.AppPrefs;
import viewutil.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Extends BaseDao, which receives the SQLiteDatabase in the constructor and supplies the database
 * field every method here uses. The class is final, so its behaviour can only be changed by
 * editing it.
 */
public final class ReaderTableDao extends BaseDao {

    /**
     * Chooses the table for getTableName and the branch taken in upsertRecord and getUnreadCount.
     * It is public and final, so it is fixed once the DAO is built. Values 0 to 8 each map to a
     * named table, and any other value takes the default branch of those switches.
     */
    public final int tableType;

    /**
     * No range check is made on tableType: a value such as 42 or -1 is accepted and behaves as the
     * default case wherever it is switched on.
     */
    public ReaderTableDao(SQLiteDatabase db, int tableType) {
        super(db);
        this.tableType = tableType;
    }

    /**
     * Overrides BaseDao's hook. For example, 3 gives t_history_tag and 6 gives
     * private_message_table, and anything outside 0 to 8, negatives included, gives
     * t_user_privateinfo. The methods below pass table names as literals rather than calling this.
     */
    @Override
    protected final String getTableName() {
        switch (tableType) {
            case 0:
                return "book_license_info";
            case 1:
                return "t_book_mark";
            case 2:
                return "t_download_file";
            case 3:
                return "t_history_tag";
            case 4:
                return "isli_source";
            case 5:
                return "isli_target";
            case 6:
                return "private_message_table";
            case 7:
                return "private_sesstion_table";
            case 8:
                return "system_message_table";
            default:
                return "t_user_privateinfo";
        }
    }

    /**
     * Writes one row from a map of column names to string values, updating the matching row if one
     * exists and inserting otherwise. The long result means different things by path: after an
     * update it is the number of rows changed, after an insert it is the new rowid or -1 if SQLite
     * refused the insert, and after any exception it is 0. For example, saving a license again for
     * user u1 and book b1 returns 1, while the first save returns the new rowid. Keys missing from
     * the map are stored as null.
     */
    public long upsertRecord(HashMap<String, String> data) {
        Cursor cursor = null;
        try {
            switch (tableType) {
                // License rows. Most columns are passed through DisplayUtils.encode here and
                // decoded in getLicense. user_id, book_id, book_download_path and book_md5 are
                // stored as given, so they can be matched in selections and read back directly. A
                // column added here needs the matching decode step in getLicense.
                case 0: {
                    ContentValues values = new ContentValues();
                    values.put("user_id", data.get("user_id"));
                    values.put("book_id", data.get("book_id"));
                    values.put("type", DisplayUtils.encode(data.get("type")));
                    values.put("start_point", DisplayUtils.encode(data.get("start_point")));
                    values.put("end_point", DisplayUtils.encode(data.get("end_point")));
                    values.put("percent", DisplayUtils.encode(data.get("percent")));
                    values.put("start_date", DisplayUtils.encode(data.get("start_date")));
                    values.put("end_date", DisplayUtils.encode(data.get("end_date")));
                    values.put("start_time", DisplayUtils.encode(data.get("start_time")));
                    values.put("end_time", DisplayUtils.encode(data.get("end_time")));
                    values.put("in_free_time", DisplayUtils.encode(data.get("in_free_time")));
                    values.put("book_download_path", data.get("book_download_path"));
                    values.put("book_key", DisplayUtils.encode(data.get("book_key")));
                    values.put("book_md5", data.get("book_md5"));

                    // The existence check uses the same user_id and book_id selection as the
                    // update below, so saving again for the same pair changes the existing row
                    // instead of adding another.
                    cursor = database.query("book_license_info", null, " user_id=?  and book_id=? ", new String[] {
                            data.get("user_id"),
                            data.get("book_id")
                    }, null, null, null);
                    // On a fresh cursor, moveToNext moves to the first row and returns false when
                    // the query matched nothing; that result is what picks update over insert. The
                    // other branches below follow the same pattern.
                    if (cursor.moveToNext()) {
                        return database.update("book_license_info", values,
                                " user_id=?  and book_id=? ",
                                new String[] {
                                        data.get("user_id"),
                                        data.get("book_id")});
                    } else {
                        return database.insert("book_license_info", null, values);
                    }
                }
                // Bookmark rows keyed by user, book and book_mark_cfi, stored without encoding.
                // Page-style bookmarks in the same table are written by insertBookmark instead,
                // keyed on book_mark_page.
                case 1: {
                    ContentValues values = new ContentValues();
                    values.put("user_id", data.get("user_id"));
                    values.put("book_id", data.get("book_id"));

                    values.put("book_mark_cfi", data.get("book_mark_cfi"));
                    values.put("book_mark_section", data.get("book_mark_section"));
                    values.put("book_mark_time", data.get("book_mark_time"));
                    values.put("book_mark_text", data.get("book_mark_text"));
                    values.put("book_mark_progress", data.get("book_mark_progress"));
                    values.put("book_mark_title", data.get("book_mark_title"));

                    // The leading + is SQLite's unary plus, which stops the query planner from
                    // using an index on book_mark_cfi. The same expression is repeated in the
                    // update, so both statements select the same rows.
                    cursor = database.query("t_book_mark", null, " user_id=? and +book_mark_cfi=? and book_id=? ", new String[] {
                            data.get("user_id"),
                            data.get("book_mark_cfi"),
                            data.get("book_id")
                    }, null, null, null);
                    if (cursor.moveToNext()) {
                        return database.update("t_book_mark", values,
                                " user_id=? and +book_mark_cfi=? and book_id=? ",
                                new String[] { data.get("user_id"), data.get("book_mark_cfi"), data.get("book_id") });
                    } else {
                        return database.insert("t_book_mark", null, values);
                    }
                }
                // ISLI source rows keyed by user, book and isli_id, using the same unary-plus
                // form. getPdfMark reads these rows back by user and isli_code. Table types 2, 3
                // and 5 to 8 have no case of their own here.
                case 4: {
                    {
                        ContentValues values = new ContentValues();
                        values.put("user_id", data.get("user_id"));
                        values.put("book_id", data.get("book_id"));

                        values.put("isli_id", data.get("isli_id"));
                        values.put("isli_code", data.get("isli_code"));
                        values.put("book_name", data.get("book_name"));
                        values.put("book_cover", data.get("book_cover"));
                        values.put("book_author", data.get("book_author"));
                        values.put("page_number", data.get("page_number"));
                        values.put("source_upload_xml", data.get("source_upload_xml"));

                        cursor = database.query("isli_source", null, " user_id=? and +isli_id=? and book_id=? ", new String[]{
                                data.get("user_id"),data.get("isli_id"),data.get("book_id")
                        }, null, null, null);
                        if (cursor.moveToNext()) {
                            return database.update("isli_source", values, " user_id=? and +isli_id=? and book_id=? ", new String[]{
                                    data.get("user_id"),data.get("isli_id"),data.get("book_id")
                            });
                        } else {
                            return database.insert("isli_source", null, values);
                        }
                    }
                }
                // Reached for type 9 and above, for negatives, and also for types 2, 3 and 5 to 8,
                // all of which write t_user_privateinfo. Only user_id and the encoded private_key
                // are stored; getPrivateKey decodes the key again.
                default: {
                    ContentValues values = new ContentValues();
                    values.put("user_id", data.get("user_id"));
                    values.put("private_key", DisplayUtils.encode(data.get("private_key")));
                    cursor = database.query("t_user_privateinfo", null, " user_id=? ",
                            new String[]{
                                    data.get("user_id")
                            }, null, null, null);
                    if (cursor.moveToNext()) {
                        return database.update("t_user_privateinfo", values, " user_id=? ", new String[]{data.get("user_id")});
                    } else {
                        return database.insert("t_user_privateinfo", null, values);
                    }

                }
            }
        } catch (Exception e) {
            // Any exception thrown in the switch ends here. The caller then sees 0, the same value
            // an update matching no rows would return.
            e.printStackTrace();
            return 0;
        } finally {
            // The finally block runs after each return value inside the switch has been computed,
            // so the cursor is closed on the early-return paths too.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Returns null when no row matches the user and book or when reading fails, so callers must
     * null-check. Only the first matching row is used. Encoded columns are decoded, while book_id,
     * book_download_path and book_md5 come out as stored. user_id is used in the match but is not
     * copied into the entity.
     */
    public LicenseEntity getLicense(String userId, String bookId) {
        LicenseEntity licenseInfo = null;
        Cursor cursor = null;
        try {
            cursor = database.query("book_license_info", null, " user_id=?  and book_id=? "
                    , new String[]{userId, bookId}, null,
                    null, null);
            if (cursor.moveToNext()) {
                licenseInfo = new LicenseEntity();
                licenseInfo.bookId = cursor.getString(cursor.getColumnIndex("book_id"));
                licenseInfo.bookKey = DisplayUtils.decode(cursor.getString(cursor.getColumnIndex("book_key")));
                licenseInfo.type = DisplayUtils.decode(cursor.getString(cursor.getColumnIndex("type")));
                licenseInfo.start_point = DisplayUtils.decode(cursor.getString(cursor.getColumnIndex("start_point")));
                licenseInfo.end_point = DisplayUtils.decode(cursor.getString(cursor.getColumnIndex("end_point")));
                licenseInfo.percent = DisplayUtils.decode(cursor.getString(cursor.getColumnIndex("percent")));
                licenseInfo.start_date = DisplayUtils.decode(cursor.getString(cursor.getColumnIndex("start_date")));
                licenseInfo.end_date = DisplayUtils.decode(cursor.getString(cursor.getColumnIndex("end_date")));
                licenseInfo.start_time = DisplayUtils.decode(cursor.getString(cursor.getColumnIndex("start_time")));
                licenseInfo.end_time = DisplayUtils.decode(cursor.getString(cursor.getColumnIndex("end_time")));
                licenseInfo.in_free_time = DisplayUtils.decode(cursor.getString(cursor.getColumnIndex("in_free_time")));
                licenseInfo.bookDownLoadPath = cursor.getString(cursor.getColumnIndex("book_download_path"));
                licenseInfo.book_md5 = cursor.getString(cursor.getColumnIndex("book_md5"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return licenseInfo;
    }

    /**
     * Records a scanned book as an "association" row in t_history_tag. The lookup uses only
     * book_id and type, not the user, so scanning a book already recorded under another user
     * updates that row and moves it to the current user instead of adding a second row. Failures
     * are printed and swallowed, and the caller gets no result.
     */
    public void insertScanRecord(HashMap<String, String> map) {
        Cursor cursor = null;
        try {
            ContentValues values = new ContentValues();
            values.put("isli_code", map.get("isli_code"));
            // The type is a constant here, and getSweepRecords filters on exactly this value.
            values.put("type", "association");
            values.put("book_name", map.get("book_name"));
            int i = MPREpubReader.appState;
            // user_id comes from AppPrefs, not from the map, so any user_id the caller puts in the
            // map is ignored.
            values.put("user_id", AppPrefs.getInstance().getUserId());
            values.put("book_cover", map.get("book_cover"));
            values.put("book_author", map.get("book_author"));
            // scanner_time is stored as given. getHistoryRecords and getSweepRecords sort on it in
            // descending order, so its stored form decides the order of their lists.
            values.put("scanner_time", map.get("scanner_time"));
            values.put("book_id", map.get("book_id"));
            cursor = database.query("t_history_tag", null, " book_id=? and type=? ",
                    new String[] { map.get("book_id"), "association" }, null, null, null);
            if (cursor.moveToNext()) {
                database.update("t_history_tag", values, " book_id=? and type=? ",
                        new String[]{ map.get("book_id"), "association" });
            } else {
                database.insert("t_history_tag", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Lists this session user's "isli_flag" tags, newest scanner_time first, as maps from column
     * name to string. Any exception is swallowed without logging: a failure on the query returns
     * an empty list, and a failure partway through returns the rows read so far.
     */
    public ArrayList getHistoryRecords() {
        int i = MPREpubReader.appState;
        String userId = CommonUtils.getSessionValue();
        ArrayList datas = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = database.query("t_history_tag", null, " type=? and user_id=? ",
                    new String[]{ "isli_flag", userId }, null, null, "scanner_time desc");
            while (cursor.moveToNext()) {
                HashMap<String, String> map = new HashMap();
                map.put("_id", cursor.getString(cursor.getColumnIndex("_id")));
                // type is filled with the constant the query matched rather than read from the
                // row. Unlike getSweepRecords, book_cover and book_id are not copied.
                map.put("type", "isli_flag");
                map.put("user_id", cursor.getString(cursor.getColumnIndex("user_id")));
                map.put("isli_code", cursor.getString(cursor.getColumnIndex("isli_code")));
                map.put("book_name", cursor.getString(cursor.getColumnIndex("book_name")));
                map.put("book_author", cursor.getString(cursor.getColumnIndex("book_author")));
                map.put("scanner_time", cursor.getString(cursor.getColumnIndex("scanner_time")));
                datas.add(map);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return datas;
    }

    /**
     * Lists this session user's "association" tags, newest scanner_time first. Errors are
     * swallowed the same way as in getHistoryRecords.
     */
    public ArrayList getSweepRecords() {
        int i = MPREpubReader.appState;
        String userId = CommonUtils.getSessionValue();
        ArrayList datas = new ArrayList();
        Cursor cursor = null;
        try {
            // The rows read here are the ones insertScanRecord writes. That method takes user_id
            // from AppPrefs, while this filter uses CommonUtils.getSessionValue, so both must
            // return the same id for saved scans to appear.
            cursor = database.query("t_history_tag", null, " type=? and user_id=? ",
                    new String[]{"association", userId}, null, null, "scanner_time desc");
            while (cursor.moveToNext()) {
                HashMap<String, String> map = new HashMap();
                map.put("_id", cursor.getString(cursor.getColumnIndex("_id")));
                map.put("type", "association");
                map.put("user_id", cursor.getString(cursor.getColumnIndex("user_id")));
                map.put("isli_code", cursor.getString(cursor.getColumnIndex("isli_code")));
                map.put("book_name", cursor.getString(cursor.getColumnIndex("book_name")));
                map.put("book_cover", cursor.getString(cursor.getColumnIndex("book_cover")));
                map.put("book_author", cursor.getString(cursor.getColumnIndex("book_author")));
                map.put("scanner_time", cursor.getString(cursor.getColumnIndex("scanner_time")));
                // book_id is included so a caller can match an entry to the book key that
                // insertScanRecord uses for its update.
                map.put("book_id", cursor.getString(cursor.getColumnIndex("book_id")));
                datas.add(map);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return datas;
    }
    /**
     * Returns the current AppPrefs user's bookmarks for one book, newest book_mark_time first,
     * with the page-style columns that insertBookmark writes. The selection does not separate the
     * two bookmark styles, so cfi-style rows, which upsertRecord saves without a book_mark_page
     * value, are listed too.
     */
    public ArrayList getBookMarksWithPage(String bookId) {
        ArrayList datas = new ArrayList();
        Cursor cursor = null;
        try {
            int i = MPREpubReader.appState;
            // The delete methods below take the user from CommonUtils.getSessionValue instead.
            // Both sources must name the same user for a bookmark listed here to be deletable by
            // cfi or page.
            String userId = AppPrefs.getInstance().getUserId();
            cursor = database.query("t_book_mark", null,
                    " user_id=? and book_id=?  "
                    , new String[] {userId, bookId},
                    null, null, "book_mark_time desc");
            while (cursor.moveToNext()) {
                HashMap<String, String> map = new HashMap();
                map.put("_id", cursor.getString(cursor.getColumnIndex("_id")));
                map.put("user_id", cursor.getString(cursor.getColumnIndex("user_id")));
                map.put("book_id", cursor.getString(cursor.getColumnIndex("book_id")));
                map.put("book_mark_time", cursor.getString(cursor.getColumnIndex("book_mark_time")));
                map.put("book_mark_page", cursor.getString(cursor.getColumnIndex("book_mark_page")));
                map.put("book_mark_title", cursor.getString(cursor.getColumnIndex("book_mark_title")));
                datas.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return datas;
    }

    /**
     * Runs the same query as getBookMarksWithPage but copies the cfi-style columns written by
     * upsertRecord case 1. Page-style rows are listed as well, with those columns unset.
     */
    public ArrayList getBookMarksWithCfi(String bookId) {
        ArrayList datas = new ArrayList();
        Cursor cursor = null;
        try {
            int i = MPREpubReader.appState;
            String userId = AppPrefs.getInstance().getUserId();
            cursor = database.query("t_book_mark", null,
                    " user_id=? and book_id=?  "
                    , new String[] {userId, bookId},
                    null, null, "book_mark_time desc");
            while (cursor.moveToNext()) {
                HashMap<String, String> map = new HashMap();
                map.put("_id", cursor.getString(cursor.getColumnIndex("_id")));
                map.put("user_id", cursor.getString(cursor.getColumnIndex("user_id")));
                map.put("book_id", cursor.getString(cursor.getColumnIndex("book_id")));
                map.put("book_mark_cfi", cursor.getString(cursor.getColumnIndex("book_mark_cfi")));
                map.put("book_mark_section", cursor.getString(cursor.getColumnIndex("book_mark_section")));
                map.put("book_mark_time", cursor.getString(cursor.getColumnIndex("book_mark_time")));
                map.put("book_mark_text", cursor.getString(cursor.getColumnIndex("book_mark_text")));
                map.put("book_mark_progress", cursor.getString(cursor.getColumnIndex("book_mark_progress")));
                map.put("book_mark_title", cursor.getString(cursor.getColumnIndex("book_mark_title")));
                datas.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return datas;
    }

    /**
     * Narrows the cfi-style listing to one book_mark_section, for example the bookmarks of a
     * single chapter. The section must match the stored string exactly. Ordering and error
     * handling are as in getBookMarksWithCfi.
     */
    public ArrayList getBookMarks(String bookId, String bookSection) {
        ArrayList datas = new ArrayList();
        Cursor cursor = null;
        try {
            int i = MPREpubReader.appState;
            String userId = AppPrefs.getInstance().getUserId();
            cursor = database.query("t_book_mark", null,
                    " user_id=? and book_id=? and book_mark_section=? "
                    , new String[] {userId, bookId, bookSection},
                    null, null, "book_mark_time desc");
            while (cursor.moveToNext()) {
                HashMap<String, String> map = new HashMap();
                map.put("_id", cursor.getString(cursor.getColumnIndex("_id")));
                map.put("user_id", cursor.getString(cursor.getColumnIndex("user_id")));
                map.put("book_id", cursor.getString(cursor.getColumnIndex("book_id")));
                map.put("book_mark_cfi", cursor.getString(cursor.getColumnIndex("book_mark_cfi")));
                map.put("book_mark_section", cursor.getString(cursor.getColumnIndex("book_mark_section")));
                map.put("book_mark_time", cursor.getString(cursor.getColumnIndex("book_mark_time")));
                map.put("book_mark_text", cursor.getString(cursor.getColumnIndex("book_mark_text")));
                map.put("book_mark_progress", cursor.getString(cursor.getColumnIndex("book_mark_progress")));
                map.put("book_mark_title", cursor.getString(cursor.getColumnIndex("book_mark_title")));
                datas.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return datas;
    }

    /**
     * Saves a page-style bookmark keyed on user_id, book_mark_page and book_id from the map,
     * updating an existing row or inserting a new one. It returns the update count, the new rowid
     * (-1 if the insert was refused), or 0 after an exception, as upsertRecord does. The user
     * comes from the map, not from AppPrefs or the session.
     */
    public long insertBookmark(HashMap<String, String> map) {
        Cursor cursor = null;
        try {
            ContentValues values = new ContentValues();
            values.put("user_id", map.get("user_id"));
            values.put("book_id", map.get("book_id"));
            values.put("book_mark_time", map.get("book_mark_time"));
            values.put("book_mark_page", map.get("book_mark_page"));
            values.put("book_mark_title", map.get("book_mark_title"));
            // The unary plus on book_mark_page keeps the planner off any index on that column. The
            // update repeats the same expression so it hits the row that was found.
            cursor = database.query("t_book_mark", null, " user_id=? and +book_mark_page=? and book_id=? ",
                    new String[]{map.get("user_id"), map.get("book_mark_page"), map.get("book_id")},
                    null, null, null);
            if (cursor.moveToNext()) {
                return database.update("t_book_mark", values, " user_id=? and +book_mark_page=? and book_id=? ",
                        new String[]{map.get("user_id"), map.get("book_mark_page"), map.get("book_id")});
            } else {
                return database.insert("t_book_mark", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only after an exception, because both branches of the try return.
        return 0;
    }

    /**
     * Removes the session user's cfi-style bookmark. Nothing is deleted unless the CommonUtils
     * session user equals the user_id the bookmark was saved with. Errors are printed and the
     * method returns normally either way, so callers cannot tell whether a row was removed.
     */
    public void deleteBookMark(String cfi, String bookId) {
        int i = MPREpubReader.appState;
        String userId = CommonUtils.getSessionValue();
        // The array order follows the placeholders: user, then book, then cfi.
        String[] keySet = new String[] { userId, bookId, cfi};
        try {
            database.delete("t_book_mark", " user_id=? and book_id=? and book_mark_cfi=? ", keySet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one bookmark row by its _id, whoever saved it.
     */
    public void deleteBookMark(int id) {
        try {
            database.delete("t_book_mark", "_id=?", new String[] {String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Page-style counterpart of deleteBookMark. It returns the number of rows removed, 0 when none
     * matched, or -1 if the delete threw, so callers can tell a miss from a failure.
     */
    public long deleteBookmark(String page, String bookId) {
        int i = MPREpubReader.appState;
        String userId = CommonUtils.getSessionValue();
        String[] keySet = new String[]{userId, bookId, page};
        try {
            return database.delete("t_book_mark", " user_id=? and book_id=? and book_mark_page=? ", keySet);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Removes every isli_target row with this target_id. The selection has no user term, so the
     * row is deleted whichever user is signed in.
     */
    public void deleteIsliTarget(String targetId) {
        int i = MPREpubReader.appState;
        String userId = AppPrefs.getInstance().getUserId();
        try {
            database.delete("isli_target", "target_id=? ", new String[]{targetId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the session user's license for one book inside a transaction.
     * setTransactionSuccessful is reached only if the delete did not throw, so endTransaction in
     * the finally block commits on success and rolls back otherwise.
     */
    public void deleteLicense(String bookId) {
        String userId = CommonUtils.getSessionValue();
        try {
            database.beginTransaction();
            // The arguments are in the order of the placeholders, book then user, which is the
            // reverse of the other license selections.
            database.delete("book_license_info", "book_id =? and user_id =? ",
                    new String[] {bookId, userId
                    });
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Stores a note as an isli_target row keyed by target_id, taken from the entity's note_id,
     * only when no row with that id exists yet. A second save with the same id leaves the first
     * row's values unchanged. local_target_path always starts empty and is filled later by
     * updateNoteLocalPath.
     */
    public void saveNote(NotesEntity entity) {
        // The entity is first copied into a map under column names and then into ContentValues.
        // The map step only renames fields, for example note_id to target_id and note_type to
        // target_type.
        HashMap<String, String> map = new HashMap();
        map.put("isli_id", entity.isliId);
        map.put("isli_code", entity.isli_code);
        map.put("prefix_code", entity.prefix_code);
        map.put("version", entity.versionCode);
        map.put("version_name", entity.versionName);
        map.put("target_id", entity.note_id);
        map.put("target_name", entity.targtName);
        map.put("target_type", entity.note_type);
        map.put("target_source_content", entity.note_source_content);
        map.put("target_text_content", entity.note_text_content);
        map.put("target_path", entity.note_media_path);
        map.put("user_nickname", entity.user_nick_name);
        map.put("h5_url", entity.h5_url);
        map.put("target_duration", entity.note_media_length);
        map.put("target_cover_image", entity.note_media_cover);
        map.put("local_target_path", "");
        Cursor cursor = null;
        try {
            ContentValues values = new ContentValues();
            values.put("isli_id", map.get("isli_id"));
            values.put("isli_code", map.get("isli_code"));
            values.put("prefix_code", map.get("prefix_code"));
            values.put("target_id", map.get("target_id"));
            values.put("target_name", map.get("target_name"));
            values.put("version", map.get("version"));
            values.put("version_name", map.get("version_name"));
            values.put("target_type", map.get("target_type"));
            values.put("target_source_content", map.get("target_source_content"));
            values.put("target_text_content", map.get("target_text_content"));
            values.put("target_path", map.get("target_path"));
            values.put("user_nickname", map.get("user_nickname"));
            values.put("h5_url", map.get("h5_url"));
            values.put("target_duration", map.get("target_duration"));
            values.put("target_cover_image", map.get("target_cover_image"));
            values.put("local_target_path", map.get("local_target_path"));
            cursor = database.query("isli_target", null, "target_id=? ", new String[]{
                    map.get("target_id")
            }, null, null, null);
            if (cursor.moveToNext()) {
                // Returning inside the try still runs the finally block, so the cursor is closed
                // on this path too.
                return;
            }
            database.insert("isli_target", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Records where a note's media file was saved on the device, for every isli_target row with
     * this target_id. The note readers below return it as note_media_local_path. There is no try
     * block, so a database error reaches the caller.
     */
    public void updateNoteLocalPath(String targetId, String path) {
        ContentValues values = new ContentValues();
        values.put("local_target_path", path);
        database.update("isli_target", values, "target_id=? ", new String[]{targetId});
    }

    /**
     * Upserts a download record keyed by fileId and userId, copying every FileEntity field except
     * id. Only SQLException is caught; any other runtime exception reaches the caller after the
     * finally block closes the cursor.
     */
    public void saveDownloadFile(FileEntity file) {
        Cursor cursor = null;
        try {
            ContentValues values = new ContentValues();
            values.put("fileId", file.fileId);
            values.put("fileName", file.fileName);
            values.put("fileDownUrl", file.fileDownUrl);
            values.put("fileDate", file.fileDate);
            values.put("fileDes", file.fileDes);
            values.put("fileType", file.fileType);
            values.put("fileDownLoadState", file.fileDownLoadState);
            values.put("fileLoadSize", file.fileLoadSize);
            values.put("fileSize", file.fileSize);
            values.put("fileSavePath", file.fileSavePath);
            values.put("userId", file.userId);
            cursor = database.query("t_download_file", null, " fileId =? and userId=? ", new String[]{
                    file.fileId, file.userId
            }, null, null, null);
            if (cursor.moveToNext()) {
                database.update("t_download_file", values, " fileId =? and userId=? ",
                        new String[] {
                                file.fileId, file.userId});
            } else {
                database.insert("t_download_file", null, values);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Drops the current user's download record of one file. */
    public void deleteByFileId(String fileId) {
        database.delete("t_download_file", " fileId =? and userId=? ",
                new String[] {fileId, AppPrefs.getInstance().getUserId()});
    }

    /**
     * Lightweight lookup that fills only fileDownLoadState, fileDownUrl, fileSize and fileId;
     * getDownloadFileDetails fills the rest. It returns null when no record matches. The query
     * runs before the try block, so an exception there is not caught here.
     */
    public FileEntity getDownloadFile(String fileId, String userId) {
        FileEntity file = null;
        Cursor cursor = database.query("t_download_file", null, " fileId =? and userId=?  ",
                new String[] {
                        fileId, userId
                }, null, null, null);
        try {
            if (cursor.moveToNext()) {
                file = new FileEntity();
                file.fileDownLoadState = cursor.getString(cursor.getColumnIndex("fileDownLoadState"));
                file.fileDownUrl = cursor.getString(cursor.getColumnIndex("fileDownUrl"));
                file.fileSize = cursor.getString(cursor.getColumnIndex("fileSize"));
                file.fileId = cursor.getString(cursor.getColumnIndex("fileId"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return file;
    }

    /**
     * Reads the full record for one file and user, or returns null if there is none. _id is read
     * as an int and turned into a string by concatenation, for example 7 becomes "7"; the other
     * columns are copied as stored. As in getDownloadFile, the query runs outside the try block.
     */
    public FileEntity getDownloadFileDetails(String fileId, String userId) {
        FileEntity fileEntity = null;
        Cursor cursor = database.query("t_download_file", null, " fileId =? and userId=?  ",
                new String[] {
                        fileId, userId
                }, null, null, null);
        try {
            if (cursor.moveToNext()) {
                fileEntity = new FileEntity();
                fileEntity.id = cursor.getInt(cursor.getColumnIndex("_id")) + "";
                fileEntity.fileId = cursor.getString(cursor.getColumnIndex("fileId"));
                fileEntity.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
                fileEntity.fileDownUrl = cursor.getString(cursor.getColumnIndex("fileDownUrl"));
                fileEntity.fileDate = cursor.getString(cursor.getColumnIndex("fileDate"));
                fileEntity.fileDes = cursor.getString(cursor.getColumnIndex("fileDes"));
                fileEntity.fileDownLoadState = cursor.getString(cursor.getColumnIndex("fileDownLoadState"));
                fileEntity.fileType = cursor.getString(cursor.getColumnIndex("fileType"));
                fileEntity.fileLoadSize = cursor.getString(cursor.getColumnIndex("fileLoadSize"));
                fileEntity.fileSize = cursor.getString(cursor.getColumnIndex("fileSize"));
                fileEntity.fileSavePath = cursor.getString(cursor.getColumnIndex("fileSavePath"));
                fileEntity.userId = cursor.getString(cursor.getColumnIndex("userId"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileEntity;
    }

    /**
     * Returns every isli_target note whose isli_code matches, as NotesEntity objects, with no user
     * or version filter and no ORDER BY. Columns are mapped back to the fields saveNote read them
     * from, and local_target_path goes to note_media_local_path. On error the list holds the notes
     * read before the failure, and the error is also logged under the tag "ttt".
     */
    public ArrayList getNotesByIsli(String isliCode) {
        ArrayList notes = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = database.query("isli_target", null,
                    "isli_code=? ", new String[]{isliCode}, null, null, null);
            while (cursor.moveToNext()) {
                NotesEntity entity = new NotesEntity();
                entity.note_type = cursor.getString(cursor.getColumnIndex("target_type"));
                entity.isli_code = cursor.getString(cursor.getColumnIndex("isli_code"));
                entity.prefix_code = cursor.getString(cursor.getColumnIndex("prefix_code"));
                entity.user_nick_name = cursor.getString(cursor.getColumnIndex("user_nickname"));
                entity.note_text_content = cursor.getString(cursor.getColumnIndex("target_text_content"));
                entity.note_media_path = cursor.getString(cursor.getColumnIndex("target_path"));
                entity.h5_url = cursor.getString(cursor.getColumnIndex("h5_url"));
                entity.note_media_cover = cursor.getString(cursor.getColumnIndex("target_cover_image"));
                entity.note_media_length = cursor.getString(cursor.getColumnIndex("target_duration"));
                entity.note_source_content = cursor.getString(cursor.getColumnIndex("target_source_content"));
                entity.note_id = cursor.getString(cursor.getColumnIndex("target_id"));
                entity.targtName = cursor.getString(cursor.getColumnIndex("target_name"));
                entity.isliId = cursor.getString(cursor.getColumnIndex("isli_id"));
                entity.versionCode = cursor.getString(cursor.getColumnIndex("version"));
                entity.versionName = cursor.getString(cursor.getColumnIndex("version_name"));
                entity.note_media_local_path = cursor.getString(cursor.getColumnIndex("local_target_path"));
                notes.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ttt", e.toString() + "ttt");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return notes;
    }

    /**
     * Like getNotesByIsli, but version must also equal versionCode, so notes saved under another
     * version of the same isli_code are left out.
     */
    public ArrayList getNotesByIsliCode(String isliCode, String versionCode) {
        ArrayList notes = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = database.query("isli_target", null,
                    "isli_code=? and version=? ",
                    new String[] { isliCode, versionCode }, null, null, null);
            while (cursor.moveToNext()) {
                NotesEntity entity = new NotesEntity();
                entity.note_type = cursor.getString(cursor.getColumnIndex("target_type"));
                entity.isli_code = cursor.getString(cursor.getColumnIndex("isli_code"));
                entity.prefix_code = cursor.getString(cursor.getColumnIndex("prefix_code"));
                entity.user_nick_name = cursor.getString(cursor.getColumnIndex("user_nickname"));
                entity.note_text_content = cursor.getString(cursor.getColumnIndex("target_text_content"));
                entity.note_media_path = cursor.getString(cursor.getColumnIndex("target_path"));
                entity.h5_url = cursor.getString(cursor.getColumnIndex("h5_url"));
                entity.note_media_cover = cursor.getString(cursor.getColumnIndex("target_cover_image"));
                entity.note_media_length = cursor.getString(cursor.getColumnIndex("target_duration"));
                entity.note_source_content = cursor.getString(cursor.getColumnIndex("target_source_content"));
                entity.note_id = cursor.getString(cursor.getColumnIndex("target_id"));
                entity.targtName = cursor.getString(cursor.getColumnIndex("target_name"));
                entity.isliId = cursor.getString(cursor.getColumnIndex("isli_id"));
                entity.versionCode = cursor.getString(cursor.getColumnIndex("version"));
                entity.versionName = cursor.getString(cursor.getColumnIndex("version_name"));
                entity.note_media_local_path = cursor.getString(cursor.getColumnIndex("local_target_path"));
                notes.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ttt", e.toString() + "ttt");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return notes;
    }

    /**
     * Matches on prefix_code instead of isli_code, so it returns notes stored under any isli_code
     * that carries this prefix_code. Mapping and error handling are as in getNotesByIsli, without
     * the extra log line.
     */
    public ArrayList getNotesByPrefix(String prefixCode) {
        ArrayList notes = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = database.query("isli_target", null,
                    "prefix_code=? ", new String[]{ prefixCode }, null, null, null);
            while (cursor.moveToNext()) {
                NotesEntity entity = new NotesEntity();
                entity.note_type = cursor.getString(cursor.getColumnIndex("target_type"));
                entity.isli_code = cursor.getString(cursor.getColumnIndex("isli_code"));
                entity.prefix_code = cursor.getString(cursor.getColumnIndex("prefix_code"));
                entity.user_nick_name = cursor.getString(cursor.getColumnIndex("user_nickname"));
                entity.note_text_content = cursor.getString(cursor.getColumnIndex("target_text_content"));
                entity.note_media_path = cursor.getString(cursor.getColumnIndex("target_path"));
                entity.h5_url = cursor.getString(cursor.getColumnIndex("h5_url"));
                entity.note_media_cover = cursor.getString(cursor.getColumnIndex("target_cover_image"));
                entity.note_media_length = cursor.getString(cursor.getColumnIndex("target_duration"));
                entity.note_source_content = cursor.getString(cursor.getColumnIndex("target_source_content"));
                entity.note_id = cursor.getString(cursor.getColumnIndex("target_id"));
                entity.targtName = cursor.getString(cursor.getColumnIndex("target_name"));
                entity.isliId = cursor.getString(cursor.getColumnIndex("isli_id"));
                entity.versionCode = cursor.getString(cursor.getColumnIndex("version"));
                entity.versionName = cursor.getString(cursor.getColumnIndex("version_name"));
                entity.note_media_local_path = cursor.getString(cursor.getColumnIndex("local_target_path"));
                notes.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return notes;
    }

    /**
     * Looks up the current AppPrefs user's isli_source row for one isli_code, as written by
     * upsertRecord case 4. If several rows match, each pass of the loop replaces the entity, so
     * the last row the cursor returns wins. Null means no row matched or an error came before the
     * first row.
     */
    public PdfMarkEntity getPdfMark(String isliCode) {
        PdfMarkEntity entity = null;
        Cursor cursor = null;
        try {
            int i = MPREpubReader.appState;
            String userId = AppPrefs.getInstance().getUserId();
            cursor = database.query("isli_source", null,
                    " user_id=? and isli_code=?  ",
                    new String[]{
                            userId,
                            isliCode
                    }, null, null, null);
            while (cursor.moveToNext()) {
                entity = new PdfMarkEntity();
                entity.bookId = cursor.getString(cursor.getColumnIndex("book_id"));
                entity.isliId = cursor.getString(cursor.getColumnIndex("isli_id"));
                entity.pageNumber = cursor.getString(cursor.getColumnIndex("page_number"));
                entity.sourceAreaXml = cursor.getString(cursor.getColumnIndex("source_upload_xml"));
                entity.bookName = cursor.getString(cursor.getColumnIndex("book_name"));
                entity.bookAuthor = cursor.getString(cursor.getColumnIndex("book_author"));
                entity.bookCover = cursor.getString(cursor.getColumnIndex("book_cover"));
                entity.isliCode = cursor.getString(cursor.getColumnIndex("isli_code"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entity;
    }

    /**
     * Returns the decoded private_key stored for the user by upsertRecord's default branch. It
     * returns an empty string both when there is no row and when reading fails, so callers cannot
     * tell the two apart.
     */
    public String getPrivateKey(String userId) {
        String key = "";
        Cursor cursor = null;
        try {
            cursor = database.query("t_user_privateinfo", null, " user_id=? ", new String[] {userId}, null, null, null);
            if (cursor.moveToNext()) {
                key = DisplayUtils.decode(cursor.getString(cursor.getColumnIndex("private_key")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return key;
    }

    /**
     * Appends one chat message with no duplicate check, so saving the same packet twice gives two
     * rows. user_id is the signed-in user from AppPrefs, not a value from the entity. msg_from_who
     * is stored as an Integer, the form getUnreadCount's msg_from_who=0 test compares against.
     * There is no try block, so errors reach the caller.
     */
    public void savePrivateMessage(PrivateMessageEntity entity) {
        ContentValues values = new ContentValues();
        values.put("session_id", entity.getSessionId());
        Log.e("ttt", "setSESSION_ID"+entity.getSessionId());
        values.put("packet_id", entity.getPacketId());
        values.put("to_user_id", entity.getToUserId());
        values.put("msg_from_who", Integer.valueOf(entity.getMsgFrom()));
        AppPrefs.getSingleton();
        values.put("user_id", AppPrefs.getUserId());
        values.put("msg_type", entity.getMsgType());
        values.put("msg_content", entity.getMsgContent());
        values.put("time", entity.getTime());
        // readed is stored as given. markPrivateMessagesRead later sets it to "0", and
        // getUnreadCount counts rows whose readed is greater than 0.
        values.put("readed", entity.readed);
        database.insert("private_message_table", null, values);
    }
    /**
     * Saves a chat session for the AppPrefs user. An entity with a positive id, such as one
     * getPrivateSession built from an existing row, is updated; any other entity is inserted. No
     * existence check is made here; hasPrivateSession answers that.
     */
    public void savePrivateSession(PrivateSessionEntity entity) {
        int i = MPREpubReader.appState;
        String userId = AppPrefs.getInstance().getUserId();
        ContentValues contentValues = new ContentValues();
        contentValues.put("my_user_id", userId);
        contentValues.put("to_user_jid", entity.getToUserJid());
        contentValues.put("to_user_id", entity.getToUserId());
        contentValues.put("session_id", entity.getSessionId());
        contentValues.put("icon_url", entity.getIconUrl());
        contentValues.put("to_name", entity.getName());
        contentValues.put("content", entity.getContent());
        contentValues.put("time", entity.getTime());
        contentValues.put("readed", entity.getReaded());
        if(entity.getId() > 0){
            // The update matches session_id alone, so every row with that session id gets these
            // values, my_user_id included.
            database.update("private_sesstion_table", contentValues,"session_id=?", new String[]{entity.getSessionId()});
        }else{
            database.insert("private_sesstion_table", null, contentValues);
        }
    }
    /**
     * Returns true when the user already has at least one row for this session id. getCount counts
     * all matching rows, so a count of 2 also gives true.
     */
    public boolean hasPrivateSession(String userId, String sesstionId) {
        Cursor cursor = database.query("private_sesstion_table", null, "my_user_id=? and session_id=?",
                new String[]{userId, sesstionId}, null, null, "");
        int size = cursor.getCount();
        cursor.close();
        return size > 0;
    }
    /**
     * Deletes by session id only and returns the number of rows removed. The session's messages
     * stay in place until deletePrivateMessages is called with the same id.
     */
    public int deletePrivateSession(String sessionId){
        return database.delete("private_sesstion_table","session_id=?", new String[]{sessionId});
    }
    public void deletePrivateMessages(String sessionId){
        database.delete("private_message_table","session_id=?", new String[]{sessionId});
    }
    /**
     * Marks every message in a session as read by setting readed to "0", the value getUnreadCount
     * does not count. Messages of every msg_from_who value are changed.
     */
    public void markPrivateMessagesRead(String sessionId){
        ContentValues values = new ContentValues();
        values.put("readed", "0");
        database.update("private_message_table", values,"session_id=?", new String[]{sessionId});
        Log.e("ttt", "sessionId"+sessionId);
    }
    /**
     * Overwrites the preview content of every session row with this id using raw SQL with bound
     * arguments. time and readed are left unchanged, so the session keeps its place in
     * getPrivateSessions' time ordering.
     */
    public void updatePrivateSessionContent(String sessionId, String content) {
        String sql = "update private_sesstion_table set content=? where session_id=?";
        database.execSQL(sql, new Object[] { content, sessionId });
    }
    /**
     * Never returns null: when no row matches, a freshly constructed PrivateSessionEntity comes
     * back with no fields set here. savePrivateSession relies on the id copied from _id being
     * positive to choose update over insert.
     */
    public PrivateSessionEntity getPrivateSession(String sessionId) {
        PrivateSessionEntity entity = new PrivateSessionEntity();
        Cursor cursor = database.query("private_sesstion_table", null, "session_id=?", new String[] { sessionId }, null, null, "");
        if(cursor!=null){
            if (cursor.moveToFirst()){
                entity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                entity.setUserId(cursor.getString(cursor.getColumnIndex("my_user_id")));
                entity.setToUserJid(cursor.getString(cursor.getColumnIndex("to_user_jid")));
                entity.setToUserId(cursor.getString(cursor.getColumnIndex("to_user_id")));
                entity.setSessionId(cursor.getString(cursor.getColumnIndex("session_id")));
                entity.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
                entity.setContent(cursor.getString(cursor.getColumnIndex("content")));
                entity.setName(cursor.getString(cursor.getColumnIndex("to_name")));
                entity.setTime(cursor.getString(cursor.getColumnIndex("time")));
                entity.setReaded(cursor.getString(cursor.getColumnIndex("readed")));
            }
        }
        if(cursor!=null)cursor.close();
        return entity;
    }
    /**
     * Lists the given user's sessions, newest first. time is ordered as stored, so its stored form
     * decides the order.
     */
    public ArrayList<PrivateSessionEntity> getPrivateSessions(String myUserId) {
        ArrayList<PrivateSessionEntity> list = new ArrayList<>();
        Cursor cursor = database.query("private_sesstion_table", null, "my_user_id=?",
                new String[] { myUserId }, null, null, "time desc");
        if(cursor!=null){
            while (cursor.moveToNext()) {
                PrivateSessionEntity entity = new PrivateSessionEntity();
                entity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                entity.setUserId(cursor.getString(cursor.getColumnIndex("my_user_id")));
                entity.setToUserJid(cursor.getString(cursor.getColumnIndex("to_user_jid")));
                entity.setToUserId(cursor.getString(cursor.getColumnIndex("to_user_id")));
                entity.setSessionId(cursor.getString(cursor.getColumnIndex("session_id")));
                entity.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
                entity.setContent(cursor.getString(cursor.getColumnIndex("content")));
                entity.setName(cursor.getString(cursor.getColumnIndex("to_name")));
                entity.setTime(cursor.getString(cursor.getColumnIndex("time")));
                entity.setReaded(cursor.getString(cursor.getColumnIndex("readed")));
                list.add(entity);
            }
        }
        if(cursor!=null)cursor.close();
        return list;
    }

    /**
     * selection is bound as the session id. Messages come back in ascending time, oldest first.
     */
    public ArrayList<PrivateMessageEntity> loadMessages(String selection) {
        ArrayList<PrivateMessageEntity> list = new ArrayList<>();
        Cursor cursor = database.query("private_message_table", null, "session_id=?", new String[]{selection}, null, null, "time asc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PrivateMessageEntity entity = new PrivateMessageEntity();
                entity.setSessionId(cursor.getString(cursor.getColumnIndex("session_id")));
                entity.setPacketId(cursor.getString(cursor.getColumnIndex("packet_id")));
                entity.setToUserId(cursor.getString(cursor.getColumnIndex("to_user_id")));
                entity.setMsgFrom(cursor.getInt(cursor.getColumnIndex("msg_from_who")));
                entity.setMsgType(cursor.getString(cursor.getColumnIndex("msg_type")));
                entity.setMsgContent(cursor.getString(cursor.getColumnIndex("msg_content")));
                entity.setTime(cursor.getString(cursor.getColumnIndex("time")));
                entity.readed = cursor.getString(cursor.getColumnIndex("readed"));
                list.add(entity);
            }
        }
        if (cursor != null) cursor.close();
        return list;
    }

    /**
     * Returns the largest _id in private_message_table, for example 57 when only rows 3 and 57
     * remain; this is not a count of rows or sessions. An aggregate query always yields one row,
     * so moveToFirst succeeds even when the table is empty.
     */
    public int countSessions() {
        String sql = "select max(_id) AS maxId from private_message_table";
        int id = 0;
        Cursor cursor = database.rawQuery(sql, null);
        if(cursor.moveToFirst()){
             id = cursor.getInt(cursor.getColumnIndex("maxId"));
        }
        cursor.close();
        return id;
    }

    /**
     * Inserts a system notice, or updates the existing one when the entity carries a positive id.
     * The update matches both my_id and _id, so the row must belong to the entity's my_id to
     * change.
     */
    public void saveSystemMessage(SystemMessageEntity entity) {
        ContentValues values = new ContentValues();
        values.put("my_id", entity.getMyId());
        values.put("from_user_id", entity.getFromUserId());
        values.put("from_user_url", entity.getFromImg());
        values.put("from_user_name", entity.getFromName());
        values.put("action", entity.getAction());
        values.put("content", entity.getContent());
        values.put("time", entity.getTime());
        values.put("notify_type", entity.getNotifyType());
        values.put("focus_relation", entity.getFocusRelation());
        values.put("type", entity.getType());
        values.put("readed", entity.getReaded());
        if(entity.getId() > 0){
            database.update("system_message_table", values, "my_id=? and _id=?",
                    new String[]{entity.getMyId(), entity.getId()+""});
        }else{
            database.insert("system_message_table", null, values);
        }
    }

    /**
     * Returns the notices newest first by time. my_id is set from the argument rather than read
     * from the row, because every returned row matched it.
     */
    public ArrayList<SystemMessageEntity> getSystemMessages(String myId) {
        ArrayList<SystemMessageEntity> list = new ArrayList<>();
        Cursor cursor = database.query("system_message_table", null, "my_id=?", new String[]{myId}, null, null,
                "time desc");
        if(cursor!=null){
            while (cursor.moveToNext()) {
                SystemMessageEntity entity = new SystemMessageEntity();
                entity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                entity.setMyId(myId);
                entity.setFromUserId(cursor.getString(cursor.getColumnIndex("from_user_id")));
                entity.setFromImg(cursor.getString(cursor.getColumnIndex("from_user_url")));
                entity.setFromName(cursor.getString(cursor.getColumnIndex("from_user_name")));
                entity.setFocusRelation(cursor.getString(cursor.getColumnIndex("focus_relation")));
                entity.setContent(cursor.getString(cursor.getColumnIndex("content")));
                entity.setAction(cursor.getString(cursor.getColumnIndex("action")));
                entity.setTime(cursor.getString(cursor.getColumnIndex("time")));
                entity.setNotifyType(cursor.getString(cursor.getColumnIndex("notify_type")));
                entity.setType(cursor.getString(cursor.getColumnIndex("type")));
                entity.setReaded(cursor.getString(cursor.getColumnIndex("readed")));
                list.add(entity);
            }
        }
        if(cursor!=null)cursor.close();
        return list;
    }

    /**
     * Removes one notice only if it belongs to myId. id is the _id passed as text, and the return
     * value is the number of rows deleted.
     */
    public int deleteSystemMessage(String myId, String id) {
        return database.delete("system_message_table", "my_id=? and _id=?", new String[]{myId, id});
    }
    /**
     * Changes readed from "1" to "0" across the whole table for every user, not for one my_id. A
     * row whose readed is another value above 0, such as 2, is not changed and still counts in
     * getUnreadCount.
     */
    public void markAllSystemMessagesRead(){
        String sql = "update system_message_table set readed=? where readed=?";
        database.execSQL(sql, new String[]{"0", "1"});
    }

    /**
     * Counts unread rows in the table chosen by tableType, where unread means readed compares
     * greater than 0. Type 6 counts private messages for user_id with msg_from_who 0, type 7
     * counts the user's sessions by my_user_id, and every other type counts system messages by
     * my_id, so DAOs built with type 0 or type 8 both count system messages. The count stays 0 if
     * the cursor is null.
     */
    public int getUnreadCount(String userId){
        int count = 0;
        Cursor cursor = null;
        switch (tableType){
            case 6:
                cursor = database.query("private_message_table", null, "user_id=? and readed > 0 and msg_from_who=0",
                        new String[]{userId}, null, null, null);
                if (cursor != null) {
                   count = cursor.getCount();
                    cursor.close();
                }
                Log.e("ttt", "queryUnreadMsgCount"+count);
                break;
            case 7:
                // This checks the session row's own readed flag, which is separate from the
                // per-message flags that markPrivateMessagesRead clears.
                cursor = database.query("private_sesstion_table", null, "my_user_id=? and readed > 0", new String[]{userId}, null, null, null);
                if (cursor != null) {
                    count = cursor.getCount();
                    cursor.close();
                }

                break;
            default:
                cursor = database.query("system_message_table", null, "my_id=? and readed > 0", new String[]{userId}, null, null, null);
                if (cursor != null) {
                    count = cursor.getCount();
                    cursor.close();
                }
                break;
        }
        return count;
    }
}
