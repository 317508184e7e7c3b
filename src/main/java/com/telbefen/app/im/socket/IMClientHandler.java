/*
 * Apache MINA handler that bridges IM session events to the shared EbCache handler. When a session
 * is created it posts a ready-to-login state and writes a LoginRequest built from the stored user.
 * While the session is idle both ways it writes a heartbeat frame. Each MsgBody, MsgSendResponse
 * or LoginResponse is wrapped in an Android Message with the matching UIHandler code and posted,
 * which moves listener work off MINA's I/O thread. An exception closes the session, and the close
 * posts SOCKE_CLOSE.
 */
package com.telbefen.app.im.socket;

import android.os.Message;

import com.telbefen.app.im.cache.EbCache;
import com.telbefen.app.im.cache.UIHandler;
import com.telbefen.app.im.util.MD5;
import com.telbefen.im.app.protocol.LV;
import com.telbefen.im.app.protocol.LoginRequest;
import com.telbefen.im.app.protocol.LoginResponse;
import com.telbefen.im.app.protocol.MsgBody;
import com.telbefen.im.app.protocol.MsgSendResponse;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.UserUtil;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class IMClientHandler extends IoHandlerAdapter {
	public static final String TAG = "IMClientHandler";
	/**
	 * Socket state codes sent as msg.obj with UIHandler.SOCKE_STATE_CHANGE and handed to
	 * listeners' socketChange.
	 */
	public static final int SOCKE_READY_LOGING = 1;
	/**链接关闭**/
	public static final int SOCKE_CLOSE = 2;

	/**用户登入成功**/
	public static final int SOCKE_USER_LOGIN_SUCCESS = 3;
	/**用户登入失败**/
	public static final int SOCKE_USER_LOGIN_FAILED = 4;
	/**
	 * session创建
	 */
	@Override
	public void sessionCreated(IoSession session) throws Exception {
		super.sessionCreated(session);
		Log.e(TAG, "Im handler 线程 sessionCreated " + Thread.currentThread().getName());
		Message systemMsg = new Message();
		systemMsg.what = UIHandler.SOCKE_STATE_CHANGE;
		systemMsg.obj = SOCKE_READY_LOGING;//准备发送登录信息
		// The state is posted before the login write, so on the handler's queue it comes ahead of
		// any login response.
		EbCache.getInstance().getHandler().sendMessage(systemMsg);
		Log.e(TAG, "--------创建session--------" + session.toString());
		
		UserUtil.initUser();
		MobileUser user = MobileUser.getInstance();
		String pwd = UserUtil.decodePwd(BaseApp.mApp);
		LoginRequest loginRequest=new LoginRequest();
		loginRequest.setSeq(BaseApp.mApp.getSeqId());
		// The stored password is decoded, and only its MD5 string is sent as the auth code.
		loginRequest.setAuthCode(new LV(MD5.getMD5Str(pwd)));//MD5密码
		loginRequest.setTerNo(new LV(BaseApp.udid));//设备ID
		loginRequest.setUserId(user.id);//用户ID
		loginRequest.setTerId((byte)1);//终端类型
		session.write(loginRequest);
		Log.e(TAG, "--------开始登录--------" + session.toString());
	}
	
	@Override
	public void sessionOpened(IoSession session) throws Exception {
		super.sessionCreated(session);
		Log.e(TAG, "Im handler 线程 sessionOpened" + Thread.currentThread().getName());
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		super.sessionIdle(session, status);
		Log.e(TAG, "Im handler 线程 sessionIdle " + Thread.currentThread().getName());
		Log.e(TAG, "--------session空闲--------" + session.toString());
		// Only BOTH_IDLE triggers a heartbeat; reader-only or writer-only idleness does not.
		if (status == IdleStatus.BOTH_IDLE) {
			 Log.e("HEART", "------HEART-----------");
			// The frame is 7 bytes: a 2-byte length of 7, a 1-byte type of 1, and the low 32 bits
			// of the current time in milliseconds.
			IoBuffer buf = IoBuffer.allocate(7).setAutoExpand(true);
			buf.putShort((short)7);//长度
			buf.put((byte)1);
			buf.putInt((int) System.currentTimeMillis());
			// flip sets position back to 0 and limit to 7, so the write sends the bytes just put.
			buf.flip();
			//发送心跳
			session.write(buf);
		}
	}

	/**
	 * 接到消息
	 */
	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		Log.e(TAG, "Im handler 线程 messageReceived " + Thread.currentThread().getName());
		message.toString();
		Log.e(TAG, "客户端状态为：" + session.toString());
		// A message of any other type is still posted, with what left at 0 and obj null.
		final Message curMsg = new Message();
		if(message instanceof MsgBody) {
			curMsg.what = UIHandler.S2C_RECEIVE_MSG;
			curMsg.obj = (MsgBody)message;
		}else if(message instanceof MsgSendResponse) {
			curMsg.what = UIHandler.S2C_SEND_STATE;
			curMsg.obj = (MsgSendResponse)message;
		}else if(message instanceof LoginResponse) {
			curMsg.what = UIHandler.S2C_LOGIN_STATE;
			curMsg.obj = (LoginResponse)message;
		}
		//通知我们的handler去处理这个信息
		EbCache.getInstance().getHandler().sendMessage(curMsg);
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		Log.e(TAG, "-------session---异常-..." + cause.getLocalizedMessage());
		// true closes at once without flushing queued writes; the sessionClosed call that follows
		// posts SOCKE_CLOSE.
		session.close(true);
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		Log.e(TAG, "Im handler 线程 sessionClosed " + Thread.currentThread().getName());
		// Any failure while posting is printed rather than thrown back into MINA.
		try {
			Message systemMsg = new Message();
			systemMsg.what = UIHandler.SOCKE_STATE_CHANGE;
			systemMsg.obj = SOCKE_CLOSE;
			EbCache.getInstance().getHandler().sendMessage(systemMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
