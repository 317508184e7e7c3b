/*
 * Keeps a local table of message rows through an ORMLite Dao that each caller passes in; the class
 * holds no database handle of its own. Rows are matched on the type and id columns and on the sid
 * column. Incoming batches go through addMsgsData, which calls importNewData once per message;
 * importNewData decides whether to insert, replace or skip. Setting the visible column to true
 * hides a row: softDelMsg sets it, findAllMsgs leaves such rows out, and delAllUnvisibleMsg purges
 * them. Most methods catch SQL errors, print them and carry on, so a failed read usually comes
 * back as null rather than an exception.
 */
package com.fm1031.app.db;

import android.database.SQLException;

import com.fm1031.app.model.IMUserModel;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.SystemMsg;
import com.fm1031.app.util.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SystemMsgImpl {
    
    public static final String TAG = "SystemMsgImpl";
    public final static String ID_FIELD = "id";
    public final static String TYPE_FIELD = "type";
    public final static String TAG_NUM_FIELD = "tagNum";
    public final static String SID_FIELD = "sid";
    public final static String VISIBLE_FIELD = "visible";
    public final static String DEL_FIELD = "visible";
    MobileUser myMoblie = MobileUser.getInstance();
    
    
    /**
     * Looks up the rows whose tagNum column equals the argument. Returns null if the query throws,
     * so callers must check for null.
     */
    public List<SystemMsg> findSimpleDataforid(
            Dao<SystemMsg, Integer> simpleDataDao,
            int id) throws SQLException {

        List<SystemMsg> lists = null;
        HashMap<String, Object> fieldValues = new HashMap<String, Object>();
        fieldValues.put(TAG_NUM_FIELD, id);
        try {
            lists = simpleDataDao.queryForFieldValues(fieldValues);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        if (lists == null) {
            lists = null;

        }
        
        return lists;
    }
    
    /**
     * 根据fieldValues查询SystemMsg
     * @param simpleDataDao
     * @param fieldValues
     * @return
     * @throws SQLException
     */
    public List<SystemMsg> findSmByValues(
            Dao<SystemMsg, Integer> simpleDataDao,
            HashMap<String, Object> fieldValues) throws SQLException {

        List<SystemMsg> lists = null;
        try {
            lists = simpleDataDao.queryForFieldValues(fieldValues);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        if (lists == null) {
            lists = null;

        }
            return lists;
    }
    
    public void addMsgData(Dao<SystemMsg, Integer> msgDao,
            SystemMsg sm) throws SQLException {
        try {
            msgDao.create(sm);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 保存信息
     * @param msgDao
     * @param sms
     */
    public void addMsgsData(Dao<SystemMsg, Integer> msgDao,
            List<SystemMsg> sms) {
        try {
            long count = msgDao.countOf();
            if (count > 500) {
                this.delAllUnvisibleMsg(msgDao);
            }
            for (SystemMsg sm : sms) {
                importNewData(msgDao, sm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * 根据消息id删除信息
     * @param msgDao
     * @param msgId
     */
    public void delByMsgId(Dao<SystemMsg, Integer> msgDao, int msgId) {
        try {
            DeleteBuilder<SystemMsg, Integer> deleteBuilder = msgDao
                    .deleteBuilder();
            Where<SystemMsg, Integer> where = deleteBuilder.where();

            where.eq(SystemMsgImpl.SID_FIELD, msgId);
            
            msgDao.delete(deleteBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 删除被逻辑掉的信息
     * @param msgDao
     */
    public void delAllUnvisibleMsg(Dao<SystemMsg, Integer> msgDao) throws java.sql.SQLException {
        DeleteBuilder<SystemMsg, Integer> deleteBuilder = msgDao
                .deleteBuilder();
        Where<SystemMsg, Integer> where = deleteBuilder.where();

        where.eq(SystemMsgImpl.DEL_FIELD, true);
        
        msgDao.delete(deleteBuilder.prepare());
    }
    
    /**
     * 消息入库
     * @param msgDao
     * @param sm
     * @throws Exception
     */
    public void importNewData(Dao<SystemMsg, Integer> msgDao,
            SystemMsg sm) throws Exception {

        List<SystemMsg> lists = null;
        HashMap<String, Object> fieldValues = new HashMap<String, Object>();
        fieldValues.put(TYPE_FIELD, sm.getType());
        if (sm.getType() == 1) {
            fieldValues.put(ID_FIELD, sm.getId());
        }
        
        try {
            lists = msgDao.queryForFieldValues(fieldValues);

            if (lists != null && lists.size() > 0) {
                SystemMsg csm = lists.get(0);
                int tagNum = csm.getTag();
                //消息日期相同暂不处理
                if (sm.getTime() != csm.getTime()) {
                    switch (sm.getType()) {
                    
                    case 1:
                        //消息日期大者优先
                        if (sm.getTime() > csm.getTime()) {
                            sm.setTag(sm.getTag() + tagNum);
                            //因为sid唯一所以删除单条信息
                            deleteSimpleDataforid(msgDao, csm.getSid());
                            addMsgData(msgDao, sm);
                        }
                        break;
                    case 6:
                        // A stored type-6 row with id 0 is replaced whatever the incoming id is,
                        // and the new row gets a tag of 0.
                        if (csm.getId() == 0) {
                            sm.setTag(0);
                            //删除之前的消息,更新为最新的消息
                            deleteTypeMsg(msgDao, sm.getType());
                            addMsgData(msgDao, sm);
                        }
                        else if (sm.getId() > csm.getId()) {
                            //删除之前的消息,更新为最新的消息
                            deleteTypeMsg(msgDao, sm.getType());
                            addMsgData(msgDao, sm);
                        }
                        break;
                    default:
                        if (sm.getId() > csm.getId()) {
                            //删除之前的消息,更新为最新的消息
                            deleteTypeMsg(msgDao, sm.getType());
                            addMsgData(msgDao, sm);
                        }
                        break;
                    }
                }
            } else {
                Log.e(TAG,"没有该条信息 --直接插入");
                // A type-2 message is inserted with its tag cleared. Other types keep the tag they
                // arrived with.
                if (2 == sm.getType()) {
                    sm.setTag(0);
                }
                addMsgData(msgDao, sm);
            }

        } catch (Exception e) {
            // Fails with a NullPointerException if the exception has no message; that error
            // surfaces in the caller's catch.
            Log.e(TAG,"导入数据出异常"+e.getMessage().toString());
            e.printStackTrace();
        }

    }
    
    /**
     * 返回未被逻辑删除的消息,最多400条
     * @return
     * @throws java.sql.SQLException
     */
    public List<SystemMsg> findAllMsgs(Dao<SystemMsg, Integer> msgDao) throws java.sql.SQLException {
        
        QueryBuilder<SystemMsg, Integer> queryBuilder = msgDao.queryBuilder();
        Where<SystemMsg, Integer> where = queryBuilder.where();
        
        where.eq(SystemMsgImpl.VISIBLE_FIELD, false);
        
        queryBuilder.orderBy("time", false);
        queryBuilder.orderBy(SystemMsgImpl.SID_FIELD, false);
        
        queryBuilder.limit(Long.valueOf(400));
        
        List<SystemMsg> list = msgDao.query(queryBuilder.prepare());
        return list != null?list:new ArrayList<SystemMsg>();
    }
    
    /**
     * 删除指定消息类型
     * @throws Exception
     */
    public void deleteTypeMsg(Dao<SystemMsg, Integer> msgDao, int type) throws Exception {
        DeleteBuilder<SystemMsg, Integer> deleteBuilder = msgDao
                .deleteBuilder();
        Where<SystemMsg, Integer> where = deleteBuilder.where();
        
        where.eq(TYPE_FIELD, type);
        
        msgDao.delete(deleteBuilder.prepare());
    }
    
    /**
     * Returns the number of rows deleted, which is 0 when no row has that primary key.
     */
    public int deleteSimpleDataforid(Dao<SystemMsg, Integer> msgDao, int id)
            throws Exception {

        return msgDao.deleteById(id);

    }
    
    /**
     * 更新消息已读
     * @param msgDao
     * @param sm
     * @throws Exception
     */
    public void updateMsgRead(Dao<SystemMsg, Integer> msgDao, SystemMsg sm) throws Exception {
        UpdateBuilder<SystemMsg, Integer> udateBuilder = msgDao
                .updateBuilder();
        udateBuilder.updateColumnValue(TAG_NUM_FIELD, 0);
        Where<SystemMsg, Integer> where = udateBuilder.where();
        
        int sid = sm.getSid();
        
        where.eq(SID_FIELD, sid);
        
        msgDao.update(udateBuilder.prepare());
    }
    
    /**
     * 逻辑删除消息
     * @param msgDao
     * @param sm
     * @throws Exception
     */
    public void softDelMsg(Dao<SystemMsg, Integer> msgDao, SystemMsg sm) throws Exception {
        UpdateBuilder<SystemMsg, Integer> udateBuilder = msgDao
                .updateBuilder();
        udateBuilder.updateColumnValue(VISIBLE_FIELD, true);
        Where<SystemMsg, Integer> where = udateBuilder.where();
        
        where.eq(SID_FIELD, sm.getSid());
        
        msgDao.update(udateBuilder.prepare());
    }
    
    /**
     * 插入唯一的消息信息
     * @param msgDao
     * @param sm
     * @throws SQLException
     */
    public void insertUniqueMsg(Dao<SystemMsg, Integer> msgDao,
            SystemMsg sm) throws SQLException {
        List<SystemMsg> lists = null;
        HashMap<String, Object> fieldValues = new HashMap<String, Object>();
        fieldValues.put(ID_FIELD, sm.getId());
        fieldValues.put(TYPE_FIELD, sm.getType());
        try {
            lists = msgDao.queryForFieldValues(fieldValues);
            if (lists != null && lists.size() > 0) {
                int oldTagNum = lists.get(0).getTag();
                sm.setTag(sm.getTag() + oldTagNum);
                delByMsgId(msgDao, lists.get(0).getSid());
            }
            
            msgDao.create(sm);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 更新单聊备注信息
     * @param msgDao
     * @param userModel
     */
    public void updateUserInfo(Dao<SystemMsg, Integer> msgDao,
            IMUserModel userModel) {
        List<SystemMsg> lists = null;
        HashMap<String, Object> fieldValues = new HashMap<String, Object>();
        fieldValues.put(ID_FIELD, userModel.uid);
        fieldValues.put(TYPE_FIELD, 1);
        try {
            lists = msgDao.queryForFieldValues(fieldValues);
            if (lists != null && lists.size() > 0) {
                SystemMsg sm = lists.get(0);
                
                //更新用户头像与用户名称
                sm.setIcon(userModel.userIcon);
                sm.setTitle(userModel.userName);
                
                msgDao.update(sm);
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 更新单聊最后一条消息
     * @param msgDao
     * @param sm
     */
    public void updateLastMsg(Dao<SystemMsg, Integer> msgDao, SystemMsg sm) {
        sm.setTag(0);
        List<SystemMsg> lists = null;
        HashMap<String, Object> fieldValues = new HashMap<String, Object>();
        fieldValues.put(ID_FIELD, sm.getId());
        fieldValues.put(TYPE_FIELD, 1);
        try {
            lists = msgDao.queryForFieldValues(fieldValues);
            if (lists != null && lists.size() > 0) {
                delByMsgId(msgDao, lists.get(0).getSid());
            }
            
            msgDao.create(sm);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 更新朋友圈最后一条消息
     * @param msgDao
     * @param sm
     */
    public void updateCircleMsg(Dao<SystemMsg, Integer> msgDao, SystemMsg sm) {
        
        try {
            DeleteBuilder<SystemMsg, Integer> deleteBuilder = msgDao
                    .deleteBuilder();
            Where<SystemMsg, Integer> where = deleteBuilder.where();

            where.eq(SystemMsgImpl.TYPE_FIELD, 6);
            
            msgDao.delete(deleteBuilder.prepare());
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        
        try {
            msgDao.create(sm);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 更新群最后一条消息
     * @param msgDao
     * @param sm
     */
    public void updatePartyMsg(Dao<SystemMsg, Integer> msgDao, SystemMsg sm) {
        
        try {
            DeleteBuilder<SystemMsg, Integer> deleteBuilder = msgDao
                    .deleteBuilder();
            Where<SystemMsg, Integer> where = deleteBuilder.where();

            where.eq(SystemMsgImpl.TYPE_FIELD, 4);
            
            msgDao.delete(deleteBuilder.prepare());
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        
        try {
            msgDao.create(sm);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }
    
}
