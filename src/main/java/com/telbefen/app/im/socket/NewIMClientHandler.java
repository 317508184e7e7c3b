/*
 * Reacts to MINA session events on the IM client connection and forwards each one as a message
 * through the static NewSocketManage methods. Session creation posts code 8 and closing posts code
 * 2. Errors close the session at once, which then leads to the close notification. When neither
 * side has read or written, a seven-byte heartbeat is sent. Each received protocol object is
 * matched by its type and posted with its own numeric what code.
 */
package com.telbefen.app.im.socket;

import android.os.Message;

import com.telbefen.app.im.protocol.ChatMsg;
import com.telbefen.app.im.protocol.ChatMsgSendSp;
import com.telbefen.app.im.protocol.LoginSp;
import com.telbefen.app.im.protocol.NearUserNumRcvMsg;
import com.telbefen.app.im.protocol.RoadInfoRcvMsg;
import com.telbefen.app.im.protocol.UserEnterRcvMsg;
import com.telbefen.app.im.protocol.VoiceRoadRcvMsg;
import com.fm1031.app.util.Log;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/**
 * 客户端 IM 连接业务处理类
 */
public class NewIMClientHandler extends IoHandlerAdapter {
	public static final String TAG = "IMClientHandler";
	
	@Override
	public void sessionCreated(IoSession session) throws Exception {
		super.sessionCreated(session);
		// 通知 session 已创建
		NewSocketManage.sendEmptyMessage(8);
		Log.e(TAG, "--------创建session--------" + session.toString());
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		super.sessionCreated(session);
		Log.e(TAG, "Im handler 线程 sessionOpened" + Thread.currentThread().getName());
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		super.sessionIdle(session, status);
		if(status == IdleStatus.BOTH_IDLE){
			//BOTH_IDLE，这种状态对应的IoSession三种信息都要考虑的情况，针对我们发送心跳包有很大的迷惑性，因为我们自己的发出的心跳包，并不关注自己的write，只需要服务器端做出合理响应，并fireMessageRecieved(message)即可。因此不建议使用这种模式。
			//READ_IDLE，对应IoSession的最后一次 read时间；我们需要服务器端返回客户端一些数据，因此这种状态是我们需要考虑的，同时对于Android客户端，为了省电考虑建议也考虑这个状态；
			//WRITE_IDLE，对应IoSession的最后一次write时间，如果我们网络已经断开，但是此时我们仍在不断的write消息，那么最终会导致IoSession发送缓冲区被填满。
			Log.e("HEART", "------HEART-----------");
			// 心跳包：长度(2) + 类型(1) + 时间(4)
			IoBuffer buf = IoBuffer.allocate(7).setAutoExpand(true);
			// The length field counts the whole frame, 2 + 1 + 4 = 7, so it equals the allocated
			// size.
			buf.putShort((short)7);
			buf.put((byte) 1);
			// The cast keeps only the low 32 bits of the millisecond clock, so the value wraps.
			buf.putInt((int) (System.currentTimeMillis()));   //操作时间
			// Flip sets the limit to the seven written bytes and the position to 0; without it,
			// write would send nothing.
			buf.flip();
			session.write(buf);
		}
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		Log.e(TAG, "Im handler 线程 messageReceived " + Thread.currentThread().getName());
		// A fresh Message is built on each call, so every posted object keeps its own what and
		// obj.
		Message curMsg=new Message();
		if (message instanceof ChatMsg) {

			ChatMsg mb=(ChatMsg)message;
			// Chat messages share one type, and the syn flag alone picks code 6005 or 6003.
			if(mb.isSyn()){
				// 同步的聊天消息
				curMsg.what= 6005;
				curMsg.obj = mb;
			}else{
				// 收到的聊天消息
				curMsg.what= 6003;
				curMsg.obj = mb;
			}
		}else if(message instanceof ChatMsgSendSp){
			// 发送聊天消息的回复
			ChatMsgSendSp msr=(ChatMsgSendSp)message;
			curMsg.what=6004;
			curMsg.obj=msr;
		}else if(message instanceof LoginSp) {
			//服务器登录返回
			curMsg.what = 6002;
			curMsg.obj = (LoginSp) message;
		}else if(message instanceof RoadInfoRcvMsg){
			// 路况信息
			curMsg.what= 61;
			curMsg.obj=(RoadInfoRcvMsg)message;
		}else if(message instanceof VoiceRoadRcvMsg){
			// 语音路况
			curMsg.what= 63;
			curMsg.obj=(VoiceRoadRcvMsg)message;
		}else if(message instanceof UserEnterRcvMsg){
			// 用户进入
			curMsg.what= 62;
			curMsg.obj=(UserEnterRcvMsg)message;
		}else if(message instanceof NearUserNumRcvMsg){
			//回复周围的人
			curMsg.what= 64;
			curMsg.obj=(NearUserNumRcvMsg)message;
		}

		// Any other message type matches no branch and is still posted, with what left at 0 and
		// obj null.
		NewSocketManage.sendMessage(curMsg);
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
			Log.e(TAG, "-------session---异常-..."+cause.getLocalizedMessage());
		// Closing with true drops pending writes instead of flushing them, and the close then
		// triggers sessionClosed.
		session.close(true);
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
			Log.e(TAG, "-------session---关闭-...");
		// 通知连接已断开
		NewSocketManage.sendEmptyMessage(2);
	}
}
