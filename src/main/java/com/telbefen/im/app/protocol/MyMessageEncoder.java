/*
 * Turns an outgoing AbstrMessage into one packet: a 7-byte header of size, command and sequence
 * number. The header is followed by the body that LoginRequest, MsgBody or MsgRcvSp produce. Any
 * other message type is sent as the header alone.
 */
package com.telbefen.im.app.protocol;

import com.fm1031.app.util.Log;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.MessageEncoder;

/**
 * 消息编码器
 * 
 * 
 */
public class MyMessageEncoder implements MessageEncoder<AbstrMessage> {

	public static final String TAG = "MyMessageEncoder";
	private Charset charset;

	public MyMessageEncoder(Charset charset) {
		this.charset = charset;
	}

	@Override
	public void encode(IoSession session, AbstrMessage message, ProtocolEncoderOutput out) throws Exception {
		Log.e(TAG, "\n开始编码" + message.toString());
		// The buffer starts at 100 bytes and grows as needed, so longer content still fits.
		IoBuffer buf = IoBuffer.allocate(100).setAutoExpand(true);
		buf.putShort(message.getSize(charset));
		buf.put(message.getCmd());
		buf.putInt(message.getSeq());
		Log.e(TAG, "\n开始编码 包头 size: " + message.getSize(charset) + "  || cmd:" + message.getCmd() + "  || seq:" + message.getSeq());

		if (message instanceof LoginRequest) {
			LoginRequest lr = (LoginRequest) message;
			Log.e(TAG, "\n开始编码 登录请求"+lr.toString());
			buf.put(lr.decode(charset));
			Log.e(TAG, "\n编码 登录请求 完毕");
		} else if (message instanceof MsgBody) {
			MsgBody msr = (MsgBody) message;
			Log.e(TAG, "\n开始编码 消息请求"+msr.toString());
			buf.put(msr.toByte(charset));
			Log.e(TAG, "\n编码 消息请求 完毕");
		} else if (message instanceof MsgRcvSp) {
			MsgRcvSp mrs = (MsgRcvSp) message;
			Log.e(TAG, "\n开始编码 反馈收到消息请求"+mrs.toString());
			buf.put(mrs.toByte(charset));
			Log.e(TAG, "\n编码 反馈收到消息请求 完毕");
		}
		// Flip sets the limit to the bytes written, so the output sends exactly the packet.
		buf.flip();
		out.write(buf);
	}

}
