/*
 * Holds plain chat text as a serializable MessageContent. The two-argument constructor keeps only
 * the text and drops the RongIMClient message, and encode yields null rather than bytes.
 */
package com.telbefen.app.im.model;

import com.telbefen.app.im.base.RongIMClient;
import com.telbefen.app.im.entiy.MessageTag;

import java.io.Serializable;

@SuppressWarnings("serial")
@MessageTag(value = "message_category_text", flag = 3)
public class TextMessage extends RongIMClient.MessageContent implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;

	/**
	 * Leaves content null until setContent is called.
	 */
	protected TextMessage() {

	}

	public TextMessage(String text, RongIMClient.Message message) {
		this.setContent(text);
	}

	@Override
	public byte[] encode() {
		return null;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public TextMessage(String content) {
		this.setContent(content);
	}

	public String getContent() {
		return content;
	}

}
