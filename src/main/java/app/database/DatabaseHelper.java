/*
 * Creates and migrates the app's SQLite database through Android's SQLiteOpenHelper, which opens
 * the file named by DB_NAME and compares its stored version with DB_VERSION. A file that does not
 * exist yet gets its tables from onCreate. An older file goes to onUpgrade, which walks a fixed
 * list of version-gated blocks from top to bottom. Each block creates missing tables, drops and
 * recreates a table empty, or renames a table aside and copies its rows into a freshly created
 * one. The same CREATE text appears in both methods, so every copy of a table's definition must
 * stay identical.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvolin.mprepubreader.application.MPREpubReader;

/**
 * Holds no fields beyond two constants; the open database and its cached version are kept by the
 * SQLiteOpenHelper superclass, and being final the schema methods cannot be overridden.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Schema version stored in the database file. SQLiteOpenHelper calls onUpgrade whenever the
     * file reports a lower value, so raising this number is what makes existing installs run new
     * upgrade blocks. Every newVersion threshold below must stay at or under it; the last block,
     * for example, tests newVersion>=54. Lowering it makes SQLiteOpenHelper call onDowngrade,
     * which this class does not override and whose default implementation throws.
     */
    private static final int DB_VERSION = 54;
    /**
     * File name in the app's database directory. Renaming it starts a new file through onCreate
     * and leaves any file under the old name in place, unread.
     */
    private static final String DB_NAME = "mprepub.db";

    /**
     * Passes the MPREpubReader on as the Context. The superclass constructor does not open the
     * file; creation or upgrade happens on the first getWritableDatabase or getReadableDatabase
     * call.
     */
    public DatabaseHelper(MPREpubReader context) {
        // The null argument selects the default cursor factory, and DB_VERSION passed here is what
        // arrives as newVersion in every onUpgrade call.
        super(context, DB_NAME, null, DB_VERSION);

    }

    /**
     * Runs only for a database with no schema version yet, inside a transaction that
     * SQLiteOpenHelper opens for it; the version is then set to DB_VERSION, so no onUpgrade block
     * ever runs on a fresh install. Each table here must therefore already have the final column
     * set that the upgrade path builds. A column added only in onUpgrade would be missing on new
     * installs.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // All columns are VARCHAR, which SQLite stores with TEXT affinity, so sizes and states
        // compare as text: '9' sorts after '10'. _id without AUTOINCREMENT is the rowid alias, so
        // the id of a deleted highest row can be handed out again. No onUpgrade block touches this
        // table, so changing its columns here reaches only new installs.
        db.execSQL("CREATE TABLE if not exists t_download_file (\n" +
                " _id INTEGER PRIMARY KEY,\n" +
                " fileId VARCHAR,\n" +
                " fileName VARCHAR,\n" +
                " fileDownUrl VARCHAR,\n" +
                " fileDate VARCHAR,\n" +
                " fileType VARCHAR,\n" +
                " fileDes VARCHAR,\n" +
                " fileDownLoadState VARCHAR,\n" +
                " fileLoadSize VARCHAR,\n" +
                " fileSize VARCHAR ,\n" +
                " fileSavePath VARCHAR ,\n" +
                " userId VARCHAR);\n");

        // Pairs a user_id with a private_key value as text. Nothing enforces one row per user_id,
        // so repeated inserts for one user add rows. No upgrade block creates or alters this
        // table.
        db.execSQL("CREATE TABLE if not exists t_user_privateinfo (\n" +
                " _id INTEGER PRIMARY KEY,\n" +
                " user_id VARCHAR,\n" +
                " private_key VARCHAR);\n");
        // Same column list as the copies in the <41 and <=52 upgrade blocks, and all three must
        // match. The <41 copy names every one of these 14 non-_id columns explicitly.
        db.execSQL("CREATE TABLE if not exists book_license_info (\n" +
                " _id INTEGER PRIMARY KEY,\n" +
                " user_id VARCHAR,\n" +
                " book_id VARCHAR,\n" +
                " type VARCHAR,\n" +
                " start_point VARCHAR,\n" +
                " end_point VARCHAR,\n" +
                " percent VARCHAR,\n" +
                " book_download_path VARCHAR,\n" +
                " start_date VARCHAR,\n" +
                " end_date VARCHAR,\n" +
                " start_time VARCHAR,\n" +
                " end_time VARCHAR,\n" +
                " in_free_time VARCHAR,\n" +
                " book_key VARCHAR,\n" +
                " book_md5 VARCHAR);\n");
        // AUTOINCREMENT keeps _id values increasing and never reused, tracked in SQLite's
        // sqlite_sequence table. Times and flags are all VARCHAR. No upgrade block touches this
        // table.
        db.execSQL("CREATE TABLE if not exists t_book_note (\n" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT ,\n" +
                " note_id VARCHAR,\n" +
                " book_id VARCHAR,\n" +
                " user_id VARCHAR,\n" +
                " book_name VARCHAR,\n" +
                " book_author VARCHAR,\n" +
                " note_start_cfi VARCHAR,\n" +
                " note_end_cfi VARCHAR,\n" +
                " note_source_content VARCHAR,\n" +
                " note_text_content VARCHAR,\n" +
                " note_type VARCHAR,\n" +
                " share_flag VARCHAR ,\n" +
                " note_media_server_path VARCHAR ,\n" +
                " update_time VARCHAR ,\n" +
                " content_id VARCHAR ,\n" +
                " note_cover_url VARCHAR ,\n" +
                " user_logo_url VARCHAR ,\n" +
                " user_nick_name VARCHAR ,\n" +
                " note_media_local_path VARCHAR ,\n" +
                " note_media_length VARCHAR ,\n" +
                " upload_flag VARCHAR ,\n" +
                " note_src_type VARCHAR ,\n" +
                " note_isli_id VARCHAR ,\n" +
                " local_time VARCHAR);\n");

        // book_mark_section is the only INTEGER column here, while progress and page stay text.
        // This definition must match the two rebuilds in onUpgrade, which recreate t_book_mark
        // with the same ten columns.
        db.execSQL("CREATE TABLE if not exists t_book_mark (\n" +
                " _id INTEGER PRIMARY KEY autoincrement,\n" +
                " book_id VARCHAR,\n" +
                " user_id VARCHAR,\n" +
                " book_mark_time VARCHAR,\n" +
                " book_mark_text VARCHAR,\n" +
                " book_mark_progress VARCHAR,\n" +
                " book_mark_section INTEGER,\n" +
                " book_mark_cfi VARCHAR,\n" +
                " book_mark_page VARCHAR,\n" +
                " book_mark_title VARCHAR);\n");

        // BIGINT gets INTEGER affinity in SQLite, so folder_time and updateTime hold 64-bit
        // integers, while most fields are TEXT. The definition is repeated verbatim in the <42 and
        // 42–44 upgrade blocks.
        db.execSQL("CREATE TABLE if not exists foot_book_print (\n" +
                " _id INTEGER PRIMARY KEY autoincrement,\n" +
                " book_id TEXT,\n" +
                " user_id TEXT,\n" +
                " readHostotyid TEXT,\n" +
                " book_mark_cfi TEXT,\n" +
                " book_name TEXT,\n" +
                " read_history TEXT,\n" +
                " note_number TEXT,\n" +
                " book_Image TEXT,\n" +
                " book_Author TEXT,\n" +
                " book_Des TEXT,\n" +
                " local_book TEXT,\n" +
                " read_type TEXT,\n" +
                " classification TEXT,\n" +
                " folder_name TEXT,\n" +
                " folder_id TEXT,\n" +
                " isupdate_folder INTEGER,\n" +
                " folder_time BIGINT,\n" +
                " takeOffFlag TEXT,\n" +
                " reserve1 TEXT,\n" +
                " reserve2 TEXT,\n" +
                " isBuy TEXT,\n" +
                " updateTime BIGINT,\n" +
                " updatestatus INTEGER,\n" +
                " read_policy INTEGER,\n" +
                " book_type TEXT,\n" +
                " pdf_read_press TEXT,\n" +
                " pdf_number_page TEXT,\n" +
                " bookProduct_Time TEXT)\n");

        // 消息表
        db.execSQL("CREATE TABLE if not exists t_message (\n"
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT ,\n"
                + " msg_my_id VARCHAR,\n"
                + " msg_from_id VARCHAR,\n"
                + " msg_from_name VARCHAR,\n" + " msg_from_img VARCHAR,\n"
                + " msg_content VARCHAR,\n" + " msg_type VARCHAR,\n"
                + " msg_readed VARCHAR,\n" + " msg_time VARCHAR,\n" + " msg_notify_type VARCHAR,\n"
                + " msg_attention_relation VARCHAR);\n");

        // session_unread is the only INTEGER column. Like t_message and t_action, this table is
        // created only here and never in onUpgrade.
        db.execSQL("CREATE TABLE if not exists t_session (\n"
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT ,\n"
                + " session_my_id VARCHAR,\n" + " session_from_id VARCHAR,\n"
                + " session_from_name VARCHAR,\n"
                + " session_from_img VARCHAR,\n" + " session_content VARCHAR,\n"
                + " session_type VARCHAR,\n"
                + " session_unread INTEGER,\n"
                + " session_time VARCHAR,\n" + " session_notify_type VARCHAR,\n"
                + " session_attention_relation VARCHAR);\n");

        // action_item_readed is INTEGER and every other field is VARCHAR. No upgrade block creates
        // or changes this table.
        db.execSQL("CREATE TABLE if not exists t_action (\n"
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT ,\n"
                + " action_my_id VARCHAR,\n" + " action_mpid VARCHAR,\n"
                + " action_goods_id VARCHAR,\n"
                + " action_notify_type VARCHAR,\n"
                + " action_user_id VARCHAR,\n"
                + " action_notify_time VARCHAR,\n"
                + " action_user_name VARCHAR,\n" + " action_user_logo VARCHAR,\n"
                + " action_forward_type VARCHAR,\n"
                + " action_forward_text VARCHAR,\n"
                + " action_source_type VARCHAR,\n"
                + " action_operate VARCHAR,\n" + " action_content VARCHAR,\n"
                + " action_book_cover VARCHAR,\n"
                + " action_book_author VARCHAR,\n" + " action_book_name VARCHAR,\n"
                + " action_book_type VARCHAR,\n"
                + " action_book_desc VARCHAR,\n" + " action_note_type VARCHAR,\n"
                + " action_item_readed INTEGER,\n"
                + " action_source_content VARCHAR,\n"
                + " action_media_content VARCHAR,\n" + " action_media_duration VARCHAR,\n"
                + " action_note_id VARCHAR,\n" + " action_note_fav_flage VARCHAR,\n"
                + " action_note_conver VARCHAR);\n");
        // is_update is INTEGER and the other fields are TEXT. Only onCreate creates this table.
        db.execSQL("CREATE TABLE if not exists error_log_message (\n" +
                " _id INTEGER PRIMARY KEY autoincrement,\n" +
                " user_id TEXT,\n" +
                " error_message TEXT,\n" +
                " error_type TEXT,\n" +
                " user_phone_type TEXT,\n" +
                " error_local_time TEXT,\n" +
                " code_verson TEXT,\n" +
                " request_api TEXT,\n" +
                " request_parameter TEXT,\n" +
                " user_moble_sdkverson TEXT,\n" +
                " is_update INTEGER)\n");
        //私信列表
        db.execSQL("CREATE TABLE if not exists private_message_table (\n"
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT ,\n"
                + " session_id VARCHAR,\n" + " packet_id VARCHAR,\n"
                + " user_id VARCHAR,\n"
                + " msg_type VARCHAR,\n"
                + " msg_from_who VARCHAR,\n"
                + " to_user_id VARCHAR,\n" + " msg_content VARCHAR,\n"
                + " readed VARCHAR,\n"
                + " time VARCHAR);\n");

        // session_id is UNIQUE, so a plain insert of a second row with an existing session_id
        // fails with a constraint error, while SQLite still allows any number of NULL session_id
        // values. The <40 and <=53 upgrade blocks drop and recreate the table by this exact name,
        // so the spelling must not change in one place only.
        db.execSQL("CREATE TABLE if not exists private_sesstion_table (\n"
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT ,\n"
                + " my_user_id VARCHAR,\n" + " to_user_jid VARCHAR,\n"
                + " to_user_id VARCHAR,\n" + " session_id VARCHAR UNIQUE,\n"
                + " icon_url VARCHAR,\n" + " to_name VARCHAR,\n"
                + " content VARCHAR,\n"
                + " time VARCHAR,\n"
                + " readed VARCHAR);\n");

        // 系统消息
        db.execSQL("CREATE TABLE if not exists system_message_table (\n"
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT ,\n"
                + " my_id VARCHAR,\n" + " from_user_id VARCHAR,\n"
                + " from_user_url VARCHAR,\n"
                + " from_user_name VARCHAR,\n"
                + " action VARCHAR,\n" + " content VARCHAR,\n"
                + " time VARCHAR,\n" + " notify_type VARCHAR,\n"
                + " focus_relation VARCHAR,\n"
                + " type VARCHAR,\n" + " readed VARCHAR);\n");

        // Also created by the <46 block and dropped and recreated by the ==46 block. None of these
        // copies rows, so existing rows are lost only at version 46, where the table is dropped
        // first.
        db.execSQL("CREATE TABLE if not exists isli_source (\n" +
                " _id INTEGER PRIMARY KEY autoincrement,\n" +
                " book_id VARCHAR,\n" +
                " user_id VARCHAR,\n" +
                " isli_id VARCHAR,\n" +
                " isli_code VARCHAR,\n" +
                " book_name VARCHAR,\n" +
                " book_cover VARCHAR,\n" +
                " book_author VARCHAR,\n" +
                " page_number VARCHAR,\n" +
                " source_upload_xml VARCHAR,\n" +
                " source_text VARCHAR,\n" +
                " raw_time VARCHAR,\n" +
                " fuzzy_time VARCHAR,\n" +
                " unverify_number VARCHAR,\n" +
                " total_number VARCHAR,\n" +
                " sync_flag VARCHAR,\n" +
                " source_desc VARCHAR,\n" +
                " editor_name VARCHAR,\n" +
                " editor_logo VARCHAR,\n" +
                " editor_id VARCHAR,\n" +
                " verify_number VARCHAR,\n" +
                " cfi_start_pos VARCHAR,\n" +
                " cfi_end_pos VARCHAR" +
                ");\n");
        // Four upgrade paths build this table: the <46 create, the ==46 and ==47
        // drop-and-recreate, and the >=48 rename-and-copy. The copy names every column in an
        // explicit list, so adding a column here also means extending that INSERT.
        db.execSQL("CREATE TABLE if not exists isli_target (\n" +
                " _id INTEGER PRIMARY KEY autoincrement,\n" +
                " isli_id VARCHAR,\n" +
                " isli_code VARCHAR,\n" +
                " target_id VARCHAR,\n" +
                " version VARCHAR,\n" +
                " version_name VARCHAR,\n" +
                " target_type VARCHAR,\n" +
                " target_source_content VARCHAR,\n" +
                " target_text_content VARCHAR,\n" +
                " target_path VARCHAR,\n" +
                " user_nickname VARCHAR,\n" +
                " h5_url VARCHAR,\n" +
                " target_duration VARCHAR,\n" +
                " local_target_path VARCHAR,\n" +
                " prefix_code VARCHAR,\n" +
                " target_name VARCHAR,\n" +
                " target_cover_image VARCHAR" +
                ");\n");
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, and filesize, updatetime and loadSize
        // are BIGINT. The <46 block creates this table and the >=46 block rebuilds it with its
        // rows copied.
        db.execSQL("CREATE TABLE if not exists file_download_status (\n" +
                " _id INTEGER PRIMARY KEY,\n" +
                " user_id VARCHAR,\n" +
                " downLoadUrl VARCHAR,\n" +
                " bookName VARCHAR,\n" +
                " bookAuthor VARCHAR,\n" +
                " fileId VARCHAR,\n" +
                " bookIcon VARCHAR,\n" +
                " fileType VARCHAR,\n" +
                " bookId VARCHAR,\n" +
                " file_name VARCHAR,\n" +
                " file_position INTEGER,\n" +
                " version VARCHAR,\n"
                + " version_name VARCHAR,\n"
                + " filesize BIGINT,\n"
                + " fileDownLoadState VARCHAR,\n"
                + " updatetime BIGINT,\n"
                + " fileSavePath VARCHAR,\n"
                + " prefix_code VARCHAR,\n"
                + " loadSize BIGINT);\n");

        // Created by the <49 block on older installs, and dropped and recreated empty for versions
        // 49 to 51.
        db.execSQL("CREATE TABLE if not exists t_history_tag (\n" +
                " _id INTEGER PRIMARY KEY,\n" +
                " isli_code VARCHAR,\n" +
                " book_name VARCHAR,\n" +
                " book_author VARCHAR,\n" +
                " scanner_time VARCHAR,\n" +
                " book_cover VARCHAR,\n" +
                " book_id VARCHAR,\n" +
                " user_id VARCHAR,\n" +
                " type VARCHAR" +
                ");\n");
    }

    /**
     * SQLiteOpenHelper calls this inside its own transaction with the file's version as oldVersion
     * and DB_VERSION (54) as newVersion, and stores the new version only after it returns. The
     * blocks are not exclusive and run in source order, so one call may apply many of them. For
     * example, oldVersion 39 runs the <40, <41, <42, <46, <49, <=52 and <=53 blocks, while
     * oldVersion 53 runs only the >=46, >=48 and <=53 blocks. An exception outside the try blocks
     * ends the call and the whole upgrade is rolled back.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {

        // Below 40 the private session table is dropped and recreated empty with its UNIQUE
        // session_id column. The <=53 block later drops and recreates it again in the same call.
        if (oldVersion<40) {
            db.execSQL("DROP TABLE IF EXISTS private_sesstion_table");
            db.execSQL("CREATE TABLE if not exists private_sesstion_table (\n"
                    + " _id INTEGER PRIMARY KEY AUTOINCREMENT ,\n"
                    + " my_user_id VARCHAR,\n" + " to_user_jid VARCHAR,\n"
                    + " to_user_id VARCHAR,\n" + " session_id VARCHAR UNIQUE,\n"
                    + " icon_url VARCHAR,\n" + " to_name VARCHAR,\n"
                    + " content VARCHAR,\n"
                    + " time VARCHAR,\n"
                    + " readed VARCHAR);\n");
        }
        // Separate <40 check for bookmarks: t_book_mark is recreated empty, which is why the
        // rename-and-copy bookmark block further down starts at 40.
        if (oldVersion < 40) {
            db.execSQL("DROP TABLE IF EXISTS t_book_mark");
            db.execSQL("CREATE TABLE if not exists t_book_mark (\n" +
                    " _id INTEGER PRIMARY KEY autoincrement,\n" +
                    " book_id VARCHAR,\n" +
                    " user_id VARCHAR,\n" +
                    " book_mark_time VARCHAR,\n" +
                    " book_mark_text VARCHAR,\n" +
                    " book_mark_progress VARCHAR,\n" +
                    " book_mark_section INTEGER,\n" +
                    " book_mark_cfi VARCHAR,\n" +
                    " book_mark_page VARCHAR,\n" +
                    " book_mark_title VARCHAR);\n");
        }
        // Below 41, book_license_info is rebuilt with its rows kept. The old table is renamed
        // aside, the new one is created under the original name, the rows are copied across, and
        // the old table is dropped. The transaction makes these steps commit together or not at
        // all. Without it, a failure after the rename could leave the rows only in
        // book_license_info_old_table.
        if (oldVersion < 41) {
            db.beginTransaction();
            try {
                // Renaming first frees the name so the CREATE below builds the current schema. If
                // book_license_info does not exist the rename throws, and control goes straight to
                // the catch.
                db.execSQL("ALTER TABLE book_license_info RENAME TO book_license_info_old_table");
                db.execSQL("CREATE TABLE if not exists book_license_info (\n" +
                        " _id INTEGER PRIMARY KEY,\n" +
                        " user_id VARCHAR,\n" +
                        " book_id VARCHAR,\n" +
                        " type VARCHAR,\n" +
                        " start_point VARCHAR,\n" +
                        " end_point VARCHAR,\n" +
                        " percent VARCHAR,\n" +
                        " book_download_path VARCHAR,\n" +
                        " start_date VARCHAR,\n" +
                        " end_date VARCHAR,\n" +
                        " start_time VARCHAR,\n" +
                        " end_time VARCHAR,\n" +
                        " in_free_time VARCHAR,\n" +
                        " book_key VARCHAR,\n" +
                        " book_md5 VARCHAR);\n");
                // s1 lists the target columns and s2 the source columns. INSERT ... SELECT pairs
                // them by position: s1 has 14 names, and s2 has 13 plus the quoted book_md5
                // appended in the statement, so the counts match. StringBuffer grows past its
                // initial capacity of 50 as needed.
                StringBuffer s1 =new StringBuffer(50);
                s1.append("user_id,book_id,type,start_point,end_point,percent,book_download_path,")
                        .append("start_date,end_date,start_time,end_time,in_free_time,book_key,book_md5");
                StringBuffer s2   =new StringBuffer(50);
                s2.append("user_id,book_id,type,start_point,end_point,percent,book_download_path,")
                        .append("start_date,end_date,start_time,end_time,in_free_time,book_key");
                // _id is in neither list, so copied rows get new _id values. The quoted name reads
                // the old table's book_md5 column as the 14th value.
                db.execSQL(" INSERT INTO book_license_info(" + s1.toString() + ") SELECT " +s2.toString()+",\"book_md5\" from book_license_info_old_table");
                // The renamed table is dropped only after the INSERT has succeeded, so the rows
                // stay available until the copy is done.
                db.execSQL("DROP TABLE IF EXISTS book_license_info_old_table");
                // Marks this nested transaction for commit. An exception in any step above skips
                // this line, so endTransaction does not commit the rename, create and copy.
                db.setTransactionSuccessful();

            } catch (Exception e) {
                // The exception is printed and not rethrown, so onUpgrade goes on with the next
                // block.
                e.printStackTrace();
            } finally {
                // Always ends the transaction opened above, whether or not it was marked
                // successful.
                db.endTransaction();
            }
        }
        // Below 42, foot_book_print is dropped and recreated empty, so its rows are not kept. The
        // row-copying block for this table starts at 42 because of this.
        if (oldVersion < 42) {
            //重构足迹
            db.execSQL("DROP TABLE IF EXISTS foot_book_print");
            db.execSQL("CREATE TABLE if not exists foot_book_print (\n" +
                " _id INTEGER PRIMARY KEY autoincrement,\n" +
                " book_id TEXT,\n" +
                " user_id TEXT,\n" +
                " readHostotyid TEXT,\n" +
                " book_mark_cfi TEXT,\n" +
                " book_name TEXT,\n" +
                " read_history TEXT,\n" +
                " note_number TEXT,\n" +
                " book_Image TEXT,\n" +
                " book_Author TEXT,\n" +
                " book_Des TEXT,\n" +
                " local_book TEXT,\n" +
                " read_type TEXT,\n" +
                " classification TEXT,\n" +
                " folder_name TEXT,\n" +
                " folder_id TEXT,\n" +
                " isupdate_folder INTEGER,\n" +
                " folder_time BIGINT,\n" +
                " takeOffFlag TEXT,\n" +
                " reserve1 TEXT,\n" +
                " reserve2 TEXT,\n" +
                " isBuy TEXT,\n" +
                " updateTime BIGINT,\n" +
                " updatestatus INTEGER,\n" +
                " read_policy INTEGER,\n" +
                " book_type TEXT,\n" +
                " pdf_read_press TEXT,\n" +
                " pdf_number_page TEXT,\n" +
                " bookProduct_Time TEXT)\n");

        }
        // Only versions 40 to 44 copy bookmarks: below 40 the <40 block already left an empty
        // t_book_mark, so there are no rows to carry over. The steps follow the same rename,
        // create, copy and drop pattern as book_license_info.
        if (oldVersion>=40&&oldVersion < 45) {
            db.beginTransaction();
            try {
                // If t_book_mark is missing the rename throws, and none of this block's steps is
                // committed.
                db.execSQL("ALTER TABLE t_book_mark RENAME TO t_book_mark_old_table");
                db.execSQL("CREATE TABLE if not exists t_book_mark (\n" +
                        " _id INTEGER PRIMARY KEY autoincrement,\n" +
                        " book_id VARCHAR,\n" +
                        " user_id VARCHAR,\n" +
                        " book_mark_time VARCHAR,\n" +
                        " book_mark_text VARCHAR,\n" +
                        " book_mark_progress VARCHAR,\n" +
                        " book_mark_section INTEGER,\n" +
                        " book_mark_cfi VARCHAR,\n" +
                        " book_mark_page VARCHAR,\n" +
                        " book_mark_title VARCHAR);\n");
                // book_mark_page is placed last in s1 so it pairs with the quoted book_mark_page
                // appended after s2. The other eight names appear in the same order in both lists,
                // giving nine values for nine targets.
                StringBuffer s1 =new StringBuffer(50);
                s1.append("book_id,user_id,book_mark_time,book_mark_text,")
                        .append("book_mark_progress,book_mark_section,book_mark_cfi,book_mark_title,book_mark_page");
                StringBuffer s2   =new StringBuffer(50);
                s2.append("book_id,user_id,book_mark_time,book_mark_text,")
                        .append("book_mark_progress,book_mark_section,book_mark_cfi,book_mark_title");
                db.execSQL(" INSERT INTO t_book_mark(" + s1.toString() + ") SELECT " +s2.toString()+",\"book_mark_page\" from t_book_mark_old_table");
                db.execSQL("DROP TABLE IF EXISTS t_book_mark_old_table");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }

        }
        // Only versions 42 to 44 copy footprint rows. Below 42 the table was just recreated empty,
        // and from 45 on it is left as it is.
        if(oldVersion>=42&&oldVersion < 45) {
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE foot_book_print RENAME TO foot_book_print_old_table");
                db.execSQL("CREATE TABLE if not exists foot_book_print (\n" +
                        " _id INTEGER PRIMARY KEY autoincrement,\n" +
                        " book_id TEXT,\n" +
                        " user_id TEXT,\n" +
                        " readHostotyid TEXT,\n" +
                        " book_mark_cfi TEXT,\n" +
                        " book_name TEXT,\n" +
                        " read_history TEXT,\n" +
                        " note_number TEXT,\n" +
                        " book_Image TEXT,\n" +
                        " book_Author TEXT,\n" +
                        " book_Des TEXT,\n" +
                        " local_book TEXT,\n" +
                        " read_type TEXT,\n" +
                        " classification TEXT,\n" +
                        " folder_name TEXT,\n" +
                        " folder_id TEXT,\n" +
                        " isupdate_folder INTEGER,\n" +
                        " folder_time BIGINT,\n" +
                        " takeOffFlag TEXT,\n" +
                        " reserve1 TEXT,\n" +
                        " reserve2 TEXT,\n" +
                        " isBuy TEXT,\n" +
                        " updateTime BIGINT,\n" +
                        " updatestatus INTEGER,\n" +
                        " read_policy INTEGER,\n" +
                        " book_type TEXT,\n" +
                        " pdf_read_press TEXT,\n" +
                        " pdf_number_page TEXT,\n" +
                        " bookProduct_Time TEXT)\n");

                // s1 has 19 names and s2 has 16, and the three quoted names book_type,
                // pdf_read_press and pdf_number_page are appended after s2 in the same order,
                // giving 19 values. Columns of the new table that s1 does not name receive NULL in
                // the copied rows.
                StringBuffer s1 =new StringBuffer(50);
                s1.append("book_id,user_id,readHostotyid,book_mark_cfi,book_name,read_history,note_number,book_Image,")
                        .append("book_Author,book_Des,local_book,reserve1,reserve2,updateTime,updatestatus,bookProduct_Time,book_type,pdf_read_press,pdf_number_page");
                StringBuffer s2   =new StringBuffer(50);
                s2.append("book_id,user_id,readHostotyid,book_mark_cfi,book_name,read_history,note_number,book_Image,")
                        .append("book_Author,book_Des,local_book,reserve1,reserve2,updateTime,updatestatus,bookProduct_Time");
                db.execSQL(" INSERT INTO foot_book_print(" + s1.toString() + ") SELECT " +s2.toString()+",\"book_type\",\"pdf_read_press\",\"pdf_number_page\" from foot_book_print_old_table");
                db.execSQL("DROP TABLE IF EXISTS foot_book_print_old_table");
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
        // Versions below 46 gain isli_source, isli_target and file_download_status. CREATE IF NOT
        // EXISTS leaves any of them that already exists untouched. newVersion is always DB_VERSION
        // (54) here, so the newVersion test always holds.
        if (oldVersion < 46&&newVersion>=46){
            db.execSQL("CREATE TABLE if not exists isli_source (\n" +
                    " _id INTEGER PRIMARY KEY autoincrement,\n" +
                    " book_id VARCHAR,\n" +
                    " user_id VARCHAR,\n" +
                    " isli_id VARCHAR,\n" +
                    " isli_code VARCHAR,\n" +
                    " book_name VARCHAR,\n" +
                    " book_cover VARCHAR,\n" +
                    " book_author VARCHAR,\n" +
                    " page_number VARCHAR,\n" +
                    " source_upload_xml VARCHAR,\n" +
                    " source_text VARCHAR,\n" +
                    " raw_time VARCHAR,\n" +
                    " fuzzy_time VARCHAR,\n" +
                    " unverify_number VARCHAR,\n" +
                    " total_number VARCHAR,\n" +
                    " sync_flag VARCHAR,\n" +
                    " source_desc VARCHAR,\n" +
                    " editor_name VARCHAR,\n" +
                    " editor_logo VARCHAR,\n" +
                    " editor_id VARCHAR,\n" +
                    " verify_number VARCHAR,\n" +
                    " cfi_start_pos VARCHAR,\n" +
                    " cfi_end_pos VARCHAR" +
                    ");\n");
            db.execSQL("CREATE TABLE if not exists isli_target (\n" +
                    " _id INTEGER PRIMARY KEY autoincrement,\n" +
                    " isli_id VARCHAR,\n" +
                    " isli_code VARCHAR,\n" +
                    " target_id VARCHAR,\n" +
                    " version VARCHAR,\n" +
                    " version_name VARCHAR,\n" +
                    " target_type VARCHAR,\n" +
                    " target_source_content VARCHAR,\n" +
                    " target_text_content VARCHAR,\n" +
                    " target_path VARCHAR,\n" +
                    " user_nickname VARCHAR,\n" +
                    " h5_url VARCHAR,\n" +
                    " target_duration VARCHAR,\n" +
                    " local_target_path VARCHAR,\n" +
                    " prefix_code VARCHAR,\n" +
                    " target_name VARCHAR,\n" +
                    " target_cover_image VARCHAR" +
                    ");\n");
            db.execSQL("CREATE TABLE if not exists file_download_status (\n" +
                    " _id INTEGER PRIMARY KEY,\n" +
                    " user_id VARCHAR,\n" +
                    " downLoadUrl VARCHAR,\n" +
                    " bookName VARCHAR,\n" +
                    " bookAuthor VARCHAR,\n" +
                    " fileId VARCHAR,\n" +
                    " bookIcon VARCHAR,\n" +
                    " fileType VARCHAR,\n" +
                    " bookId VARCHAR,\n" +
                    " file_name VARCHAR,\n" +
                    " file_position INTEGER,\n" +
                    " version VARCHAR,\n"
                    + " version_name VARCHAR,\n"
                    + " filesize BIGINT,\n"
                    + " fileDownLoadState VARCHAR,\n"
                    + " updatetime BIGINT,\n"
                    + " fileSavePath VARCHAR,\n"
                    + " prefix_code VARCHAR,\n"
                    + " loadSize BIGINT);\n");
        }

        // At exactly version 46 both ISLI tables are dropped and recreated empty, discarding their
        // rows. Neither the <46 create nor the >=48 copy applies to version 46.
        if (oldVersion == 46){
            db.execSQL("DROP TABLE IF EXISTS isli_target");
            db.execSQL("CREATE TABLE if not exists isli_target (\n" +
                    " _id INTEGER PRIMARY KEY autoincrement,\n" +
                    " isli_id VARCHAR,\n" +
                    " isli_code VARCHAR,\n" +
                    " target_id VARCHAR,\n" +
                    " version VARCHAR,\n" +
                    " version_name VARCHAR,\n" +
                    " target_type VARCHAR,\n" +
                    " target_source_content VARCHAR,\n" +
                    " target_text_content VARCHAR,\n" +
                    " target_path VARCHAR,\n" +
                    " user_nickname VARCHAR,\n" +
                    " h5_url VARCHAR,\n" +
                    " target_duration VARCHAR,\n" +
                    " local_target_path VARCHAR,\n" +
                    " prefix_code VARCHAR,\n" +
                    " target_name VARCHAR,\n" +
                    " target_cover_image VARCHAR" +
                    ");\n");
            db.execSQL("DROP TABLE IF EXISTS isli_source");
            db.execSQL("CREATE TABLE if not exists isli_source (\n" +
                    " _id INTEGER PRIMARY KEY autoincrement,\n" +
                    " book_id VARCHAR,\n" +
                    " user_id VARCHAR,\n" +
                    " isli_id VARCHAR,\n" +
                    " isli_code VARCHAR,\n" +
                    " book_name VARCHAR,\n" +
                    " book_cover VARCHAR,\n" +
                    " book_author VARCHAR,\n" +
                    " page_number VARCHAR,\n" +
                    " source_upload_xml VARCHAR,\n" +
                    " source_text VARCHAR,\n" +
                    " raw_time VARCHAR,\n" +
                    " fuzzy_time VARCHAR,\n" +
                    " unverify_number VARCHAR,\n" +
                    " total_number VARCHAR,\n" +
                    " sync_flag VARCHAR,\n" +
                    " source_desc VARCHAR,\n" +
                    " editor_name VARCHAR,\n" +
                    " editor_logo VARCHAR,\n" +
                    " editor_id VARCHAR,\n" +
                    " verify_number VARCHAR,\n" +
                    " cfi_start_pos VARCHAR,\n" +
                    " cfi_end_pos VARCHAR" +
                    ");\n");
        }

        // Version 47 rebuilds only isli_target, empty, and keeps isli_source. The >=48 copy block
        // leaves 47 out because this table has just been emptied.
        if (oldVersion == 47){
            db.execSQL("DROP TABLE IF EXISTS isli_target");
            db.execSQL("CREATE TABLE if not exists isli_target (\n" +
                    " _id INTEGER PRIMARY KEY autoincrement,\n" +
                    " isli_id VARCHAR,\n" +
                    " isli_code VARCHAR,\n" +
                    " target_id VARCHAR,\n" +
                    " version VARCHAR,\n" +
                    " version_name VARCHAR,\n" +
                    " target_type VARCHAR,\n" +
                    " target_source_content VARCHAR,\n" +
                    " target_text_content VARCHAR,\n" +
                    " target_path VARCHAR,\n" +
                    " user_nickname VARCHAR,\n" +
                    " h5_url VARCHAR,\n" +
                    " target_duration VARCHAR,\n" +
                    " local_target_path VARCHAR,\n" +
                    " prefix_code VARCHAR,\n" +
                    " target_name VARCHAR,\n" +
                    " target_cover_image VARCHAR" +
                    ");\n");
        }
        // Below 49, t_history_tag is created if missing. Versions 49 to 51 instead get the
        // drop-and-recreate further down.
        if (oldVersion<49&&newVersion>=49){
            db.execSQL("CREATE TABLE if not exists t_history_tag (\n" +
                    " _id INTEGER PRIMARY KEY,\n" +
                    " isli_code VARCHAR,\n" +
                    " book_name VARCHAR,\n" +
                    " book_author VARCHAR,\n" +
                    " scanner_time VARCHAR,\n" +
                    " book_cover VARCHAR,\n" +
                    " book_id VARCHAR,\n" +
                    " user_id VARCHAR,\n" +
                    " type VARCHAR" +
                    ");\n");
        }
        // From 46 on, file_download_status already exists with rows, so it is rebuilt with the
        // current columns and its rows are copied. Below 46 it was just created by the <46 block
        // and is skipped. The block runs on every upgrade from 46 to 53, even when the schema
        // already matches.
        if (oldVersion>=46&&newVersion>=50){
            db.beginTransaction();
            try {
                // If the table is missing the rename throws, and the catch below skips the rest of
                // this block.
                db.execSQL("ALTER TABLE file_download_status RENAME TO file_download_status_old_table");
                db.execSQL("CREATE TABLE if not exists file_download_status (\n" +
                        " _id INTEGER PRIMARY KEY,\n" +
                        " user_id VARCHAR,\n" +
                        " downLoadUrl VARCHAR,\n" +
                        " bookName VARCHAR,\n" +
                        " bookAuthor VARCHAR,\n" +
                        " fileId VARCHAR,\n" +
                        " bookIcon VARCHAR,\n" +
                        " fileType VARCHAR,\n" +
                        " bookId VARCHAR,\n" +
                        " file_name VARCHAR,\n" +
                        " file_position INTEGER,\n" +
                        " version VARCHAR,\n"
                        + " version_name VARCHAR,\n"
                        + " filesize BIGINT,\n"
                        + " fileDownLoadState VARCHAR,\n"
                        + " updatetime BIGINT,\n"
                        + " fileSavePath VARCHAR,\n"
                        + " prefix_code VARCHAR,\n"
                        + " loadSize BIGINT);\n");
                // s1 has 18 targets and s2 has 17 sources. The last target, prefix_code, pairs
                // with the quoted prefix_code appended after s2, and the other names keep the same
                // order in both lists.
                StringBuffer s1 =new StringBuffer(150);
                s1.append("user_id,downLoadUrl,bookName,bookAuthor,fileId,bookIcon,")
                        .append("fileType,bookId,file_name,file_position,version,version_name,filesize,fileDownLoadState,updatetime,fileSavePath,loadSize,prefix_code");
                StringBuffer s2   =new StringBuffer(150);
                s2.append("user_id,downLoadUrl,bookName,bookAuthor,fileId,bookIcon,")
                        .append("fileType,bookId,file_name,file_position,version,version_name,filesize,fileDownLoadState,updatetime,fileSavePath,loadSize");
                db.execSQL(" INSERT INTO file_download_status(" + s1.toString() + ") SELECT " +s2.toString()+",\"prefix_code\" from file_download_status_old_table");
                db.execSQL("DROP TABLE IF EXISTS file_download_status_old_table");
                db.setTransactionSuccessful();

            } catch (Exception e) {
                // Printed and ignored like the other copy blocks, so a failed copy here does not
                // stop the isli_target block below.
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }

        // From 48 on, isli_target keeps the rows that the ==46 and ==47 rebuilds never touched, so
        // it is rebuilt here with those rows copied. Versions 46 and 47 are excluded because their
        // table was just recreated empty.
        if (oldVersion >= 48&&newVersion>=51){
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE isli_target RENAME TO isli_target_old_table");
                db.execSQL("CREATE TABLE if not exists isli_target (\n" +
                        " _id INTEGER PRIMARY KEY autoincrement,\n" +
                        " isli_id VARCHAR,\n" +
                        " isli_code VARCHAR,\n" +
                        " target_id VARCHAR,\n" +
                        " version VARCHAR,\n" +
                        " version_name VARCHAR,\n" +
                        " target_type VARCHAR,\n" +
                        " target_source_content VARCHAR,\n" +
                        " target_text_content VARCHAR,\n" +
                        " target_path VARCHAR,\n" +
                        " user_nickname VARCHAR,\n" +
                        " h5_url VARCHAR,\n" +
                        " target_duration VARCHAR,\n" +
                        " local_target_path VARCHAR,\n" +
                        " prefix_code VARCHAR,\n" +
                        " target_name VARCHAR,\n" +
                        " target_cover_image VARCHAR" +
                        ");\n");
                // s1 names all 16 non-_id columns. The last two, prefix_code and target_name, pair
                // with the two quoted names added after the 14 columns of s2.
                StringBuffer s1 =new StringBuffer(50);
                s1.append("isli_id,isli_code,target_id,version,target_type,")
                        .append("target_source_content,target_text_content,target_path,user_nickname,")
                        .append("h5_url,target_duration,target_cover_image,local_target_path,version_name,prefix_code,target_name");
                StringBuffer s2   =new StringBuffer(50);
                s2.append("isli_id,isli_code,target_id,version,target_type,")
                        .append("target_source_content,target_text_content,target_path,user_nickname,")
                        .append("h5_url,target_duration,target_cover_image,local_target_path,version_name");
                // SQLite matches identifiers without regard to case, so "TARGET_NAME" refers to
                // the old table's target_name column.
                db.execSQL(" INSERT INTO isli_target(" + s1.toString() + ") SELECT " +s2.toString()+",\"prefix_code\",\"TARGET_NAME\" from isli_target_old_table");
                db.execSQL("DROP TABLE IF EXISTS isli_target_old_table");
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }

        // Versions 49 through 51 have t_history_tag dropped and recreated empty, so its rows are
        // discarded. Versions below 49 got the table from the <49 block above, and 52 or later
        // keep it as is.
        if (oldVersion>=49&&oldVersion<=51&&newVersion>51){
            db.execSQL("DROP TABLE IF EXISTS t_history_tag");
            db.execSQL("CREATE TABLE if not exists t_history_tag (\n" +
                    " _id INTEGER PRIMARY KEY,\n" +
                    " isli_code VARCHAR,\n" +
                    " book_name VARCHAR,\n" +
                    " book_author VARCHAR,\n" +
                    " scanner_time VARCHAR,\n" +
                    " book_cover VARCHAR,\n" +
                    " book_id VARCHAR,\n" +
                    " user_id VARCHAR,\n" +
                    " type VARCHAR" +
                    ");\n");
        }

        // Every version up to 52 loses its book_license_info rows here. That includes rows the <41
        // block copied earlier in the same call: oldVersion 40 copies them and then drops them.
        if (oldVersion<=52&&newVersion>=53){
            db.execSQL("DROP TABLE IF EXISTS book_license_info");
            db.execSQL("CREATE TABLE if not exists book_license_info (\n" +
                    " _id INTEGER PRIMARY KEY,\n" +
                    " user_id VARCHAR,\n" +
                    " book_id VARCHAR,\n" +
                    " type VARCHAR,\n" +
                    " start_point VARCHAR,\n" +
                    " end_point VARCHAR,\n" +
                    " percent VARCHAR,\n" +
                    " book_download_path VARCHAR,\n" +
                    " start_date VARCHAR,\n" +
                    " end_date VARCHAR,\n" +
                    " start_time VARCHAR,\n" +
                    " end_time VARCHAR,\n" +
                    " in_free_time VARCHAR,\n" +
                    " book_key VARCHAR,\n" +
                    " book_md5 VARCHAR);\n");
        }

        // onUpgrade only runs for stored versions below 54, so this block runs on every upgrade.
        // It drops and recreates the private session table and then the private message table.
        if (oldVersion<=53&&newVersion>=54){
            db.execSQL("DROP TABLE IF EXISTS private_sesstion_table");
            db.execSQL("CREATE TABLE if not exists private_sesstion_table (\n"
                    + " _id INTEGER PRIMARY KEY AUTOINCREMENT ,\n"
                    + " my_user_id VARCHAR,\n" + " to_user_jid VARCHAR,\n"
                    + " to_user_id VARCHAR,\n" + " session_id VARCHAR UNIQUE,\n"
                    + " icon_url VARCHAR,\n" + " to_name VARCHAR,\n"
                    + " content VARCHAR,\n"
                    + " time VARCHAR,\n"
                    + " readed VARCHAR);\n");

            // Recreated with the same columns as in onCreate. No rows are copied, so stored
            // private messages are discarded on upgrade.
            db.execSQL("DROP TABLE IF EXISTS private_message_table");
            db.execSQL("CREATE TABLE if not exists private_message_table (\n"
                    + " _id INTEGER PRIMARY KEY AUTOINCREMENT ,\n"
                    + " session_id VARCHAR,\n" + " packet_id VARCHAR,\n"
                    + " user_id VARCHAR,\n"
                    + " msg_type VARCHAR,\n"
                    + " msg_from_who VARCHAR,\n"
                    + " to_user_id VARCHAR,\n" + " msg_content VARCHAR,\n"
                    + " readed VARCHAR,\n"
                    + " time VARCHAR);\n");
        }
    }
}
