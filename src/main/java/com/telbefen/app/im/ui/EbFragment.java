/*
 * Base fragment that ties each screen to the Entboost IM event stream. A subclass builds its view
 * through onCreateEbView, which also registers the fragment as a listener, and onDestroy
 * unregisters it. Every listener callback is an empty no-op, so subclasses override only the
 * events they need.
 */
package com.telbefen.app.im.ui;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telbefen.app.im.base.Entboost;
import com.telbefen.app.im.entiy.UIMessage;
import com.telbefen.app.im.listener.EntboostIMListenerInterface;
import com.telbefen.im.app.protocol.MsgSendResponse;

public class EbFragment extends Fragment implements EntboostIMListenerInterface{
	
	protected EbActivity activity ;
	protected LayoutInflater mInflater;
	

	/**
	 * Subclasses must call this from onCreateView, or activity and mInflater stay null and no
	 * events arrive. The host must be an EbActivity, or the cast throws ClassCastException.
	 */
	protected View onCreateEbView(int layoutId, LayoutInflater inflater, ViewGroup container) {
		mInflater = inflater;
		activity = (EbActivity)this.getActivity();
		Entboost.addListener(this);
		return inflater.inflate(layoutId, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Entboost.removeListener(this);
	}
	
	/*********************** EntboostIMListenerInterface start ***************************/

	@Override
	public void onReceiveUserMessage(UIMessage message) {
		
	}

	@Override
	public void onSendStatusChanged(MsgSendResponse msr) {
		
	}

	@Override
	public void socketChange(int STATUS) {
		
	}

	@Override
	public void localNetwork() {
		
	}

	@Override
	public void network() {
		
	}

	@Override
	public void localNoNetwork() {
		
	}

	@Override
	public void disConnect() {
		
	}

	@Override
	public void serviceNoNetwork() {
		
	}

	@Override
	public void synClientMsg(UIMessage message) {
		
	}
	
	/*********************** EntboostIMListenerInterface end ***************************/
}
