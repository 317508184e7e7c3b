/*
 * Wire constants for the packet protocol: header sizes, command bytes, result codes and message
 * kinds.
 */
package com.telbefen.im.app.protocol;

/**
 * 协议常用常量
 * 
 * 
 */
public class ProtocolConstant {
	/**
	 * 2-byte length + 1-byte command + 4-byte sequence, as written by MyMessageEncoder.
	 */
	public final static int PKG_HEAD_LENGTH = 7;
	/**
	 * Width of the short length prefix placed before variable data.
	 */
	public final static int LV_LEN_LENGTH = 2;
	/**
	 * 心跳
	 */
	public final static byte C2S_HEART = 0x01;
	/**
	 * 登陆
	 */
	public final static byte C2S_LOGIN = 0x02;

	// cmd
	/**
	 * 发送信息
	 */
	public final static byte C2S_MESSAGE = 0x03;
	//cmd
	public final static byte C2S_MESSAGE_SYNC=0x06;
	/**
	 * 向服务器声明包收到
	 */
	public final static byte C2S_MESSAGE_RCVRSP = 0x05;
	/**
	 * 用于发送消息返回确认
	 */
	public final static byte C2S_MESSAGE_SENDRSP = 0x04;
	/**
	 * 接收到消息
	 */
	public final static byte C2S_MESSAGE_RCVED = 0x03;
	/**
	 * 非法的消息
	 */
	public final static byte C2S_MESSAGE_BAN = 0x05;
	/**
	 * 消息发送失败
	 */
	public final static byte C2S_MESSAGE_FAILED = 0x04;
	/**
	 * 登录成功 定向离线
	 */
	public final static byte C2S_MESSAGE_OFFLINE = 0x01;
	/**
	 * 接收到消息 发送成功
	 */
	public final static byte C2S_MESSAGE_OK = 0x00;
	
	//加密
	/**
	 * 不加密
	 */
	public final static byte UNENCRYPT = 0x00;
	/**
	 * Values repeat across groups; for example, 0x01 is C2S_HEART, ENCRYPT and C2S_AUTH_PASSWORD.
	 * Compare a constant only with a field from its own group.
	 */
	public final static byte ENCRYPT = 0x01;
	/**
	 *登录成功
	 */
	public final static byte C2S_AUTH_OK=0x00;
	/**
	 *密码错误
	 */
	public final static byte C2S_AUTH_PASSWORD=0x01;
	/**
	 *系统错误
	 */
	public final static byte C2S_AUTH_SYSERROR=0x02;
	
	
	
	/**
	 * 图片消息
	 */
	public final static int IMG_MSG = 2;

	/**
	 * 语音消息
	 */
	public final static int VOICE_MSG = 3;
	
	public final static int MSG_SEND=1;
	
	public final static int MSG_REC=2;
	
}
