package com.telbefen.app.im.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telbefen.app.im.entiy.BaseViewProvider;
import com.telbefen.app.im.entiy.MessageContext;
import com.telbefen.app.im.entiy.UIMessage;
import com.telbefen.app.im.model.ImageMessage;
import com.telbefen.app.im.model.VoiceMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the chat list: one row per UIMessage (oldest first), each drawn by the provider the
 * message picks for its content (text, image or voice), with the three kinds kept apart for row
 * recycling.
 */
public class MitulItemViewListAdapter extends BaseAdapter {

	private static final int TYPE_TEXT = 0;
	private static final int TYPE_IMAGE = 1;
	private static final int TYPE_VOICE = 2;

	private MessageContext messageContext;
	private ArrayList<UIMessage> dataList;
	private LayoutInflater inflater;
	private BaseViewProvider.OnMessageItemClickListener onMessageItemClickListener;

	public MitulItemViewListAdapter(MessageContext messageContext, ArrayList<UIMessage> dataList) {
		this.messageContext = messageContext;
		// A null list becomes an empty one, so getCount and addData never meet null. A non-null
		// list is kept by reference, so later changes made through it show here.
		this.dataList = dataList != null ? dataList : new ArrayList<UIMessage>();
		this.inflater = LayoutInflater.from(messageContext.getContext());
	}

	public void setOnMessageItemClickListener(BaseViewProvider.OnMessageItemClickListener listener) {
		this.onMessageItemClickListener = listener;
	}

	/**
	 * Inserts messages at index (0 = above the oldest shown, for older history pages).
	 */
	public void addData(int index, List<UIMessage> messages) {
		if (messages == null) {
			return;
		}
		// An index outside 0..size appends instead of throwing. With 5 rows, index 9 or -1 inserts
		// at 5.
		if (index < 0 || index > dataList.size()) {
			index = dataList.size();
		}
		// This does not refresh the list view; the caller calls notifyDataSetChanged afterwards.
		dataList.addAll(index, messages);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public UIMessage getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so every id shifts when older history is inserted at index 0.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of TYPE_ constants. getItemViewType must stay within 0..2, or row
		// recycling fails.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		UIMessage message = dataList.get(position);
		if (message.getContent() instanceof ImageMessage) {
			return TYPE_IMAGE;
		} else if (message.getContent() instanceof VoiceMessage) {
			return TYPE_VOICE;
		}
		return TYPE_TEXT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UIMessage message = dataList.get(position);
		BaseViewProvider provider = message.getItemViewProvider(messageContext);
		if (provider == null) {
			// content that no provider draws (none set yet) is shown as text
			provider = new TextItemViewProvider(messageContext);
		}
		// Set on every bind because the provider may be a new instance for this message.
		provider.setOnMessageItemClickListener(onMessageItemClickListener);
		return provider.getItemView(convertView, inflater, message, position, dataList);
	}
}
