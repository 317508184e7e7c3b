/*
 * Splits the incoming byte stream into packets and turns each one into a message object for the
 * MINA filter chain. Each packet has a 7-byte header: a 2-byte total length that counts the header
 * itself, a command byte and a 4-byte sequence number. decodable reads the header to say whether a
 * full packet has arrived. decode loops over every complete packet, copies its body into its own
 * buffer and picks the message class by command byte.
 */
package com.telbefen.im.app.protocol;

import com.fm1031.app.util.Log;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoder;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

/**
 * 消息解码器
 * 
 * 
 */
public class MyMessageDecoder implements MessageDecoder {
	public static final String TAG = "MyMessageDecoder";
	private Charset charset;

	public MyMessageDecoder(Charset charset) {
		this.charset = charset;
	}

	@Override
	public MessageDecoderResult decodable(IoSession session, IoBuffer in) {
		// Fewer than 7 bytes means even the header is incomplete.
		if (in.remaining() < ProtocolConstant.PKG_HEAD_LENGTH) {

			return MessageDecoderResult.NEED_DATA;
		} else {

			short size = in.getShort();
			msize = (int) size;
			Log.e(TAG, "包长度为...." + size);
			if (size < ProtocolConstant.PKG_HEAD_LENGTH) {
				return MessageDecoderResult.NOT_OK;
			}
			byte cmd = in.get();
			Log.e(TAG, "包类型为...." + cmd);
			int seq = in.getInt();
			Log.e(TAG, "\n包流水账号为...." + seq);

			// After the header, the remaining bytes must cover the body, which is size minus 7.
			if (in.remaining() < size - ProtocolConstant.PKG_HEAD_LENGTH) {
				Log.e(TAG, "数据量不足  继续接收--  研究中-----" + in.remaining());
				return MessageDecoderResult.NEED_DATA;
			} else {
				return MessageDecoderResult.OK;
			}
		}

	}

	private int msize;

	@Override
	public MessageDecoderResult decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
		Log.e(TAG, "\n解码： 包头 size: " + in.remaining());
		Log.e(TAG, "\n解码： 包头 size: " + in.toString());
		// Two bytes are needed to read the length, and the mark lets a partial packet be rewound.
		while (in.remaining() >= ProtocolConstant.LV_LEN_LENGTH) {
			in.mark();
			short size = in.getShort();
			if (size < ProtocolConstant.PKG_HEAD_LENGTH) {
				throw new ProtocolDecoderException("invalid packet length: " + size);
			}
			// The length short is already consumed, so size minus 2 bytes must remain. For
			// example, size 32 needs 30 more, of which 25 are body.
			if (in.remaining() >= size - ProtocolConstant.LV_LEN_LENGTH) {

				byte cmd = in.get();
				int seq = in.getInt();
				Log.e(TAG, "\n解码：长度 " + size + "  || cmd:" + cmd + "  || seq:" + seq);
				int bodyLen = size - ProtocolConstant.PKG_HEAD_LENGTH;

				// A separate buffer keeps each message constructor from reading past its packet
				// into the next one.
				IoBuffer buf = IoBuffer.allocate(100).setAutoExpand(true);
				if (bodyLen > 0) {
					byte[] temp = new byte[bodyLen];
					in.get(temp);
					buf.put(temp);
				}
				buf.flip();

				switch (cmd) {
				case ProtocolConstant.C2S_LOGIN: {// 登录
					LoginResponse lr = new LoginResponse(buf, seq);
					Log.e(TAG, "登录成功解码结果 :" + lr.toString());
					out.write(lr);
					break;
				}
				case ProtocolConstant.C2S_MESSAGE: {// 接收消息
					Log.e(TAG, "接收信息解码收到的信息 ready");
					MsgBody msrt = new MsgBody(buf, seq);
					out.write(msrt);
					break;
				}
				case ProtocolConstant.C2S_MESSAGE_SENDRSP: {// 接受发送消息用户回执
					MsgSendResponse msr = new MsgSendResponse(buf, seq);
					Log.e(TAG, "发送消息解码结果 :" + msr.toString());
					out.write(msr);
					break;
				}
				case ProtocolConstant.C2S_MESSAGE_RCVRSP: {// 接受消息回执
					// Receive receipts share the send-receipt layout and are passed on as
					// MsgSendResponse, marked as receive receipts.
					MsgSendResponse msr = new MsgSendResponse(buf, seq);
					msr.setReceive(true);
					Log.e(TAG, "接受消息解码结果 :" + msr.toString());
					out.write(msr);
					break;
				}
				case ProtocolConstant.C2S_MESSAGE_SYNC: {// 同步消息
					Log.e(TAG, "接收信息解码同步的信息 ready");
					MsgBody synMsrt = new MsgBody(buf, seq);
					synMsrt.setSyn(true);
					out.write(synMsrt);
					break;
				}
				// Unknown commands are dropped. Their body was already consumed, so the next
				// packet still lines up.
				default:
					break;
				}
			} else {
				// Rewinds to before the length, so the whole packet is read again once more data
				// arrives.
				in.reset();
				break;
			}
		}
		return MessageDecoderResult.OK;
	}

	@Override
	public void finishDecode(IoSession session, ProtocolDecoderOutput out) throws Exception {

	}

}
