/*
 * Runs a one-to-one chat screen with a single target user, whose id comes from the cur_target_id
 * intent extra. The `data` list backs the list adapter: history pages fetched over HTTP are
 * inserted at its head, and outgoing text, voice and image messages are appended at once in
 * SENDING state. Text then goes out through NewSocketManage, while voice and image go through
 * IMHttpHelper uploads. Socket callbacks for receive, sync, ack and connection change post to
 * mHandler, which edits `data` and refreshes views on the main thread; acks are matched to pending
 * rows by sequence number. One voice handler is shared by the adapter, the cover view and the
 * record and play listeners, and the touch position over the cover layout decides whether a
 * recording is kept. On destroy, a summary of the last message is broadcast and written to the
 * local message table.
 */
package com.telbefen.app.im.sdk.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.im.adapter.MitulItemViewListAdapter;
import com.telbefen.app.im.base.RongIMClient;
import com.telbefen.app.im.entiy.BaseViewProvider;
import com.telbefen.app.im.entiy.MessageContext;
import com.telbefen.app.im.entiy.UIMessage;
import com.telbefen.app.im.model.BaseMsgEntit;
import com.telbefen.app.im.model.ImageMessage;
import com.telbefen.app.im.model.TextMessage;
import com.telbefen.app.im.model.VoiceMessage;
import com.telbefen.app.im.protocol.ChatMsgSendSp;
import com.telbefen.app.im.socket.NewSocketManage;
import com.telbefen.app.im.ui.IMActivity;
import com.telbefen.app.im.util.AudioHelper;
import com.telbefen.app.im.util.IMHttpHelper;
import com.telbefen.app.im.util.IMStringUtil;
import com.telbefen.app.im.util.IMTimeHelper;
import com.telbefen.app.im.util.MD5;
import com.telbefen.app.im.view.ConversationMessageBar;
import com.telbefen.app.im.view.CoverFrameLayout;
import com.telbefen.app.im.view.FileUtil;
import com.telbefen.app.im.view.IVoiceHandler;
import com.telbefen.app.im.view.PullDownRefreshListView;
import com.telbefen.app.im.view.VoiceCoverView;
import com.telbefen.app.image.ImageEdit;
import com.telbefen.app.image.UrlPicBrowser;
import com.fm1031.app.BaseApp;
import com.fm1031.app.db.DatabaseHelper;
import com.fm1031.app.db.SystemMsgImpl;
import com.fm1031.app.faq.circle.CirclePosts;
import com.fm1031.app.member.CarFriendDetail;
import com.fm1031.app.model.IMUserModel;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.SystemMsg;
import com.fm1031.app.util.AESHelper;
import com.fm1031.app.util.CameraUtil;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.ImageUtils;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MediaUtils;
import com.fm1031.app.util.MyClipboardManager;
import com.fm1031.app.util.ResourceUtils;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.VibratorUtil;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 会话界面。
 */
public class ConversationActivity extends IMActivity implements PullDownRefreshListView.OnRefreshListener,
        ConversationMessageBar.ConversationMessageBarLinstener, View.OnTouchListener,
        ConversationMessageBar.OnRichIconTextViewClickLinstener, CoverFrameLayout.OnTriggeredTouchListener,
        BaseViewProvider.OnMessageItemClickListener {


    /**
     * Also the key under which the activity is put into, and removed from, the app manager.
     */
    public final static String TAG = ConversationActivity.class.getSimpleName();

    /**
     * The `what` value of the Message handed to NewSocketManage.sendMessage, with the outgoing
     * UIMessage as its obj.
     */
    public static final int SEND_MSG_CODE = 22;

    /**
     * Handler codes posted by the socket callbacks: onMsgSyn, onMsgRecv, onMsgAck and
     * socketChange, in that order.
     */
    public static final int REFRESH_SYN_MSG_STATUS = 16;
    public static final int REFRESH_RECEIVE_MSG_STATUS = 17;
    public static final int REFRESH_SEND_STATUS_MSG = 18;
    public static final int REFRESH_NET_STATUS_MSG = 19;

    /**
     * Internal handler codes: the first scrolls to the newest row after an append or an ack, the
     * second removes a deleted message locally.
     */
    public static final int REFRESH_LISTVIEW_TO_BOTTOM = 45201;
    public static final int SIGN_REFRESH_LISTVIEW_AFTER_DEL = 45202;

    /**
     * Built over the same `data` list, so every change to `data` must be followed by
     * notifyDataSetChanged on the main thread.
     */
    private MitulItemViewListAdapter mConversationAdapter;

    private PullDownRefreshListView mListView;

    private ConversationMessageBar mConversationMessageBar;

    private View mHideCover;
    private CoverFrameLayout mFrameLayout;
    /**
     * The cover view, the adapter (through MessageContext) and the listeners in initListView all
     * use the same mVoiceHandler instance.
     */
    private VoiceCoverView mCoverView;
    private IVoiceHandler mVoiceHandler;

    /**
     * Path of the clip now playing; null or empty means nothing is playing. onMessageClick sets it
     * and the play listener's onStop clears it.
     */
    private String curPlayPath;

    protected TextView navLeftBtn;
    protected TextView navRightBtn;
    protected TextView navTitleTv;
    protected View navLeftRedTagV;//导航左边按钮 上面的红色未读消息标记

    /**
     * Set in initData and nulled in onDestroy; every database write first checks that daoImpl and
     * msgDao are both non-null.
     */
    private SystemMsgImpl daoImpl;
    private Dao<SystemMsg, Integer> msgDao;
    private DatabaseHelper databaseHelper;//数据库

    private static List<SystemMsg> sMsgsList = new ArrayList<SystemMsg>();

    private MobileUser mobileUser = MobileUser.getInstance();

    /**
     * Read from the key-value store in initBase; when it is empty, loadData sends no "code"
     * parameter.
     */
    private String myPwd;

    /**
     * Conversation rows, oldest first: history pages go in at index 0 and new or sent messages are
     * appended at the end.
     */
    private ArrayList<UIMessage> data = new ArrayList<UIMessage>();
    /**
     * Zero means no usable target; getBunleExtraData calls finish() in that case.
     */
    private int curTargetUserId = 0;

    /**
     * Next history page to request. It starts at 1 and goes up by one on every successful history
     * response, including empty ones.
     */
    public int mPage = FIRST_PAGE;
    public final static int FIRST_PAGE = 1;
    private static final int PAGE_SIZE = 20;
    /**
     * Set by receive, sync and ack events. onDestroy saves only when this is true, `data` is not
     * empty and the target's name is known.
     */
    public boolean isNeedUpdate = false;//在退出的时候 是否要保存本地系统消息表

    /**
     * Set by onMsgRecv so that onDestroy marks the chat read on the server again.
     */
    public boolean isNeedCleanTag = false;//是否需要清空未读消息

    /**
     * From the act_from extra. When it equals CirclePosts.TAG, initData sends the circle_im_tag
     * string as a text message.
     */
    public String actFrom = "";

    /**
     * Assigned only by updateUserInfo on a state 200 reply with a non-blank icon, and null until
     * then, so every reader checks for null.
     */
    private IMUserModel targetImUserModel;

    /**
     * The latest history request. deleteInfo uses a local of the same name, so a delete does not
     * replace this field.
     */
    public NewGsonRequest<?> getDataResponse;

    /**
     * Must differ from the other handler codes, because they all share one switch in mHandler.
     */
    private static final int REFRESH_TARGET_USER_INFO = 1;//刷新用户信息

    /**
     * Created while the activity is built, so it is bound to the main looper. Socket callbacks
     * reach the views only through this handler.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_TARGET_USER_INFO:
                    Log.e(TAG, "-----------刷新用户信息----------");
                    // Puts the target's name in the title and copies the avatar onto every loaded
                    // row, including rows that arrived before the profile did.
                    if (targetImUserModel != null) {
                        navTitleTv.setText(targetImUserModel.userName + "");
                        int count = data.size();
                        for (int i = 0; i < count; i++) {
                            data.get(i).setTargetIcon(targetImUserModel.userIcon);
                        }
                    }

                    mConversationAdapter.notifyDataSetChanged();

                    // Stores the fetched name and icon in the local message table.
                    if (msgDao != null && daoImpl != null) {
                        daoImpl.updateUserInfo(msgDao, targetImUserModel);
                    }
                    break;
                case REFRESH_LISTVIEW_TO_BOTTOM:
                    mConversationAdapter.notifyDataSetChanged();
                    // Selects a position past the last row so that the newest message comes into
                    // view.
                    mListView.setSelection(mConversationAdapter.getCount() + 1);
                    mListView.setSelected(true);
                    break;
                case REFRESH_SYN_MSG_STATUS:
                    UIMessage synUim = (UIMessage) msg.obj;
                    Log.e(TAG, "------接收到同步信息--------" + synUim.getReceivedTime() + "  || " + synUim.getSentTime());
                    // A sync event is shown only when its sender is the current target; any other
                    // sync is dropped without notice.
                    if (String.valueOf(curTargetUserId).equals(synUim.getSenderUserId())) {
                        isNeedUpdate = true;
                        data.add(synUim);
                        mConversationAdapter.notifyDataSetChanged();
                    }
                    break;
                case REFRESH_RECEIVE_MSG_STATUS:
                    UIMessage uim = (UIMessage) msg.obj;
                    Log.e(TAG, "------接收到信信息-------" + uim.getReceivedTime() + "  || " + uim.getSentTime());
                    // Messages from the target get the target's avatar and are appended. A message
                    // from anyone else vibrates for 100 ms and shows the red unread dot on the
                    // left nav button.
                    if (String.valueOf(curTargetUserId).equals(uim.getSenderUserId())) {
                        isNeedUpdate = true;
                        if (String.valueOf(curTargetUserId).equals(uim.getSenderUserId())) { //如果是对方发的 那就要设置对方是 图像信息
                            if (targetImUserModel != null) {
                                uim.setTargetIcon(targetImUserModel.userIcon);
                            }
                        }
                        data.add(uim);
                        mConversationAdapter.notifyDataSetChanged();
                    } else {
                        VibratorUtil.Vibrate(ConversationActivity.this, 100);//震动
                        setReadTagShow(true);//显示 未读消息
                    }
                    break;
                case REFRESH_SEND_STATUS_MSG:
                    Log.e(TAG, "-----------刷新用户信息----------");
                    // Every row with the acked seq stops sending, takes the server message id and
                    // becomes SENT. That id is later used by delete and by paging (lastid).
                    ChatMsgSendSp msr = (ChatMsgSendSp) msg.obj;
                    int count = data.size();
                    for (int i = 0; i < count; i++) {
                        if (data.get(i).getSeq() == msr.getSeq()) {
                            data.get(i).setSending(false);
                            data.get(i).setMessageId(msr.getMsgId());
                            data.get(i).setSentStatus(RongIMClient.SentStatus.SENT);
                        }
                    }
                    // The 150 ms delay lets the adapter redraw before the list scrolls to the
                    // bottom.
                    this.sendEmptyMessageDelayed(REFRESH_LISTVIEW_TO_BOTTOM, 150);
                    break;
                case REFRESH_NET_STATUS_MSG:
                    Integer obj = (Integer) msg.obj;
                    // The title shows the target's name, or "..." while the profile has not
                    // loaded.
                    String s = targetImUserModel == null ? "..." : targetImUserModel.userName;
                    navTitleTv.setText(s);
                    break;
                case 2049: //网络连接ok
                    Log.e(TAG, "-----------网络连接----------");
                    // The title changes only when a non-blank name is already known.
                    if (targetImUserModel != null && !StringUtil.emptyAll(targetImUserModel.userName)) {
                        navTitleTv.setText(targetImUserModel.userName + "");
                    }
                    break;
                case SIGN_REFRESH_LISTVIEW_AFTER_DEL:
                    // Removes every row whose message id matches. A message still at id 0, meaning
                    // not yet acked, stays in the list.
                    if (data != null && msg.obj != null && (msg.obj instanceof UIMessage)) {
                        UIMessage umsg = (UIMessage) msg.obj;
                        if (umsg.getMessageId() != 0) {
                            Iterator<UIMessage> iterator = data.iterator();
                            while (iterator.hasNext()) {
                                UIMessage item = iterator.next();
                                if (umsg.getMessageId() == item.getMessageId()) {
                                    iterator.remove();
                                }
                            }
                            mConversationAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * On a history failure, ends the pull-to-refresh spinner and shows a toast. mPage does not
     * change, so a retry asks for the same page.
     */
    public Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.i(TAG, "------errorListener-------");
            mListView.onRefreshComplete();
            ToastFactory.toast(ConversationActivity.this, "加载失败", "info");
        }
    };


    /**
     * Order matters here: the socket starts first, the target id is read before anything uses it,
     * and views are found before the list and listeners are wired. initData runs last because it
     * loads into the adapter that initListView creates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_act_conversation_v);
        NewSocketManage.Start(); //开启socket
        initBase();
        getBunleExtraData();
        initView();
        initListView();
        initListener();
        initData();

    }

    private void initBase() {
        BaseApp.mApp.getAppManager().putActivity(TAG, this);
        // Empty string when no password is stored.
        myPwd = BaseApp.mApp.kv.getString("password", "");
        // Voice files live under IM_VOICE_DIR, and onCompleted looks up recordings by name in that
        // same folder.
        mVoiceHandler = new IVoiceHandler.VoiceHandler(this, new File(FileUtil.IM_VOICE_DIR + ""));
    }

    public void getBunleExtraData() {
        try {
            // For example "42" gives 42. A missing extra (null) or a non-numeric one throws
            // NumberFormatException and leaves 0, and then finally calls finish(). finish() only
            // asks for the activity to close, so the rest of onCreate still runs.
            curTargetUserId = Integer.valueOf(getIntent().getStringExtra("cur_target_id"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (curTargetUserId == 0) {
                finish();
            }
        }
        // May be null when the extra is absent, which StringUtil.empty is asked to handle in
        // initData.
        actFrom = getIntent().getStringExtra("act_from");
    }

    private void initListener() {
        mListView.setonRefreshListener(this);
        mListView.setOnTouchListener(this);
        mFrameLayout.setOnTriggeredTouchListener(this);
        mConversationMessageBar.setConversationMessageBarLinstener(this);
        mConversationMessageBar.setOnRichIconTextViewClickLinstener(this);
        navLeftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes this activity, by TAG, to the app manager's removeActivity.
                BaseApp.mApp.getAppManager().removeActivity(TAG);
            }
        });
        navRightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the chat partner's profile and passes the id as the int extra
                // car_friend_id.
                if (curTargetUserId != 0) {
                    Intent intent = new Intent(ConversationActivity.this, CarFriendDetail.class);
                    intent.putExtra("car_friend_id", curTargetUserId);
                    startActivity(intent);
                }
            }
        });
    }

    public void initView() {

        navLeftBtn = (TextView) findViewById(R.id.nav_left_btn);
        navRightBtn = (TextView) findViewById(R.id.nav_right_btn);
        navTitleTv = (TextView) findViewById(R.id.nav_title_tv);
        navLeftRedTagV = findViewById(R.id.nav_left_tag_v);
        mListView = (PullDownRefreshListView) findViewById(R.id.list);
        mConversationMessageBar = (ConversationMessageBar) findViewById(R.id.conversation_message_bar);
        mFrameLayout = (CoverFrameLayout) findViewById(R.id.rong_cover_layout);
        mCoverView = (VoiceCoverView) findViewById(R.id.rong_voice_cover);
        mHideCover = findViewById(R.id.toggle);
    }

    /**
     * Shows or hides the dot that signals unread messages from users other than the current
     * target.
     */
    public void setReadTagShow(boolean isShow) {
        if (isShow) {
            navLeftRedTagV.setVisibility(View.VISIBLE);
        } else {
            navLeftRedTagV.setVisibility(View.GONE);
        }
    }

    public void initListView() {
        mCoverView.setVoiceHandler(mVoiceHandler);

        // The MessageContext gets the same voice handler, so rows can show which clip is playing.
        mConversationAdapter = new MitulItemViewListAdapter(new MessageContext(this, mVoiceHandler), data);

        mConversationAdapter.setOnMessageItemClickListener(this);
        mListView.setAdapter(mConversationAdapter);
        // The selection counts header rows, so it lands after the last message.
        mListView.setSelection(mConversationAdapter.getCount() + mListView.getHeaderViewsCount());
        mListView.setSelected(true);


        /**
         * 录音监听
         */
        mVoiceHandler.setRecListener(new IVoiceHandler.OnRecListener() {

            @Override
            public void onRec() {
                Log.e(TAG, "----------录音开始-------------");
            }

            @Override
            public void onCover(boolean limited) {
                // The cover stays visible while the recorder reports limited and is hidden
                // otherwise. Checking visibility first avoids setting it when it has not changed.
                if (limited) {
                    if (mHideCover.getVisibility() == View.GONE) {
                        mHideCover.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mHideCover.getVisibility() == View.VISIBLE) {
                        mHideCover.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onCompleted(Uri uri) {
                // The cover is hidden before the discard checks, so it also goes away when a
                // recording is dropped.
                if (mHideCover.getVisibility() == View.VISIBLE) {
                    mHideCover.setVisibility(View.GONE);
                }
                // 131073：手指移出录音区域，取消发送
                if (mCoverView.getStatus() == 131073 ||
                        mCoverView.getLastVoiceLength() == 0) {
                    // Drops the clip when the status marks a cancel or when the cover view
                    // measured no length.
                    return;
                }

                // The file name is the part of the URI after the last '/'. For example
                // ".../voice/a1.amr" gives "a1.amr", which is then opened inside IM_VOICE_DIR. An
                // IOException leaves lens at 0.
                int lens = 0;
                try {
                    String tmpVoicePaht = uri.toString().substring(uri.toString().lastIndexOf('/') + 1, uri.toString().length());
                    File source = new File(FileUtil.IM_VOICE_DIR + "/" + tmpVoicePaht);
                    lens = AudioHelper.getAmrDuration(source);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A duration below 2, including the 0 left by a read failure, only shows the "too
                // short" toast.
                if (lens >= 2) {
                    Log.e(TAG, "----------录音完毕-------------");
                    // Outgoing voice message: direction 1 marks it as our own, the app-wide seq
                    // lets onMsgAck find it later, and it starts in SENDING state.
                    UIMessage uim = new UIMessage();
                    uim.setTargetId(curTargetUserId + "");
                    uim.setSeq(BaseApp.mApp.getSeqId());
                    uim.setMessageDirection(1);
                    uim.setSentStatus(RongIMClient.SentStatus.SENDING);
                    uim.setSentTime(IMTimeHelper.getImTimStamp());
                    uim.setReceivedTime(IMTimeHelper.getImTimStamp());
                    uim.setSending(true);
                    uim.setObjectName("message_category_voice");

                    Log.e(TAG, "------------time---------: " + lens);
                    // ic 3 marks voice content. The history parser maps ic 2 to image and ic 3 to
                    // voice the same way.
                    BaseMsgEntit bme = new BaseMsgEntit("", lens, uri);
                    bme.ic = 3;
                    uim.setContent(bme.toJson());
                    // The upload starts before the row is appended, and the row shows in SENDING
                    // state until an ack arrives.
                    IMHttpHelper.uploadVoice(bme, uim);
                    refreshLvAfterAddBottom(uim);
                } else {
                    ToastFactory.toast(ConversationActivity.this, "录音时间太短", "info");
                }
            }
        });
        mVoiceHandler.setPlayListener(new IVoiceHandler.OnPlayListener() {
            @Override
            public void onPlay() {
                Log.e(TAG, "-----------play start---------");
                // Redraws the rows so that they reflect the new playing state.
                mConversationAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCover(boolean limited) {
                // 更新 UI 效果
                if (limited) {
                    if (mHideCover.getVisibility() == View.GONE) {
                        mHideCover.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mHideCover.getVisibility() == View.VISIBLE) {
                        mHideCover.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onStop() {
                Log.e(TAG, "-----------play end--------");
                // Clearing the path lets the next tap on any clip start playback instead of being
                // taken as a stop.
                if (curPlayPath != null) {
                    curPlayPath = "";
                }
                mConversationAdapter.notifyDataSetChanged();
                if (mHideCover.getVisibility() == View.VISIBLE) {
                    mHideCover.setVisibility(View.GONE);
                }

            }
        });

    }


    public void initData() {
        // The title shows "..." until the target's profile arrives.
        navTitleTv.setText("...");
        daoImpl = new SystemMsgImpl();
        try {
            // If this fails, msgDao stays null and every local database write is skipped.
            msgDao = getHelper().getMsgDataDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Loads page 1. The read reset runs about 10 ms later and the profile fetch about 1 s
        // later, both through posted runnables.
        loadData(FIRST_PAGE);
        resetUnreadMsg();
        updateUserInfo();

        // After 100 ms, a chat opened from CirclePosts sends the circle_im_tag string as its first
        // text message.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!StringUtil.empty(actFrom) && actFrom.equals(CirclePosts.TAG)) {
                    sendMessage(ConversationActivity.this.getString(R.string.circle_im_tag));
                }
            }
        }, 100);
    }

    //更新用户信息
    private void updateUserInfo() {
        // Runs on the main thread after a one-second delay, so the profile request goes out after
        // the history request.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = AHttpParams.getInstance();
                params.put("uid", curTargetUserId + "");
                params.put("userId", mobileUser.id + "");
                Log.e(TAG, "获取targetid 头像信息  参数:" + params.toString());
                NewGsonRequest<JsonHolder<IMUserModel>> ugr = new NewGsonRequest<JsonHolder<IMUserModel>>(1,
                        "http://api.chatapp.example:81/v32/User/InfoIM",
                        new TypeToken<JsonHolder<IMUserModel>>() {
                        },
                        new Response.Listener<JsonHolder<IMUserModel>>() {
                            @Override
                            public void onResponse(JsonHolder<IMUserModel> response) {
                                Log.d(TAG, "获取头像信息 : " + response.toString());
                                // A reply without state 200 or without an icon is ignored, and
                                // targetImUserModel stays null.
                                if (response.state == 200 && !StringUtil.emptyAll(response.data.userIcon)) {
                                    targetImUserModel = response.data;
                                    mHandler.sendEmptyMessage(REFRESH_TARGET_USER_INFO);
                                }
                            }
                        }
                        , null, params);
                // The profile request may be served from the request cache, unlike the history and
                // delete requests.
                ugr.setShouldCache(true);
                AHttp.getRequestQueue().add(ugr);
            }
        }, 1000);
    }

    //清空未读取消息记录
    private void resetUnreadMsg() {

        // Tells the server that this user has read the chat with the target. The reply is only
        // logged.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = AHttpParams.getInstance();
                params.put("userId", mobileUser.id + "");
                params.put("chatUserId", curTargetUserId + "");
                Log.e(TAG, "清空回复 参数:" + params.toString());
                NewGsonRequest<JsonHolder<String>> ugr = new NewGsonRequest<JsonHolder<String>>(1,
                        "http://api.chatapp.example:81/v32/Chat/Read",
                        new TypeToken<JsonHolder<String>>() {
                        },
                        new Response.Listener<JsonHolder<String>>() {
                            @Override
                            public void onResponse(JsonHolder<String> response) {
                                Log.d(TAG, "清空回复返回值 : " + response.toString());
                            }
                        }
                        , null, params);
                ugr.setShouldCache(true);
                AHttp.getRequestQueue().add(ugr);
            }
        }, 10);

    }


    @Override
    public void toggleInputMethod(boolean isOpen, View view) {
        // Flag 1 is SHOW_IMPLICIT and flag 2 is HIDE_NOT_ALWAYS. The keyboard is hidden only while
        // the input method is active.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (isOpen) {
            inputMethodManager.showSoftInput(view, 1);
            isVisibility();
        } else {
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 2);
            }
        }
    }

    @Override
    public void sendMessage(String msgStr) {
        // Outgoing text message. Unlike voice and image messages it sets no received time, and its
        // body is the plain string rather than JSON.
        UIMessage uim = new UIMessage();
        uim.setTargetId(curTargetUserId + "");
        uim.setMessageDirection(1);
        uim.setSending(true);
        uim.setSeq(BaseApp.mApp.getSeqId());
        uim.setSentStatus(RongIMClient.SentStatus.SENDING);
        uim.setSentTime(IMTimeHelper.getImTimStamp());
        uim.setObjectName("message_category_text");
        uim.setContent(msgStr);
        //发送

        refreshLvAfterAddBottom(uim);
        Message msg = new Message();
        msg.what = SEND_MSG_CODE;
        msg.obj = uim;
        NewSocketManage.sendMessage(msg);
    }


    /**
     * 处理列表界面的 触摸事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches on the message list close the keyboard and any open rich or emoji panel.
        // Returning false lets the list scroll and pull-to-refresh work as usual.
        switch (v.getId()) {
            case R.id.list:
                toggleInputMethod(false, v);
                if (mConversationMessageBar.isShowRichOrExpressionView()) {
                    mConversationMessageBar.setHiddenRichAndExpressionView();
                }
                break;
        }
        return false;
    }

    public void refreshLvAfterAddBottom(UIMessage uim) {
        // Appends the row, then scrolls to the bottom after 300 ms so that the new row has been
        // laid out first.
        data.add(uim);
        mConversationAdapter.notifyDataSetChanged();
        mHandler.sendEmptyMessageDelayed(REFRESH_LISTVIEW_TO_BOTTOM, 300);
    }


    @Override
    public void onLocatonRichTextClick() {

    }

    @Override
    public void onVoipRichTextClick() {
        Log.e(TAG, "-------------点位置---------------");
    }

    @Override
    public void onAddRichTextClick() {

    }

    @Override
    public void isVisibility() {

    }

    @Override
    public void OnTriggeredTouchEvent(MotionEvent event,
                                      CoverFrameLayout coverFrameLayout) {
        // Each loop sums getTop of the ancestors between a view and mFrameLayout, so that the
        // view's own getTop plus that sum gives its top inside the frame layout.
        View temp = mConversationMessageBar;
        int y = 0;
        while (true) {
            if (temp.getParent() == mFrameLayout) {
                break;
            } else if (temp.getParent() instanceof View) {
                temp = (View) temp.getParent();
                y += temp.getTop();
            } else {
                break;
            }
        }
        temp = mCoverView;
        int y2 = 0;
        while (true) {
            if (temp.getParent() == mFrameLayout) {
                break;
            } else if (temp.getParent() instanceof View) {
                temp = (View) temp.getParent();
                y2 += temp.getTop();
            } else {
                break;
            }
        }

        // offset is the touch y below the message bar's top, and length is the distance from that
        // top to the cover view's bottom.
        int offset = Math.round(event.getY()) -
                (mConversationMessageBar.getTop() + y);

        int length = (mCoverView.getBottom() + y2) -
                (mConversationMessageBar.getTop() + y);

        // Example: with the bar top at 800 and the cover bottom at 1000, length is 200. A touch at
        // y 950 gives offset 150, which is over 100, so the status is 131072. A touch at 850 gives
        // 50, so the status is 131073, which onCompleted treats as a cancel.
        if (offset > length / 2) {
            mCoverView.setStatus(131072);
        } else {
            mCoverView.setStatus(131073);
        }
    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh asks for the next older page, tracked by mPage.
        loadData(mPage);
    }

    @Override
    public void onMsgRecv(UIMessage msg) {
        super.onMsgRecv(msg);
        // Set outside the handler, on the callback's thread. It makes onDestroy clear the unread
        // count again.
        isNeedCleanTag = true;
        Message message = new Message();
        message.what = REFRESH_RECEIVE_MSG_STATUS;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    @Override
    public void onMsgSyn(UIMessage msg) {
        // Unlike onMsgRecv, this sets no unread flag; the handler sets isNeedUpdate only for the
        // target's messages.
        Message message = new Message();
        message.what = REFRESH_SYN_MSG_STATUS;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    @Override
    public void onMessageClick(UIMessage message, View view) {
        if (message != null) {
            // An image opens the browser with a one-item list at position 0, but only when the
            // message has a real image path.
            if (message.getContent() instanceof ImageMessage) {
                ImageMessage imageMessage = (ImageMessage) message.getContent();
                if (imageMessage != null && !StringUtil.empty(imageMessage.getRealImgPath())) {
                    ImageInfoModel imageInfoModel = new ImageInfoModel();
                    imageInfoModel.pic_url = imageMessage.getRealImgPath();
                    ArrayList<ImageInfoModel> tmpImageList = new ArrayList<ImageInfoModel>();
                    tmpImageList.add(imageInfoModel);
                    Intent intent = new Intent(this, UrlPicBrowser.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ImageInfoModelList", tmpImageList);
                    bundle.putInt("position", 0);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            } else if (message.getContent() instanceof VoiceMessage) {
                // 播放
                final VoiceMessage voiceMessage = (VoiceMessage) message.getContent();
                final ImageView imageView;
                if (view != null && view instanceof ImageView) {
                    imageView = (ImageView) view;
                } else {
                    imageView = null;
                }

                if (voiceMessage != null) {
                    // 播放动画
                    if (RongIMClient.MessageDirection.SEND == message.getMessageDirection()) {
                        AnimationDrawable drawable = (AnimationDrawable) ResourceUtils.getDrawableById(this, "rc_send_voice_anim");
                        imageView.setImageDrawable(drawable);
                    } else {
                        AnimationDrawable drawable = (AnimationDrawable) ResourceUtils.getDrawableById(this, "rc_receive_voice_anim");
                        imageView.setImageDrawable(drawable);
                    }

                    // 标记为已听
                    if (message.getReceivedStatus() != null && !message.getReceivedStatus().isListened()) {
                        message.getReceivedStatus().setListened();
                    }

                    final ImageView temImageView = imageView;
                    // Starts the animation in a post, after the drawable has been set on the view.
                    temImageView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (temImageView.getDrawable() instanceof AnimationDrawable) {
                                ((AnimationDrawable) temImageView.getDrawable()).start();
                            }
                        }
                    });

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Three cases: tapping the clip that is playing stops it; with nothing
                            // playing, the tapped clip starts; tapping a different clip stops the
                            // current one and plays the new one. Any exception is only printed.
                            try {
                                String voiceUrl = voiceMessage.getPlayPath();
                                if (!StringUtil.empty(voiceUrl)) {
                                    if (!StringUtil.empty(curPlayPath) && curPlayPath.equals(voiceUrl)) {
                                        Log.e(TAG, "-----------pause-----b-----" + mVoiceHandler.getCurrentPlayUri());
                                        mVoiceHandler.stop();
                                    } else if (StringUtil.empty(curPlayPath)) {
                                        Log.e(TAG, "-----------pause----a------" + mVoiceHandler.getCurrentPlayUri());
                                        curPlayPath = voiceUrl;
                                        mVoiceHandler.play(voiceUrl, null);
                                    } else if (!StringUtil.empty(curPlayPath) && !curPlayPath.equals(voiceUrl)) {
                                        Log.e(TAG, "-----------pause---cc------" + mVoiceHandler.getCurrentPlayUri());
                                        curPlayPath = voiceUrl;
                                        mVoiceHandler.stop();
                                        mVoiceHandler.play(voiceUrl, null);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
        }
    }


    /**
     * Sends a server delete for one message id. The token is found by decrypting the stored user
     * token with the lowercase MD5 of the decoded password, and the logged copy of the parameters
     * leaves the token out.
     */
    public void deleteInfo(String messageId) {
        MobileUser mobileUser = MobileUser.getInstance();
        String password = UserUtil.decodePwd(BaseApp.mApp);
        String registCode = AESHelper.getDecryptStr(MD5.getMD5Str(password).toLowerCase(), mobileUser.token);
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("id", messageId + "");
        params.put("userId", mobileUser.id + "");
        params.put("token", registCode + "");
        HashMap<String, String> logParams = new HashMap<String, String>(params);
        logParams.remove("token");
        Log.d(TAG, "请求参数:" + logParams.toString());

        // The reply is only logged. There is no error listener and the cache is turned off.
        NewGsonRequest<?> getDataResponse = new NewGsonRequest<JsonHolder<String>>(1, "http://api.chatapp.example:81/v32/Chat/Delete", new TypeToken<JsonHolder<String>>() {
        }, new Response.Listener<JsonHolder<String>>() {
            @Override
            public void onResponse(JsonHolder<String> response) {
                Log.i(TAG, "----onResponse---:" + response);
                if (response != null) {
                    int state = response.state;
                }
            }
        }, null, params);
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }


    @Override
    public void onMessageLongClick(final UIMessage message) {
        // Item 0 sends the server delete and removes the row locally right away, without waiting
        // for the reply. Item 1 copies only text messages that have a non-empty copy string.
        String menuStr[] = {"删除", "复制"};
        final Dialog dialog = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setItems(menuStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                String messageId = message.getMessageId() + "";
                                deleteInfo(messageId);
                                Message msg = new Message();
                                msg.what = SIGN_REFRESH_LISTVIEW_AFTER_DEL;
                                msg.obj = message;
                                mHandler.sendMessage(msg);
                                break;
                            case 1:
                                if (message.getContent() instanceof TextMessage) {
                                    Log.e(TAG, "--------------" + message.toString());
                                    if (!StringUtil.empty(message.getCopyContentStr())) {
                                        MyClipboardManager.copy(message.getCopyContentStr(), ConversationActivity.this);
                                    }
                                }
                                break;
                        }
                    }
                })
                .create();
        dialog.show();
    }

    @Override
    public void onMessageDoubleClick(UIMessage message) {

    }

    @Override
    public void onResendMessage(UIMessage message, int position) {

    }

    @Override
    public void onDestroy() {
        // Stops playback and leaves the app manager before the base class is torn down.
        mVoiceHandler.stop();
        BaseApp.mApp.getAppManager().removeActivity(TAG);
        super.onDestroy();
        //保存系统消息数据库
        if (data.size() > 0 && isNeedUpdate && targetImUserModel != null && !StringUtil.empty(targetImUserModel.userName)) {
            SystemMsg sm = new SystemMsg();
            sm.setId(curTargetUserId);
            if (targetImUserModel != null) {
                sm.setIcon(targetImUserModel.userIcon);
                sm.setTitle(targetImUserModel.userName);
            }
            // The newest row gives the preview text and the time, which is turned from ms to
            // seconds: for example 1500123 gives 1500. The type is set to 1.
            UIMessage uim = data.get(data.size() - 1);
            String contentStr = uim.getCopyContentStr();
            sm.setContent(IMStringUtil.getDbContentStr(contentStr));
            long time = uim.getSentTime() / 1000;
            sm.setTime(time);
            sm.setType(1);
            Intent it = new Intent();
            // The broadcast carries the same SystemMsg that is then written through updateLastMsg.
            it.setAction("com.fm1031.app.msg.MsgMainActivity.MsgDataUpdateBroadcast"); //系统消息更新 action
            it.putExtra("msg_data", sm);
            sendBroadcast(it);
            if (msgDao != null && daoImpl != null) {
                daoImpl.updateLastMsg(msgDao, sm);
            }
        }
        try {
            daoImpl = null;
            msgDao = null;
            databaseHelper = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clears the unread count again so that messages received while the chat was open are not
        // counted as unread.
        if (isNeedCleanTag) {
            resetUnreadMsg();
        }

    }

    @Override
    public void onMsgAck(ChatMsgSendSp chatMsgSend) {
        Log.e(TAG, "---------收到信息状态改变-------------");
        Message msg = new Message();
        msg.what = REFRESH_SEND_STATUS_MSG;
        msg.obj = chatMsgSend;
        mHandler.sendMessage(msg);
        isNeedUpdate = true;
    }

    /**
     * The page sent is the field mPage; the argument next is only logged.
     */
    protected void loadData(int next) {
        Log.e(TAG, "当前页码：" + next);
        HashMap<String, String> params = AHttpParams.getInstance();
        UserUtil.initUser();
        MobileUser mobileUser = MobileUser.getInstance();
        params.put("pagesize", PAGE_SIZE + "");
        params.put("page", mPage + "");
        params.put("userId", mobileUser.id + "");
        params.put("chatUserId", curTargetUserId + "");
        // lastid is the message id of the oldest loaded row, at index 0. It is left out while
        // `data` is empty.
        if (data != null && data.size() > 0) {
            params.put("lastid", data.get(0).getMessageId() + "");
        }
        try {
            // "code" is added only for a logged-in user with a known target and a stored password.
            // An exception is printed, and the request is then sent without it.
            if (UserUtil.isUserLogin()) {
                if (curTargetUserId != 0 && !StringUtil.empty(myPwd)) {
                    params.put("code", UserUtil.getEncryptStr(myPwd, curTargetUserId, mobileUser.id));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The logged copy of the parameters leaves "code" out.
        HashMap<String, String> logParams = new HashMap<String, String>(params);
        logParams.remove("code");
        Log.e(TAG, " 最新聊天记录 请求参数:" + logParams.toString());

        getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<ChatMsgModel>>>(1, "http://api.chatapp.example:81/v32/Chat/ChatHistorySecure",
                new TypeToken<JsonHolder<ArrayList<ChatMsgModel>>>() {
                }, responseListener(), errorListener, params);
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }


    /**
     * One history row: content is the message JSON, userId is the sender, and createtime is in
     * seconds (it is multiplied by 1000 when used).
     */
    class ChatMsgModel {
        @Expose
        public int id;
        @Expose
        public String content;
        @Expose
        public int userId;
        @Expose
        public long createtime;
    }

    private Response.Listener<JsonHolder<ArrayList<ChatMsgModel>>> responseListener() {
        // Captured when the listener is built, before the reply increments mPage, so it tells
        // whether this reply is for page 1.
        final boolean isFirstLoad = FIRST_PAGE == mPage;
        return new Response.Listener<JsonHolder<ArrayList<ChatMsgModel>>>() {
            @Override
            public void onResponse(JsonHolder<ArrayList<ChatMsgModel>> response) {
                Log.e(TAG, "data is:" + response.data);
                // Incremented before the null and empty checks, so an empty page still moves
                // paging forward.
                mPage++;
                if (response != null && response.data != null && response.data.size() != 0) {
                    ArrayList<UIMessage> msgs = new ArrayList<UIMessage>();
                    // Walks the server list in reverse order into msgs, which is then inserted as
                    // one block at index 0.
                    for (int i = response.data.size() - 1; i >= 0; i--) {
                            UIMessage uim = new UIMessage();
                            uim.setMessageId(response.data.get(i).id);

                            // Rows whose sender is the current user get direction 1 and the user's
                            // Brand_logo_name as icon. All others get direction 2 and the target's
                            // icon when it is known.
                            if (mobileUser.id == response.data.get(i).userId) {
                                uim.setMessageDirection(1);
                                uim.setTargetIcon(mobileUser.Brand_logo_name);
                            } else {
                                uim.setMessageDirection(2);
                                if (targetImUserModel != null) {
                                    uim.setTargetIcon(targetImUserModel.userIcon);
                                }
                            }

                            uim.setSenderUserId(response.data.get(i).userId + "");
                            RongIMClient.ReceivedStatus rs = new RongIMClient.ReceivedStatus(2, response.data.get(i).id);
                            uim.setReceivedStatus(rs);
                            uim.setSentStatus(RongIMClient.SentStatus.SENT);
                            // Seconds times 1000: for example 1500 becomes 1500000 ms, used for
                            // both the sent and the received time.
                            uim.setReceivedTime(response.data.get(i).createtime * 1000);
                            uim.setSentTime(response.data.get(i).createtime * 1000);
                            BaseMsgEntit bme = (BaseMsgEntit) GsonUtil.json2Object(response.data.get(i).content, BaseMsgEntit.class);
                            // The content's ic picks the row type: 2 is image, 3 is voice, and
                            // anything else, or content that does not parse, is text. The raw
                            // string is kept as the content.
                            if (bme != null && bme.ic > 0) {
                                if (bme.ic == 2) {
                                    uim.setObjectName("message_category_image");
                                } else if (bme.ic == 3) {
                                    uim.setObjectName("message_category_voice");
                                } else {
                                    uim.setObjectName("message_category_text");
                                }
                            } else {
                                uim.setObjectName("message_category_text");
                            }
                            uim.setContent(response.data.get(i).content + "");

                            msgs.add(uim);
                    }
                    mConversationAdapter.addData(0, msgs);
                    mConversationAdapter.notifyDataSetChanged();
                    mListView.onRefreshComplete();
                    // Page 1 scrolls to the end (data.size()). A later page selects msgs.size(),
                    // the row that was on top before the insert: 20 older rows added means
                    // position 20, so the view does not jump.
                    int curPostion = 0;
                    if (isFirstLoad) //第一页
                        curPostion = data.size();
                    else
                        curPostion = msgs.size();
                    final int i1 = curPostion;
                    // The 100 ms delay lets the list lay out the inserted rows before it selects
                    // one.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListView.setSelection(i1);
                            mListView.setSelected(true);
                        }
                    }, 100);
                } else {
                    // An empty or missing page only ends the refresh spinner.
                    mListView.onRefreshComplete();
                }
            }
        };
    }


    @Override
    public void onImageRichTextClick() {
        startImagePick();
    }

    @Override
    public void onCameraRichTextClick() {
        startActionCamera();
    }

    @Override
    public void socketChange(int code) {
        Message msg = new Message();
        msg.what = REFRESH_NET_STATUS_MSG;
        // The code is boxed as an Integer for the handler.
        msg.obj = code;
        mHandler.sendMessage(msg);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e(TAG, "--------onSaveI------相机重建activity---------！！！！！！----------");
        // Keeps the camera target path across activity recreation while the camera app is in
        // front.
        if (!StringUtil.empty(theLarge)) {
            outState.putString("large_img_path", theLarge);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e(TAG, "-------onRestore-------相机重建activity---------！！！！！！----------");
        // Brings back the camera path so that the camera result can still open the editor on it.
        String imgPath = savedInstanceState.getString("large_img_path");
        if (!StringUtil.empty(imgPath)) {
            theLarge = imgPath;
        }
    }

    private void startImagePick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Request code 0 is handled by case 0 in onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
    }

    private String theLarge;
    private String theThumbnail;

    @SuppressLint("SimpleDateFormat")
    private void startActionCamera() {
        // The camera writes to this path, and case 1 in onActivityResult opens the editor on it.
        theLarge = CameraUtil.getFileName();
        Log.e(TAG, "照片文件bb" + theLarge);

        CameraUtil.startTentCamera(this, theLarge);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parameter data is the result Intent and hides the `data` field here.
        // refreshLvAfterAddBottom still appends to the field.
        switch (requestCode) {
            case 0:
                if (data != null) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Uri thisUri = data.getData();
                            // Tries a path from a non-standard URI first, then falls back to
                            // resolving the URI through the content resolver.
                            String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);
                            if (StringUtil.empty(thePath)) {
                                theLarge = ImageUtils.getAbsoluteImagePath(ConversationActivity.this, thisUri);
                            } else {
                                theLarge = thePath;
                            }
                            // Only files whose format maps to "photo" go on to the editor;
                            // anything else shows a toast.
                            if ("photo".equals(MediaUtils.getContentType(com.fm1031.app.util.FileUtil.getFileFormat(theLarge)))) {
                                CameraUtil.startEditImg(ConversationActivity.this, theLarge);
                            } else {
                                Toast.makeText(ConversationActivity.this, "请选择图片文件！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, 10);
                }
                break;

            case 1:
                CameraUtil.startEditImg(this, theLarge);
                break;
            case ImageEdit.CAMERA_CROP_DATA: // 图片编辑完成
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Needs a non-empty "path" extra from the editor. The edited image is sent
                        // with ic 2, its upload starts, and the row is appended in SENDING state.
                        if (data != null && !StringUtil.empty(data.getStringExtra("path"))) {
                            theThumbnail = data.getStringExtra("path");
                            UIMessage uim = new UIMessage();
                            uim.setTargetId(curTargetUserId + "");
                            uim.setSeq(BaseApp.mApp.getSeqId());
                            uim.setMessageDirection(1);
                            uim.setSentStatus(RongIMClient.SentStatus.SENDING);
                            uim.setSentTime(IMTimeHelper.getImTimStamp());
                            uim.setReceivedTime(IMTimeHelper.getImTimStamp());
                            uim.setObjectName("message_category_image");

                            BaseMsgEntit bme = new BaseMsgEntit(theThumbnail);
                            bme.ic = 2;
                            uim.setContent(bme.toJson());
                            IMHttpHelper.startUploadImage(ConversationActivity.this, bme, uim);
                            refreshLvAfterAddBottom(uim);
                        }
                    }
                }, 10);

                break;
        }
    }

    /**
     * 获取数据库帮助器实例
     */
    private DatabaseHelper getHelper() {
        // Gets the helper from OpenHelperManager on first use and reuses it until onDestroy nulls
        // the field.
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this,
                    DatabaseHelper.class);
        }
        return databaseHelper;
    }
}
