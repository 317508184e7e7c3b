/*
 * Serializes an outgoing packet object into the same framing the decoders read: the total length
 * from getSize, the command byte, the sequence number, then the bytes from the packet's own
 * encode. Any message that is not a BasePkg fails the cast.
 */
package com.telbefen.app.im.protocol;

import com.telbefen.app.im.config.ProtocolConstant;
import com.fm1031.app.util.Log;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * <p>
 * 自定义消息编码类,实现消息编码的一个顶层约束，用与打包发送
 * </p>
 * 
 */
public class MessageEncoder extends ProtocolEncoderAdapter {

	public static final String TAG = MessageEncoder.class.getSimpleName();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.apache.mina.filter.codec.ProtocolEncoder#encode(org.apache.mina.core
	 * .session.IoSession, java.lang.Object,
	 * org.apache.mina.filter.codec.ProtocolEncoderOutput)
	 */
	@Override
	public void encode(IoSession session, Object message,
			ProtocolEncoderOutput out) throws Exception {

		BasePkg msg = (BasePkg) message;
		// 获取消息容器
		IoBuffer buf = IoBuffer.allocate(100).setAutoExpand(true);
		// The length field comes from getSize, which must count the 7 header bytes plus exactly
		// the bytes encode returns, or the peer will split the stream in the wrong places.
		buf.putShort(msg.getSize(ProtocolConstant.IM_CHARSET));
		buf.put(msg.getCmd());
		buf.putInt(msg.getSeq());
		Log.e(TAG,"\n开始编码 "+
				            "包头 size: "
				+ msg.getSize(ProtocolConstant.IM_CHARSET)
				+ "  || cmd:" + msg.getCmd() + "  || seq:" + msg.getSeq());

		// 写入消息数字节数据
		buf.put(msg.encode());
		// Flip so that the written region, from position 0 to the last byte put, is what goes out.
		buf.flip();
		out.write(buf);
	}

}
