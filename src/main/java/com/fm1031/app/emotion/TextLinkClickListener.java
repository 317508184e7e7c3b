package com.fm1031.app.emotion;

import android.view.View;

/**
 * Receives the clicked view and the link text.
 */
public interface TextLinkClickListener {
	/**
	 * 超链接点击事件接口
	 * @param textLinkView 超链接view对象
	 * @param link 超链接地址
	 */
	public void onTextLinkClick(View textLinkView, final String link);
}
