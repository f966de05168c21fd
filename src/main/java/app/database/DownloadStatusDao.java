/*
 * Stores and reads per-user download records in one SQLite table, one row per download URL for
 * each user. Each method reads the current user id from AppPrefs and adds it to its WHERE clause,
 * so it only reads or changes that user's rows. saveDownloadStatus creates or overwrites a whole
 * row. updateState, updateStates and updateProgress change only some columns, and match rows on
 * user, URL and version, so they hit only rows that were saved with that same version. The reader
 * methods turn cursor rows back into DownLoadFileEntity objects, and the state string "2" is what
 * isDownloaded requires and getUnfinishedEntities excludes. All methods are synchronized on the
 * instance and catch exceptions, so a failure shows up as 0 or -1, null, false or an empty list
 * rather than as a throw.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import app.settings.AppPrefs;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;

import java.io.File;
import java.util.ArrayList;

/**
 * Being final with a protected constructor, this class can only be created by code in
 * app.database.
 */
public final class DownloadStatusDao extends BaseDao
{
	private static final String TABLE_FILE_DOWNLOAD_STATUS = "file_download_status";
	/**
	 * Column names are put into SQL exactly as written and must match the table schema; they mix
	 * snake_case and camelCase, so copy them exactly.
	 */
	private static final String VERSION = "version";
	private static final String FILE_POSITION = "file_position";
	private static final String PREFIX_CODE = "prefix_code";
	private static final String DOWNLOAD_URL = "downLoadUrl";
	private static final String USER_ID = "user_id";
	private static final String BOOK_ID = "bookId";
	private static final String FILE_ID = "fileId";
	private static final String FILE_SIZE = "filesize";
	private static final String FILE_PATH = "fileSavePath";
	private static final String FILE_DOWNLOAD_STATE = "fileDownLoadState";
	private static final String FILE_LOAD_SIZE = "loadSize";
	private static final String UPDATETIME = "updatetime";
	private static final String BOOK_NAME = "bookName";
	private static final String BOOK_AUTHOR = "bookAuthor";
	private static final String BOOK_ICON = "bookIcon";
	private static final String FILE_TYPE = "fileType";
	private static final String FILE_NAME = "file_name";
    private static final String VERSION_NAME = "version_name";
    
	/**
	 * Built by DatabaseManager; the database field used below comes from BaseDao.
	 */
	protected DownloadStatusDao(SQLiteDatabase db)
	{
		super(db);
	}
	
	@Override
	protected String getTableName()
	{
		return TABLE_FILE_DOWNLOAD_STATUS;
	}
	
	/**
	 * 保存下载状态
	 */
	public synchronized long saveDownloadStatus(DownLoadFileEntity entity)
	{
		String userId = AppPrefs.getInstance().getUserId();
		long result = 0;
		if(entity == null)
		{
			return result;
		}
		ContentValues values = null;
		Cursor cursor = null;
		try {
			values = new ContentValues();
			values.put(USER_ID,userId);
			values.put(DOWNLOAD_URL,entity.downLoadUrl);
			values.put(FILE_ID, entity.fileId);
			values.put(FILE_TYPE, entity.fileType);
			// Optional text fields are put only when non-empty, so updating an existing row keeps
			// its stored value instead of wiping it, and an insert leaves the column at its
			// default.
			if(!TextUtils.isEmpty(entity.bookId))
			    values.put(BOOK_ID, entity.bookId);
			values.put(PREFIX_CODE, entity.prefix_code);
			values.put(FILE_SIZE, entity.fileSize);
			values.put(FILE_LOAD_SIZE,entity.loadSize);
			values.put(FILE_DOWNLOAD_STATE, entity.fileDownLoadState);
			if(!TextUtils.isEmpty(entity.version))
			    values.put(VERSION, entity.version);
            if(!TextUtils.isEmpty(entity.version))
                values.put(VERSION_NAME, entity.versionName);
			if(!TextUtils.isEmpty(entity.fileSavePath))
			    values.put(FILE_PATH, entity.fileSavePath);
			if(!TextUtils.isEmpty(entity.bookName))
			    values.put(BOOK_NAME, entity.bookName);
			if(!TextUtils.isEmpty(entity.bookAuthor))
			    values.put(BOOK_AUTHOR, entity.bookAuthor);
			if(!TextUtils.isEmpty(entity.bookIcon))
			    values.put(BOOK_ICON, entity.bookIcon);
			// Each save stamps the current epoch time in milliseconds, and so do the update
			// methods below.
			values.put(UPDATETIME, System.currentTimeMillis());
			values.put(FILE_NAME, entity.fileName);
			values.put(FILE_POSITION, entity.filePosition);
			//判断文件是否已经存在下载列表
			cursor = database.query(TABLE_FILE_DOWNLOAD_STATUS, null, " " + USER_ID + "=? "+" and "+DOWNLOAD_URL + "=? ", new String[]{userId,entity.downLoadUrl}, null,null, null);
			if(cursor.moveToNext())
			{
				// update returns the number of rows changed, so an existing match normally gives
				// 1, while a new record gives insert's row id (for example 7), or -1 if the insert
				// fails. The result stays 0 for a null entity or an exception.
				result = database.update(TABLE_FILE_DOWNLOAD_STATUS, values, " " + USER_ID + "=? "+" and "+DOWNLOAD_URL + "=? ", new String[]{userId,entity.downLoadUrl});
			}
			else
			{
				result = database.insert(TABLE_FILE_DOWNLOAD_STATUS, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor even when the query, update or insert throws.
			if(cursor != null){
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 更新下载状态
	 */
	public synchronized void updateState(DownLoadFileEntity entity)
	{
		if(entity == null)
		{
			return;
		}
		String userId = AppPrefs.getInstance().getUserId();
		ContentValues values = null;
		try {
			values = new ContentValues();
			values.put(UPDATETIME, System.currentTimeMillis());
			values.put(FILE_DOWNLOAD_STATE, entity.fileDownLoadState);
			// Only state and time change here. The version must be non-null, because Android's
			// SQLite binding rejects a null argument and the catch then hides it. A row saved
			// without a version has a NULL column, which never satisfies "=?", so it cannot be
			// updated by this method.
			database.update(TABLE_FILE_DOWNLOAD_STATUS, values, " " + USER_ID + "=? "+" and "+DOWNLOAD_URL + "=? "+" and "+VERSION+"=? ", new String[]{userId,entity.downLoadUrl,entity.version});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(values != null){
				values.clear();
			}
		}
	}
	
	/**
	 * 更新下载进度, 下载大小，文件总大小，下载状态
	 */
	public synchronized long updateProgress(DownLoadFileEntity entity)
	{
		// -1 means a null entity or an exception. Otherwise the result is the count of rows
		// changed, which is 0 when no row matches user, URL and version.
		long result = -1;
		if(entity == null)
		{
			return result;
		}
		String userId = AppPrefs.getInstance().getUserId();
		ContentValues values = new ContentValues();
		try {
			values.put(FILE_SIZE, entity.fileSize);
			values.put(FILE_POSITION, entity.filePosition);
			values.put(UPDATETIME, System.currentTimeMillis());
			values.put(FILE_LOAD_SIZE, entity.loadSize);
			// The save path is overwritten only when known, so progress updates sent before a path
			// exists keep the stored one.
			if(!TextUtils.isEmpty(entity.fileSavePath)){
			    values.put(FILE_PATH, entity.fileSavePath);
			}
			values.put(FILE_DOWNLOAD_STATE, entity.fileDownLoadState);
			result = database.update(TABLE_FILE_DOWNLOAD_STATUS, values, " " + USER_ID + "=? "+" and "+DOWNLOAD_URL + "=? "+" and "+VERSION+"=? ", new String[]{userId,entity.downLoadUrl,entity.version});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			values.clear();
		}
		return result;
	}
	/**
	 * 批量更新下载状态
	 */
	public synchronized void updateStates(ArrayList<DownLoadFileEntity> downEntityList)
	{
		if(downEntityList == null)
		{
			return;
		}
		String userId = AppPrefs.getInstance().getUserId();
		DownLoadFileEntity entity = null;
		ContentValues values = null;
		// Each entity is its own update with no enclosing transaction. A null entry or a failing
		// update is skipped and the loop goes on, so earlier updates stay applied.
		for (int i = 0; i < downEntityList.size(); i++) {
		    entity = downEntityList.get(i);
		    if(entity == null)
		    {
		        continue;
		    }
		    try {
		        values = new ContentValues();
	            values.put(UPDATETIME, System.currentTimeMillis());
	            values.put(FILE_DOWNLOAD_STATE, entity.fileDownLoadState);
	            database.update(TABLE_FILE_DOWNLOAD_STATUS, values, " " + USER_ID + "=? "+" and "+DOWNLOAD_URL + "=? "+" and "+VERSION+"=? ", new String[]{userId,entity.downLoadUrl,entity.version});
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
        }
	}
	
	/**
	 * 判断该下载地址是否下载完成
	 */
	public synchronized boolean isDownloaded(String downloadUrl)
	{
		String userId = AppPrefs.getInstance().getUserId();
		Cursor cursor = null;
		try {
			// Rows are ordered by _id descending so that the newest record for the URL is the one
			// examined.
			cursor = database.query(TABLE_FILE_DOWNLOAD_STATUS, null, USER_ID+" =? and "+DOWNLOAD_URL+" =?", new String[]{userId,downloadUrl}, null, null, " _id desc", null);
			// 只检查最新的一条记录
			if (cursor.moveToNext()) {
				String path = cursor.getString(cursor.getColumnIndex(FILE_PATH));
				String download = cursor.getString(cursor.getColumnIndex(FILE_DOWNLOAD_STATE));
				
				// A NULL state column makes equals throw inside the try, so that case also ends as
				// false.
				if(!TextUtils.isEmpty(path)&&download.equals("2"))
				{
					File file = new File(path);
					// The file check is needed as well as the state, so that a row marked "2"
					// whose file has been deleted or left empty reports false.
					if(file.exists() && file.length() > 0){
						return true;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}	
		}
		
		return false;
	}
	
	
	/**
	 * 根据前缀删除下载状态
	 */
	public synchronized void deleteByPrefix(String Prefix)
	{
		// An empty prefix returns at once, so it can never match and delete rows.
		if(TextUtils.isEmpty(Prefix))
		{
			return;
		}
		String userId = AppPrefs.getInstance().getUserId();
		try {
			// Deletes every row of the current user with this prefix, across all URLs and
			// versions.
			database.delete(TABLE_FILE_DOWNLOAD_STATUS, PREFIX_CODE+" =? and"+" "+USER_ID+" =? ",new String[]{Prefix,userId});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据下载地址删除下载状态
	 */
	public synchronized void deleteByDownloadUrl(String downloadUrl)
    {
		if(TextUtils.isEmpty(downloadUrl))
        {
            return;
        }
        String userId = AppPrefs.getInstance().getUserId();
        try {
            // Deletes every row of the current user for this URL, whatever its version.
            database.delete(TABLE_FILE_DOWNLOAD_STATUS, DOWNLOAD_URL+" =? and"+" "+USER_ID+" =? ",new String[]{downloadUrl,userId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	/**
	 * 根据前缀和下载地址查询下载状态
	 */
	public synchronized DownLoadFileEntity findByPrefixAndUrl(String prefix, String downloadUrl) 
	{
		// Returns null for empty arguments, no matching row, or a query that throws.
		if(TextUtils.isEmpty(prefix) || TextUtils.isEmpty(downloadUrl))
	    {
	        return null;
	    }
		// This placeholder is replaced inside the loop whenever a row is found; with no rows the
		// method returns null instead.
		DownLoadFileEntity downLoadFile = new DownLoadFileEntity();
		String userId = AppPrefs.getInstance().getUserId();
		Cursor cursor = null;
		try {
			cursor = database.query(TABLE_FILE_DOWNLOAD_STATUS,null,USER_ID+" =? and "+PREFIX_CODE+" =?" +" and "+DOWNLOAD_URL+" =? ",new String[]{userId,prefix,downloadUrl}, null, null, " _id desc", null);
			if(cursor != null && cursor.getCount() > 0){
				// Each pass replaces downLoadFile, and rows come newest-first, so the entity
				// returned is the last one read, which is the lowest _id. For example, with rows 3
				// and 5 the loop reads 5 and then 3, and returns row 3.
				while (cursor.moveToNext()) {
					downLoadFile = new DownLoadFileEntity();
					downLoadFile.bookId = cursor.getString(cursor.getColumnIndex(BOOK_ID));
					downLoadFile.prefix_code = cursor.getString(cursor.getColumnIndex(PREFIX_CODE));
					downLoadFile.downLoadUrl = cursor.getString(cursor.getColumnIndex(DOWNLOAD_URL));
					downLoadFile.bookName = cursor.getString(cursor.getColumnIndex(BOOK_NAME));
					downLoadFile.bookAuthor = cursor.getString(cursor.getColumnIndex(BOOK_AUTHOR));
					downLoadFile.fileId = cursor.getString(cursor.getColumnIndex(FILE_ID));
					downLoadFile.bookIcon = cursor.getString(cursor.getColumnIndex(BOOK_ICON));
					downLoadFile.fileType = cursor.getString(cursor.getColumnIndex(FILE_TYPE));
					downLoadFile.fileName = cursor.getString(cursor.getColumnIndex(FILE_NAME));
					downLoadFile.filePosition = cursor.getInt(cursor.getColumnIndex(FILE_POSITION));
                    downLoadFile.version = cursor.getString(cursor.getColumnIndex(VERSION));
                    downLoadFile.versionName = cursor.getString(cursor.getColumnIndex(VERSION_NAME));
					String fileDownloadState = cursor.getString(cursor.getColumnIndex(FILE_DOWNLOAD_STATE));
					// The state is copied only when non-empty, so an empty column leaves the
					// entity's default state in place.
					if(!TextUtils.isEmpty(fileDownloadState)){
						downLoadFile.fileDownLoadState = fileDownloadState;
					}
					downLoadFile.fileSavePath = cursor.getString(cursor.getColumnIndex(FILE_PATH));
					downLoadFile.fileSize = cursor.getLong(cursor.getColumnIndex(FILE_SIZE));
					downLoadFile.loadSize = cursor.getLong(cursor.getColumnIndex(FILE_LOAD_SIZE));
				}
			}else{
				return null;
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return downLoadFile;
	}
	
	/**
	 * 获取未完成的下载状态
	 * @return Entities
	 */
	public synchronized ArrayList<DownLoadFileEntity> getUnfinishedEntities(String Prefix,String version) 
	{
	    ArrayList<DownLoadFileEntity> entities = new ArrayList<DownLoadFileEntity>();
		String userId = AppPrefs.getInstance().getUserId();
		Cursor cursor = null;
		try {
		    // A null prefix returns every unfinished row of the user and ignores version. With a
		    // prefix, version also becomes a bind argument and must be non-null.
		    if(Prefix == null)
		    {
		        // "!=" is false-or-NULL for a NULL state in SQL, so rows with no state are left
		        // out along with those in state "2".
		        cursor = database.query(true,TABLE_FILE_DOWNLOAD_STATUS,null,USER_ID+" =? and "+FILE_DOWNLOAD_STATE+"!=?",
		                new String[]{userId,"2"},null, null, null, null, null);
		    }  
		    else
		    {
		        cursor = database.query(true,TABLE_FILE_DOWNLOAD_STATUS,null,USER_ID+" =? and "+FILE_DOWNLOAD_STATE+"!=?"+" and "+PREFIX_CODE+"=? and "+VERSION+" =?",
		                new String[]{userId,"2",Prefix,version},null, null, null, null, null);
		    }
			if(cursor != null && cursor.getCount() > 0){
				while (cursor.moveToNext()) {
					DownLoadFileEntity en = new DownLoadFileEntity();
					en.bookId = cursor.getString(cursor.getColumnIndex(BOOK_ID));
					en.prefix_code = cursor.getString(cursor.getColumnIndex(PREFIX_CODE));
					en.downLoadUrl = cursor.getString(cursor.getColumnIndex(DOWNLOAD_URL));
					en.bookName = cursor.getString(cursor.getColumnIndex(BOOK_NAME));
					en.bookAuthor = cursor.getString(cursor.getColumnIndex(BOOK_AUTHOR));
					en.fileId = cursor.getString(cursor.getColumnIndex(FILE_ID));
					en.bookIcon = cursor.getString(cursor.getColumnIndex(BOOK_ICON));
					// Unlike getEntitiesByPrefix, this method does not fill fileSavePath, so
					// entities returned here have it unset.
					en.fileType = cursor.getString(cursor.getColumnIndex(FILE_TYPE));
					en.fileName = cursor.getString(cursor.getColumnIndex(FILE_NAME));
					en.filePosition = cursor.getInt(cursor.getColumnIndex(FILE_POSITION));
                    en.version = cursor.getString(cursor.getColumnIndex(VERSION));
                    en.versionName = cursor.getString(cursor.getColumnIndex(VERSION_NAME));
					en.fileDownLoadState = cursor.getString(cursor.getColumnIndex(FILE_DOWNLOAD_STATE));
					en.fileSize = cursor.getLong(cursor.getColumnIndex(FILE_SIZE));
					en.loadSize = cursor.getLong(cursor.getColumnIndex(FILE_LOAD_SIZE));
					entities.add(en);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return entities;
	}
	
	/**
	 * 获取所有前缀列表
	 */
	public synchronized ArrayList<DownLoadFileEntity> getDistinctPrefixEntities()
	{
		ArrayList<DownLoadFileEntity> list = new ArrayList<DownLoadFileEntity>();
		String userId = AppPrefs.getInstance().getUserId();
		Cursor cursor = null;
		try {
			// Grouping by prefix_code yields one row per prefix. SQLite takes the other columns
			// from one row of each group without a defined choice, so only prefix_code is reliable
			// in the result.
			cursor = database.query(true,TABLE_FILE_DOWNLOAD_STATUS,null,USER_ID+" =? ",new String[]{userId},PREFIX_CODE,null, null, null, null);
			if(cursor != null && cursor.getCount() > 0){
				while (cursor.moveToNext()) {
					DownLoadFileEntity en = new DownLoadFileEntity();
					en.bookId = cursor.getString(cursor.getColumnIndex(BOOK_ID));
					en.prefix_code = cursor.getString(cursor.getColumnIndex(PREFIX_CODE));
					en.downLoadUrl = cursor.getString(cursor.getColumnIndex(DOWNLOAD_URL));
					en.bookName = cursor.getString(cursor.getColumnIndex(BOOK_NAME));
					en.bookAuthor = cursor.getString(cursor.getColumnIndex(BOOK_AUTHOR));
					en.fileId = cursor.getString(cursor.getColumnIndex(FILE_ID));
					en.bookIcon = cursor.getString(cursor.getColumnIndex(BOOK_ICON));
					en.fileType = cursor.getString(cursor.getColumnIndex(FILE_TYPE));
					en.fileName = cursor.getString(cursor.getColumnIndex(FILE_NAME));
					en.filePosition = cursor.getInt(cursor.getColumnIndex(FILE_POSITION));
                    en.version = cursor.getString(cursor.getColumnIndex(VERSION));
                    en.versionName = cursor.getString(cursor.getColumnIndex(VERSION_NAME));
					en.fileDownLoadState = cursor.getString(cursor.getColumnIndex(FILE_DOWNLOAD_STATE));
					en.fileSize = cursor.getLong(cursor.getColumnIndex(FILE_SIZE));
					en.loadSize = cursor.getLong(cursor.getColumnIndex(FILE_LOAD_SIZE));
					list.add(en);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
    /**
     * 获取所有下载状态列表
     */
    public synchronized ArrayList<DownLoadFileEntity> getAllEntities(){
        ArrayList<DownLoadFileEntity> list = new ArrayList<DownLoadFileEntity>();
        String userId = AppPrefs.getInstance().getUserId();
        Cursor cursor = null;
        try {
            // Only id, prefix, state and URL are read into each entity; the other fields keep
            // their defaults.
            cursor = database.query(TABLE_FILE_DOWNLOAD_STATUS,null,USER_ID+" =? ",new String[]{userId},null,null, null, null);
            if(cursor != null && cursor.getCount() > 0){
                while (cursor.moveToNext()) {
                    DownLoadFileEntity en = new DownLoadFileEntity();
                    en.bookId = cursor.getString(cursor.getColumnIndex(BOOK_ID));
                    en.prefix_code = cursor.getString(cursor.getColumnIndex(PREFIX_CODE));
                    en.fileDownLoadState = cursor.getString(cursor.getColumnIndex(FILE_DOWNLOAD_STATE));
                    en.downLoadUrl = cursor.getString(cursor.getColumnIndex(DOWNLOAD_URL));
                    list.add(en);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
        return list;
    }
	/**
	 * 根据前缀获取下载状态列表
	 */
	public synchronized ArrayList<DownLoadFileEntity> getEntitiesByPrefix(String Prefix)
	{
		// An empty prefix returns null rather than an empty list, so callers must check for null
		// as well as for an empty result.
		if(TextUtils.isEmpty(Prefix))
		{
			return null;
		}
		ArrayList<DownLoadFileEntity> list = new ArrayList<DownLoadFileEntity>();
		String userId = AppPrefs.getInstance().getUserId();
		Cursor cursor = null;
		try {
			cursor = database.query(TABLE_FILE_DOWNLOAD_STATUS,null,USER_ID+" =? and "+PREFIX_CODE+" =? ",
					new String[]{userId,Prefix},null,null, VERSION + " asc, "+ FILE_POSITION + " asc", null);
			if(cursor != null && cursor.getCount() > 0){
				while (cursor.moveToNext()) {
					DownLoadFileEntity en = new DownLoadFileEntity();
					en.bookId = cursor.getString(cursor.getColumnIndex(BOOK_ID));
					en.prefix_code = cursor.getString(cursor.getColumnIndex(PREFIX_CODE));
					en.downLoadUrl = cursor.getString(cursor.getColumnIndex(DOWNLOAD_URL));
					en.bookName = cursor.getString(cursor.getColumnIndex(BOOK_NAME));
					en.bookAuthor = cursor.getString(cursor.getColumnIndex(BOOK_AUTHOR));
					en.fileId = cursor.getString(cursor.getColumnIndex(FILE_ID));
					en.bookIcon = cursor.getString(cursor.getColumnIndex(BOOK_ICON));
					en.fileType = cursor.getString(cursor.getColumnIndex(FILE_TYPE));
					en.fileName = cursor.getString(cursor.getColumnIndex(FILE_NAME));
					en.filePosition = cursor.getInt(cursor.getColumnIndex(FILE_POSITION));
                    en.version = cursor.getString(cursor.getColumnIndex(VERSION));
                    en.versionName = cursor.getString(cursor.getColumnIndex(VERSION_NAME));
					en.fileDownLoadState = cursor.getString(cursor.getColumnIndex(FILE_DOWNLOAD_STATE));
					en.fileSavePath = cursor.getString(cursor.getColumnIndex(FILE_PATH));
					en.fileSize = cursor.getLong(cursor.getColumnIndex(FILE_SIZE));
					en.loadSize = cursor.getLong(cursor.getColumnIndex(FILE_LOAD_SIZE));
					list.add(en);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
}
