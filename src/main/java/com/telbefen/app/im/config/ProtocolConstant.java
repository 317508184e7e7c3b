/*
 * Byte and int values of the binary chat protocol: sender roles, encryption flag, authorisation
 * results, message states and kinds, command bytes, road levels, header sizes and the text
 * charset. The packet header is 7 bytes: a 2-byte length, a 1-byte command and a 4-byte sequence
 * number, which IMPacketDispatcher reads in that order.
 */
package com.telbefen.app.im.config;

import java.nio.charset.Charset;

public class ProtocolConstant {

	/**
	 * 发送消息的角色
	 */
	public static final byte C2S_ROLE_COMPERE = 0x1;
	public static final byte C2S_ROLE_OTHER = 0x0;

	/**
	 * 协议格式
	 */
	public static final byte UNENCRYPT = 0x0;
	public static final byte ENCRYPT = 0x1;

	/**
	 * 授权结果
	 */
	public static final byte C2S_AUTH_OK = 0x0;
	public static final byte C2S_AUTH_PASSWORD = 0x1;
	public static final byte C2S_AUTH_SYSERROR = 0x2;

	/**
	 * 接收消息的状态
	 */
	public static final byte C2S_MESSAGE_OK = 0x0;
	public static final byte C2S_MESSAGE_OFFLINE = 0x1;
	public static final byte C2S_MESSAGE_RCVED = 0x3;
	public static final byte C2S_MESSAGE_SENDRSP = 0x04;
	public static final byte C2S_MESSAGE_RCVRSP = 0x05;

	/**
	 * 消息类型
	 */
	public static final int MSG_TYPE_IMG = 0x02;
	public static final int MSG_TYPE_VOICE = 0x03;

	/**
	 * 发送接受消息类型
	 */
	public static final int MSG_SEND = 0x01;
	public static final int MSG_REC = 0x02;

	/**
	 * 可请求的协议
	 */
	public static final byte C2S_HEART = 0x1;
	public static final byte C2S_LOGIN = 0x2;
	public static final byte C2S_LOGIN2 = 0x13;
	public static final byte C2S_MESSAGE = 0x3;
	public static final byte C2S_MESSAGE_SYNC = 0x6;
	/** 进入语音互动房间 */
	public static final byte C2S_USER_ENTER = 0x10;
	/**
	 * These command bytes share the values 0x04 and 0x05 with C2S_MESSAGE_SENDRSP and
	 * C2S_MESSAGE_RCVRSP, so which group a byte belongs to depends on where it is read.
	 */
	public static final byte C2S_MESSAGE_FAILED = 0x04;
	public static final byte C2S_MESSAGE_BAN = 0x05;
	public static final byte C2S_SEND_VOICE_MESSAGE = 0x11;
	public static final byte C2S_RCV_VOICE_MESSAGE = 0x12;

	/** 路况 */
	public static final byte C2S_TMC = 8;
	/**
	 * Written in decimal: 20 and 22 are 0x14 and 0x16, next to the hex-coded commands above.
	 */
	public static final byte C2S_NEARUSERLIST = 20;
	public static final byte C2S_NEARUSER_SYNC = 22;

	/** 平稳 */
	public static final int C2S_ROAD_FREE = 0;
	/** 慢行 */
	public static final int C2S_ROAD_SLOW = 1;
	public static final int C2S_ROAD_CROWD = 2;
	/**
	 * The four road levels run 0 to 3 in order of rising congestion.
	 */
	public static final int C2S_ROAD_GRAVECROWD = 3;
	/**
	 * Command byte for road-condition packets, decoded into RoadInfoRcvMsg by the dispatcher; a
	 * different value from C2S_TMC.
	 */
	public static final  byte C2S_ROAD_INFO = 0x09;

	/**
	 * 缓存前固定包长
	 */
	public final static int PKG_HEAD_LENGTH = 7;

	/**
	 * 数据的len长度
	 */
	public final static int LV_LEN_LENGTH = 2;

	/**
	 * 消息编码字符集
	 */
	public static final Charset IM_CHARSET = Charset.forName("utf-8");
}
