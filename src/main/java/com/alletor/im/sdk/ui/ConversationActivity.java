/*
 * Runs a one-to-one chat screen with the user whose id arrives in the launching intent. Older
 * history is fetched a page at a time from the server on pull-down and prepended to the shared
 * data list, which also backs the adapter. Outgoing text goes to NewSocketManage, while voice and
 * images go through IMHttpHelper uploads; each is appended to the list at once in a SENDING state.
 * Socket and network callbacks only post Messages to mHandler, which does every later change to
 * data on the main thread: send confirmations, incoming messages, sync and title updates. On
 * destroy, flags set along the way decide whether a summary of the last message is written to the
 * database and broadcast, and whether the server's unread count is cleared again.
 */
package com.alletor.im.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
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

import com.telbefen.app.im.adapter.MitulItemViewListAdapter;
import com.telbefen.app.im.base.RongIMClient;
import com.telbefen.app.im.entiy.BaseViewProvider;
import com.telbefen.app.im.entiy.MessageContext;
import com.telbefen.app.im.entiy.UIMessage;
import com.telbefen.app.im.model.BaseMsgEntit;
import com.telbefen.app.im.model.ImageMessage;
import com.telbefen.app.im.model.TextMessage;
import com.telbefen.app.im.model.VoiceMessage;
import com.telbefen.app.im.netstate.NetStateDispach;
import com.telbefen.app.im.socket.NewSocketManage;
import com.telbefen.app.im.ui.EbActivity;
import com.telbefen.app.im.util.IMHttpHelper;
import com.telbefen.app.im.util.IMStringUtil;
import com.telbefen.app.im.util.IMTimeHelper;
import com.telbefen.app.im.view.ConversationMessageBar;
import com.telbefen.app.im.view.CoverFrameLayout;
import com.telbefen.app.im.view.FileUtil;
import com.telbefen.app.im.view.IVoiceHandler;
import com.telbefen.app.im.view.PullDownRefreshListView;
import com.telbefen.app.im.view.VoiceCoverView;
import com.telbefen.im.app.protocol.MsgSendResponse;
import com.fm1031.app.BaseApp;
import com.fm1031.app.db.DatabaseHelper;
import com.fm1031.app.db.SystemMsgImpl;
import com.fm1031.app.http.AHttpParams;
import com.fm1031.app.image.UrlPicBrowser;
import com.fm1031.app.member.CarFriendDetail;
import com.fm1031.app.model.IMUserModel;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.SystemMsg;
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
import com.zm.telbefen.http.my.GsonRequest;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 会话界面
 */
public class ConversationActivity extends EbActivity implements PullDownRefreshListView.OnRefreshListener,
        ConversationMessageBar.ConversationMessageBarLinstener, View.OnTouchListener,
        ConversationMessageBar.OnRichIconTextViewClickLinstener, CoverFrameLayout.OnTriggeredTouchListener,
        BaseViewProvider.OnMessageItemClickListener {
    public static final String TAG = "ConversationActivity";

    protected TextView navRightBtn;
    protected TextView navLeftBtn;
    protected TextView navTitleTv;
    protected View navLeftRedTagV;
    /**
     * Singleton captured once when the activity is built; loadData reads MobileUser.getInstance()
     * again into a local after UserUtil.initUser().
     */
    private MobileUser mobileUser = MobileUser.getInstance();
    private PullDownRefreshListView mListView;
    private MitulItemViewListAdapter mConversationAdapter;
    private ConversationMessageBar mConversationMessageBar;
    private TextView mConnectStateTextView;
    /**
     * Ordered top to bottom as shown on screen: history pages are inserted at index 0 and new or
     * sent messages are appended at the end.
     */
    private ArrayList<UIMessage> data = new ArrayList<UIMessage>();

    private static final int REFRESH_TARGET_USER_INFO = 1;
    public static final int REFRESH_SYN_MSG_STATUS = 16;
    public static final int REFRESH_RECEIVE_MSG_STATUS = 17;
    public static final int REFRESH_SEND_STATUS_MSG = 18;
    public static final int REFRESH_NET_STATUS_MSG = 19;
    /**
     * Works out to 16 + 6 = 22; sendTextMsg uses it as the what of the Message passed to
     * NewSocketManage.sendMessage, not as an mHandler case.
     */
    public static final int SEND_MSG_CODE = REFRESH_SYN_MSG_STATUS + 6;
    /**
     * Sent as the "pagesize" parameter of every history request.
     */
    private static final int PAGE_SIZE = 20;

    private IMUserModel targetImUserModel;
    /**
     * Path of the image being picked or photographed; onActivityResult reads it after the camera
     * returns, so it is also saved and restored with the instance state.
     */
    private String theLarge;
    private String theThumbnail;//缩略图

    private CoverFrameLayout mFrameLayout;
    private View mHideCover;
    private VoiceCoverView mCoverView;
    private IVoiceHandler mVoiceHandler;
    /**
     * Path of the voice clip now playing, or empty/null when none; onMessageClick compares clicks
     * against it to choose stop, play or switch.
     */
    private String curPlayPath;
    /**
     * Stored login password, "" when absent; loadData only adds the "code" parameter when this is
     * non-empty.
     */
    private String myPwd;

    /**
     * Stays 0 when the intent extra is missing or not a number; 0 disables the profile button and
     * the "code" parameter in loadData.
     */
    private int curTargetUserId = 0;
    public final static int FIRST_PAGE = 1;
    /**
     * Next history page to request; it is only advanced when a response arrives, so a failed
     * request asks for the same page again.
     */
    public int mPage = FIRST_PAGE;

    private SystemMsgImpl daoImpl;
    private Dao<SystemMsg, Integer> msgDao;
    private DatabaseHelper databaseHelper;

    /**
     * Set when the conversation gains or confirms a message; onDestroy writes and broadcasts a
     * last-message summary only when this is true.
     */
    public boolean isNeedUpdate = false;
    /**
     * Set when any user message arrives while the screen is open, so onDestroy calls
     * resetUnreadMsg once more on exit.
     */
    public boolean isNeedCleanTag = false;
    /**
     * Extra "act_from"; when it equals "CirclePosts", initData sends a fixed text message shortly
     * after opening.
     */
    public String actFrom = "";

    /**
     * The order is required: views must exist before initView finds them, initBase creates
     * mVoiceHandler before initListView binds it, and the target id must be read before initData
     * uses it in requests.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_act_conversation_v);
        NewSocketManage.Start();
        initBase();
        getBunleExtraData();
        initView();
        initListView();
        initListener();
        initData();
    }

    /**
     * mHandler is a field initializer, so it already exists when it is registered here; the
     * matching unregister is in onDestroy.
     */
    private void initBase() {
        BaseApp.mApp.getAppManager().putActivity(TAG, this);
        NetStateDispach.getInstance().register(ConversationActivity.class, mHandler);
        myPwd = BaseApp.mApp.kv.getString("password", "");
        mVoiceHandler = new IVoiceHandler.VoiceHandler(this, new File(FileUtil.IM_VOICE_DIR + ""));
    }

    /**
     * Reads the chat partner's id and where the screen was opened from.
     */
    @SuppressWarnings({"unused"})
    public void getBunleExtraData() {
        try {
            // A missing extra makes Integer.valueOf(null) throw NumberFormatException as well, so
            // both a missing and a non-numeric id end up as 0.
            curTargetUserId = Integer.valueOf(getIntent().getStringExtra("cur_target_id"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            curTargetUserId = 0;
        }
        actFrom = getIntent().getStringExtra("act_from");
    }


    private void initListener() {
        mListView.setonRefreshListener(this);
        mListView.setOnTouchListener(this);
        mFrameLayout.setOnTriggeredTouchListener(this);
        mConversationMessageBar.setOnRichIconTextViewClickLinstener(this);
        navLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button goes through the app manager with the same call onDestroy makes,
                // rather than calling finish() here.
                BaseApp.mApp.getAppManager().removeActivity(TAG);
            }
        });

        navRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id 0 means no partner was given, so there is no profile to open.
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
        mConnectStateTextView = (TextView) findViewById(R.id.connect_state);
        mConversationMessageBar.setConversationMessageBarLinstener(this);
        mFrameLayout = (CoverFrameLayout) findViewById(R.id.rong_cover_layout);
        mCoverView = (VoiceCoverView) findViewById(R.id.rong_voice_cover);
        mHideCover = findViewById(R.id.toggle);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows the red badge on the back button; the handler turns it on when a message arrives from
     * someone other than the open conversation.
     */
    public void setReadTagShow(boolean isShow) {
        if (isShow) {
            navLeftRedTagV.setVisibility(View.VISIBLE);
        } else {
            navLeftRedTagV.setVisibility(View.GONE);
        }
    }

    /**
     * Needs mVoiceHandler from initBase and mCoverView from initView; the adapter is built over
     * the same data list the rest of the class edits.
     */
    public void initListView() {
        mCoverView.setVoiceHandler(mVoiceHandler);
        mConversationAdapter = new MitulItemViewListAdapter(new MessageContext(this, mVoiceHandler), data);
        mConversationAdapter.setOnMessageItemClickListener(this);
        mListView.setAdapter(mConversationAdapter);
        // Moves to the end: the position is the item count plus the header rows.
        mListView.setSelection(mConversationAdapter.getCount() + mListView.getHeaderViewsCount());
        mVoiceHandler.setRecListener(new IVoiceHandler.OnRecListener() {

            @Override
            public void onRec() {
                Log.e(TAG, "----------录音开始-------------");
            }

            @Override
            public void onCover(boolean limited) {
                // Shows mHideCover while the recorder reports the limited state and hides it
                // otherwise; each branch only changes visibility when it differs.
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
                // The cover is always hidden when recording ends, even when the clip is then
                // thrown away as cancelled or empty.
                if (mHideCover.getVisibility() == View.VISIBLE) {
                    mHideCover.setVisibility(View.GONE);
                }
                // 131073: recording cancelled by sliding up
                if (mCoverView.getStatus() != 131073 && mCoverView.getLastVoiceLength() != 0) {
                    // lens stays 0 if reading the file throws IOException, so an unreadable file
                    // is reported as "too short" by the check below.
                    int lens = 0;
                    try {
                        // Keeps only the last path segment of the URI and looks it up in
                        // IM_VOICE_DIR; for a URI ending in "/a1.amr" the file read is
                        // IM_VOICE_DIR + "/a1.amr".
                        String tmpVoicePaht = uri.toString().substring(uri.toString().lastIndexOf('/') + 1, uri.toString().length());
                        File source = new File(FileUtil.IM_VOICE_DIR + "/" + tmpVoicePaht);
                        lens = getAmrDuration(source);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // getAmrDuration always rounds up by one second, so only a measured duration
                    // under one second (or a failure) gives a value below 2.
                    if (lens < 2) {
                        ToastFactory.toast(ConversationActivity.this, "录音时间太短", "info");
                    } else {
                        Log.e(TAG, "----------录音完毕-------------");
                        UIMessage uim = new UIMessage();
                        uim.setTargetId(curTargetUserId + "");
                        // The sequence id is what the REFRESH_SEND_STATUS_MSG case later matches
                        // to mark this row as sent.
                        uim.setSeq(BaseApp.mApp.getSeqId());
                        // Direction 1 is the same value loadData gives to the user's own history
                        // messages.
                        uim.setMessageDirection(1);
                        uim.setSentStatus(RongIMClient.SentStatus.SENDING);
                        uim.setSentTime(IMTimeHelper.getImTimStamp());
                        uim.setReceivedTime(IMTimeHelper.getImTimStamp());
                        uim.setSending(true);
                        uim.setObjectName("message_category_voice");

                        Log.e(TAG, "------------time---------: " + lens);

                        // ic = 3 tags the payload as voice; loadData maps ic 3 back to
                        // "message_category_voice" when reloading history.
                        BaseMsgEntit bme = new BaseMsgEntit("", lens, uri);
                        bme.ic = 3;
                        uim.setContent(bme.toJson());

                        // The upload starts before the row is added; the row appears at once in
                        // SENDING state and waits for a status callback.
                        IMHttpHelper.uploadVoice(bme, uim);
                        refreshLvAfterAddBottom(uim);
                    }
                }
            }
        });

        mVoiceHandler.setPlayListener(new IVoiceHandler.OnPlayListener() {
            @Override
            public void onPlay() {
                Log.e(TAG, "-----------play start---------");
                mConversationAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCover(boolean limited) {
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
                // Clearing the path here is what lets the next click on a voice row start fresh
                // playback in onMessageClick.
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

    /**
     * Estimates a clip's length in whole seconds by walking frame headers from a fixed offset and
     * adding 20 per frame counted; the result is always rounded up by one.
     */
    public static int getAmrDuration(File file) throws IOException {
        long duration = -1;
        // Indexed by the 4 bits taken from each header byte; the entry plus 1 is how far pos moves
        // to reach the next header.
        int[] packedSize = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
        RandomAccessFile randomAccessFile = null;
        try {
            long length;
            randomAccessFile = new RandomAccessFile(file, "rw");
            length = file.length();
            // Scanning starts 6 bytes into the file; the fallback below subtracts the same 6 from
            // the file length.
            int pos = 6;
            int frameCount = 0;
            int packedPos;
            byte[] datas = new byte[1];
            // The loop goes on while pos is within the file; when pos equals the length exactly,
            // the read below fails and the fallback branch runs.
            while (pos <= length) {
                randomAccessFile.seek(pos);
                if (randomAccessFile.read(datas, 0, 1) != 1) {
                    // This assignment replaces the initial -1 rather than adding to it. If pos
                    // overshoots the length instead, the loop ends with duration still -1.
                    duration = length > 0 ? ((length - 6) / 650) : 0;
                    break;
                }
                // Takes bits 3 to 6 of the header byte: a byte 0x3C gives (0x3C >> 3) & 0x0F = 7,
                // so pos moves by packedSize[7] + 1 = 32.
                packedPos = (datas[0] >> 3) & 0x0F;
                pos += packedSize[packedPos] + 1;
                frameCount++;
            }

            // Worked example: 100 frames of 32 bytes make a 3206-byte file; the scan stops at pos
            // 3206, the fallback gives 3200 / 650 = 4, and 4 + 100 * 20 = 2004.
            duration += frameCount * 20;
        } finally {
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        }
        // Continuing the example, 2004 / 1000 + 1 returns 3 seconds; an empty file gives (0 + 0) /
        // 1000 + 1 = 1.
        return (int) (duration / 1000 + 1);
    }


    /**
     * The title shows "..." until the profile request fills in the partner's name.
     */
    public void initData() {
        navTitleTv.setText("...");
        // 初始化数据库操作impl
        this.daoImpl = new SystemMsgImpl();
        try {
            // If this throws, msgDao stays null and every database write later is skipped by its
            // null checks.
            this.msgDao = getHelper().getMsgDataDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        //获取聊天记录
        loadData(FIRST_PAGE);
        //清空未读信息
        resetUnreadMsg();
        //刷新头像
        updateUserInfo();
        //发送车圈信息
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The fixed text is sent 100 ms after opening, and only when the screen was opened
                // with act_from "CirclePosts".
                if (!StringUtil.empty(actFrom) && actFrom.equals("CirclePosts")) {
                    sendTextMsg(getString(R.string.circle_im_tag));
                }
            }
        }, 100);
    }

    /**
     * 更新用户信息
     */
    private void updateUserInfo() {
        // Fetches the partner's name and icon; the result is applied on the main thread through
        // REFRESH_TARGET_USER_INFO, and errors have no listener.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                HashMap<String, String> params = AHttpParams.getInstance();
                params.put("userId", curTargetUserId + "");
                Log.e(TAG, "获取targetid 头像信息  参数:" + params.toString());

                GsonRequest<JsonHolder<IMUserModel>> ugr = new GsonRequest<JsonHolder<IMUserModel>>(1,
                        "http://api.imservice.example:81/v31/User/InfoIM",
                        new TypeToken<JsonHolder<IMUserModel>>() {
                        },
                        new Response.Listener<JsonHolder<IMUserModel>>() {

                            @Override
                            public void onResponse(JsonHolder<IMUserModel> response) {
                                Log.d(TAG, "获取头像信息 : " + response.toString());
                                // A reply is only accepted with state 200 and a non-empty icon, so
                                // a profile without an icon never replaces the "..." title.
                                if (response.state == 200 && !StringUtil.emptyAll(response.data.userIcon)) {
                                    targetImUserModel = response.data;
                                    mHandler.sendEmptyMessage(REFRESH_TARGET_USER_INFO);
                                }
                            }
                        },
                        null, params);
                ugr.setShouldCache(true);
                AHttp.getRequestQueue().add(ugr);
            }
        }, 10);
    }

    /**
     * Tells the server the chat with this partner has been read; it runs at start and, if messages
     * arrived, again from onDestroy.
     */
    private void resetUnreadMsg() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                HashMap<String, String> params = AHttpParams.getInstance();
                params.put("userId", mobileUser.id + "");
                params.put("chatUserId", curTargetUserId + "");
                Log.e(TAG, "清空回复 参数:" + params.toString());

                GsonRequest<JsonHolder<String>> ugr = new GsonRequest<JsonHolder<String>>(1,
                        "http://api.imservice.example:81/v31/Chat/Read",
                        new TypeToken<JsonHolder<String>>() {
                        },
                        new Response.Listener<JsonHolder<String>>() {

                            @Override
                            public void onResponse(JsonHolder<String> response) {
                                Log.d(TAG, "清空回复返回值 : " + response.toString());
                            }
                        },
                        null, params);
                ugr.setShouldCache(true);
                AHttp.getRequestQueue().add(ugr);
            }
        }, 10);
    }


    @Override
    public void toggleInputMethod(boolean isOpen, View view) {
        // Opening shows the keyboard for the given view; closing only hides it when the input
        // method reports itself active.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isOpen) {
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            isVisibility();
        } else {
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void sendMessage(String text) {
        Log.e(TAG, "-------------点击发送---------------" + text);
        sendTextMsg(text);
    }

    /**
     * Text goes out over the socket, unlike voice and images which are uploaded; the row is added
     * first so it shows at once in SENDING state.
     */
    private void sendTextMsg(String msgStr) {
        UIMessage uim = new UIMessage();

        uim.setTargetId(curTargetUserId + "");
        uim.setMessageDirection(1);
        uim.setSending(true);
        uim.setSeq(BaseApp.mApp.getSeqId());
        uim.setSentStatus(RongIMClient.SentStatus.SENDING);
        uim.setSentTime(IMTimeHelper.getImTimStamp());
        uim.setObjectName("message_category_text");

        uim.setContent(msgStr);
        refreshLvAfterAddBottom(uim);

        // The socket layer receives the whole UIMessage, including the seq the send-status reply
        // is matched on.
        Message msg = new Message();
        msg.what = SEND_MSG_CODE;
        msg.obj = uim;
        NewSocketManage.sendMessage(msg);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.list:
                toggleInputMethod(false, v);
                if (mConversationMessageBar.isShowRichOrExpressionView()) {
                    mConversationMessageBar.setHiddenRichAndExpressionView();
                }
                break;
        }
        // Returning false lets the list keep handling the touch, so scrolling still works after
        // the keyboard and panels are hidden.
        return false;
    }

    /**
     * Appends to data and redraws; the jump to the bottom runs 300 ms later on a new main-thread
     * Handler instead of right after notifyDataSetChanged.
     */
    public void refreshLvAfterAddBottom(UIMessage uim) {
        data.add(uim);
        mConversationAdapter.notifyDataSetChanged();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.setSelection(mConversationAdapter.getCount() + mListView.getHeaderViewsCount());
            }
        }, 300);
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

    /**
     * Decides from the finger's height whether a voice recording is kept or cancelled. Both views'
     * positions are made relative to mFrameLayout before comparing.
     */
    @Override
    public void OnTriggeredTouchEvent(MotionEvent event, CoverFrameLayout coverFrameLayout) {
        View temp1 = mConversationMessageBar;
        int offsetBarY = 0;
        // Adds the top of every ancestor between the bar and the frame layout, giving the bar's
        // offset inside mFrameLayout apart from its own top.
        while (temp1.getParent() != mFrameLayout && temp1.getParent() instanceof View) {
            temp1 = (View) temp1.getParent();
            offsetBarY += temp1.getTop();
        }
        View temp2 = mCoverView;
        int offsetCoverY = 0;
        while (temp2.getParent() != mFrameLayout && temp2.getParent() instanceof View) {
            temp2 = (View) temp2.getParent();
            offsetCoverY += temp2.getTop();
        }
        // Worked example: with the bar top at 1000 and the cover bottom at 700 in frame
        // coordinates, length is -300 and the threshold is -150; a touch at y 900 gives -100 and
        // keeps recording, while y 800 gives -200 and cancels.
        int offset = Math.round(event.getY()) - (mConversationMessageBar.getTop() + offsetBarY);
        int length = (mCoverView.getBottom() + offsetCoverY) - (mConversationMessageBar.getTop() + offsetBarY);
        // finger in the lower half keeps recording, in the upper half cancels it
        if (offset > length / 2) {
            mCoverView.setStatus(131072);
        } else {
            mCoverView.setStatus(131073);
        }
    }


    /**
     * 最新聊天记录
     */
    @Override
    public void onRefresh() {
        // Pull-down always asks for the page in mPage, which the previous response has already
        // advanced.
        loadData(mPage);
    }

    /**
     * Only flags the clean-up and posts the message; whether it belongs in this conversation is
     * decided on the main thread in the handler.
     */
    @Override
    public void onReceiveUserMessage(UIMessage msg) {
        super.onReceiveUserMessage(msg);
        isNeedCleanTag = true;
        Message message = new Message();
        message.what = REFRESH_RECEIVE_MSG_STATUS;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    /**
     * Synced messages go through the same handler so data is only changed on the main thread.
     */
    @Override
    public void synClientMsg(UIMessage msg) {
        Message message = new Message();
        message.what = REFRESH_SYN_MSG_STATUS;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    /**
     * Created on the main thread with the activity, so every case below runs there and may touch
     * the views and data.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_TARGET_USER_INFO:
                    Log.e(TAG, "-----------刷新用户信息----------");
                    if (targetImUserModel != null) {
                        navTitleTv.setText(targetImUserModel.userName + "");
                        // Icons are pushed into every row already loaded, because history rows
                        // made before the profile arrived have no partner icon.
                        int count = data.size();
                        for (int i = 0; i < count; i++) {
                            data.get(i).setTargetIcon(targetImUserModel.userIcon);
                        }
                    }
                    mConversationAdapter.notifyDataSetChanged();
                    // Stores the fetched name and icon through daoImpl, skipped when the DAO
                    // failed to open.
                    if (msgDao != null && daoImpl != null) {
                        daoImpl.updateUserInfo(msgDao, targetImUserModel);
                    }
                    break;
                case REFRESH_SEND_STATUS_MSG: //刷新发送信息状态步骤
                    Log.e(TAG, "-----------刷新用户信息----------");
                    // Every row whose seq matches the reply becomes SENT and gets the server
                    // message id; rows with no match are left in SENDING.
                    MsgSendResponse msr = (MsgSendResponse) msg.obj;
                    int count = data.size();
                    for (int i = 0; i < count; i++) {
                        if (data.get(i).getSeq() == (msr.getSeq())) {
                            data.get(i).setSending(false);
                            data.get(i).setMessageId(msr.getMsgId());
                            data.get(i).setSentStatus(RongIMClient.SentStatus.SENT);
                            if (targetImUserModel != null) {
                                data.get(i).setTargetIcon(targetImUserModel.userIcon);
                            }
                        }
                    }
                    // The scroll and redraw run 150 ms later through the 45201 case below, not in
                    // this pass.
                    this.sendEmptyMessageDelayed(45201, 150);
                    break;
                case REFRESH_RECEIVE_MSG_STATUS: //刷新接收信息状态步骤
                    UIMessage uim = (UIMessage) msg.obj;
                    Log.e(TAG, "-----------刷新用户信息----------");
                    Log.e(TAG, "------接收到信信息-------" + uim.getReceivedTime() + "  || " + uim.getSentTime());
                    // Only messages sent by the partner or by the current user join the list; only
                    // the partner's rows get the partner's icon.
                    if (String.valueOf(curTargetUserId).equals(uim.getSenderUserId())
                            || String.valueOf(mobileUser.id).equals(uim.getSenderUserId())) {
                        isNeedUpdate = true;
                        if (String.valueOf(curTargetUserId).equals(uim.getSenderUserId())) {
                            if (targetImUserModel != null) {
                                uim.setTargetIcon(targetImUserModel.userIcon);
                            }
                        }
                        data.add(uim);
                        mConversationAdapter.notifyDataSetChanged();
                    } else {
                        // A message from anyone else vibrates for 100 ms and shows the red badge
                        // instead of being added.
                        VibratorUtil.Vibrate(ConversationActivity.this, 100);
                        setReadTagShow(true);
                    }
                    break;
                case REFRESH_SYN_MSG_STATUS: //同步聊天信息
                    UIMessage synUim = (UIMessage) msg.obj;
                    Log.e(TAG, "-----------同步信息----------");
                    Log.e(TAG, "------接收到信信息-------" + synUim.getReceivedTime() + "  || " + synUim.getSentTime());
                    // Unlike received messages, synced ones are kept only when sent by the
                    // partner, and the list jumps to the bottom at once.
                    if (String.valueOf(curTargetUserId).equals(synUim.getSenderUserId())) {
                        isNeedUpdate = true;
                        data.add(synUim);
                        mConversationAdapter.notifyDataSetChanged();
                        mListView.setSelection(mConversationAdapter.getCount() + mListView.getHeaderViewsCount());
                    }
                    break;

                case REFRESH_NET_STATUS_MSG: //刷新网络信息状态
                    Integer netStatus = (Integer) msg.obj;
                    String s;
                    // Only the title changes here, back to the partner's name or to "..." while
                    // the profile is still unknown.
                    if (targetImUserModel == null) {
                        s = "...";
                    } else {
                        s = targetImUserModel.userName;
                    }
                    navTitleTv.setText(s);
                    break;
                case 2049: // 网络连接
                    Log.e(TAG, "-----------网络连接----------");
                    if (targetImUserModel != null) {
                        // The title is only changed when a non-empty name is known, so "..." stays
                        // otherwise.
                        if (!StringUtil.emptyAll(targetImUserModel.userName)) {
                            navTitleTv.setText(targetImUserModel.userName);
                        }
                    }
                    break;

                case 45201: // 刷新列表并滚动到底部
                    // Used after send confirmations: the position is the item count plus one, and
                    // the redraw follows the jump.
                    mListView.setSelection(mConversationAdapter.getCount() + 1);
                    mConversationAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Holds the latest history request; each loadData call replaces it.
     */
    public GsonRequest<?> getDataResponse;

    /**
     * Asks for one page of history older than the first row on screen; the page sent comes from
     * mPage, and the reply is handled by a listener built for this call.
     */
    protected void loadData(final int next) {
        Log.e(TAG, "当前页码：" + next);
        HashMap<String, String> params = AHttpParams.getInstance();
        UserUtil.initUser();
        MobileUser mobileUser = MobileUser.getInstance();

        params.put("pagesize", PAGE_SIZE + "");
        params.put("page", mPage + "");
        params.put("userId", mobileUser.id + "");
        params.put("chatUserId", curTargetUserId + "");
        // lastid is the message id of the first row in data, the oldest one shown; on the first
        // load, with an empty list, it is omitted.
        if (data != null && data.size() > 0) {
            params.put("lastid", data.get(0).getMessageId() + "");
        }
        try {
            // The code is only added for a logged-in user with a known partner and a stored
            // password; any exception while building it just leaves it out.
            if (UserUtil.isUserLogin() && curTargetUserId != 0 && !StringUtil.empty(myPwd)) {
                String encryptStr = UserUtil.getEncryptStr(myPwd, curTargetUserId, mobileUser.id);
                params.put("code", encryptStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // the password-derived code is masked in the log
        HashMap<String, String> logParams = new HashMap<String, String>(params);
        if (logParams.containsKey("code")) {
            logParams.put("code", "***");
        }
        Log.e(TAG, " 最新聊天记录 请求参数:" + logParams.toString());
        getDataResponse = new GsonRequest<JsonHolder<ArrayList<ChatMsgModel>>>(1,
                "http://api.imservice.example:81/v31/Chat/ChatHistorySecure",
                new TypeToken<JsonHolder<ArrayList<ChatMsgModel>>>() {
                }, responseListener(), errorListener, params);
        // Caching is off so each pull-down gets current history, unlike the profile and read
        // requests.
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    /**
     * isFirstLoad is fixed when the request is built, before the response increments mPage, so it
     * says whether this reply is for page 1.
     */
    private Response.Listener<JsonHolder<ArrayList<ChatMsgModel>>> responseListener() {
        final boolean isFirstLoad = (FIRST_PAGE == mPage);

        return new Response.Listener<JsonHolder<ArrayList<ChatMsgModel>>>() {
            @Override
            public void onResponse(JsonHolder<ArrayList<ChatMsgModel>> response) {
                Log.e(TAG, "data is:" + (response == null ? null : response.data));
                // The page advances even on an empty reply; a network error goes to errorListener
                // and leaves mPage unchanged.
                mPage++;
                if (response == null || response.data == null
                        || response.data.size() == 0) {
                    mListView.onRefreshComplete();
                    return;
                }

                ArrayList<UIMessage> msgs = new ArrayList<UIMessage>();

                // Walks the reply from its last element to its first, so msgs holds the rows in
                // the reverse of the server's order before they go in at the top.
                for (int i = response.data.size() - 1; i >= 0; i--) {
                    UIMessage uim = new UIMessage();

                    uim.setMessageId(response.data.get(i).id);
                    // Rows sent by the current user get direction 1 and the user's own logo; all
                    // others get direction 2 and the partner's icon once it is known.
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
                    uim.setReceivedStatus(new RongIMClient.ReceivedStatus(2, response.data.get(i).id));
                    uim.setSentStatus(RongIMClient.SentStatus.SENT);
                    // createtime is multiplied by 1000 for the UIMessage; onDestroy divides by
                    // 1000 again when saving the summary.
                    uim.setReceivedTime(response.data.get(i).createtime * 1000);
                    uim.setSentTime(response.data.get(i).createtime * 1000);

                    // The content JSON chooses the row type: ic 2 gives image, ic 3 gives voice,
                    // and any other value, or content that does not parse, gives text.
                    BaseMsgEntit bme = GsonUtil.json2Object(response.data.get(i).content, BaseMsgEntit.class);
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

                // The whole page is added in one call at index 0, above the rows already shown.
                mConversationAdapter.addData(0, msgs);
                mConversationAdapter.notifyDataSetChanged();
                mListView.onRefreshComplete();

                // The first load jumps to data.size(), the end of the list; a later page jumps to
                // msgs.size(), the row that was on top before the insert. For example, 20 older
                // rows move the view to position 20.
                final int curPostion = isFirstLoad ? data.size() : msgs.size();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 定位到刷新前的最后一条数据；到刷新的最后一条数据
                        mListView.setSelection(curPostion);
                    }
                }, 100);
            }
        };
    }

    /**
     * Ends the pull-down spinner and shows a toast; mPage is not advanced, so the next pull asks
     * for the same page again.
     */
    public Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.i(TAG, "------errorListener-------");
            mListView.onRefreshComplete();
            ToastFactory.toast(ConversationActivity.this, "加载失败", "info");
        }
    };


    @Override
    public void onMessageClick(UIMessage message, View view) {
        if (message != null) {
            // The viewer is given a one-item list and starts at position 0.
            if (message.getContent() instanceof ImageMessage) {
                ImageMessage imageMessage = (ImageMessage) message.getContent();
                if (imageMessage != null && !StringUtil.empty(imageMessage.getRealImgPath())) {
                    ImageInfoModel imageInfoModel = new ImageInfoModel();
                    imageInfoModel.pic_url = imageMessage.getRealImgPath();

                    ArrayList<ImageInfoModel> tmpImageList = new ArrayList<ImageInfoModel>();
                    tmpImageList.add(imageInfoModel);

                    Intent intent = new Intent(ConversationActivity.this, UrlPicBrowser.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ImageInfoModelList", tmpImageList);
                    bundle.putInt("position", 0);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            } else if (message.getContent() instanceof VoiceMessage) {
                final VoiceMessage voiceMessage = (VoiceMessage) message.getContent();

                ImageView imageView = null;
                if (view != null && view instanceof ImageView) {
                    imageView = (ImageView) view;
                }
                if (voiceMessage == null) return;
                AnimationDrawable drawable;
                if (RongIMClient.MessageDirection.SEND == message.getMessageDirection()) {
                    drawable = (AnimationDrawable) ResourceUtils.getDrawableById(this, "rc_send_voice_anim");
                    imageView.setImageDrawable(drawable);
                } else {
                    drawable = (AnimationDrawable) ResourceUtils.getDrawableById(this, "rc_receive_voice_anim");
                    imageView.setImageDrawable(drawable);
                }

                // Clicking a voice row marks it as listened if it was not already.
                if (message.getReceivedStatus() != null &&
                        !message.getReceivedStatus().isListened()) {
                    message.getReceivedStatus().setListened();
                }

                final ImageView temImageView = imageView;
                // The animation is started in a post to the view's queue, after the new drawable
                // has been set on it.
                temImageView.post(new Runnable() {
                    @SuppressWarnings("ConstantConditions")
                    @Override
                    public void run() {

                        if (temImageView.getDrawable() instanceof AnimationDrawable) {
                            ((AnimationDrawable) temImageView.getDrawable()).start();
                        }
                    }
                });


                // Same path as now playing stops it; no current path starts it; a different path
                // stops the current clip and plays the new one. Any exception is only printed.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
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

    @Override
    public void onMessageLongClick(UIMessage message) {
        // Only text rows can be copied, and only when the copy text is not empty.
        if (message.getContent() instanceof TextMessage) {
            Log.e(TAG, "--------------" + message.toString());
            if (!StringUtil.empty(message.getCopyContentStr())) {
                MyClipboardManager.copy(message.getCopyContentStr(), this);
            }
        }
    }

    @Override
    public void onMessageDoubleClick(UIMessage message) {

    }

    @Override
    public void onResendMessage(UIMessage message, int position) {

    }


    /**
     * Stops playback and unregisters first; then, if the list is not empty and isNeedUpdate is
     * set, a summary of the last row is broadcast and saved.
     */
    @Override
    public void onDestroy() {
        NetStateDispach.getInstance().unregister(ConversationActivity.class);
        mVoiceHandler.stop();
        BaseApp.mApp.getAppManager().removeActivity(TAG);
        super.onDestroy();
        if (data.size() > 0) {
            if (isNeedUpdate) {
                SystemMsg sm = new SystemMsg();
                sm.setId(curTargetUserId);
                if (targetImUserModel != null) {
                    sm.setIcon(targetImUserModel.userIcon);
                    sm.setTitle(targetImUserModel.userName);
                }
                // The summary always uses the last row in data, the newest one shown, whatever its
                // type.
                UIMessage uim = data.get(data.size() - 1);
                String contentStr = uim.getCopyContentStr();
                sm.setContent(IMStringUtil.getDbContentStr(contentStr));
                // The send time is converted back from the millisecond value given to UIMessage
                // into the unit loadData reads from createtime.
                long time = uim.getSentTime() / 1000;
                sm.setTime(time);
                sm.setType(1);

                // The summary goes out as the "msg_data" extra of this broadcast action, then to
                // the database if the DAO exists.
                Intent it = new Intent();
                it.setAction("com.fm1031.app.msg.MsgMainActivity.MsgDataUpdateBroadcast");
                it.putExtra("msg_data", sm);
                sendBroadcast(it);
                if (msgDao != null && daoImpl != null) {
                    daoImpl.updateLastMsg(msgDao, sm);
                }
            }
        }
        try {
            daoImpl = null;
            msgDao = null;
            databaseHelper = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clears the server's unread count again when messages arrived while the screen was open.
        if (isNeedCleanTag) {
            resetUnreadMsg();
        }
    }


    /**
     * One history row as parsed by Gson from the history reply; createtime is multiplied by 1000
     * before it is stored on a UIMessage.
     */
    class ChatMsgModel {
        @Expose
        public int id;
        @Expose
        public int userId;
        @Expose
        public String content;
        @Expose
        public long createtime;
    }

    /**
     * The reply is handed to the REFRESH_SEND_STATUS_MSG case, which finds the row by seq; the
     * flag makes onDestroy save the last message.
     */
    @Override
    public void onSendStatusChanged(MsgSendResponse response) {
        Log.e(TAG, "---------收到信息状态改变-------------");
        Message msg = new Message();
        msg.what = REFRESH_SEND_STATUS_MSG;
        msg.obj = response;
        this.mHandler.sendMessage(msg);
        isNeedUpdate = true;
    }

    @Override
    public void onImageRichTextClick() {
        startImagePick();
    }

    @Override
    public void onCameraRichTextClick() {
        startActionCamera();
    }


    /**
     * The socket code is boxed into msg.obj as an Integer for the REFRESH_NET_STATUS_MSG case.
     */
    @Override
    public void socketChange(int code) {
        Message msg = new Message();
        msg.what = REFRESH_NET_STATUS_MSG;
        msg.obj = code;
        mHandler.sendMessage(msg);
    }


    /**
     * Keeps the pending image path if the activity is recreated while the camera or picker is
     * open, so the result still finds it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e(TAG, "--------onSaveI------相机重建activity---------！！！！！！----------");
        if (!StringUtil.empty(theLarge)) {
            outState.putString("large_img_path", theLarge);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Only restores a non-empty path, leaving any current value in place otherwise.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e(TAG, "-------onRestore-------相机重建activity---------！！！！！！----------");
        String imgPath = savedInstanceState.getString("large_img_path");
        if (!StringUtil.empty(imgPath)) {
            theLarge = imgPath;
        }
    }

    /**
     * Opens the system chooser for any image; the result arrives with request code 0.
     */
    private void startImagePick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
    }

    /**
     * The target file name is set before the camera starts, because the result for request code 1
     * carries no path and reads theLarge.
     */
    @SuppressLint("SimpleDateFormat")
    private void startActionCamera() {
        theLarge = CameraUtil.getFileName();
        Log.e(TAG, "照片文件bb" + theLarge);
        CameraUtil.startTentCamera(this, theLarge);
    }


    /**
     * Request codes: 0 is the picker, 1 is the camera, 2501 is the editor returning the edited
     * file; both other paths lead into the editor.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0: // 选择图片
                if (data != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Uri thisUri = data.getData();
                            // A path from the non-standard resolver is used when present;
                            // otherwise the URI is resolved as a standard content URI.
                            String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);
                            //如果是标准Uri
                            if (StringUtil.empty(thePath)) {
                                theLarge = ImageUtils.getAbsoluteImagePath(ConversationActivity.this, thisUri);
                            } else {
                                theLarge = thePath;
                            }
                            // Anything whose file format does not map to "photo" is rejected with
                            // a toast and never reaches the editor.
                            if (!"photo".equals(MediaUtils.getContentType(com.fm1031.app.util.FileUtil.getFileFormat(theLarge)))) {
                                Toast.makeText(ConversationActivity.this, "请选择图片文件！", Toast.LENGTH_SHORT).show();
                            } else {
                                CameraUtil.startEditImg(ConversationActivity.this, theLarge);
                            }
                        }
                    }, 10);
                }
                break;
            case 1: // 拍照
                // Uses the path chosen in startActionCamera, or the one restored after recreation.
                CameraUtil.startEditImg(this, theLarge);
                break;
            case 2501: // 图片编辑完成
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only an editor result with a non-empty "path" extra creates a message;
                        // that path is the one uploaded.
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

                            // ic = 2 tags the payload as an image, matching how loadData maps ic 2
                            // back to "message_category_image".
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
     * Creates the ORMLite helper on first use and reuses it after; onDestroy drops the reference
     * by setting the field to null.
     */
    private DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this,
                    DatabaseHelper.class);
        }
        return databaseHelper;
    }
}
