/*
 * Thin helpers around an ORMLite Dao for SystemMsg rows. The caller passes the Dao on each call,
 * and the class keeps no state. The lookup by sid and the insert catch java.sql.SQLException and
 * only print it, while listing, delete and update let it propagate.
 */
package com.telbefen.app.im.util;

import android.database.SQLException;

import com.telbefen.app.im.model.SystemMsg;
import com.j256.ormlite.dao.Dao;

import java.util.HashMap;
import java.util.List;

public class SystemMsgImpl {
	
	/**
	 * 通过ID获取历史数据
	 * @param msgsDao
	 * @param sid
	 * @return
	 * @throws SQLException
	 */
	public List<SystemMsg> findSimpleDataforid(Dao<SystemMsg, Integer> msgsDao, int sid) throws SQLException {
		Dao<SystemMsg, Integer> simpledataDao = msgsDao;
		HashMap<String, Object> simpledataMap = new HashMap<String, Object>();
		simpledataMap.put("sid", sid);
		List<SystemMsg> simpledataLists = null;
		try {
			// Matches rows whose column named "sid" equals the argument. If the query fails, the
			// method returns null rather than an empty list.
			simpledataLists = simpledataDao.queryForFieldValues(simpledataMap);
		} catch (java.sql.SQLException e) {

			e.printStackTrace();
		}
		return simpledataLists == null ? null : simpledataLists;
	}
	
	/**
	 * 添加一条新消息
	 * @param msgsDao
	 * @param msgData
	 * @throws SQLException
	 */
	public void addMsgData(Dao<SystemMsg, Integer> msgsDao, SystemMsg msgData)
			throws SQLException {

		Dao<SystemMsg, Integer> simpledataDao = msgsDao;
		try {
			// A failed insert is only printed, so the caller cannot tell whether the row was
			// stored.
			simpledataDao.create(msgData);//这样可以将其存储到数据库中了
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}
	
	public List<SystemMsg> findallSimpleData(Dao<SystemMsg, Integer> msgsDao ) throws Exception{
		
		Dao<SystemMsg, Integer> dao = msgsDao;
		return dao.queryForAll();
		
	}
	
	/**
	 * 删除Id对应的数据
	 * @param msgsDao
	 * @param sid
	 * @return
	 * @throws Exception
	 */
	public int deleteSimpleDataforid(Dao<SystemMsg, Integer> msgsDao ,int sid) throws Exception{
		Dao<SystemMsg, Integer> dao = msgsDao;
		// Deletes by the Dao's id column and returns how many rows were removed, 0 when none
		// matched.
		return dao.deleteById(sid);
	}
	
	/**
	 * 更新一条消息
	 * @param msgsDao
	 * @param msgData
	 * @return
	 * @throws java.sql.SQLException
	 */
	public int updataMsgData(Dao<SystemMsg, Integer> msgsDao, SystemMsg msgData)
			throws java.sql.SQLException {
		Dao<SystemMsg, Integer> dao = msgsDao;
		return dao.update(msgData);
	}
	

}
