/*
 * Gives the app one shared database handle and one lazily built DAO per table kind. getInstance
 * opens the database through DatabaseHelper with the application object as context, and each
 * getter builds its DAO on its first call from that handle and returns the cached object
 * afterwards. Specialised tables have their own DAO classes, while the generic tables share
 * ReaderTableDao and are told apart by an integer index. Only getInstance is synchronized; the DAO
 * getters are not.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;

import com.lorvolin.mprepubreader.application.MPREpubReader;

public final class DatabaseManager
{
    /**
     * Replaced by getInstance whenever it is null or holds no database, and DAOs cached on an old
     * instance are not carried over.
     */
    private static DatabaseManager instance;
    private ActionUpdateDao actionDao;
    /**
     * ReaderTableDao fields are paired with getters by index, not by name: isliSourceDao, for
     * example, holds index 4 and is returned by getPdfMarkDao.
     */
    private ReaderTableDao dao0;
    private ReaderTableDao bookMarkDao;
    private BookNoteDao bookNoteDao;
    private ReaderTableDao downloadFileDao;
    private DownloadStatusDao settingsDao;
    private FootprintDao bookDao;
    private ReaderTableDao historyTagDao;
    private ReaderTableDao isliSourceDao;
    private ReaderTableDao isliTargetDao;
    private MessageDao messageDao;
    private ReaderTableDao privateMessageDao;
    private ReaderTableDao privateSessionDao;
    private SessionDao sessionDao;
    private ReaderTableDao systemMessageDao;
    private ReaderTableDao dao9;
    /**
     * Null until getInstance opens it, and it stays null on this instance if opening failed.
     */
    private SQLiteDatabase database = null;

    /**
     * Private so that instances come only from getInstance.
     */
    private DatabaseManager()
    {
    }

    /**
     * Synchronized so that only one instance and one helper are created. If opening the database
     * fails, the error is printed and the returned instance holds a null database, so DAOs built
     * from it hold null and fail when first used; the next call tries again with a fresh instance.
     */
    public static synchronized DatabaseManager getInstance()
    {
        if (instance == null || instance.database == null)
        {
            instance = new DatabaseManager();
            MPREpubReader context = MPREpubReader.getInstance();
            try
            {
                instance.database = new DatabaseHelper(context).getReadableDatabase();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * Each getter below builds its DAO at most once per manager instance and gives every later
     * caller the same object, so all DAOs from one instance share one database handle.
     */
    public final SessionDao getSessionDao()
    {
        if (this.sessionDao == null)
            this.sessionDao = new SessionDao(this.database);
        return this.sessionDao;
    }

    public final FootprintDao getBookDao()
    {
        if (this.bookDao == null)
            this.bookDao = new FootprintDao(this.database);
        return this.bookDao;
    }

    public final BookNoteDao getBookNoteDao()
    {
        if (this.bookNoteDao == null)
            this.bookNoteDao = new BookNoteDao(this.database);
        return this.bookNoteDao;
    }

    public final MessageDao getMessageDao()
    {
        if (this.messageDao == null)
            this.messageDao = new MessageDao(this.database);
        return this.messageDao;
    }

    /**
     * The object built here is a DownloadStatusDao, although the getter and field carry the
     * settings name; callers get whatever DownloadStatusDao does.
     */
    public final DownloadStatusDao getSettingsDao()
    {
        if (this.settingsDao == null)
            this.settingsDao = new DownloadStatusDao(this.database);
        return this.settingsDao;
    }

    public final ActionUpdateDao getActionUpdateDao()
    {
        if (this.actionDao == null)
            this.actionDao = new ActionUpdateDao(this.database);
        return this.actionDao;
    }

    /**
     * Each ReaderTableDao getter passes its own index to ReaderTableDao, so the index decides which
     * table the instance uses. The numbers must stay matched to their fields.
     */
    public final ReaderTableDao getPrivateKeyDao()
    {
        if (this.dao9 == null)
            this.dao9 = new ReaderTableDao(this.database, 9);
        return this.dao9;
    }

    public final ReaderTableDao getSystemMessageDao()
    {
        if (this.systemMessageDao == null)
            this.systemMessageDao = new ReaderTableDao(this.database, 8);
        return this.systemMessageDao;
    }

    public final ReaderTableDao getPrivateSessionDao()
    {
        if (this.privateSessionDao == null)
            this.privateSessionDao = new ReaderTableDao(this.database, 7);
        return this.privateSessionDao;
    }

    public final ReaderTableDao getPrivateMessageDao()
    {
        if (this.privateMessageDao == null)
            this.privateMessageDao = new ReaderTableDao(this.database, 6);
        return this.privateMessageDao;
    }

    public final ReaderTableDao getDao5()
    {
        if (this.isliTargetDao == null)
            this.isliTargetDao = new ReaderTableDao(this.database, 5);
        return this.isliTargetDao;
    }

    public final ReaderTableDao getPdfMarkDao()
    {
        if (this.isliSourceDao == null)
            this.isliSourceDao = new ReaderTableDao(this.database, 4);
        return this.isliSourceDao;
    }

    public final ReaderTableDao getDao3()
    {
        if (this.historyTagDao == null)
            this.historyTagDao = new ReaderTableDao(this.database, 3);
        return this.historyTagDao;
    }

    public final ReaderTableDao getDownloadFileDao()
    {
        if (this.downloadFileDao == null)
            this.downloadFileDao = new ReaderTableDao(this.database, 2);
        return this.downloadFileDao;
    }

    public final ReaderTableDao getBookMarkDao()
    {
        if (this.bookMarkDao == null)
            this.bookMarkDao = new ReaderTableDao(this.database, 1);
        return this.bookMarkDao;
    }

    public final ReaderTableDao getLicenseDao()
    {
        if (this.dao0 == null)
            this.dao0 = new ReaderTableDao(this.database, 0);
        return this.dao0;
    }
}
