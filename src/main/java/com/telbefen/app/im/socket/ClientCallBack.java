/*
 * Two callbacks reporting that the network became available or was lost.
 */
package com.telbefen.app.im.socket;

public abstract interface ClientCallBack {
	
	/**有网络 */
	public abstract void network();

	/** 断网*/
	public abstract void noNetwork();

}
