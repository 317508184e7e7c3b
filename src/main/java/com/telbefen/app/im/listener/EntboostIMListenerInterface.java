/*
 * Callbacks an IM listener receives: send status, incoming and synced messages, socket state
 * codes, and connection and network changes on the device or server side.
 */
package com.telbefen.app.im.listener;

import com.telbefen.app.im.entiy.UIMessage;
import com.telbefen.im.app.protocol.MsgSendResponse;

public interface EntboostIMListenerInterface {
	/**消息发送状态**/
	void onSendStatusChanged(MsgSendResponse msr);
	/**接收到用户消息 **/
	void onReceiveUserMessage(UIMessage uim);
	/**断开链接**/
	void disConnect();
	/**APP内部Socket状态**/
	void socketChange(int socketStateCode);
	/**存在网络**/
	void network();
	/**设备断网**/
	void localNoNetwork();
	/**内网断线**/
	void serviceNoNetwork();
	/**恢复网络**/
	void localNetwork();
	/**同步消息**/
	void synClientMsg(UIMessage uim);
}
