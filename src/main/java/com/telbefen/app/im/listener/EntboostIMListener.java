/*
 * No-op implementation of all nine listener callbacks, so a subclass overrides only the events it
 * needs and can be registered through Entboost.addListener.
 */
package com.telbefen.app.im.listener;

import com.telbefen.app.im.entiy.UIMessage;
import com.telbefen.im.app.protocol.MsgSendResponse;

public class EntboostIMListener implements EntboostIMListenerInterface{

	@Override
	public void onSendStatusChanged(MsgSendResponse msr) {}

	@Override
	public void onReceiveUserMessage(UIMessage uim) {}

	@Override
	public void disConnect() {}

	@Override
	public void socketChange(int socketStateCode) {}

	@Override
	public void network() {
		
	}

	@Override
	public void localNoNetwork() {
		
	}

	@Override
	public void serviceNoNetwork() {
		
	}

	@Override
	public void localNetwork() {
		
	}

	@Override
	public void synClientMsg(UIMessage om) {
		
	}

}
