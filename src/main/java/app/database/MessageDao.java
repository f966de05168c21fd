package app.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * DAO bound to the t_message table.
 */
public final class MessageDao extends BaseDao
{

	/**
	 * Built by DatabaseManager with the shared database handle.
	 */
	protected MessageDao(SQLiteDatabase db)
	{
		super(db);
	}

	@Override
	protected String getTableName()
	{
		return "t_message";
	}

}
