package com.telbefen.im.app.protocol;

import java.nio.charset.Charset;

/**
 * 协议抽象消息类
 * 
 */
public abstract class AbstrMessage {
	/**
	 * 消息序号
	 */
	protected int seq;

	/**
	 * 设置消息当前流水号
	 * 
	 * @param seq
	 */
	public void setSeq(int seq) {
		// Sequence number written into the packet header by the encoder.
		this.seq = seq;

	}

	/**
	 * 获取消息当前流水号
	 * 
	 * @return
	 */
	public int getSeq() {
		return this.seq;
	}

	/**
	 * 获取消息命令码
	 * 
	 * @return
	 */
	public abstract byte getCmd();

	/**
	 * 获取消息包长度
	 * 
	 * @return
	 */
	public abstract short getSize(Charset charset);
}
