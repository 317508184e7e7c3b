/*
 * Android Handler that turns posted what codes into calls on every registered IM listener. The
 * socket side posts protocol objects in msg.obj. A received MsgBody is first mapped to a
 * UIMessage, while send responses and socket state codes are passed on as they are. Because
 * dispatch runs in handleMessage, listeners are called on this handler's looper thread.
 */
package com.telbefen.app.im.cache;

import android.os.Handler;
import android.os.Message;

import com.telbefen.app.im.entiy.UIMessage;
import com.telbefen.app.im.listener.EntboostIMListenerInterface;
import com.telbefen.im.app.protocol.MsgBody;
import com.telbefen.im.app.protocol.MsgSendResponse;
import com.fm1031.app.util.Log;

import java.util.Iterator;

public class UIHandler extends Handler {
	/**心跳*/
	public static final int C2S_HEART = 6001;
	/**登录信息*/
	public static final int S2C_LOGIN_STATE = 6002;
	/**收到信息*/
	public static final int S2C_RECEIVE_MSG = 6003;
	/**发送消息状态*/
	public static final int S2C_SEND_STATE = 6004;
	/**多端同步消息*/
	public static final int S2C_MSG_SYN = 6005;
	/**登录请求*/
	public static final int S2C_LOGIN_REQUEST = 2004;
	
	/**Socket状态改变**/
	public static final int SOCKE_STATE_CHANGE = 8011;
	private static final String TAG = "UIHandler";
	@Override
	public void handleMessage(Message msg) {
		// One iterator serves the whole switch; each case drains it once, calling every listener
		// in the cache's iteration order.
		Iterator<EntboostIMListenerInterface> callBack = EbCache.getInstance().getListenerCache().getImlistener().iterator();
		switch (msg.what) {
		case S2C_RECEIVE_MSG:
			MsgBody mb = (MsgBody)msg.obj;
			Log.e(TAG, "----------接收到信息-----------" + mb.toString());
			UIMessage uim=new UIMessage();
			uim.setMessageId(mb.getMsgId());
			uim.setSeq(mb.getSeq());
			// 2：接收方向
			uim.setMessageDirection(2);
			uim.setSenderUserId(mb.getPeer()+"");
			// Message time is treated as seconds and scaled to milliseconds in long arithmetic, so
			// 1500000000 becomes 1500000000000; sent and received time get the same value.
			uim.setReceivedTime(mb.getMsgTime()*1000L);
			uim.setSentTime(mb.getMsgTime()*1000L);
			uim.setObjectName(mb.getMsgType()); //消息类型 对应通讯关键词msgType
			uim.setContent(mb.getMsg().getMsgStr()); //原封不动内容
			//返回UI
			while(callBack.hasNext()) {
				EntboostIMListenerInterface listener = callBack.next();
				listener.onReceiveUserMessage(uim);
			}
			break;

		case SOCKE_STATE_CHANGE:
			// obj holds a boxed Integer such as IMClientHandler.SOCKE_CLOSE (2); any other type
			// fails the cast.
			int socketStateCode = (Integer)msg.obj;
			while(callBack.hasNext()) {
				Log.e(TAG, "--------ss----" + socketStateCode);
				EntboostIMListenerInterface listener = callBack.next();
				listener.socketChange(socketStateCode);
			}
			break;
		case S2C_SEND_STATE:
			MsgSendResponse msr = (MsgSendResponse)msg.obj;
			while(callBack.hasNext()){
				EntboostIMListenerInterface listener = callBack.next();
				listener.onSendStatusChanged(msr);
			}
			break;
		case 20513:
			Log.e(TAG, "----------开始发送图片信息-----------");
			UIMessage obj = (UIMessage)msg.obj;
			break;
		case 20496:
			Log.e(TAG, "----------开始发送语音信息-----------");
			UIMessage obj2 = (UIMessage)msg.obj;
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
