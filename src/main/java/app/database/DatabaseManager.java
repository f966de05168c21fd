package app.database;

import android.database.sqlite.SQLiteDatabase;

import com.lorvolin.mprepubreader.application.MPREpubReader;

/**
 * Process-wide holder of the single database handle and of one lazily created DAO per table. Every
 * DAO it hands out shares that handle.
 */
public final class DatabaseManager
{
    private static DatabaseManager instance;
    private ActionUpdateDao actionDao;
    private ReaderTableDao dao0;
    private ReaderTableDao dao1;
    private BookNoteDao bookNoteDao;
    private ReaderTableDao dao2;
    private DownloadStatusDao settingsDao;
    private FootprintDao bookDao;
    private ReaderTableDao dao3;
    private ReaderTableDao dao4;
    private ReaderTableDao dao5;
    private MessageDao downloadDao;
    private ReaderTableDao dao6;
    private ReaderTableDao dao7;
    private SessionDao shelfDao;
    private ReaderTableDao dao8;
    private ReaderTableDao dao9;
    private SQLiteDatabase database = null;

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
                // getReadableDatabase usually returns a writable handle. It only falls back to
                // read-only when the database cannot be opened for writing, in which case the
                // DAOs' writes fail.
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
     * The DAO getters below are not synchronized. Two threads calling one getter at the same time
     * can each create an instance, and only one of those instances is kept.
     */
    public final SessionDao getSessionDao()
    {
        if (this.shelfDao == null)
            this.shelfDao = new SessionDao(this.database);
        return this.shelfDao;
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
        if (this.downloadDao == null)
            this.downloadDao = new MessageDao(this.database);
        return this.downloadDao;
    }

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
        if (this.dao8 == null)
            this.dao8 = new ReaderTableDao(this.database, 8);
        return this.dao8;
    }

    public final ReaderTableDao getPrivateSessionDao()
    {
        if (this.dao7 == null)
            this.dao7 = new ReaderTableDao(this.database, 7);
        return this.dao7;
    }

    public final ReaderTableDao getPrivateMessageDao()
    {
        if (this.dao6 == null)
            this.dao6 = new ReaderTableDao(this.database, 6);
        return this.dao6;
    }

    public final ReaderTableDao getDao5()
    {
        if (this.dao5 == null)
            this.dao5 = new ReaderTableDao(this.database, 5);
        return this.dao5;
    }

    public final ReaderTableDao getPdfMarkDao()
    {
        if (this.dao4 == null)
            this.dao4 = new ReaderTableDao(this.database, 4);
        return this.dao4;
    }

    public final ReaderTableDao getDao3()
    {
        if (this.dao3 == null)
            this.dao3 = new ReaderTableDao(this.database, 3);
        return this.dao3;
    }

    public final ReaderTableDao getDownloadFileDao()
    {
        if (this.dao2 == null)
            this.dao2 = new ReaderTableDao(this.database, 2);
        return this.dao2;
    }

    public final ReaderTableDao getBookMarkDao()
    {
        if (this.dao1 == null)
            this.dao1 = new ReaderTableDao(this.database, 1);
        return this.dao1;
    }

    public final ReaderTableDao getLicenseDao()
    {
        if (this.dao0 == null)
            this.dao0 = new ReaderTableDao(this.database, 0);
        return this.dao0;
    }
}
