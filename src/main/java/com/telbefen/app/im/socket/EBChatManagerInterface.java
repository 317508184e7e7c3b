package com.telbefen.app.im.socket;

/**
 * 聊天接口
 * 
 */
public interface EBChatManagerInterface extends EBBaseManagerInterface{
	
}
