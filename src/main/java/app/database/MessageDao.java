package app.database;

/**
 * DAO bound to the t_message table.
 */
public final class MessageDao extends BaseDao
{

	/**
	 * Passes null to BaseDao, like DownloadStatusDao.
	 */
	protected MessageDao()
	{
		super(null);
	}

	@Override
	protected String getTableName()
	{
		return "t_message";
	}

}
