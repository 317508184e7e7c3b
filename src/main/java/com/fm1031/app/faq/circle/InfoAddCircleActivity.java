/*
 * Lets the user join a circle whose id, name and icon arrive as intent extras, showing the name in
 * a read-only field. initData depends on doGetBundleData having run first, since it fills the
 * field and builds fc and updateSm from those extras. Pressing the right button runs filter, which
 * checks that the name is not empty and the user is logged in; only then does doPost send circleId
 * and userId to the join endpoint. On a response with state 200, isJoin is set, updateSm is
 * completed, CirclePosts is started and the left-button handler runs. onDestroy then saves
 * updateSm through ormlite and broadcasts it.
 */
package com.fm1031.app.faq.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.telbefen.app.im.model.FaqCircleModel;
import com.telbefen.app.im.util.IMTimeHelper;
import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.db.DatabaseHelper;
import com.fm1031.app.db.SystemMsgImpl;
import com.fm1031.app.http.AHttpParams;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.SystemMsg;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.http.my.GsonRequest;

import java.sql.SQLException;
import java.util.HashMap;

public class InfoAddCircleActivity extends APubActivity {
    public static final String TAG = "InfoAddCircleActivity";

    
    private EditText circleNameTv;

    private String name;
    
    /**
     * Read once at construction; doPost reads it again so the request carries the current user's
     * id.
     */
    private MobileUser mobileUser = MobileUser.getInstance();

    /**
     * Holds the id and name used both for the request and for the CirclePosts intent.
     */
    private FaqCircleModel fc;
    
    private String circleId;
    private String circleName;
    private String circleIcon;
    // 系统数据
    private SystemMsgImpl daoImpl;
    private Dao<SystemMsg, Integer> msgDao;
    private DatabaseHelper databaseHelper;
    /**
     * Built in initSystemMsg, given its title and content on a successful join, and saved by
     * onDestroy.
     */
    private SystemMsg updateSm;

    /**
     * Set only on a state-200 response; it gates the database write in onDestroy.
     */
    private boolean isJoin = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_circle_lv);
    }

    @Override
    public void initUi() {
        super.initUi();
        navTitleTv.setText("加入圈子");
        navRightBtn.setText("加入");
        navRightBtn.setBackgroundResource(0);
        circleNameTv = (EditText) findViewById(R.id.circle_name_et);
    }

    @Override
    public void doGetBundleData() {
        super.doGetBundleData();
        this.circleId = this.getIntent().getStringExtra("circle_id");
        this.circleName = this.getIntent().getStringExtra("circle_name");
        this.circleIcon = this.getIntent().getStringExtra("circle_icon");
    }

    @Override
    public void initData() {
        super.initData();
        // Concatenating "" turns a missing circle_name into the text "null" rather than throwing.
        circleNameTv.setText(circleName +"");
        // Disabled so the name can't be edited, though filter still reads and checks it.
        circleNameTv.setEnabled(false);
        initSystemMsg();
    }
    private void initSystemMsg(){
        // 系统数据
        updateSm = new SystemMsg();
        updateSm.setIcon(circleIcon);
        updateSm.setType(6);
        // Integer.valueOf throws NumberFormatException for a missing or non-numeric circle_id, and
        // nothing here catches it.
        updateSm.setCid(Integer.valueOf(circleId));
         // 用戶參與圈子数据
        fc = new FaqCircleModel();
        fc.id=circleId;
        fc.name=circleName;
    }

    @Override
    public void initListener() {
        super.initListener();
    }
    
    @Override
    protected void rightBtnClick(View v) {
        super.rightBtnClick(v);
        // doPost runs only when filter returns true, meaning a non-empty name and a logged-in
        // user.
        if (filter()) {
            doPost();
        }
    }
    
    private void joinCircle() {
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("circleId",fc.id);
        params.put("userId", mobileUser.id+"");
        // The server reply is parsed into a JsonHolder<String> through the TypeToken; both
        // listeners run when the request finishes.
        getDataResponse = new GsonRequest<JsonHolder<String>>(1,
                "http://api.app.example:81/v31/Circle/Join/", new TypeToken<JsonHolder<String>>() {
                }, new Response.Listener<JsonHolder<String>>() {
                    @Override
                    public void onResponse(JsonHolder<String> response) {
                        // A null response does nothing: no toast and isJoin stays false.
                        if(response != null){
                            String msg = response.msg;
                            if(response.state == 200 ){
                                // onDestroy writes the record only for a circle joined here.
                                isJoin = true;
                                // The server's msg is shown when present; otherwise a fixed
                                // success text is used.
                                msg = StringUtil.empty(msg)?"加入成功":msg;
                                ToastFactory.toast(InfoAddCircleActivity.this, msg, "success");
                                // Any open CarFriendDetail and CirclePosts screens are removed
                                // before a new CirclePosts is started.
                                BaseApp.mApp.getAppManager().removeActivity("CarFriendDetail");
                                BaseApp.mApp.getAppManager().removeActivity("CirclePosts");
                                Intent intent = new Intent(InfoAddCircleActivity.this, CirclePosts.class);
                                // name is the value filter read from the field just before the
                                // request.
                                intent.putExtra("name", name);
                                intent.putExtra("circleId", fc.id);
                                intent.putExtra("msg_icon", updateSm.getIcon());
                               
                                try {
                                    // Re-parses fc.id, which equals circleId. A parse failure is
                                    // caught and only printed, so the cid set in initSystemMsg
                                    // stays.
                                    updateSm.setCid(Integer.valueOf(fc.id));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                updateSm.setTitle(fc.name);
                                updateSm.setContent("");
                                startActivity(intent);
                                // Runs the left-button handler after CirclePosts has been started.
                                leftBtnClick(navLeftBtn);
                            }else{
                                msg = StringUtil.empty(msg)?"加入失败":msg;
                                ToastFactory.toast(InfoAddCircleActivity.this, msg, "error");
                            }
                            
                        }
                    }
                }, new Response.ErrorListener() {
                    // A network error does nothing: no message is shown and isJoin stays false.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, params);
        // Tag 1001 marks the request on the shared queue, and the reply is not cached, so every
        // join reaches the network.
        getDataResponse.setTag(1001);
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }


    @Override
    public void doPost() {
        mobileUser = MobileUser.getInstance();
        joinCircle();
    }

    @Override
    public boolean filter() {
        boolean r = false;

        // Only the trimmed name is checked for emptiness; the untrimmed value is what goes to
        // CirclePosts.
        name = circleNameTv.getText().toString();
        if (StringUtil.empty(name.trim())) {
            ToastFactory.toast(this, "名称不能为空", "error");
        } else if (UserUtil.isUserLogin(this)) {
            r = true;
        }

        return r;
    }
    
    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The record is written only after a successful join, if the cid is positive and the
        // stored id differs from circleId.
        if (isJoin && updateSm != null && updateSm.getCid() > 0 && !circleId.equals(updateSm.getId()+"")) {
            updateSm.setTime(IMTimeHelper.get10TimStamp());
            updateCircleDb(updateSm);
        }
    }
    
    /**
     * The DAO helper and DAO are created lazily on first use. On SQLException the error is only
     * printed, and msgDao, possibly still null, is passed on anyway.
     */
    private void updateCircleDb(SystemMsg sm) {
        if (daoImpl == null) {
            daoImpl = new SystemMsgImpl();
        }
        try {
            if (msgDao == null) {
                msgDao = getHelper().getMsgDataDao();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        daoImpl.updateCircleMsg(msgDao, sm);
        // 发送广播,更新ui
        Intent it = new Intent();
        // Sends the saved message under this action so that any receiver listening for it can
        // refresh its UI.
        it.setAction("com.fm1031.app.msg.MsgMainActivity.MsgDataUpdateBroadcast");
        it.putExtra("msg_data", sm);
        sendBroadcast(it);
    }
    
    /**
     * Gets the ormlite helper once through OpenHelperManager and reuses it on later calls.
     */
    private DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }
}
