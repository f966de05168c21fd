/*
 * Keeps per-user download records in the SQLite table t_download_file, where each record is found
 * by its fileId and userId pair. saveFileEntity writes a FileEntity: it first looks for a row with
 * the same pair, then updates that row or inserts a new one. The read methods turn rows back into
 * FileEntity objects, with every value held as a String. getDownloadingFiles takes the current
 * user from AppPrefs and keeps rows whose state is "1". findFile copies only four columns, while
 * findFileDetail copies every stored column plus _id.
 */
package com.lorvolin.mprepubreader.biz.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.database.BaseDao;
import app.settings.AppPrefs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class DownLoadFileTable extends BaseDao {

	public DownLoadFileTable(SQLiteDatabase database) {
		super(database);
	}

	@Override
	protected final String getTableName() {
		// The same table name is also written out in every query below, so renaming the table
		// means changing all of those strings too.
		return "t_download_file";
	}

	public final void saveFileEntity(FileEntity fileEntity) {
		Cursor query = null;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("fileId", fileEntity.fileId);
			contentValues.put("fileName", fileEntity.fileName);
			contentValues.put("fileDownUrl", fileEntity.fileDownUrl);
			contentValues.put("fileDate", fileEntity.fileDate);
			contentValues.put("fileDes", fileEntity.fileDes);
			contentValues.put("fileType", fileEntity.fileType);
			contentValues.put("fileDownLoadState",
					fileEntity.fileDownLoadState);
			contentValues.put("fileLoadSize", fileEntity.fileLoadSize);
			contentValues.put("fileSize", fileEntity.fileSize);
			contentValues.put("fileSavePath", fileEntity.fileSavePath);
			contentValues.put("userId", fileEntity.userId);
			// The lookup uses the same fileId/userId filter as the update, so an existing record
			// is overwritten in place instead of being inserted a second time by this method.
			query = database.query("t_download_file", null, " fileId =? and userId=? ",
					new String[] { fileEntity.fileId, fileEntity.userId }, null,
					null, null);
			// When a match exists, every matching row gets all eleven columns rewritten; the
			// upload fields and id of FileEntity are never written.
			if (query.moveToNext()) {
				database.update("t_download_file", contentValues,
						" fileId =? and userId=? ", new String[] {
								fileEntity.fileId, fileEntity.userId });
			} else {
				// insertOrThrow raises SQLException on failure; the catch below logs it, closes
				// the cursor and rethrows it to the caller.
				database.insertOrThrow("t_download_file", null, contentValues);
			}
			if (query != null) {
				query.close();
				query = null;
				return;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			if (query != null) {
				query.close();
				query = null;
			}
			throw e;
		} finally {
			if (query != null) {
				query.close();
			}
		}
	}

	public final List<FileEntity> getDownloadingFiles() {
		AppPrefs.getInstance();
		// The user id comes from app preferences, so only the current user's records are listed.
		String userId = AppPrefs.getUserId();
		List<FileEntity> arrayList = new ArrayList<FileEntity>();
		Cursor query = database.query("t_download_file", null, " userId=? and fileDownLoadState=? ",
				new String[] { userId, "1" }, null, null, null);
		try {
			while (query.moveToNext()) {
				// Only four columns are copied; the other fields keep their defaults, such as
				// fileName "" and fileLoadSize "0".
				FileEntity FileEntity = new FileEntity();
				FileEntity.fileDownLoadState = query.getString(query
						.getColumnIndex("fileDownLoadState"));
				FileEntity.fileDownUrl = query.getString(query.getColumnIndex("fileDownUrl"));
				FileEntity.fileSize = query.getString(query
						.getColumnIndex("fileSize"));
				FileEntity.fileId = query.getString(query
						.getColumnIndex("fileId"));
				arrayList.add(FileEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (query != null) {
				query.close();
				query = null;
			}
		} finally {
			if (query != null) {
				query.close();
			}
		}
		return arrayList;
	}
	
	/**
	 * Returns null when no row matches; if reading fails midway, the entity may come back with
	 * only some of its fields filled.
	 */
	public final FileEntity findFile(String fileId, String userId) {
		FileEntity FileEntity = null;
		Cursor query = database.query("t_download_file", null, " fileId =? and userId=?  ",
				new String[] { fileId, userId }, null, null, null);
		try {
			if (query.moveToNext()) {
				FileEntity = new FileEntity();
				FileEntity.fileDownLoadState = query.getString(query
						.getColumnIndex("fileDownLoadState"));
				FileEntity.fileDownUrl = query.getString(query.getColumnIndex("fileDownUrl"));
				FileEntity.fileSize = query.getString(query
						.getColumnIndex("fileSize"));
				FileEntity.fileId = query.getString(query
						.getColumnIndex("fileId"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (query != null) {
				query.close();
				query = null;
			}
		} finally {
			if (query != null) {
				query.close();
			}
		}
		return FileEntity;
	}

	public final FileEntity findFileDetail(String fileId, String userId) {
		FileEntity FileEntity = null;
		Cursor query = database.query("t_download_file", null, " fileId =? and userId=?  ",
				new String[] { fileId, userId }, null, null, null);
		try {
			if (query.moveToNext()) {
				FileEntity = new FileEntity();
				// _id is read as an int and turned into text, e.g. 7 becomes "7".
				FileEntity.id = query.getInt(query.getColumnIndex("_id")) + "";
				FileEntity.fileId = query.getString(query.getColumnIndex("fileId"));
				FileEntity.fileName = query.getString(query.getColumnIndex("fileName"));
				FileEntity.fileDownUrl = query.getString(query.getColumnIndex("fileDownUrl"));
				FileEntity.fileDate = query.getString(query.getColumnIndex("fileDate"));
				FileEntity.fileDes = query.getString(query.getColumnIndex("fileDes"));
				FileEntity.fileDownLoadState = query.getString(query
						.getColumnIndex("fileDownLoadState"));
				FileEntity.fileType = query.getString(query.getColumnIndex("fileType"));
				FileEntity.fileLoadSize = query.getString(query
						.getColumnIndex("fileLoadSize"));
				FileEntity.fileSize = query.getString(query
						.getColumnIndex("fileSize"));
				FileEntity.fileSavePath = query.getString(query
						.getColumnIndex("fileSavePath"));
				FileEntity.userId = query.getString(query
						.getColumnIndex("userId"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (query != null) {
				query.close();
				query = null;
			}
		} finally {
			if (query != null) {
				query.close();
			}
		}
		return FileEntity;
	}
	
	/**
	 * Every field is a String with a default of "0" for the state and sizes and "" for the rest,
	 * so callers parse numbers themselves.
	 */
	public static class FileEntity implements Serializable {
		private static final long serialVersionUID = 1L;
		public String fileDownLoadState = "0";
		public String fileDownUrl = "";
		public String fileDate = "";
		public String fileDes = "";
		public String fileId = "";
		public String fileLoadSize = "0";
		public String fileName = "";
		public String fileSize = "0";
		public String fileType = "";
		public String fileSavePath = "";
		public String fileUpLoadState = "";
		public String fileUpLoadUrl = "";
		public String fileUploadResultString = "";
		public String fileUploadSize = "0";
		public String id = "";
		public String userId = "";
	}
}
