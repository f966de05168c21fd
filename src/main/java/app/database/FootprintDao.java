/*
 * Keeps a per-user reading history in the SQLite table "foot_book_print", with each row found by
 * book id plus user id, and turns those rows into ReadHistoryEntity objects for shelf, history,
 * folder and search screens. Single-row writers and batch writers build ContentValues that skip
 * empty fields, call exists() and then update or insert. Folder methods rewrite only the folder
 * columns. Readers filter by the current user, map each cursor row column by column, and the shelf
 * and history readers then run markDownloaded and groupByFolder. markDownloaded checks download
 * records in t_download_file against cached file sizes, and groupByFolder collapses rows of view
 * type "2" under one header per folder id.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.NetWorkSearchEntity;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.epubreader.entity.CommonUtils;

import app.audio.FileUtils;
import app.download.DownloadFileUtils;
import app.settings.AppPrefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The database field used by every method comes from BaseDao through the constructor. The literal
 * table name in each query matches getTableName, except markDownloaded, which reads
 * t_download_file through a different DAO's database.
 */
public final class FootprintDao extends BaseDao {
    /**
     * The download-file DAO taken from the DatabaseManager singleton. Only its database field is
     * used, so markDownloaded can query the download table.
     */
    private ReaderTableDao helper;
    private DownloadFileUtils fileSizer;

    /**
     * Both fields are null when a constructor starts, so these checks always assign.
     * markDownloaded repeats the same lazy setup, so a maintainer who moves the lookup out of the
     * constructor keeps that method working.
     */
    public FootprintDao(SQLiteDatabase database) {
        super(database);
        if (helper == null) {
            helper = DatabaseManager.getInstance().getDownloadFileDao();
        }
        if (fileSizer == null) {
            fileSizer = new DownloadFileUtils();
        }
    }

    /**
     * Returns a new list. Rows whose view_type is not "2" are copied through in input order. Rows
     * of type "2" are replaced by one synthetic header per distinct folderId, placed where that
     * folder's first row appeared, and every row of the folder is stored in the header's mFolder.
     * Example: [A(0), B(2,f1), C(2,f2), D(2,f1)] gives [A, H(f1){B,D}, H(f2){C}]. The input list
     * and its entities are not reordered, but they become children of the headers.
     */
    public static ArrayList groupByFolder(ArrayList list) {
        ArrayList grouped = new ArrayList();
        ArrayList headers = new ArrayList();
        for (int i=0;i < list.size();i++) {
            ReadHistoryEntity entity = (ReadHistoryEntity) list.get(i);
            // view_type must be non-null on every element, since equals is called on it. A null
            // view_type throws NullPointerException out of this method, which has no catch of its
            // own.
            if (entity.view_type.equals("2")) {
                // The first folder row only creates a header here and falls through. The loop
                // below then matches it at j = 0 and adds the row as a child, so the first member
                // is not lost.
                if (headers.size() == 0) {
                    ReadHistoryEntity header = new ReadHistoryEntity();
                    header.folderId = entity.folderId;
                    header.view_type = entity.view_type;
                    header.floderName = entity.floderName;
                    headers.add(header);
                    grouped.add(header);
                }
                // The size is captured before the scan, so a header appended in the else branch
                // does not lengthen this pass. Both branches break, so each row joins exactly one
                // header. The scan is linear in the number of folders seen so far, and a null
                // folderId on a type "2" row throws at the equals below.
                int size = headers.size();
                for(int j =0; j < size;j++) {
                    ReadHistoryEntity header = (ReadHistoryEntity) headers.get(j);
                    if (entity.folderId.equals(header.folderId)) {
                        header.mFolder.add(entity);
                        break;
                    } else if (j == size - 1) {
                        ReadHistoryEntity newHeader = new ReadHistoryEntity();
                        newHeader.folderId = entity.folderId;
                        newHeader.view_type = entity.view_type;
                        newHeader.floderName = entity.floderName;
                        headers.add(newHeader);
                        grouped.add(newHeader);
                        // A freshly constructed ReadHistoryEntity must already hold a usable
                        // mFolder list, since it is added to without being created here.
                        newHeader.mFolder.add(entity);
                        break;
                    }
                }
            } else {
                grouped.add(entity);
            }
        }
        return grouped;
    }

    /**
     * Sets isDownLoadEd in place on each entity and returns nothing. It loads every download
     * record of the session user whose state is "1", then marks each entity. A takeOffFlag of "1"
     * marks it downloaded outright. Otherwise it needs a record whose fileId equals the bookId and
     * whose cached file is non-empty and exactly the recorded size. Callers run it before
     * grouping, so header entities made by groupByFolder are never marked.
     */
    private void markDownloaded(ArrayList list) {
        if (helper == null) {
            helper = DatabaseManager.getInstance().getDownloadFileDao();
        }
        if (fileSizer == null) {
            fileSizer = new DownloadFileUtils();
        }
        int appFlag = MPREpubReader.appState;
        // The download query filters on the session value and on download state "1". Records in
        // any other state never count as downloaded.
        String[] args = {CommonUtils.getSessionValue(), "1"};
        ArrayList downloads = new ArrayList();
        // The query goes through the helper's database handle rather than this DAO's. It returns
        // all columns, but only four are copied into each FileEntity.
        Cursor cursor = helper.database.query("t_download_file", null, " userId=? and fileDownLoadState=? ", args, null, null, null);
        // A failure while reading rows is printed and swallowed. The records read before it are
        // still used for marking, and the finally always closes the cursor.
        try {
            while (cursor.moveToNext()) {
                DownLoadFileTable.FileEntity fileEntity = new DownLoadFileTable.FileEntity();
                fileEntity.fileDownLoadState = cursor.getString(cursor.getColumnIndex("fileDownLoadState"));
                fileEntity.fileDownUrl = cursor.getString(cursor.getColumnIndex("fileDownUrl"));
                fileEntity.fileSize = cursor.getString(cursor.getColumnIndex("fileSize"));
                fileEntity.fileId = cursor.getString(cursor.getColumnIndex("fileId"));
                downloads.add(fileEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // When there are no finished downloads or no entities, nothing is touched, and every
        // entity keeps whatever isDownLoadEd it already had.
        if (downloads.size() > 0 && list.size() > 0) {
            for (Iterator it = list.iterator(); it.hasNext(); ) {
                ReadHistoryEntity entity = (ReadHistoryEntity) it.next();
                // takeOffFlag "1" short-circuits the file check, so such entities count as
                // downloaded even without any download record.
                if (!TextUtils.isEmpty(entity.takeOffFlag) && "1".equals(entity.takeOffFlag)) {
                    entity.isDownLoadEd = true;
                } else {
                    // Each non-matching record seen before a match sets the flag to false. A later
                    // match overwrites it, so the final value reflects only the first record whose
                    // fileId equals the bookId, or false when none does.
                    Iterator downloadIter = downloads.iterator();
                    while (downloadIter.hasNext()) {
                        DownLoadFileTable.FileEntity download = (DownLoadFileTable.FileEntity) downloadIter.next();
                        // A null bookId throws here. The exception reaches the caller's catch,
                        // which then skips grouping and returns the flat list.
                        if (entity.bookId.equals(download.fileId)) {
                            long cacheFileSize = DownloadFileUtils.getCacheFileSize(download.fileDownUrl);
                            // fileSize is parsed as a long, so a null or non-numeric stored size
                            // throws NumberFormatException to the caller. Example: recorded "2048"
                            // and cached 2048 gives true. A cached size of 0 or 1024 gives false.
                            if (cacheFileSize <= 0 || Long.valueOf(download.fileSize).longValue() != cacheFileSize) {
                                entity.isDownLoadEd = false;
                            } else {
                                entity.isDownLoadEd = true;
                            }
                            // Stops at the first matching record, so duplicate download rows for
                            // one book after the first are ignored.
                            break;
                        } else {
                            entity.isDownLoadEd = false;
                        }

                    }
                }
            }
        }
    }

    /**
     * Treats null and "" alike. Writers use it to leave a column out of the ContentValues, so an
     * update keeps the stored value and an insert leaves the column's default.
     */
    private static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    /**
     * For each listed book of the AppPrefs user, sets folder_id to "-1" and read_type to "0". It
     * runs without a transaction, so each update commits alone, and an exception stops the loop
     * with earlier rows already changed. Books with no row simply match nothing.
     */
    public final synchronized void moveOutOfFolders(ArrayList list) {
        int appFlag = MPREpubReader.appState;
        String userId = AppPrefs.getInstance().getUserId();
        ContentValues values = null;
        try {
            values = new ContentValues();
            for (int i = 0; i < list.size(); i++) {
                ReadHistoryEntity entity = (ReadHistoryEntity) list.get(i);
                // The same two values are put on every pass, so reusing one ContentValues for
                // every row cannot carry stale data.
                values.put("folder_id", "-1");
                values.put("read_type", "0");
                database.update("foot_book_print", values, "book_id =? and user_id =? ", new String[]{entity.bookId, userId});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }

    /**
     * Supplies BaseDao with the same table name that the methods here write out literally.
     */
    @Override
    protected final String getTableName() {
        return "foot_book_print";
    }

    /**
     * Writes isupdate_folder = flag on each listed book of the AppPrefs user inside one
     * transaction. Any exception, including a null list or a non-ReadHistoryEntity element, skips
     * setTransactionSuccessful, so endTransaction rolls back every update in the batch.
     */
    public final synchronized void updateFolderUpdateFlag(int flag, List list) {
        String userId = AppPrefs.getInstance().getUserId();
        database.beginTransaction();
        ContentValues values = null;
        try {
            for (int i = 0; i < list.size(); i++) {
                values = new ContentValues();
                // The cast lets an element of any other type throw ClassCastException, which rolls
                // back the batch. Only bookId is read from it.
                BookEntity entity = (ReadHistoryEntity) list.get(i);
                values.put("isupdate_folder", Integer.valueOf(flag));
                database.update("foot_book_print", values, "book_id =? and user_id =? ", new String[]{entity.bookId, userId});
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
            if (values != null) {
                values.clear();
            }
        }
    }

    /**
     * Upserts one row for the AppPrefs user. Empty string fields are left out, so an update keeps
     * their old column values. isupdate_folder, read_type, updateTime and updatestatus are always
     * written. Nothing reaches the database when bookId is empty, and a null entity returns at
     * once.
     */
    public final synchronized void saveEntity(ReadHistoryEntity entity) {
        String userId = AppPrefs.getInstance().getUserId();
        if (entity == null) {
            return;
        }
        ContentValues values = null;
        try {
            values = new ContentValues();
            if (isNotEmpty(entity.bookId)) {
                values.put("book_id", entity.bookId);
            }
            if (isNotEmpty(userId)) {
                values.put("user_id", userId);
            }
            if (isNotEmpty(entity.readHostotyId)) {
                values.put("readHostotyid", entity.readHostotyId);
            }
            if (isNotEmpty(entity.last_read_cfi)) {
                values.put("book_mark_cfi", entity.last_read_cfi);
            }
            if (isNotEmpty(entity.bookName)) {
                values.put("book_name", entity.bookName);
            }
            if (isNotEmpty(entity.readHistory)) {
                values.put("read_history", entity.readHistory);
            }
            // note_number is parsed with Integer.valueOf, so non-numeric text throws, and the
            // outer catch abandons the whole save. Zero or negative counts are left out, so this
            // method never lowers a stored count to 0.
            if (isNotEmpty(entity.note_number) && Integer.valueOf(entity.note_number).intValue() > 0) {
                values.put("note_number", entity.note_number);
            }
            if (isNotEmpty(entity.read_progress)) {
                values.put("pdf_read_press", entity.read_progress);
            }
            if (isNotEmpty(entity.readNumber)) {
                values.put("pdf_number_page", entity.readNumber);
            }
            if (isNotEmpty(entity.bookType)) {
                values.put("book_type", entity.bookType);
            }
            if (isNotEmpty(entity.classification)) {
                values.put("classification", entity.classification);
            }
            // Written even when the entity's flag is 0, so saving an entity overwrites the stored
            // folder-update flag.
            values.put("isupdate_folder", Integer.valueOf(entity.isFolderUpdate));
            if (isNotEmpty(entity.bookImage)) {
                values.put("book_Image", entity.bookImage);
            }
            if (isNotEmpty(entity.isBuy)) {
                values.put("isBuy", entity.isBuy);
            }
            if (isNotEmpty(entity.bookAuthor)) {
                values.put("book_Author", entity.bookAuthor);
            }
            if (isNotEmpty(entity.bookDes)) {
                values.put("book_Des", entity.bookDes);
            }
            if (isNotEmpty(entity.takeOffFlag)) {
                values.put("takeOffFlag", entity.takeOffFlag);
            }
            if (isNotEmpty(entity.isLocal)) {
                values.put("local_book", entity.isLocal);
            }
            // Put unconditionally, so a null view_type stores NULL. On an update this clears the
            // row's read_type, which groupByFolder later calls equals on.
            values.put("read_type", entity.view_type);
            if (isNotEmpty(entity.floderName)) {
                values.put("folder_name", entity.floderName);
            }
            if (isNotEmpty(entity.folderId)) {
                values.put("folder_id", entity.folderId);
            }
            // Only a positive folder time is written, so 0 leaves an existing folder_time as it
            // was.
            long folderYystemTime = entity.folderYystemTime;
            if (folderYystemTime > 0) {
                values.put("folder_time", Long.valueOf(folderYystemTime));
            }
            // The local path goes into reserve1. Most readers map reserve1 back to
            // book_local_path, but findByBookId maps it to localBookPath.
            if (isNotEmpty(entity.book_local_path)) {
                values.put("reserve1", entity.book_local_path);
            }
            if (isNotEmpty(entity.reserve2)) {
                values.put("reserve2", entity.reserve2);
            }
            if (isNotEmpty(entity.bookProductTime)) {
                values.put("bookProduct_Time", entity.bookProductTime);
            }
            // An updateTime of 0 is replaced by the current time in milliseconds. Since the list
            // readers sort by updateTime descending, a save without an explicit time moves the
            // book to the top. Example: a save with updateTime 0 makes the row newest.
            long updateTime = entity.updateTime;
            if (0 != updateTime) {
                values.put("updateTime", Long.valueOf(updateTime));
            } else {
                values.put("updateTime", Long.valueOf(System.currentTimeMillis()));
            }
            values.put("updatestatus", Integer.valueOf(entity.isUpdate));
            if (isNotEmpty(entity.read_policy)) {
                values.put("read_policy", entity.read_policy);
            }
            // exists() and the write run as separate statements. Only this method's synchronized
            // lock keeps them paired, so unsynchronized writers such as upsertEntity can
            // interleave between them.
            if (isNotEmpty(entity.bookId)) {
                if (exists(entity.bookId, userId)) {
                    database.update("foot_book_print", values, "book_id =? and user_id =? ", new String[]{entity.bookId, userId});
                } else {
                    // insert reports failure by returning -1 rather than throwing, and the result
                    // is discarded here, so a failed insert is silent.
                    database.insert("foot_book_print", null, values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }

    /**
     * Renames a folder by setting folder_name on every row with that folder id for the session
     * user. It returns the number of rows changed: 3 for a folder holding three books, 0 for an
     * unknown id, and -1 when an exception occurs.
     */
    public final long renameFolder(String folderName, String folderId) {
        String userId = CommonUtils.getSessionValue();
        ContentValues values = null;
        try {
            values = new ContentValues();
            values.put("folder_name", folderName);
            return database.update("foot_book_print", values, "folder_id =? and user_id =? ", new String[]{folderId, userId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (values != null) {
                values.clear();
            }
        }
        return -1;
    }

    /**
     * For each header in the list, copies each child's folder name, time and id onto that child's
     * row and sets read_type to "2". There is no transaction. It returns the row count of the last
     * update only, and -1 for a null list or when no child was processed. On an exception it
     * returns the count from the last update that succeeded.
     */
    public final synchronized long updateFolderChildren(List list) {
        long result = -1;
        int appFlag = MPREpubReader.appState;
        String userId = AppPrefs.getInstance().getUserId();
        if (list == null) {
            return -1;
        }
        ContentValues values = null;
        try {
            values = new ContentValues();
            for (int i = 0; i < list.size(); i++) {
                ReadHistoryEntity entity = (ReadHistoryEntity) list.get(i);
                for (int j = 0; j < entity.mFolder.size(); j++) {
                    ReadHistoryEntity child = entity.mFolder.get(j);
                    // All four keys are overwritten on every pass, so the shared ContentValues
                    // never leaks a previous child's folder. The folder data comes from the child,
                    // not from the header in list.
                    values.put("folder_name", child.floderName);
                    values.put("folder_time", Long.valueOf(child.folderYystemTime));
                    values.put("folder_id", child.folderId);
                    values.put("read_type", "2");
                    result = database.update("foot_book_print", values, "book_id =? and user_id =? ", new String[]{child.bookId, userId});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returning from the catch still runs the finally block, so values is cleared on both
            // paths.
            return result;
        } finally {
            if (values != null) {
                values.clear();
            }
        }
        return result;

    }

    /**
     * Returns the number of rows deleted for that book and the session user, which is 0 when none
     * matched, or -1 if the delete throws.
     */
    public final int deleteByBookId(String bookId) {
        String mySessionId = CommonUtils.getSessionValue();
        int delete = -1;
        try {
            delete = database.delete("foot_book_print", "book_id =? and user_id =? ", new String[]{bookId, mySessionId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return delete;
    }

    /**
     * Deletes the listed books of the session user in one transaction. With a null or empty list
     * the success flag is never set, so endTransaction ends an empty transaction. An exception
     * partway through rolls back every delete in the batch.
     */
    public final void deleteBooks(List list) {
        String userId = CommonUtils.getSessionValue();
        try {
            database.beginTransaction();
            if (list != null && list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    ReadHistoryEntity entity = (ReadHistoryEntity) list.get(i);
                    database.delete("foot_book_print", "book_id =? and user_id =? ", new String[]{entity.bookId, userId});
                }
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Reports whether any row exists for this bookId and the given userId, returning false for an
     * empty bookId without querying and false on any exception. Writers pass in their own user id,
     * so the check matches whichever source each writer used.
     */
    public final boolean exists(String bookId, String userId) {
        Cursor cursor = null;
        try {
            if (TextUtils.isEmpty(bookId)) {
                return false;
            }
            cursor = database.query("foot_book_print", null, "book_id =? and user_id =? ", new String[]{bookId, userId}, null, null, null);
            // With a positive count, moveToNext succeeds on the first row, so this branch returns
            // true. The finally closes the cursor again after the branch has closed it.
            if (cursor != null && cursor.getCount() > 0) {
                boolean moveToNext = cursor.moveToNext();
                if (moveToNext) {
                    cursor.close();
                    return true;
                }
                cursor.close();
                return false;
            } else if (cursor != null) {
                cursor.close();
                return false;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Returns a partly filled entity for the session user, or null when nothing matches or an
     * exception occurs. Folder, history and update-time fields are not read. If several rows
     * match, each overwrites the entity, so the last row wins.
     */
    public final ReadHistoryEntity findByBookId(String bookId) {
        String mySessionId = CommonUtils.getSessionValue();
        Cursor cursor = null;
        ReadHistoryEntity entity = null;
        try {
            cursor = database.query("foot_book_print", null, "book_id =? and user_id =? ", new String[]{bookId, mySessionId}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    entity = new ReadHistoryEntity();
                    entity.bookId = cursor.getString(cursor.getColumnIndex("book_id"));
                    entity.last_read_cfi = cursor.getString(cursor.getColumnIndex("book_mark_cfi"));
                    entity.bookName = cursor.getString(cursor.getColumnIndex("book_name"));
                    entity.bookImage = cursor.getString(cursor.getColumnIndex("book_Image"));
                    entity.bookAuthor = cursor.getString(cursor.getColumnIndex("book_Author"));
                    entity.bookDes = cursor.getString(cursor.getColumnIndex("book_Des"));
                    entity.takeOffFlag = cursor.getString(cursor.getColumnIndex("takeOffFlag"));
                    entity.isLocal = cursor.getString(cursor.getColumnIndex("local_book"));
                    // reserve1 lands in localBookPath here, while the other readers put it in
                    // book_local_path. Callers of this method must read localBookPath.
                    entity.localBookPath = cursor.getString(cursor.getColumnIndex("reserve1"));
                    entity.bookProductTime = cursor.getString(cursor.getColumnIndex("bookProduct_Time"));
                    entity.isBuy = cursor.getString(cursor.getColumnIndex("isBuy"));
                    entity.bookType = cursor.getString(cursor.getColumnIndex("book_type"));//书籍类型 pdf
                    entity.read_progress =  cursor.getString(cursor.getColumnIndex("pdf_read_press"));// pdf阅读进度
                    entity.readNumber = cursor.getString(cursor.getColumnIndex("pdf_number_page"));//pdf阅读页码
                }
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
     * Returns rows of the session user whose local_book is "0". There is no ORDER BY, so their
     * order is whatever SQLite yields. readHistory, note_number, updateTime and updatestatus are
     * not filled, and an error mid-read returns the rows read so far.
     */
    public final ArrayList getNetworkBooks() {
        String userId = CommonUtils.getSessionValue();
        ArrayList list = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = database.query("foot_book_print", null, "local_book =? and user_id =? ", new String[]{"0", userId}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ReadHistoryEntity entity = new ReadHistoryEntity();
                    entity.bookId = cursor.getString(cursor.getColumnIndex("book_id"));
                    entity.last_read_cfi = cursor.getString(cursor.getColumnIndex("book_mark_cfi"));
                    entity.bookName = cursor.getString(cursor.getColumnIndex("book_name"));
                    entity.bookImage = cursor.getString(cursor.getColumnIndex("book_Image"));
                    entity.bookAuthor = cursor.getString(cursor.getColumnIndex("book_Author"));
                    entity.bookDes = cursor.getString(cursor.getColumnIndex("book_Des"));
                    entity.takeOffFlag = cursor.getString(cursor.getColumnIndex("takeOffFlag"));
                    entity.isLocal = cursor.getString(cursor.getColumnIndex("local_book"));
                    entity.view_type = cursor.getString(cursor.getColumnIndex("read_type"));
                    entity.floderName = cursor.getString(cursor.getColumnIndex("folder_name"));
                    entity.folderId = cursor.getString(cursor.getColumnIndex("folder_id"));
                    entity.isFolderUpdate = cursor.getInt(cursor.getColumnIndex("isupdate_folder"));
                    entity.folderYystemTime = cursor.getLong(cursor.getColumnIndex("folder_time"));
                    entity.book_local_path = cursor.getString(cursor.getColumnIndex("reserve1"));
                    entity.bookProductTime = cursor.getString(cursor.getColumnIndex("bookProduct_Time"));
                    entity.classification = cursor.getString(cursor.getColumnIndex("classification"));
                    entity.read_policy = cursor.getString(cursor.getColumnIndex("read_policy"));
                    entity.isBuy = cursor.getString(cursor.getColumnIndex("isBuy"));
                    entity.bookType = cursor.getString(cursor.getColumnIndex("book_type"));//书籍类型 pdf
                    entity.read_progress =  cursor.getString(cursor.getColumnIndex("pdf_read_press"));// pdf阅读进度
                    entity.readNumber = cursor.getString(cursor.getColumnIndex("pdf_number_page"));//pdf阅读页码
                    list.add(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Uses the same filter and order as getLocalBookshelf: session user, read_type "2", local_book
     * "1", newest updateTime first. It returns the flat rows without download marking or folder
     * grouping.
     */
    public final ArrayList getLocalFolders() {
        ArrayList list = new ArrayList();
        String userId = CommonUtils.getSessionValue();
        Cursor cursor = null;
        try {
            cursor = database.query("foot_book_print", null, "user_id =? and read_type =? and local_book =? ", new String[]{userId, "2", "1"}, null, null, " updateTime desc", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ReadHistoryEntity entity = new ReadHistoryEntity();
                    entity.bookId = cursor.getString(cursor.getColumnIndex("book_id"));
                    entity.readHostotyId = cursor.getString(cursor.getColumnIndex("readHostotyid"));
                    entity.last_read_cfi = cursor.getString(cursor.getColumnIndex("book_mark_cfi"));
                    entity.bookName = cursor.getString(cursor.getColumnIndex("book_name"));
                    entity.readHistory = cursor.getString(cursor.getColumnIndex("read_history"));
                    entity.note_number = cursor.getString(cursor.getColumnIndex("note_number"));
                    entity.bookImage = cursor.getString(cursor.getColumnIndex("book_Image"));
                    entity.bookAuthor = cursor.getString(cursor.getColumnIndex("book_Author"));
                    entity.bookDes = cursor.getString(cursor.getColumnIndex("book_Des"));
                    entity.takeOffFlag = cursor.getString(cursor.getColumnIndex("takeOffFlag"));
                    entity.isLocal = cursor.getString(cursor.getColumnIndex("local_book"));
                    entity.view_type = cursor.getString(cursor.getColumnIndex("read_type"));
                    entity.floderName = cursor.getString(cursor.getColumnIndex("folder_name"));
                    entity.isFolderUpdate = cursor.getInt(cursor.getColumnIndex("isupdate_folder"));
                    entity.folderId = cursor.getString(cursor.getColumnIndex("folder_id"));
                    entity.folderYystemTime = cursor.getLong(cursor.getColumnIndex("folder_time"));
                    entity.book_local_path = cursor.getString(cursor.getColumnIndex("reserve1"));
                    entity.reserve2 = cursor.getString(cursor.getColumnIndex("reserve2"));
                    entity.bookProductTime = cursor.getString(cursor.getColumnIndex("bookProduct_Time"));
                    entity.isUpdate = cursor.getInt(cursor.getColumnIndex("updatestatus"));
                    entity.updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
                    entity.read_policy = cursor.getString(cursor.getColumnIndex("read_policy"));
                    entity.classification = cursor.getString(cursor.getColumnIndex("classification"));
                    entity.isBuy = cursor.getString(cursor.getColumnIndex("isBuy"));
                    entity.bookType = cursor.getString(cursor.getColumnIndex("book_type"));//书籍类型 pdf
                    entity.read_progress =  cursor.getString(cursor.getColumnIndex("pdf_read_press"));// pdf阅读进度
                    entity.readNumber = cursor.getString(cursor.getColumnIndex("pdf_number_page"));//pdf阅读页码
                    list.add(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns every row in one folder for the session user, whatever its local_book value, newest
     * first. Rows whose local_book is "0" and which have an image name also get their cover icon
     * loaded.
     */
    public final ArrayList queryFolderBooks(String folderId) {
        String mySessionId = CommonUtils.getSessionValue();
        ArrayList list = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = database.query("foot_book_print", null, "folder_id =? and user_id =? ", new String[]{folderId, mySessionId}, null, null, " updateTime desc", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ReadHistoryEntity entity = new ReadHistoryEntity();
                    entity.bookId = cursor.getString(cursor.getColumnIndex("book_id"));
                    entity.readHostotyId = cursor.getString(cursor.getColumnIndex("readHostotyid"));
                    entity.last_read_cfi = cursor.getString(cursor.getColumnIndex("book_mark_cfi"));
                    entity.bookName = cursor.getString(cursor.getColumnIndex("book_name"));
                    entity.readHistory = cursor.getString(cursor.getColumnIndex("read_history"));
                    entity.note_number = cursor.getString(cursor.getColumnIndex("note_number"));
                    entity.bookImage = cursor.getString(cursor.getColumnIndex("book_Image"));
                    entity.bookAuthor = cursor.getString(cursor.getColumnIndex("book_Author"));
                    entity.bookDes = cursor.getString(cursor.getColumnIndex("book_Des"));
                    entity.takeOffFlag = cursor.getString(cursor.getColumnIndex("takeOffFlag"));
                    entity.isLocal = cursor.getString(cursor.getColumnIndex("local_book"));
                    entity.isFolderUpdate = cursor.getInt(cursor.getColumnIndex("isupdate_folder"));
                    entity.view_type = cursor.getString(cursor.getColumnIndex("read_type"));
                    entity.floderName = cursor.getString(cursor.getColumnIndex("folder_name"));
                    entity.folderId = cursor.getString(cursor.getColumnIndex("folder_id"));
                    entity.folderYystemTime = cursor.getLong(cursor.getColumnIndex("folder_time"));
                    entity.isBuy = cursor.getString(cursor.getColumnIndex("isBuy"));
                    entity.book_local_path = cursor.getString(cursor.getColumnIndex("reserve1"));
                    entity.reserve2 = cursor.getString(cursor.getColumnIndex("reserve2"));
                    entity.bookProductTime = cursor.getString(cursor.getColumnIndex("bookProduct_Time"));
                    entity.isUpdate = cursor.getInt(cursor.getColumnIndex("updatestatus"));
                    entity.updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
                    entity.read_policy = cursor.getString(cursor.getColumnIndex("read_policy"));
                    entity.classification = cursor.getString(cursor.getColumnIndex("classification"));
                    entity.bookType = cursor.getString(cursor.getColumnIndex("book_type"));//书籍类型 pdf
                    entity.read_progress =  cursor.getString(cursor.getColumnIndex("pdf_read_press"));// pdf阅读进度
                    entity.readNumber = cursor.getString(cursor.getColumnIndex("pdf_number_page"));//pdf阅读页码
                    // The cover lookup runs once per qualifying row while the cursor is still
                    // open, so its cost grows with the folder size.
                    if ("0".equals(entity.isLocal) && !TextUtils.isEmpty(entity.bookImage)) {
                        entity.mConverIcon = FileUtils.getCoverIcon(entity.bookImage);
                    }
                    list.add(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Reads the same rows as getLocalFolders, then marks downloads and groups them. Every row here
     * has read_type "2", so the result holds only folder headers, ordered by each folder's most
     * recently updated book. Example: rows B(f1), C(f2), D(f1) newest first give [H(f1){B,D},
     * H(f2){C}].
     */
    public final ArrayList getLocalBookshelf() {
        ArrayList list = new ArrayList();
        String userId = CommonUtils.getSessionValue();
        Cursor cursor = null;
        try {
            cursor = database.query("foot_book_print", null, "user_id =? and read_type =? and local_book =? ", new String[]{userId, "2", "1"}, null, null, " updateTime desc", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ReadHistoryEntity entity = new ReadHistoryEntity();
                    entity.bookId = cursor.getString(cursor.getColumnIndex("book_id"));
                    entity.readHostotyId = cursor.getString(cursor.getColumnIndex("readHostotyid"));
                    entity.last_read_cfi = cursor.getString(cursor.getColumnIndex("book_mark_cfi"));
                    entity.bookName = cursor.getString(cursor.getColumnIndex("book_name"));
                    entity.readHistory = cursor.getString(cursor.getColumnIndex("read_history"));
                    entity.note_number = cursor.getString(cursor.getColumnIndex("note_number"));
                    entity.bookImage = cursor.getString(cursor.getColumnIndex("book_Image"));
                    entity.bookAuthor = cursor.getString(cursor.getColumnIndex("book_Author"));
                    entity.bookDes = cursor.getString(cursor.getColumnIndex("book_Des"));
                    entity.takeOffFlag = cursor.getString(cursor.getColumnIndex("takeOffFlag"));
                    entity.isLocal = cursor.getString(cursor.getColumnIndex("local_book"));
                    entity.view_type = cursor.getString(cursor.getColumnIndex("read_type"));
                    entity.floderName = cursor.getString(cursor.getColumnIndex("folder_name"));
                    entity.isFolderUpdate = cursor.getInt(cursor.getColumnIndex("isupdate_folder"));
                    entity.folderId = cursor.getString(cursor.getColumnIndex("folder_id"));
                    entity.folderYystemTime = cursor.getLong(cursor.getColumnIndex("folder_time"));
                    entity.book_local_path = cursor.getString(cursor.getColumnIndex("reserve1"));
                    entity.reserve2 = cursor.getString(cursor.getColumnIndex("reserve2"));
                    entity.bookProductTime = cursor.getString(cursor.getColumnIndex("bookProduct_Time"));
                    entity.isUpdate = cursor.getInt(cursor.getColumnIndex("updatestatus"));
                    entity.updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
                    entity.classification = cursor.getString(cursor.getColumnIndex("classification"));
                    entity.read_policy = cursor.getString(cursor.getColumnIndex("read_policy"));
                    entity.isBuy = cursor.getString(cursor.getColumnIndex("isBuy"));
                    entity.bookType = cursor.getString(cursor.getColumnIndex("book_type"));//书籍类型 pdf
                    entity.read_progress =  cursor.getString(cursor.getColumnIndex("pdf_read_press"));// pdf阅读进度
                    entity.readNumber = cursor.getString(cursor.getColumnIndex("pdf_number_page"));//pdf阅读页码
                    list.add(entity);
                }
                // Marking and grouping run only when the cursor had rows. If either throws, for
                // example on a null folderId or a bad file size, the catch leaves the flat
                // ungrouped list in place.
                markDownloaded(list);
                ArrayList grouped = groupByFolder(list);
                // Clearing and refilling keeps the same list object that is returned.
                list.clear();
                list.addAll(grouped);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Counts the session user's rows with read_type "0" and returns 1 + limit − count. Example:
     * limit 10 and 3 rows gives 8, and 12 rows gives −1. With no such rows, or on an error, it
     * returns the initial 1, not limit + 1. Only the read_type column is fetched, since just the
     * count is needed.
     */
    public final int getRemainingCount(int limit) {
        String userId = CommonUtils.getSessionValue();
        int i = 1;
        Cursor cursor = null;
        try {
            cursor = database.query("foot_book_print", new String[]{"read_type"}, "user_id =? and read_type =? ", new String[]{userId, "0"}, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                i =  1+ limit - cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return i;
    }

    /**
     * Returns the session user's rows with isupdate_folder "1" and local_book "1", newest first,
     * flat and without download marking. updateFolderUpdateFlag and the save methods set that
     * flag.
     */
    public final ArrayList getFolderUpdates() {
        ArrayList list = new ArrayList();
        String userId = CommonUtils.getSessionValue();
        Cursor cursor = null;
        try {
            cursor = database.query("foot_book_print", null, "user_id =? and isupdate_folder =? and local_book =? ", new String[]{userId, "1", "1"}, null, null, " updateTime desc", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ReadHistoryEntity entity = new ReadHistoryEntity();
                    entity.bookId = cursor.getString(cursor.getColumnIndex("book_id"));
                    entity.readHostotyId = cursor.getString(cursor.getColumnIndex("readHostotyid"));
                    entity.last_read_cfi = cursor.getString(cursor.getColumnIndex("book_mark_cfi"));
                    entity.bookName = cursor.getString(cursor.getColumnIndex("book_name"));
                    entity.readHistory = cursor.getString(cursor.getColumnIndex("read_history"));
                    entity.note_number = cursor.getString(cursor.getColumnIndex("note_number"));
                    entity.bookImage = cursor.getString(cursor.getColumnIndex("book_Image"));
                    entity.bookAuthor = cursor.getString(cursor.getColumnIndex("book_Author"));
                    entity.bookDes = cursor.getString(cursor.getColumnIndex("book_Des"));
                    entity.takeOffFlag = cursor.getString(cursor.getColumnIndex("takeOffFlag"));
                    entity.isLocal = cursor.getString(cursor.getColumnIndex("local_book"));
                    entity.view_type = cursor.getString(cursor.getColumnIndex("read_type"));
                    entity.floderName = cursor.getString(cursor.getColumnIndex("folder_name"));
                    entity.isFolderUpdate = cursor.getInt(cursor.getColumnIndex("isupdate_folder"));
                    entity.folderId = cursor.getString(cursor.getColumnIndex("folder_id"));
                    entity.folderYystemTime = cursor.getLong(cursor.getColumnIndex("folder_time"));
                    entity.book_local_path = cursor.getString(cursor.getColumnIndex("reserve1"));
                    entity.reserve2 = cursor.getString(cursor.getColumnIndex("reserve2"));
                    entity.bookProductTime = cursor.getString(cursor.getColumnIndex("bookProduct_Time"));
                    entity.isUpdate = cursor.getInt(cursor.getColumnIndex("updatestatus"));
                    entity.updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
                    entity.read_policy = cursor.getString(cursor.getColumnIndex("read_policy"));
                    entity.classification = cursor.getString(cursor.getColumnIndex("classification"));
                    entity.isBuy = cursor.getString(cursor.getColumnIndex("isBuy"));
                    entity.bookType = cursor.getString(cursor.getColumnIndex("book_type"));//书籍类型 pdf
                    entity.read_progress =  cursor.getString(cursor.getColumnIndex("pdf_read_press"));// pdf阅读进度
                    entity.readNumber = cursor.getString(cursor.getColumnIndex("pdf_number_page"));//pdf阅读页码
                    list.add(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns the stored book_mark_cfi for the session user. It gives "" when no row matches or on
     * an error, null when the column itself is NULL, and the last row's value when several match.
     */
    public final String getLastReadCfi(String bookId) {
        String last_read_cfi = "";
        String userId = CommonUtils.getSessionValue();
        Cursor cursor = null;
        try {
            cursor = database.query("foot_book_print", null, "book_id =? and user_id =? ", new String[]{bookId, userId}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    last_read_cfi = cursor.getString(cursor.getColumnIndex("book_mark_cfi"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return last_read_cfi;
    }

    /**
     * Returns every local_book "1" row of the session user, of any read_type, newest first, as
     * flat entities without download marking, grouping or cover icons.
     */
    public final ArrayList getLocalBooks() {
        ArrayList list = new ArrayList();
        String userId = CommonUtils.getSessionValue();
        Cursor cursor = null;
        try {
            cursor = database.query("foot_book_print", null, "user_id =? and local_book =? ", new String[]{userId, "1"}, null, null, " updateTime desc", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ReadHistoryEntity entity = new ReadHistoryEntity();
                    entity.bookId = cursor.getString(cursor.getColumnIndex("book_id"));
                    entity.readHostotyId = cursor.getString(cursor.getColumnIndex("readHostotyid"));
                    entity.last_read_cfi = cursor.getString(cursor.getColumnIndex("book_mark_cfi"));
                    entity.bookName = cursor.getString(cursor.getColumnIndex("book_name"));
                    entity.readHistory = cursor.getString(cursor.getColumnIndex("read_history"));
                    entity.note_number = cursor.getString(cursor.getColumnIndex("note_number"));
                    entity.bookImage = cursor.getString(cursor.getColumnIndex("book_Image"));
                    entity.bookAuthor = cursor.getString(cursor.getColumnIndex("book_Author"));
                    entity.bookDes = cursor.getString(cursor.getColumnIndex("book_Des"));
                    entity.takeOffFlag = cursor.getString(cursor.getColumnIndex("takeOffFlag"));
                    entity.isLocal = cursor.getString(cursor.getColumnIndex("local_book"));
                    entity.view_type = cursor.getString(cursor.getColumnIndex("read_type"));
                    entity.floderName = cursor.getString(cursor.getColumnIndex("folder_name"));
                    entity.isFolderUpdate = cursor.getInt(cursor.getColumnIndex("isupdate_folder"));
                    entity.folderId = cursor.getString(cursor.getColumnIndex("folder_id"));
                    entity.folderYystemTime = cursor.getLong(cursor.getColumnIndex("folder_time"));
                    entity.book_local_path = cursor.getString(cursor.getColumnIndex("reserve1"));
                    entity.reserve2 = cursor.getString(cursor.getColumnIndex("reserve2"));
                    entity.bookProductTime = cursor.getString(cursor.getColumnIndex("bookProduct_Time"));
                    entity.isUpdate = cursor.getInt(cursor.getColumnIndex("updatestatus"));
                    entity.updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
                    entity.classification = cursor.getString(cursor.getColumnIndex("classification"));
                    entity.read_policy = cursor.getString(cursor.getColumnIndex("read_policy"));
                    entity.isBuy = cursor.getString(cursor.getColumnIndex("isBuy"));
                    entity.bookType = cursor.getString(cursor.getColumnIndex("book_type"));//书籍类型 pdf
                    entity.read_progress =  cursor.getString(cursor.getColumnIndex("pdf_read_press"));// pdf阅读进度
                    entity.readNumber = cursor.getString(cursor.getColumnIndex("pdf_number_page"));//pdf阅读页码
                    list.add(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Fully maps the session user's row for one book, or returns null when absent or on error. The
     * last row wins if several match. Unlike the history readers, it loads no cover icon and does
     * no download marking.
     */
    public final ReadHistoryEntity getBookRecord(String bookId) {
        String userId = CommonUtils.getSessionValue();
        ReadHistoryEntity entity = null;
        Cursor cursor = null;
        try {
            cursor = database.query("foot_book_print", null, "book_id =? and user_id =? ", new String[]{bookId, userId}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    entity = new ReadHistoryEntity();
                    entity.bookId = cursor.getString(cursor.getColumnIndex("book_id"));
                    entity.readHostotyId = cursor.getString(cursor.getColumnIndex("readHostotyid"));
                    entity.last_read_cfi = cursor.getString(cursor.getColumnIndex("book_mark_cfi"));
                    entity.bookName = cursor.getString(cursor.getColumnIndex("book_name"));
                    entity.readHistory = cursor.getString(cursor.getColumnIndex("read_history"));
                    entity.note_number = cursor.getString(cursor.getColumnIndex("note_number"));
                    entity.bookImage = cursor.getString(cursor.getColumnIndex("book_Image"));
                    entity.bookAuthor = cursor.getString(cursor.getColumnIndex("book_Author"));
                    entity.bookDes = cursor.getString(cursor.getColumnIndex("book_Des"));
                    entity.takeOffFlag = cursor.getString(cursor.getColumnIndex("takeOffFlag"));
                    entity.isLocal = cursor.getString(cursor.getColumnIndex("local_book"));
                    entity.isFolderUpdate = cursor.getInt(cursor.getColumnIndex("isupdate_folder"));
                    entity.view_type = cursor.getString(cursor.getColumnIndex("read_type"));
                    entity.floderName = cursor.getString(cursor.getColumnIndex("folder_name"));
                    entity.folderId = cursor.getString(cursor.getColumnIndex("folder_id"));
                    entity.folderYystemTime = cursor.getLong(cursor.getColumnIndex("folder_time"));
                    entity.book_local_path = cursor.getString(cursor.getColumnIndex("reserve1"));
                    entity.reserve2 = cursor.getString(cursor.getColumnIndex("reserve2"));
                    entity.bookProductTime = cursor.getString(cursor.getColumnIndex("bookProduct_Time"));
                    entity.isUpdate = cursor.getInt(cursor.getColumnIndex("updatestatus"));
                    entity.updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
                    entity.isBuy = cursor.getString(cursor.getColumnIndex("isBuy"));
                    entity.read_policy = cursor.getString(cursor.getColumnIndex("read_policy"));
                    entity.classification = cursor.getString(cursor.getColumnIndex("classification"));
                    entity.bookType = cursor.getString(cursor.getColumnIndex("book_type"));//书籍类型 pdf
                    entity.read_progress =  cursor.getString(cursor.getColumnIndex("pdf_read_press"));// pdf阅读进度
                    entity.readNumber = cursor.getString(cursor.getColumnIndex("pdf_number_page"));//pdf阅读页码
                }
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
     * Returns the session user's whole history, newest first. With onlyPurchased set, only rows
     * whose isBuy is "1" are kept. Download marking runs on the kept rows in both cases, but
     * folder grouping only when onlyPurchased is false, so the purchased view stays flat even for
     * rows of view type "2".
     */
    public final ArrayList getAllHistory(boolean onlyPurchased) {
        ArrayList list = new ArrayList();
        String userId = CommonUtils.getSessionValue();
        Cursor cursor = null;
        try {
            cursor = database.query("foot_book_print", null, "user_id =? ", new String[]{userId}, null, null, " updateTime desc", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ReadHistoryEntity entity = new ReadHistoryEntity();
                    entity.bookId = cursor.getString(cursor.getColumnIndex("book_id"));
                    entity.readHostotyId = cursor.getString(cursor.getColumnIndex("readHostotyid"));
                    entity.last_read_cfi = cursor.getString(cursor.getColumnIndex("book_mark_cfi"));
                    entity.bookName = cursor.getString(cursor.getColumnIndex("book_name"));
                    entity.readHistory = cursor.getString(cursor.getColumnIndex("read_history"));
                    entity.note_number = cursor.getString(cursor.getColumnIndex("note_number"));
                    entity.bookImage = cursor.getString(cursor.getColumnIndex("book_Image"));
                    entity.bookAuthor = cursor.getString(cursor.getColumnIndex("book_Author"));
                    entity.bookDes = cursor.getString(cursor.getColumnIndex("book_Des"));
                    entity.takeOffFlag = cursor.getString(cursor.getColumnIndex("takeOffFlag"));
                    entity.isLocal = cursor.getString(cursor.getColumnIndex("local_book"));
                    entity.view_type = cursor.getString(cursor.getColumnIndex("read_type"));
                    entity.floderName = cursor.getString(cursor.getColumnIndex("folder_name"));
                    entity.isFolderUpdate = cursor.getInt(cursor.getColumnIndex("isupdate_folder"));
                    entity.folderId = cursor.getString(cursor.getColumnIndex("folder_id"));
                    entity.folderYystemTime = cursor.getLong(cursor.getColumnIndex("folder_time"));
                    entity.book_local_path = cursor.getString(cursor.getColumnIndex("reserve1"));
                    entity.reserve2 = cursor.getString(cursor.getColumnIndex("reserve2"));
                    entity.bookProductTime = cursor.getString(cursor.getColumnIndex("bookProduct_Time"));
                    entity.isUpdate = cursor.getInt(cursor.getColumnIndex("updatestatus"));
                    entity.updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
                    entity.read_policy = cursor.getString(cursor.getColumnIndex("read_policy"));
                    entity.isBuy = cursor.getString(cursor.getColumnIndex("isBuy"));
                    entity.bookType = cursor.getString(cursor.getColumnIndex("book_type"));//书籍类型 pdf
                    entity.read_progress =  cursor.getString(cursor.getColumnIndex("pdf_read_press"));// pdf阅读进度
                    entity.readNumber = cursor.getString(cursor.getColumnIndex("pdf_number_page"));//pdf阅读页码
                    // The cover is loaded before the purchase filter, so rows that are then
                    // dropped still cost a lookup.
                    if ("0".equals(entity.isLocal) && !TextUtils.isEmpty(entity.bookImage)) {
                        entity.mConverIcon = FileUtils.getCoverIcon(entity.bookImage);
                    }
                    entity.classification = cursor.getString(cursor.getColumnIndex("classification"));
                    // The purchase filter runs in Java after the query. The cursor still returns
                    // every row of the user, and getCount includes the dropped ones.
                    if (onlyPurchased) {
                        if (!TextUtils.isEmpty(entity.isBuy) && "1".equals(entity.isBuy)) {
                            list.add(entity);
                        }
                    } else {
                        list.add(entity);
                    }
                }
                markDownloaded(list);
                if (!onlyPurchased) {
                    ArrayList grouped = groupByFolder(list);
                    list.clear();
                    list.addAll(grouped);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Behaves like getAllHistory, but the row whose bookId equals the argument is inserted at
     * index 0 instead of appended. Example: rows X, Y, Z with bookId Y give [Y, X, Z]. bookId must
     * be non-null, since equals is called on it. If several rows match, the last one read ends
     * first.
     */
    public final ArrayList getHistoryPrioritized(String bookId, boolean onlyPurchased) {
        ArrayList list = new ArrayList();
        String userId = CommonUtils.getSessionValue();
        Cursor cursor = null;
        try {
            cursor = database.query("foot_book_print", null, "user_id =? ", new String[]{userId}, null, null, " updateTime desc", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                ReadHistoryEntity entity = new ReadHistoryEntity();
                entity.bookId = cursor.getString(cursor.getColumnIndex("book_id"));
                entity.readHostotyId = cursor.getString(cursor.getColumnIndex("readHostotyid"));
                entity.last_read_cfi =  cursor.getString(cursor.getColumnIndex("book_mark_cfi"));
                entity.bookName = cursor.getString(cursor.getColumnIndex("book_name"));
                entity.readHistory = cursor.getString(cursor.getColumnIndex("read_history"));
                entity.note_number = cursor.getString(cursor.getColumnIndex("note_number"));
                entity.bookImage = cursor.getString(cursor.getColumnIndex("book_Image"));
                entity.bookAuthor = cursor.getString(cursor.getColumnIndex("book_Author"));
                entity.bookDes = cursor.getString(cursor.getColumnIndex("book_Des"));
                entity.takeOffFlag = cursor.getString(cursor.getColumnIndex("takeOffFlag"));
                entity.isLocal = cursor.getString(cursor.getColumnIndex("local_book"));
                entity.view_type = cursor.getString(cursor.getColumnIndex("read_type"));
                entity.floderName = cursor.getString(cursor.getColumnIndex("folder_name"));
                entity.folderId = cursor.getString(cursor.getColumnIndex("folder_id"));
                entity.isFolderUpdate = cursor.getInt(cursor.getColumnIndex("isupdate_folder"));
                entity.folderYystemTime = cursor.getLong(cursor.getColumnIndex("folder_time"));
                entity.book_local_path = cursor.getString(cursor.getColumnIndex("reserve1"));
                entity.reserve2 = cursor.getString(cursor.getColumnIndex("reserve2"));
                entity.bookProductTime = cursor.getString(cursor.getColumnIndex("bookProduct_Time"));
                entity.isUpdate = cursor.getInt(cursor.getColumnIndex("updatestatus"));
                entity.updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
                entity.classification = cursor.getString(cursor.getColumnIndex("classification"));
                entity.read_policy = cursor.getString(cursor.getColumnIndex("read_policy"));
                entity.isBuy = cursor.getString(cursor.getColumnIndex("isBuy"));
                entity.bookType = cursor.getString(cursor.getColumnIndex("book_type"));//书籍类型 pdf
                entity.read_progress =  cursor.getString(cursor.getColumnIndex("pdf_read_press"));// pdf阅读进度
                entity.readNumber = cursor.getString(cursor.getColumnIndex("pdf_number_page"));//pdf阅读页码
                if ("0".equals(entity.isLocal) && !TextUtils.isEmpty(entity.bookImage)) {
                    entity.mConverIcon = FileUtils.getCoverIcon(entity.bookImage);
                }
                // The purchase filter comes before the priority move, so with onlyPurchased a
                // matching book that is not bought is dropped rather than moved to the front.
                if (onlyPurchased) {
                    if (!TextUtils.isEmpty(entity.isBuy) && "1".equals(entity.isBuy)) {
                        if (bookId.equals(entity.bookId)) {
                            list.add(0, entity);
                        } else {
                            list.add(entity);
                        }
                    }
                } else if (bookId.equals(entity.bookId)) {
                    list.add(0, entity);
                } else {
                    list.add(entity);
                }
                }
                markDownloaded(list);
                // groupByFolder keeps first-appearance order, so when the prioritized book belongs
                // to a folder, that folder's header becomes the first element.
                if (!onlyPurchased) {
                    ArrayList grouped = groupByFolder(list);
                    list.clear();
                    list.addAll(grouped);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Matches book_name or book_Author as substrings by wrapping each argument in % for LIKE. The
     * SQL does not filter by user, so rows are kept in Java instead. It returns
     * NetWorkSearchEntity objects tagged as books, with reserve2 in isCanRead and reserve1 in
     * local_path.
     */
    public final ArrayList searchBooks(String bookName, String authorName) {
        ArrayList list = new ArrayList();
        String mySessionId = CommonUtils.getSessionValue();
        Cursor cursor = null;
        try {
            cursor = database.query("foot_book_print", null, "book_name like ? or book_Author like ?", new String[]{"%" + bookName + "%", "%" + authorName + "%"}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // Only the first kept entity gets bookIndex 1. Later ones keep their default, so
                // callers can find the start of the book results.
                boolean isFirst = true;
                while (cursor.moveToNext()) {
                    String userId = cursor.getString(cursor.getColumnIndex("user_id"));
                    // rows without a user id, or belonging to the current user
                    if (TextUtils.isEmpty(userId) || userId.trim().equals(mySessionId.trim())) {
                        NetWorkSearchEntity entity = new NetWorkSearchEntity();
                        entity.bookId = cursor.getString(cursor.getColumnIndex("book_id"));
                        entity.bookName = cursor.getString(cursor.getColumnIndex("book_name"));
                        entity.bookImage = cursor.getString(cursor.getColumnIndex("book_Image"));
                        entity.bookAuthor = cursor.getString(cursor.getColumnIndex("book_Author"));
                        entity.bookDes = cursor.getString(cursor.getColumnIndex("book_Des"));
                        entity.takeOffFlag = cursor.getString(cursor.getColumnIndex("takeOffFlag"));
                        entity.isCanRead = cursor.getString(cursor.getColumnIndex("reserve2"));
                        entity.isBook = "book";
                        entity.isLocal = cursor.getString(cursor.getColumnIndex("local_book"));
                        entity.local_path = cursor.getString(cursor.getColumnIndex("reserve1"));
                        entity.bookType = cursor.getString(cursor.getColumnIndex("book_type"));//书籍类型 pdf
                        if ("0".equals(entity.isLocal) && !TextUtils.isEmpty(entity.bookImage)) {
                            entity.mConverIcon = FileUtils.getCoverIcon(entity.bookImage);
                        }
                        list.add(entity);
                        if (isFirst) {
                            entity.bookIndex = 1;
                            isFirst = false;
                        }
                    }
                }
                // The total number of kept matches is stored on the first entity only. Example:
                // four matches give list.get(0).searchBookAndWonerSize = 4.
                if (list.size() > 0) {
                    ((NetWorkSearchEntity) list.get(0)).searchBookAndWonerSize = list.size();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Upserts a batch in one transaction, so an exception in any row rolls back the whole batch.
     * Null elements are skipped. Returns the outcome of the last write only: a row id after an
     * insert, or a row count after an update. An empty list returns 0, and a rolled-back batch
     * returns -1.
     */
    public final synchronized long saveAll(List list) {
        // The user id comes from AppPrefs here, while the readers filter by
        // CommonUtils.getSessionValue(). Rows written here are only returned when the two agree. A
        // null list throws inside the try and takes the rollback path.
        String userId = AppPrefs.getInstance().getUserId();
        database.beginTransaction();
        long result = 0L;
        ContentValues values = null;
        try {
            for (int i = 0; i < list.size(); i++) {
                ReadHistoryEntity entity = (ReadHistoryEntity) list.get(i);
                if (entity == null) {
                    continue;
                }
                values = new ContentValues();
                if (isNotEmpty(entity.bookId)) {
                    values.put("book_id", entity.bookId);
                }
                if (isNotEmpty(userId)) {
                    values.put("user_id", userId);
                }
                if (isNotEmpty(entity.readHostotyId)) {
                    values.put("readHostotyid", entity.readHostotyId);
                }
                if (isNotEmpty(entity.last_read_cfi)) {
                    values.put("book_mark_cfi", entity.last_read_cfi);
                }
                if (isNotEmpty(entity.bookName)) {
                    values.put("book_name", entity.bookName);
                }
                // Unlike saveEntity, a missing or non-positive note count is written as 0, so a
                // batch update resets the stored count. A non-numeric count still throws and rolls
                // back the batch.
                if (isNotEmpty(entity.note_number) && Integer.valueOf(entity.note_number).intValue() > 0) {
                    values.put("note_number", entity.note_number);
                } else {
                    values.put("note_number", Integer.valueOf(0));
                }
                if (isNotEmpty(entity.classification)) {
                    values.put("classification", entity.classification);
                }
                values.put("isupdate_folder", Integer.valueOf(entity.isFolderUpdate));
                if (isNotEmpty(entity.bookImage)) {
                    values.put("book_Image", entity.bookImage);
                }
                if (isNotEmpty(entity.isBuy)) {
                    values.put("isBuy", entity.isBuy);
                }
                if (isNotEmpty(entity.bookAuthor)) {
                    values.put("book_Author", entity.bookAuthor);
                }
                if (isNotEmpty(entity.bookDes)) {
                    values.put("book_Des", entity.bookDes);
                }
                if (isNotEmpty(entity.takeOffFlag)) {
                    values.put("takeOffFlag", entity.takeOffFlag);
                }
                if (isNotEmpty(entity.isLocal)) {
                    values.put("local_book", entity.isLocal);
                }
                if (isNotEmpty(entity.read_progress)) {
                    values.put("pdf_read_press", entity.read_progress);
                }
                if (isNotEmpty(entity.readNumber)) {
                    values.put("pdf_number_page", entity.readNumber);
                }
                if (isNotEmpty(entity.bookType)) {
                    values.put("book_type", entity.bookType);
                }

                // An empty view_type is stored as "0" rather than NULL, so rows written in a batch
                // always have a read_type.
                if (isNotEmpty(entity.view_type)) {
                    values.put("read_type", entity.view_type);
                } else {
                    values.put("read_type", "0");
                }
                if (isNotEmpty(entity.floderName)) {
                    values.put("folder_name", entity.floderName);
                }
                if (isNotEmpty(entity.folderId)) {
                    values.put("folder_id", entity.folderId);
                }
                long folderYystemTime = entity.folderYystemTime;
                if (folderYystemTime > 0) {
                    values.put("folder_time", Long.valueOf(folderYystemTime));
                }
                if (isNotEmpty(entity.book_local_path)) {
                    values.put("reserve1", entity.book_local_path);
                }
                if (isNotEmpty(entity.reserve2)) {
                    values.put("reserve2", entity.reserve2);
                }
                if (isNotEmpty(entity.read_policy)) {
                    values.put("read_policy", entity.read_policy);
                }
                // The given updateTime is written even when it is 0, unlike saveEntity, which
                // replaces 0 with the current time. A zero time sorts the row last in the
                // newest-first readers.
                values.put("updateTime", Long.valueOf(entity.updateTime));
                if (isNotEmpty(entity.bookProductTime)) {
                    values.put("bookProduct_Time", entity.bookProductTime);
                }
                // Rows without a bookId are built but never written, and they do not change
                // result. read_history and updatestatus are not saved by this method.
                if (isNotEmpty(entity.bookId)) {
                    if (exists(entity.bookId, userId)) {
                        result = database.update("foot_book_print", values, "book_id =? and user_id =? ", new String[]{entity.bookId, userId});
                    } else {
                        result = database.insert("foot_book_print", null, values);
                    }
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        } finally {
            database.endTransaction();
            if (values != null) {
                values.clear();
            }
        }
        return result;
    }

    /**
     * Batch upsert for the AppPrefs user in one transaction, with no return value. Any exception
     * rolls back every row. Compared with saveAll, it also writes read_history and updatestatus,
     * and it stores read_type exactly as given.
     */
    public final synchronized void updateAll(List list) {
        String userId = AppPrefs.getInstance().getUserId();
        database.beginTransaction();
        ContentValues values = null;
        try {
            for (int i = 0; i < list.size(); i++) {
                ReadHistoryEntity entity = (ReadHistoryEntity) list.get(i);
                if (entity == null) {
                    continue;
                }
                values = new ContentValues();
                if (isNotEmpty(entity.bookId)) {
                    values.put("book_id", entity.bookId);
                }
                if (isNotEmpty(userId)) {
                    values.put("user_id", userId);
                }
                if (isNotEmpty(entity.readHostotyId)) {
                    values.put("readHostotyid", entity.readHostotyId);
                }
                if (isNotEmpty(entity.last_read_cfi)) {
                    values.put("book_mark_cfi", entity.last_read_cfi);
                }
                if (isNotEmpty(entity.bookName)) {
                    values.put("book_name", entity.bookName);
                }
                if (isNotEmpty(entity.isBuy)) {
                    values.put("isBuy", entity.isBuy);
                }
                if (isNotEmpty(entity.readHistory)) {
                    values.put("read_history", entity.readHistory);
                }
                // As in saveAll, an absent or non-positive count becomes 0, overwriting the stored
                // count on update.
                if (isNotEmpty(entity.note_number) && Integer.valueOf(entity.note_number).intValue() > 0) {
                    values.put("note_number", entity.note_number);
                } else {
                    values.put("note_number", Integer.valueOf(0));
                }
                if (isNotEmpty(entity.read_progress)) {
                    values.put("pdf_read_press", entity.read_progress);
                }
                if (isNotEmpty(entity.readNumber)) {
                    values.put("pdf_number_page", entity.readNumber);
                }
                if (isNotEmpty(entity.bookType)) {
                    values.put("book_type", entity.bookType);
                }

                values.put("isupdate_folder", Integer.valueOf(entity.isFolderUpdate));
                if (isNotEmpty(entity.classification)) {
                    values.put("classification", entity.classification);
                }
                if (isNotEmpty(entity.bookImage)) {
                    values.put("book_Image", entity.bookImage);
                }
                if (isNotEmpty(entity.bookAuthor)) {
                    values.put("book_Author", entity.bookAuthor);
                }
                if (isNotEmpty(entity.bookDes)) {
                    values.put("book_Des", entity.bookDes);
                }
                if (isNotEmpty(entity.takeOffFlag)) {
                    values.put("takeOffFlag", entity.takeOffFlag);
                }
                if (isNotEmpty(entity.isLocal)) {
                    values.put("local_book", entity.isLocal);
                }
                // Put unconditionally, so a null view_type stores NULL rather than the "0" that
                // saveAll substitutes.
                values.put("read_type", entity.view_type);
                if (isNotEmpty(entity.floderName)) {
                    values.put("folder_name", entity.floderName);
                }
                if (isNotEmpty(entity.folderId)) {
                    values.put("folder_id", entity.folderId);
                }
                long folderYystemTime = entity.folderYystemTime;
                if (folderYystemTime > 0) {
                    values.put("folder_time", Long.valueOf(folderYystemTime));
                }
                if (isNotEmpty(entity.book_local_path)) {
                    values.put("reserve1", entity.book_local_path);
                }
                if (isNotEmpty(entity.reserve2)) {
                    values.put("reserve2", entity.reserve2);
                }
                if (isNotEmpty(entity.bookProductTime)) {
                    values.put("bookProduct_Time", entity.bookProductTime);
                }
                if (isNotEmpty(entity.read_policy)) {
                    values.put("read_policy", entity.read_policy);
                }
                values.put("updatestatus", Integer.valueOf(entity.isUpdate));
                // Written as given, so an updateTime of 0 moves the row to the end of newest-first
                // lists.
                values.put("updateTime", Long.valueOf(entity.updateTime));
                if (isNotEmpty(entity.bookId)) {
                    if (exists(entity.bookId, userId)) {
                        database.update("foot_book_print", values, "book_id =? and user_id =? ", new String[]{entity.bookId, userId});
                    } else {
                        database.insert("foot_book_print", null, values);
                    }
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
            if (values != null) {
                values.clear();
            }
        }

    }

    /**
     * Upserts one row for the session user without synchronization. It leaves out folder columns,
     * classification and isupdate_folder, so an update never changes folder membership. It returns
     * the update row count, the insert row id, or -1 for a null entity, an empty bookId or an
     * exception.
     */
    public final long upsertEntity(ReadHistoryEntity entity) {
        String userId = CommonUtils.getSessionValue();
        ContentValues values = null;
        if (entity == null) {
            return -1;
        }
        try {
            values = new ContentValues();
            if (isNotEmpty(entity.bookId)) {
                values.put("book_id", entity.bookId);
            }
            if (isNotEmpty(userId)) {
                values.put("user_id", userId);
            }
            if (isNotEmpty(entity.readHostotyId)) {
                values.put("readHostotyid", entity.readHostotyId);
            }
            if (isNotEmpty(entity.last_read_cfi)) {
                values.put("book_mark_cfi", entity.last_read_cfi);
            }
            if (isNotEmpty(entity.bookName)) {
                values.put("book_name", entity.bookName);
            }
            if (isNotEmpty(entity.readHistory)) {
                values.put("read_history", entity.readHistory);
            }
            if (isNotEmpty(entity.note_number) && Integer.valueOf(entity.note_number).intValue() > 0) {
                values.put("note_number", entity.note_number);
            }
            if (isNotEmpty(entity.bookImage)) {
                values.put("book_Image", entity.bookImage);
            }
            if (isNotEmpty(entity.bookAuthor)) {
                values.put("book_Author", entity.bookAuthor);
            }
            if (isNotEmpty(entity.bookDes)) {
                values.put("book_Des", entity.bookDes);
            }
            if (isNotEmpty(entity.takeOffFlag)) {
                values.put("takeOffFlag", entity.takeOffFlag);
            }
            if (isNotEmpty(entity.isBuy)) {
                values.put("isBuy", entity.isBuy);
            }
            if (isNotEmpty(entity.isLocal)) {
                values.put("local_book", entity.isLocal);
            }
            if (isNotEmpty(entity.book_local_path)) {
                values.put("reserve1", entity.book_local_path);
            }
            if (isNotEmpty(entity.reserve2)) {
                values.put("reserve2", entity.reserve2);
            }
            if (isNotEmpty(entity.read_progress)) {
                values.put("pdf_read_press", entity.read_progress);
            }
            if (isNotEmpty(entity.readNumber)) {
                values.put("pdf_number_page", entity.readNumber);
            }
            if (isNotEmpty(entity.bookType)) {
                values.put("book_type", entity.bookType);
            }
            if (isNotEmpty(entity.bookProductTime)) {
                values.put("bookProduct_Time", entity.bookProductTime);
            }
            // As in saveEntity, an updateTime of 0 becomes the current time, moving the book to
            // the top of newest-first lists.
            if (0 != entity.updateTime) {
                values.put("updateTime", Long.valueOf(entity.updateTime));
            } else {
                values.put("updateTime", Long.valueOf(System.currentTimeMillis()));
            }
            values.put("updatestatus", Integer.valueOf(entity.isUpdate));
            if (isNotEmpty(entity.read_policy)) {
                values.put("read_policy", entity.read_policy);
            }
            // Returning from inside the try still runs the finally, which clears values after the
            // write.
            if (isNotEmpty(entity.bookId)) {
                if (exists(entity.bookId, userId)) {
                    return database.update("foot_book_print", values, "book_id =? and user_id =? ", new String[]{entity.bookId, userId});
                }
                // read_type is added only after exists() reports no row, so existing rows keep
                // their read_type and folder grouping, and new rows start at "0".
                values.put("read_type", "0");
                return database.insert("foot_book_print", null, values);
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (values != null) {
                values.clear();
            }
        }
        return -1;
    }
}
