/*
 * Keeps one row per download in a single SQLite table, keyed by the download id as text, with
 * every other field also stored as text. Writes go through toValues and all reads go through find,
 * which copies all nine columns back into a fresh DownloadRecord. Status is matched as plain text,
 * so a row is found by findByStatus only if it holds the enum name exactly. The helper opens the
 * database lazily on the first read or write.
 */
package com.mellebex.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mellebex.client.constant.DownloadStatus;
import com.mellebex.client.model.DownloadRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录数据库
 */
public final class DownloadDatabase extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "download.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "download_record";

	/**
	 * Column names are shared by the CREATE statement, toValues and find, so a renamed column must
	 * change in all three.
	 */
	private static final String ID = "id";
	private static final String URL = "url";
	private static final String SAVE_PATH = "save_path";
	private static final String TITLE = "title";
	private static final String FILE_NAME = "file_name";
	private static final String STATUS = "status";
	private static final String INSTALL_PATH = "install_path";
	private static final String VERSION_NAME = "version_name";
	private static final String PACKAGE_NAME = "package_name";

	public DownloadDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " TEXT PRIMARY KEY, "
				+ URL + " TEXT, " + SAVE_PATH + " TEXT, " + TITLE + " TEXT, "
				+ FILE_NAME + " TEXT, " + STATUS + " TEXT, " + INSTALL_PATH
				+ " TEXT, " + VERSION_NAME + " TEXT, " + PACKAGE_NAME + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 按下载id查询记录，没有时为 null
	 */
	public DownloadRecord findByDownloadId(String id) {
		// The id is the primary key, so the list holds at most one row; an empty result becomes
		// null.
		List<DownloadRecord> records = find(ID + " = ?", id);
		return records.isEmpty() ? null : records.get(0);
	}

	/**
	 * 按状态查询记录
	 */
	public List<DownloadRecord> findByStatus(DownloadStatus status) {
		// DownloadStatus does not override toString, so this compares against the enum name, such
		// as "SUCCESS"; a null status throws here.
		return find(STATUS + " = ?", status.toString());
	}

	public void insert(DownloadRecord record) {
		// A second insert with an existing id breaks the primary key; SQLiteDatabase.insert then
		// returns -1 instead of throwing, and that result is not checked, so existing rows must go
		// through update.
		getWritableDatabase().insert(TABLE, null, toValues(record));
	}

	public void update(DownloadRecord record) {
		// Rows are matched by id only; if no row has that id, nothing is written and no row is
		// created.
		getWritableDatabase().update(TABLE, toValues(record), ID + " = ?",
				new String[] { record.getId() });
	}

	private List<DownloadRecord> find(String selection, String arg) {
		List<DownloadRecord> records = new ArrayList<DownloadRecord>();
		// Passing null columns returns every column, and the value is bound as a selection
		// argument rather than joined into the SQL.
		Cursor cursor = getReadableDatabase().query(TABLE, null, selection,
				new String[] { arg }, null, null, null);
		try {
			while (cursor.moveToNext()) {
				DownloadRecord record = new DownloadRecord();
				// getString yields null for a NULL cell, so fields never written come back null
				// rather than empty.
				record.setId(cursor.getString(cursor.getColumnIndex(ID)));
				record.setUrl(cursor.getString(cursor.getColumnIndex(URL)));
				record.setSavePath(cursor.getString(cursor.getColumnIndex(SAVE_PATH)));
				record.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
				record.setFileName(cursor.getString(cursor.getColumnIndex(FILE_NAME)));
				record.setStatus(cursor.getString(cursor.getColumnIndex(STATUS)));
				record.setInstallPath(cursor.getString(cursor.getColumnIndex(INSTALL_PATH)));
				record.setVersionName(cursor.getString(cursor.getColumnIndex(VERSION_NAME)));
				record.setPackageName(cursor.getString(cursor.getColumnIndex(PACKAGE_NAME)));
				records.add(record);
			}
		} finally {
			// Closing in finally releases the cursor even if building a record throws partway.
			cursor.close();
		}
		return records;
	}

	private static ContentValues toValues(DownloadRecord record) {
		ContentValues values = new ContentValues();
		// Every field is written, including nulls, so an update replaces the whole row rather than
		// merging it.
		values.put(ID, record.getId());
		values.put(URL, record.getUrl());
		values.put(SAVE_PATH, record.getSavePath());
		values.put(TITLE, record.getTitle());
		values.put(FILE_NAME, record.getFileName());
		values.put(STATUS, record.getStatus());
		values.put(INSTALL_PATH, record.getInstallPath());
		values.put(VERSION_NAME, record.getVersionName());
		values.put(PACKAGE_NAME, record.getPackageName());
		return values;
	}
}
