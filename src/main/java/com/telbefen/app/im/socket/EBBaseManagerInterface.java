/*
 * Manager contract to close the client, report its address and attach a SocketManage.
 */
package com.telbefen.app.im.socket;

public interface EBBaseManagerInterface {
	/**关闭**/
	void closeClient();
	/**获取链接的地址**/
	String getAddr();
	/**设置Socket管理对象**/
	void setEBClient(SocketManage socketManage);
}
