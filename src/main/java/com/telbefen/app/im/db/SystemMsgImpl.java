/*
 * Wraps ORMLite Dao calls for SystemMsg rows: lookup by the sid column, insert, list all, delete
 * by id and update. It keeps no state, so every call takes the Dao to use. Lookup and insert catch
 * the checked java.sql.SQLException and print it, while the other methods pass errors to the
 * caller.
 */
package com.telbefen.app.im.db;

import android.database.SQLException;

import com.telbefen.app.im.model.SystemMsg;
import com.j256.ormlite.dao.Dao;

import java.util.HashMap;
import java.util.List;

public class SystemMsgImpl {

	/**
	 * 查询指定ID的数据
	 */
	public List<SystemMsg> findSimpleDataforid(Dao<SystemMsg, Integer> msgsDao,int id)
			throws SQLException {
		Dao<SystemMsg, Integer> simpledataDao = msgsDao;
		HashMap<String, Object> simpledataMap = new HashMap<String, Object>();
		simpledataMap.put("sid", id);
		List<SystemMsg> simpledataLists = null;
		try {
			// Matches rows whose sid column equals id; on a database error the trace is printed
			// and null is returned instead of a list.
			simpledataLists = simpledataDao.queryForFieldValues(simpledataMap);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		if (simpledataLists == null)
		{
			simpledataLists = null;
		}

		return simpledataLists;
	}

	/**
	 * 添加数据
	 */
	public void addMsgData(Dao<SystemMsg, Integer> msgsDao,SystemMsg sm)
			throws SQLException {
		Dao<SystemMsg, Integer> simpledataDao = msgsDao;
		try {
			simpledataDao.create(sm);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询所有值
	 */
	public List<SystemMsg> findallSimpleData(Dao<SystemMsg, Integer> msgsDao) throws Exception {
		Dao<SystemMsg, Integer> simpledataDao = msgsDao;
		return simpledataDao.queryForAll();
	}

	/**
	 * 根据id删除数据
	 */
	public int deleteSimpleDataforid(Dao<SystemMsg, Integer> msgsDao,int id) throws Exception {
		Dao<SystemMsg, Integer> simpledataDao = msgsDao;
		// Returns the number of rows removed, 0 when no row has that id.
		return simpledataDao.deleteById(id);
	}

	/**
	 * 根据id更新数据
	 */
	public int updataMsgData(Dao<SystemMsg, Integer> msgsDao,SystemMsg sm) throws java.sql.SQLException {
		Dao<SystemMsg, Integer> simpledataDao = msgsDao;
		return simpledataDao.update(sm);
	}

}
