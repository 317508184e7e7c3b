/*
 * Encodes BasePkg packets for the demultiplexing codec, writing the length, command and sequence
 * header before the body bytes.
 */
package com.telbefen.app.im.protocol;

import com.fm1031.app.util.Log;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * <p>
 * 自定义消息编码类,实现消息编码的一个顶层约束，用与打包发送
 * </p>
 * 
 */
public class MyMessageEncoder implements org.apache.mina.filter.codec.demux.MessageEncoder<BasePkg> {
	
	public static final String TAG = MyMessageEncoder.class.getSimpleName();
	
	/**
	 * Used only for the length field; the body bytes come from each packet's own encode, which
	 * picks its own charset, so for packets carrying strings the two must count bytes alike.
	 */
	private Charset charset;

	public MyMessageEncoder(Charset charset) {
		this.charset = charset;
	}
	
	@Override
	public void encode(IoSession session, BasePkg message, ProtocolEncoderOutput out)
			throws Exception {

		Log.e(TAG,"\n开始编码"+message.toString());
		//获取消息容器
		IoBuffer buf = IoBuffer.allocate(100).setAutoExpand(true);
		// getSize is called again for the log below, so it must return the same value both times.
		buf.putShort(message.getSize(charset));
		buf.put(message.getCmd());
		buf.putInt(message.getSeq());
		
		Log.e(TAG,"\n开始编码 "+
	            "包头 size: "
		+message.getSize(charset)
		+ "  || cmd:" + message.getCmd() + "  || seq:" + message.getSeq());
		
		//写入消息数字节数据
		buf.put(message.encode());
		buf.flip();
		out.write(buf);
	}

}
