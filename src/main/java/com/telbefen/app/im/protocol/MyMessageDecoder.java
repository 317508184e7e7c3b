package com.telbefen.app.im.protocol;

import com.telbefen.app.im.imlib.IMPacketDispatcher;
import com.fm1031.app.util.Log;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

/**
 * 自定义消息解码类 解码器
 * 
 * 
 */
public class MyMessageDecoder implements org.apache.mina.filter.codec.demux.MessageDecoder {

	public static final String TAG = MyMessageDecoder.class.getSimpleName();

	@Override
	public MessageDecoderResult decodable(IoSession session, IoBuffer in) {
		// 消息比 满足最小的字节
		if (in.remaining() < 7) {
			// 7 bytes is the fixed header: short size, byte cmd and int seq.
			return MessageDecoderResult.NEED_DATA;
		}

		// 读取包头
		short size = in.getShort();
		byte cmd = in.get();
		int seq = in.getInt();

		// decodable advances the position while reading the header. The demux framework is
		// expected to restore it before decode.
		Log.e(TAG, "\n包流水账号为...."+seq+"包长度为...."+size+"包类型为...."+cmd);

		// 包长度至少包含 7 字节包头
		if (size < 7) {
			return MessageDecoderResult.NOT_OK;
		}

		// 消息体数据不足，等待更多数据
		if (in.remaining() < (size - 7)) {
			return MessageDecoderResult.NEED_DATA;
		}
		return MessageDecoderResult.OK;
	}

	@Override
	public MessageDecoderResult decode(IoSession session, IoBuffer in,
			ProtocolDecoderOutput out) throws Exception {
		
		Log.e(TAG,"\n解码： 包头 size: "+in.toString());
		// Each loop iteration hands off to IMPacketDispatcher, and the loop relies on dispatch
		// consuming bytes. If dispatch leaves a complete packet unread, the loop never ends.
		while (in.remaining() >= 7 && in.remaining() >= in.getShort(in.position())) {
			in.mark();// 标记，并不是移动指针
			IMPacketDispatcher.dispatch(in, out);
		}

		return MessageDecoderResult.OK;
	}

	@Override
	public void finishDecode(IoSession arg0, ProtocolDecoderOutput arg1)
			throws Exception {

	}

}
