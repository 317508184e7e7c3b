package com.fm1031.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fm1031.app.BaseApp;
import com.fm1031.app.model.SystemMsg;
import com.fm1031.app.util.Log;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * ORMLite helper of the current user's own database (BaseApp.getUserDb(), one file per user id)
 * holding the message list rows (table sys_msgs of SystemMsg). Screens get it through
 * OpenHelperManager.getHelper(context, DatabaseHelper.class).
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	public static final String TAG = "DatabaseHelper";

	private static final int DATABASE_VERSION = 1;

	private Dao<SystemMsg, Integer> msgDataDao;

	public DatabaseHelper(Context context) {
		// The file name is read from the current user when the helper is built, so an existing
		// helper keeps the database it opened.
		super(context, BaseApp.mApp.getUserDb(), null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			// createTableIfNotExists lets onUpgrade call this again without failing on an existing
			// table.
			TableUtils.createTableIfNotExists(connectionSource, SystemMsg.class);
		} catch (SQLException e) {
			Log.e(TAG, "创建消息表失败: " + e);
			// onCreate cannot throw SQLException, so the error is rethrown unchecked and opening
			// the database fails.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// An upgrade discards all stored messages; with ignoreErrors true a missing table is
			// no failure.
			TableUtils.dropTable(connectionSource, SystemMsg.class, true);
		} catch (SQLException e) {
			Log.e(TAG, "删除消息表失败: " + e);
		}
		onCreate(db, connectionSource);
	}

	/**
	 * The DAO of the message list rows.
	 */
	public Dao<SystemMsg, Integer> getMsgDataDao() throws SQLException {
		if (msgDataDao == null) {
			msgDataDao = getDao(SystemMsg.class);
		}
		return msgDataDao;
	}

	@Override
	public void close() {
		super.close();
		// Cleared so a DAO bound to the closed connection is not handed out after a reopen.
		msgDataDao = null;
	}
}
