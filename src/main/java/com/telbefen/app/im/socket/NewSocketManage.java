/*
 * Runs one background thread that owns a TCP chat connection built on Apache MINA, and routes all
 * socket work through a single Android Handler on that thread. A Timer posts a check every two
 * seconds. The check first fetches the server host over HTTP if none is known, then opens the
 * connection once the user is logged in and the network is up. Other code posts message codes
 * through the static sendMessage and sendEmptyMessage. Some codes write protocol objects to the
 * session; others turn received protocol objects into callbacks on the listeners held in EbCache.
 * The fields host, session, isConn and the loading flags are shared by the handler thread, the
 * timer thread and the HTTP callbacks.
 */
package com.telbefen.app.im.socket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.im.base.RongIMClient;
import com.telbefen.app.im.cache.EbCache;
import com.telbefen.app.im.entiy.UIMessage;
import com.telbefen.app.im.listener.IMListenerInterface;
import com.telbefen.app.im.model.ImageMessage;
import com.telbefen.app.im.model.TextMessage;
import com.telbefen.app.im.model.VoiceMessage;
import com.telbefen.app.im.protocol.ChatMsg;
import com.telbefen.app.im.protocol.ChatMsgRcvSp;
import com.telbefen.app.im.protocol.ChatMsgSendSp;
import com.telbefen.app.im.protocol.LV;
import com.telbefen.app.im.protocol.LocationMsg;
import com.telbefen.app.im.protocol.LoginMsg;
import com.telbefen.app.im.protocol.LoginSp;
import com.telbefen.app.im.protocol.MessageCodecFactory;
import com.telbefen.app.im.protocol.MessageDecoder;
import com.telbefen.app.im.protocol.MessageEncoder;
import com.telbefen.app.im.protocol.NearUserNumRcvMsg;
import com.telbefen.app.im.protocol.NearUserNumReq;
import com.telbefen.app.im.protocol.RoadInfoRcvMsg;
import com.telbefen.app.im.protocol.RoadVoiceSendMsg;
import com.telbefen.app.im.protocol.UserEnterRcvMsg;
import com.telbefen.app.im.protocol.VoiceRoadRcvMsg;
import com.telbefen.app.im.util.IMTimeHelper;
import com.telbefen.app.im.util.MD5;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * Holds the singleton behind the static entry points; run is the body of the dedicated socket
 * thread, and every handler message is processed on that thread one at a time.
 */
public class NewSocketManage implements Runnable {

    public static final String TAG = "NewSocketManage";
    /**
     * Set by getInstance and cleared only when the socket thread's loop ends, so a non-null value
     * is what IsRunning and Start treat as "already running".
     */
    private static NewSocketManage sm = null;

    /**
     * Port used for every connect; host comes from the HTTP lookup in getAddress.
     */
    public static int PORT = 5222;

    // Handler message codes
    private static final int WHAT_SOCKET_DESCONN = 2;
    private static final int WHAT_SOCKET_LOGIN_FAIL = 3;
    private static final int WHAT_SOCKET_LOGIN_SUCCESS = 4;
    private static final int WHAT_SOCKET_CHECK = 5;
    private static final int WHAT_SOCKET_READY_CONN = 6;
    private static final int WHAT_SOCKET_CONN_FAIL = 7;
    private static final int WHAT_SOCKET_CREATE_SUCCESS = 8;
    private static final int WHAT_SOCKET_AFTER_CHECK_CREATE_CONN = 10;
    private static final int WHAT_SOCKET_CLOSE = 11;
    private static final int WHAT_GET_ADDRESS = 12;
    private static final int WHAT_SND_TMC_MSG = 13;
    private static final int WHAT_SND_LATEST_ROAD_MSG = 14;
    private static final int WHAT_GET_LATEST_USER_NUM = 20;
    private static final int WHAT_SEND_MSG = 22;
    private static final int WHAT_ROAD_INFO_RET = 61;
    private static final int WHAT_USER_ENTER_RET = 62;
    private static final int WHAT_ROAD_VOICE_RET = 63;
    private static final int WHAT_GET_LATEST_USER_NUM_RET = 64;
    private static final int WHAT_SOCKET_JIONM_ROAD_RET = 6002;
    private static final int WHAT_SOCKET_ON_MSG_RECEIVED = 6003;
    private static final int WHAT_SOCKET_ON_MSG_ACK = 6004;
    private static final int WHAT_SOCKET_ON_MSG_SYNC = 6005;
    /**
     * Wrapper code for connection-state events: its obj is the Integer of another code such as
     * WHAT_SOCKET_READY_CONN (6) or WHAT_SOCKET_LOGIN_SUCCESS (4), and that Integer is handed to
     * each listener's socketChange.
     */
    private static final int NEW_SOCKET_STATE_CHANGE = 8011;
    private static final int WHAT_UPLOAD_VOICE = 20496;
    private static final int WHAT_UPLOAD_IMAGE = 20513;

    /**
     * Empty until getAddress succeeds; checkAndConect uses emptiness to choose between looking up
     * the address and connecting.
     */
    private String host = "";


    private IoConnector connector;
    /**
     * Current MINA session, or null when not connected; every send method checks it and silently
     * drops or only logs its message when it is null.
     */
    private IoSession session;

    /**
     * Created inside run on the socket thread and reset to null when that thread's loop ends; the
     * timer task skips its tick while this is null.
     */
    private Handler socketHanlder;

    /**
     * Drives the two-second connection check; cancelled only by WHAT_SOCKET_CLOSE.
     */
    private Timer socketTimer;

    private NewSocketManage() {
    }

    /**
     * Reports true as soon as the instance exists, which can be slightly before run has created
     * the handler.
     */
    public static boolean IsRunning() {
        if (null != sm) {
            return true;
        }
        return false;
    }

    /**
     * Only the first call while nothing is running creates the instance and starts run on a new
     * single-thread executor; later calls just return true.
     */
    public static boolean Start() {
        if (false == IsRunning()) {
            ExecutorService es = Executors.newSingleThreadExecutor();
            es.execute(getInstance());
        }
        return true;
    }

    /**
     * Lazily creates the instance and calls init, which starts the check timer even if run has not
     * been scheduled yet.
     */
    public static NewSocketManage getInstance() {
        if (sm == null) {
            sm = new NewSocketManage();
            sm.init();
        }
        return sm;
    }

    /**
     * initConConfig does nothing here on a fresh instance because connector is still null; the
     * timer's first tick fires immediately and then every 2000 ms.
     */
    private void init() {
        initConConfig();
        socketTimer = new Timer();
        socketTimer.schedule(new CheckTimeTask(), 0, 2 * 1000);
    }

    /**
     * Posts a bare code to the socket thread, and does nothing when the manager is not running, so
     * callers must Start it first.
     */
    public static void sendEmptyMessage(int what) {
        if (true == IsRunning()) {
            getInstance().getSocketHandler().sendEmptyMessage(what);
        }
    }

    /**
     * Same as sendEmptyMessage but carries a payload in msg.obj; each case in run casts obj to the
     * type it expects.
     */
    public static void sendMessage(Message msg) {
        if (true == IsRunning()) {
            getInstance().getSocketHandler().sendMessage(msg);
        }
    }

    /**
     * Runs on the Timer thread and only posts WHAT_SOCKET_CHECK, so the actual check and connect
     * happen on the socket thread.
     */
    class CheckTimeTask extends TimerTask {
        @Override
        public void run() {
            if (null != socketHanlder) {
                socketHanlder.sendEmptyMessage(WHAT_SOCKET_CHECK);
            }
        }
    }

    /**
     * Thread body: it ends only when WHAT_SOCKET_CLOSE quits the looper, after which the singleton
     * and handler are cleared so Start can create a new one.
     */
    public void run() {
        // Must precede the Handler constructor below, because a Handler built without arguments
        // binds to the current thread's Looper.
        Looper.prepare();

        socketHanlder = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The listener list is read again for each message, so listeners registered later
                // still get the next event.
                Iterable<IMListenerInterface> callBack = EbCache.getInstance().getListenerCache().getImlistener();
                super.handleMessage(msg);
                switch (msg.what) {
                    case WHAT_SOCKET_CHECK:
                        checkAndConect();
                        break;
                    case WHAT_SEND_MSG:
                        Log.e(TAG, "---发送消息---");
                        sendMsg((UIMessage) msg.obj);
                        break;
                    // Connection-progress codes are not sent to listeners directly; each one is
                    // re-posted wrapped in NEW_SOCKET_STATE_CHANGE, so listeners get it one
                    // message later through socketChange.
                    case WHAT_SOCKET_READY_CONN:
                        Log.e(TAG, "---开始连接socket连接 --- 更新socket状态");
                        Message readyConMsg = new Message();
                        readyConMsg.what = NEW_SOCKET_STATE_CHANGE;
                        readyConMsg.obj = WHAT_SOCKET_READY_CONN;
                        socketHanlder.sendMessage(readyConMsg);
                        break;
                    case WHAT_SOCKET_CONN_FAIL:
                        Log.e(TAG, "---连接socket 失败---");
                        Message conFailMsg = new Message();
                        conFailMsg.what = NEW_SOCKET_STATE_CHANGE;
                        conFailMsg.obj = WHAT_SOCKET_CONN_FAIL;
                        socketHanlder.sendMessage(conFailMsg);
                        break;
                    // Posted once the session is open; it logs in with the user's decoded password
                    // hashed by MD5 as the auth code, the device udid as terminal number, terminal
                    // id 1 and a fresh sequence id, and writes nothing if the session is already
                    // gone.
                    case WHAT_SOCKET_CREATE_SUCCESS:
                        Log.e(TAG, "-----SOCKET----连接成功 准备登录");
                        UserUtil.initUser();
                        MobileUser user = MobileUser.getInstance();
                        String pwd = UserUtil.decodePwd(BaseApp.mApp);
                        LoginMsg loginRequest = new LoginMsg();
                        loginRequest.setSeq(BaseApp.mApp.getSeqId());
                        loginRequest.setAuthCode(new LV(MD5.getMD5Str(pwd)));
                        loginRequest.setTerNo(new LV(BaseApp.mApp.udid));
                        loginRequest.setUserId(user.id);
                        loginRequest.setTerId((byte) 1);
                        if (null != session) {
                            session.write(loginRequest);
                        }
                        break;
                    // Full shutdown: close(true) drops the session immediately without flushing,
                    // the connector is disposed, the looper is told to quit so run can finish, and
                    // the timer stops so no further checks are posted.
                    case WHAT_SOCKET_CLOSE:
                        Log.e(TAG, "---彻底关闭---");
                        if (null != session) {
                            session.close(true);
                            session = null;
                        }
                        if (null != connector) {
                            connector.dispose();
                        }
                        Looper.myLooper().quit();
                        socketTimer.cancel();
                        break;
                    // Clears isConn so the next timer check can reconnect, reports the disconnect
                    // to listeners, then disposes the connector and forgets the session.
                    case WHAT_SOCKET_DESCONN:
                        Log.e(TAG, "-----SOCKET----断开---------");
                        isConn = false;
                        Message disconnMsg = new Message();
                        disconnMsg.what = NEW_SOCKET_STATE_CHANGE;
                        disconnMsg.obj = WHAT_SOCKET_DESCONN;
                        socketHanlder.sendMessage(disconnMsg);
                        Log.e(TAG, "---彻底关闭socket---");
                        if (null != connector) {
                            connector.dispose();
                        }
                        session = null;
                        break;
                    // isConn is tested again here because the connection may have come up between
                    // the check and this message.
                    case WHAT_SOCKET_AFTER_CHECK_CREATE_CONN:
                        Log.e(TAG, "----------Timer 发送消息 初始化Socket-----------");
                        if (false == isConn) {
                            connect();
                        }
                        break;
                    case WHAT_SOCKET_JIONM_ROAD_RET:
                        LoginSp lr = (LoginSp) msg.obj;
                        Message sMsg = new Message();
                        sMsg.what = NEW_SOCKET_STATE_CHANGE;
                        // Only a non-null reply whose ret is 0 counts as a successful login;
                        // anything else, including a null payload, is reported as
                        // WHAT_SOCKET_LOGIN_FAIL.
                        if (null != lr && 0 == lr.getRet()) {
                            sMsg.obj = WHAT_SOCKET_LOGIN_SUCCESS;
                            Log.e(TAG, "------------登录聊天室 成功------------" + lr.toString());
                        } else {
                            sMsg.obj = WHAT_SOCKET_LOGIN_FAIL;
                            Log.e(TAG, "------------登录聊天室 失败------------" + lr);
                        }
                        socketHanlder.sendMessage(sMsg);
                        break;
                    // Converts an incoming ChatMsg into a UIMessage marked as received, gives it
                    // to every listener, and only then acknowledges it to the server.
                    case WHAT_SOCKET_ON_MSG_RECEIVED:
                        Log.e(TAG, "---收到新消息---");
                        ChatMsg mb = (ChatMsg) msg.obj;
                        Log.e(TAG, "----------接收到信息-----------" + mb.toString());
                        UIMessage uim = new UIMessage();
                        uim.setMessageId(mb.getMsgId());
                        uim.setSeq(mb.getSeq());
                        uim.setSenderUserId(mb.getPeer() + "");
                        RongIMClient.ReceivedStatus rstatus = new RongIMClient.ReceivedStatus(1, mb.getSeq());
                        uim.setReceivedStatus(rstatus);
                        // 2: received
                        uim.setMessageDirection(2);
                        // The long literal makes the product long-valued so a large time cannot
                        // overflow int; for example a msgTime of 5 becomes 5000.
                        uim.setReceivedTime(mb.getMsgTime() * 1000L);
                        uim.setSentTime(mb.getMsgTime() * 1000L);
                        uim.setObjectName(mb.getMsgType());
                        uim.setContent(mb.getMsg().getMsgStr());

                        for (IMListenerInterface listener : callBack) {
                            listener.onMsgRecv(uim);
                        }
                        // The acknowledgement is written after all listeners have returned, so an
                        // exception thrown by a listener leaves the message unacknowledged.
                        sendMsgRecSp(mb);
                        break;
                    // Send acknowledgements from the server are passed to listeners unchanged as
                    // the ChatMsgSendSp object.
                    case WHAT_SOCKET_ON_MSG_ACK:
                        Log.e(TAG, "---发送消息状态改变---");
                        ChatMsgSendSp msr = (ChatMsgSendSp) msg.obj;
                        for (IMListenerInterface listener : callBack) {
                            listener.onMsgAck(msr);
                        }
                        break;
                    // Handles a copy of a message that the current user sent, synced back from the
                    // server; it is built like a received message but flagged as already sent and
                    // not acknowledged.
                    case WHAT_SOCKET_ON_MSG_SYNC:
                        Log.e(TAG, "---收到同步消息---");
                        ChatMsg synMb = (ChatMsg) msg.obj;
                        Log.e(TAG, "----------同步到信息-----------" + synMb.toString());
                        UIMessage synUim = new UIMessage();
                        synUim.setMessageId(synMb.getMsgId());
                        synUim.setSeq(synMb.getSeq());
                        synUim.setSenderUserId(synMb.getPeer() + "");
                        synUim.setSending(false);
                        synUim.setSentStatus(RongIMClient.SentStatus.SENT);
                        // 1: sent
                        synUim.setMessageDirection(1);
                        synUim.setReceivedTime(synMb.getMsgTime() * 1000L);
                        synUim.setSentTime(synMb.getMsgTime() * 1000L);
                        synUim.setObjectName(synMb.getMsgType());
                        synUim.setContent(synMb.getMsg().getMsgStr());

                        for (IMListenerInterface listener : callBack) {
                            listener.onMsgSyn(synUim);
                        }
                        break;
                    // The cast requires obj to be an Integer, which holds for every state change
                    // posted in this class.
                    case NEW_SOCKET_STATE_CHANGE:
                        int socketStateCode = (Integer) msg.obj;
                        Log.e(TAG, "---Socket 状态改变---" + socketStateCode);
                        for (IMListenerInterface listener : callBack) {
                            listener.socketChange(socketStateCode);
                        }
                        Log.e(TAG, "------------2" + socketStateCode);
                        break;
                    // Runs the HTTP host lookup; it is posted by checkAndConect only while no
                    // lookup is in progress.
                    case WHAT_GET_ADDRESS:
                        getAddress();
                        break;
                    case WHAT_SND_TMC_MSG:
                        LocationMsg lmb = (LocationMsg) msg.obj;
                        sendTmcMsg(lmb);
                        break;
                    case WHAT_GET_LATEST_USER_NUM:
                        // The instanceof check lets this code ignore a missing or wrongly typed
                        // payload instead of throwing, as the guarded cases for user counts and
                        // user entry also do.
                        if (null != msg.obj && msg.obj instanceof NearUserNumReq) {
                            NearUserNumReq nunr = (NearUserNumReq) msg.obj;
                            sendReqNearUserList(nunr);
                        }
                        break;
                    case WHAT_SND_LATEST_ROAD_MSG:
                        RoadVoiceSendMsg rvsm = (RoadVoiceSendMsg) msg.obj;
                        sendVoiceRoadMsg(rvsm);
                        break;
                    case WHAT_ROAD_INFO_RET:
                        Log.e(TAG, "-------------通知act 接收到路况信息---------------");
                        RoadInfoRcvMsg rirm = (RoadInfoRcvMsg) msg.obj;
                        for (IMListenerInterface listener : callBack) {
                            listener.onRecRoadInfo(rirm);
                        }
                        break;
                    case WHAT_GET_LATEST_USER_NUM_RET:
                        if (null != msg.obj && msg.obj instanceof NearUserNumRcvMsg) {
                            NearUserNumRcvMsg nunrm = (NearUserNumRcvMsg) msg.obj;
                            Log.e(TAG, "---收到用户数量信息---" + nunrm.toString());
                            for (IMListenerInterface listener : callBack) {
                                listener.onRecNearUserNum(nunrm);
                            }
                        }
                        break;
                    case WHAT_ROAD_VOICE_RET:
                        Log.e(TAG, "-------------通知act 接收到语音路况信息---------------");
                        VoiceRoadRcvMsg vrrm = (VoiceRoadRcvMsg) msg.obj;
                        for (IMListenerInterface listener : callBack) {
                            listener.onRecRoadVoiceInfo(vrrm);
                        }
                        break;
                    case WHAT_USER_ENTER_RET:
                        Log.e(TAG, "-------------通知act 接收到用户进入信息---------------");
                        if (null != msg.obj && msg.obj instanceof UserEnterRcvMsg) {
                            UserEnterRcvMsg uerm = (UserEnterRcvMsg) msg.obj;
                            for (IMListenerInterface listener : callBack) {
                                listener.onRecUserEnter(uerm);
                            }
                        }
                        break;
                    case WHAT_UPLOAD_VOICE:
                        Log.e(TAG, "----------IM开始发送语音信息-----------");
                        UIMessage vuim = (UIMessage) msg.obj;
                        sendVoiceMsg(vuim);
                        break;

                    case WHAT_UPLOAD_IMAGE:
                        Log.e(TAG, "---------IM-开始发送图片信息-----------");
                        UIMessage voicMsg = (UIMessage) msg.obj;
                        sendImageMsg(voicMsg);
                        break;
                }
            }

        };
        // Blocks here processing messages until WHAT_SOCKET_CLOSE calls quit on this looper.
        Looper.loop();
        Log.e(TAG, "---NewSocketManage 线程退出---");
        // Clearing the singleton lets a later Start build a fresh instance with a new timer and
        // connector.
        sm = null;
        socketHanlder = null;
    }

    public IoSession getIoSession() {
        return this.session;
    }

    private Handler getSocketHandler() {
        return this.socketHanlder;
    }

    /**
     * Releases any existing connector; it runs only from init, where the connector is normally
     * still null.
     */
    public void initConConfig() {
        if (null != connector) {
            connector.dispose();
        }
    }

    /**
     * True while connect is running, so checkAndConect does not queue a second connect attempt
     * during the blocking connect call.
     */
    boolean isLoading = false;
    /**
     * Set true only after a connect returns a session, and cleared at the start of each connect
     * and on WHAT_SOCKET_DESCONN.
     */
    private boolean isConn = false;
    /**
     * Keeps checkAndConect from starting a second address request until the first one finishes
     * with a result or an error.
     */
    private boolean isGetAddressIng = false;

    /**
     * Runs on the socket thread and blocks it for up to the 30-second connect timeout, so no other
     * handler message is processed meanwhile.
     */
    public void connect() {
        if (!isLoading) {
            isLoading = true;
            try {
                socketHanlder.sendEmptyMessage(WHAT_SOCKET_READY_CONN);
                isConn = false;
                Log.e(TAG, "准备连接服务器");
                // Any earlier session and connector are closed and disposed first, so each attempt
                // starts from a new connector.
                if (session != null) {
                    session.close();
                    session = null;
                }
                if (null != connector) {
                    connector.dispose(true);
                }
                // One I/O processor thread; the session is treated as idle after 60 seconds with
                // no reads or writes.
                connector = new NioSocketConnector(1);
                connector.setConnectTimeout(30000);
                connector.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, 60);

                // Every written or received object passes through this codec filter, which turns
                // protocol objects into bytes and back.
                connector.getFilterChain().addLast("codec",
                        new ProtocolCodecFilter(
                                new MessageCodecFactory(
                                        new MessageEncoder(),
                                        new MessageDecoder())));
                connector.setHandler(new NewIMClientHandler());
                // Uses whatever host getAddress stored; checkAndConect only gets here once host is
                // non-empty.
                ConnectFuture future = connector.connect(new InetSocketAddress(host, PORT));
                future.awaitUninterruptibly();
                session = future.getSession();
                // A null session means the connection failed; listeners are told through
                // WHAT_SOCKET_CONN_FAIL, and the next timer check tries again because isConn stays
                // false.
                if (session == null) {
                    socketHanlder.sendEmptyMessage(WHAT_SOCKET_CONN_FAIL);
                } else {
                    isConn = true;
                }
            } catch (Exception e) {
                Log.e(TAG, " -------------连接服务器失异常----------");
            } finally {
                // Reset in finally so an exception cannot leave connect locked out for good.
                isLoading = false;
            }
        }
    }

    /**
     * Sends a text message and, unlike the voice and image senders, blocks the socket thread until
     * the write completes or the wait is interrupted.
     */
    public void sendMsg(UIMessage uim) {
        if (null != session) {
            ChatMsg msr = new ChatMsg();
            msr.setEncrypt((byte) 0);
            TextMessage curMsg = (TextMessage) uim.getContent();

            msr.setMsg(new LV(curMsg.getContent()));
            // The target id must be a decimal integer string, since Integer.valueOf throws
            // NumberFormatException otherwise; the content must be a TextMessage or the cast above
            // throws.
            msr.setPeer(Integer.valueOf(uim.getTargetId()));
            msr.setSeq(uim.getSeq());
            msr.setMsgTime(IMTimeHelper.get10TimStamp());
            Log.e(TAG, "LT 发送消息为：" + msr.toString());
            WriteFuture future = session.write(msr);
            try {
                future.await();
                future.isWritten();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } else {
            Log.e(TAG, "LT失败  sesion失败！");
        }
    }

    /**
     * Same steps as sendMsg, but takes the payload from a VoiceMessage's upload data and does not
     * wait for the write to finish.
     */
    public void sendVoiceMsg(UIMessage uim) {
        if (null != session) {
            ChatMsg msr = new ChatMsg();
            msr.setEncrypt((byte) 0);
            VoiceMessage curMsg = (VoiceMessage) uim.getContent();

            msr.setMsg(new LV(curMsg.getVoiceUploadData()));
            msr.setPeer(Integer.valueOf(uim.getTargetId()));
            msr.setSeq(uim.getSeq());
            msr.setMsgTime(IMTimeHelper.get10TimStamp());
            Log.e(TAG, "LT 发送消息为：" + msr.toString());
            session.write(msr);

        } else {
            Log.e(TAG, "LT失败  sesion失败！");
        }
    }

    /**
     * Same steps as sendVoiceMsg, using an ImageMessage's upload string as the payload.
     */
    public void sendImageMsg(UIMessage uim) {
        if (null != session) {
            ChatMsg msr = new ChatMsg();
            msr.setEncrypt((byte) 0);
            ImageMessage curMsg = (ImageMessage) uim.getContent();

            msr.setMsg(new LV(curMsg.getImageUploadStr()));
            msr.setPeer(Integer.valueOf(uim.getTargetId()));
            msr.setSeq(uim.getSeq());
            msr.setMsgTime(IMTimeHelper.get10TimStamp());
            Log.e(TAG, "LT 发送消息为：" + msr.toString());
            session.write(msr);

        } else {
            Log.e(TAG, "LT失败  sesion失败！");
        }
    }

    /**
     * Acknowledges a received message by its msgId, naming the current user as peer and using a
     * fresh sequence id rather than the incoming one.
     */
    private void sendMsgRecSp(ChatMsg mb) {
        if (null != session) {
            ChatMsgRcvSp mrs = new ChatMsgRcvSp();
            mrs.setMsgId(mb.getMsgId());
            mrs.setPeer(MobileUser.getInstance().id);
            mrs.setSeq(BaseApp.mApp.getSeqId());
            Log.e(TAG, "LT 反馈发送消息为：" + mrs.toString());
            session.write(mrs);
        }
    }

    /**
     * Stamps a fresh sequence id on the caller's object before writing; without a session the
     * location message is only logged and not sent.
     */
    private void sendTmcMsg(LocationMsg lmb) {
        if (null != session) {
            lmb.setSeq(BaseApp.mApp.getSeqId());
            Log.e(TAG, "----------上传TMC信息： " + lmb.toString());
            session.write(lmb);
        } else {
            Log.e(TAG, "----------上传TMC信息： " + lmb.toString());
        }
    }

    /**
     * Stamps a new sequence id and writes the nearby-user-count request; nothing is sent without a
     * session.
     */
    private void sendReqNearUserList(NearUserNumReq nunr) {
        if (null != session) {
            nunr.setSeq(BaseApp.mApp.getSeqId());
            Log.e(TAG, "----------请求周边用户信息数据： " + nunr.toString());
            session.write(nunr);
        }
    }

    /**
     * Same pattern for a road voice message: fresh sequence id, written only when a session
     * exists.
     */
    private void sendVoiceRoadMsg(RoadVoiceSendMsg rvsm) {
        if (null != session) {
            rvsm.setSeq(BaseApp.mApp.getSeqId());
            Log.e(TAG, "----------上传TMC信息： " + rvsm.toString());
            session.write(rvsm);
        }
    }



    /**
     * Called every two seconds from the timer: with no host it asks for one, and with a host it
     * queues a connect only when every condition below holds.
     */
    public void checkAndConect() {
        if (StringUtil.empty(host)) {
            if (!isGetAddressIng) {
                socketHanlder.sendEmptyMessage(WHAT_GET_ADDRESS);
            }
        } else {
            // For example, with a host set and the user logged in, a lost network connection
            // prevents any attempt until NetUtil reports it connected again.
            if (!isConn && !isLoading
                    && UserUtil.isUserLogin()

                    && NetUtil.isConnected(BaseApp.mApp)) {
                Log.e(TAG,"CTT------检测连接状态 task-----");
                socketHanlder.sendEmptyMessage(WHAT_SOCKET_AFTER_CHECK_CREATE_CONN);
                Log.e(TAG,"CTT------检测连接状态 task-----");
            }

        }
    }

    /**
     * Gson target for the host lookup; only the address field is read.
     */
    class ImServerInfo{
        @Expose
        public String address;
    }

    /**
     * Fetches the chat server host with an HTTP POST (method 1) through the app's request queue,
     * with caching off so a stale address is not reused.
     */
    public void getAddress() {
        if (NetUtil.isConnected(BaseApp.mApp)) {
            // Set before the request is queued and cleared by both the success and error
            // callbacks.
            isGetAddressIng = true;
            HashMap<String, String> params = AHttpParams.getInstance();
            // method 1: POST
            NewGsonRequest<JsonHolder<ImServerInfo>> ugr = new NewGsonRequest<JsonHolder<ImServerInfo>>(1,
                    "http://api.example:81/v32/Chat/Host",
                    new TypeToken<JsonHolder<ImServerInfo>>() {
                    },
                    new Response.Listener<JsonHolder<ImServerInfo>>() {

                        @Override
                        public void onResponse(JsonHolder<ImServerInfo> response) {
                            Log.d(TAG, " http response :" + response);
                            // The host is replaced only when state is 200 and the address is
                            // non-empty; any other reply leaves host empty, so a later check asks
                            // again.
                            if (response.state == 200 && response.data!= null && !StringUtil.empty(response.data.address)) {
                                Log.e(TAG, "获取dns 成功");
                                host = response.data.address;
                                if (socketHanlder != null) {
                                    // The short delay schedules a check soon after the host
                                    // arrives, instead of waiting up to two seconds for the next
                                    // timer tick.
                                    socketHanlder.sendEmptyMessageDelayed(WHAT_SOCKET_CHECK, 150);
                                }
                            }
                            // Cleared whether or not the reply was usable, so a failed lookup can
                            // be retried on the next check.
                            isGetAddressIng = false;
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    Log.e(TAG, "获取dns 错误");
                    // Clearing the flag on error lets the next timer check request the address
                    // again.
                    isGetAddressIng = false;
                }
            }, params);
            ugr.setShouldCache(false);
            AHttp.getRequestQueue().add(ugr);
        } else {
            Log.e(TAG, "网络连接失败 无法获取dns 错误");
        }
    }

}
