package com.telbefen.app.im.listener;

import com.telbefen.app.im.entiy.UIMessage;
import com.telbefen.app.im.protocol.ChatMsgSendSp;
import com.telbefen.app.im.protocol.NearUserNumRcvMsg;
import com.telbefen.app.im.protocol.RoadInfoRcvMsg;
import com.telbefen.app.im.protocol.UserEnterRcvMsg;
import com.telbefen.app.im.protocol.VoiceRoadRcvMsg;

/**
 * Callbacks the IM layer raises for connection state, send acknowledgements, synced and live chat
 * messages, and nearby-user and road-information pushes.
 */
public interface IMListenerInterface {
	/**
	 * 网络状态 -1：网络异常 ，连接失败 0：连接中 1：连接成功，网络可用
	 */
	public void socketChange(int status);

	/**
	 * 发送消息的ACK
	 * 
	 * @param p
	 */
	public void onMsgAck(ChatMsgSendSp p);

	/**
	 * 同步消息
	 * 
	 * @param msg
	 */
	public void onMsgSyn(UIMessage msg);

	/**
	 * 正常接收到消息
	 * 
	 * @param msg
	 */
	public void onMsgRecv(UIMessage msg);

	/**
	 * 接收到有用户进入视野范围
	 * 
	 * @param msg
	 */
	public void onRecUserEnter(UserEnterRcvMsg msg);

	/**
	 * 附近人数接受通知
	 * 
	 * @param msg
	 */
	public void onRecNearUserNum(NearUserNumRcvMsg msg);

	/**
	 * 接收到路况信息
	 * 
	 * @param msg
	 */
	public void onRecRoadInfo(RoadInfoRcvMsg msg);

	/**
	 * 接受到路况语音信息
	 * 
	 * @param msg
	 */
	public void onRecRoadVoiceInfo(VoiceRoadRcvMsg msg);

}
