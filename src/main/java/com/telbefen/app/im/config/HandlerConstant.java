/*
 * Integer codes that tag chat-connection events: socket steps such as ready, connected,
 * authorised, login result, closed and service down; server results in the 6000s; received road,
 * voice and nearby-user notices in 61 to 65; and outgoing road and voice sends. All values are
 * distinct, so any of them can be switched on without clashes, and they are separate from the wire
 * command bytes in ProtocolConstant.
 */
package com.telbefen.app.im.config;

/**
 * The numbers are not in declaration order, so a new code must be checked against every existing
 * value, 8011 included.
 */
public class HandlerConstant {

    /**
     * 发送路况消息
     */
    public static final int SEND_TMC_MSG = 13;

	/**
	 * 发送语音路标
	 */
	public static final int SEND_VOICE_ROAD_SIGN = 14;

    /**
     * 主动断开链接
     */
    public static final int SOCKE_CLOSE=2;

	/**
	 * 连接成功
	 */
	public static final int SOCKE_CONNECT_SUCCESS = 8;

	/**
	 * 连接授权成功
	 */
	public static final int SOCKE_CHECK_OK = 10;

	/**
	 * 准备连接
	 */
	public static final int SOCKE_READY_CONNECT = 6;



	/**
	 * 服务不可用
	 */
	public static final int SOCKE_SERVICE_CLOSE = 11;

	/**
	 * 登录成功
	 */
	public static final int SOCKE_USER_LOGIN_SUCCESS = 3;

	/**
	 * 登录失败
	 */
	public static final int SOCKE_USER_LOGIN_FAILED = 4;

	/**
	 * 手动连接
	 */
	public static final int SOCKE_MANUL_CONNECT = 5;

	/**
	 * 用户状态变化
	 */
	public static final int SOCKE_STATE_CHANGE = 8011;

    /**
     * 请求更新地址
     */
    public static final int SOCKE_GET_ADDRESS = 12;

    /**
     * 准备连接，连接失败
     */
    public static final int SOCKE_READY_CONNECT_FAILED = 7;

    /**
     * 登录状态返回
     */
    public static final int S2C_LOGIN_STATE = 6002;

    /**
     * 接受到消息
     */
    public static final int S2C_RECEIVE_MSG = 6003;

    /**
     * 发送消息
     */
    public static final int S2C_SEND_STATE = 6004;

    /**
     * 同步消息
     */
    public static final int S2C_MSG_SYN = 6005;

    /**
     * 收到路途情况消息
     */
    public static final int RCV_C2S_ROAD_INFO = 61;

    /**
     * 有用户通过语音方式进入，返回名字和ID
     */
    public static final int RCV_C2S_USER_ENTER = 62;

    /**
     * 收到语音消息
     */
    public static final int RCV_C2S_VOICE_MESSAGE = 63;

    /**
     * 附近人数 (xx人)
     */
    public static final int RCV_C2S_NEAR_USER_COUNT = 64;

    /**
     * 附近人群信息
     */
    public static final int RCV_C2S_SYN_USER_ENTER = 65;
}
