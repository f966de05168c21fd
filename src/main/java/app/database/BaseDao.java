/*
 * Base for table DAOs: it holds the shared SQLiteDatabase and deletes a row by _id from the table
 * each subclass names.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDao
{
    protected SQLiteDatabase database;

    protected abstract String getTableName();

    public BaseDao(SQLiteDatabase database)
    {
        this.database = database;
    }

    public final void deleteById(int id)
    {
        try
        {
            // Errors are printed and swallowed.
            this.database.delete(getTableName(), "_id = " + id, null);
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
