/*
 * Splits the cumulative inbound byte stream into packets framed by a 7-byte header (2-byte total
 * length, 1-byte command, 4-byte sequence number) followed by the body, and turns each one into a
 * packet object. The length is peeked first so that a partial packet stays in the buffer for the
 * next call. A complete packet has its body copied into a separate buffer, decoded by the packet
 * class chosen by the command byte, and written to the decoder output.
 */
package com.telbefen.app.im.protocol;

import com.fm1031.app.util.Log;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * 自定义消息解码类 解码器
 * 
 * 
 */
public class MessageDecoder extends CumulativeProtocolDecoder {

	public static final String TAG = MessageDecoder.class.getSimpleName();

	@Override
	protected boolean doDecode(IoSession session, IoBuffer in,
			ProtocolDecoderOutput out) throws Exception {

		// 消息比 满足最小的字节（至少能读出长度字段）
		if (in.remaining() < 2) {
			// Returning false leaves the bytes in place; the cumulative decoder keeps them and
			// calls again once more data arrives.
			return false;
		}

		// 标记，并不是移动指针
		in.mark();

		// 获取消息的长度
		short size = in.getShort();

		// 将当前的buffer 状态还原到标记处，即复位
		in.reset();

		// 包长度至少包含 7 字节包头
		if (size < 7) {
			// The length counts the header too, so anything under 7 cannot be a packet; since the
			// field is a signed short, a length above 32767 reads as negative and also lands here.
			throw new ProtocolDecoderException("Invalid packet length: " + size);
		}

		// 数据不足一个完整的包，等待更多数据
		if (in.remaining() < size) {
			// The check is against the full length, header included: a length of 20 needs 20 bytes
			// remaining, 7 of header and 13 of body.
			return false;
		}

		// Now the header is consumed for real, after the mark/reset peek above showed the whole
		// packet is present.
		size = in.getShort();
		byte cmd = in.get();
		// 流水账号
		int seq = in.getInt();

		Log.e(TAG,"\n解码："+
				"长度 " + size+"  || cmd:"+cmd+"  || seq:"+seq);
		// 取出消息体（包长度减去 7 字节包头）
		int bodySize = size - 7;
		// Copying the body into its own buffer limits each packet's decode to that packet's bytes,
		// so it cannot read into the next packet in the stream.
		IoBuffer inbuf = IoBuffer.allocate(100).setAutoExpand(true);
		// A length of exactly 7 means an empty body, and the flipped buffer is then empty.
		if (bodySize > 0) {
			byte[] bodyData = new byte[bodySize];
			in.get(bodyData);
			inbuf.put(bodyData);
		}

		// Flip so the packet decoders read from the start of the copied body.
		inbuf.flip();

		// 按指令类型分别解码
		switch (cmd) {
		case 2: { // 登录结果
			LoginSp loginRsp = new LoginSp(seq);
			loginRsp.decode(inbuf);
			Log.e(TAG,"登录成功解码结果 :" + loginRsp.toString());
			out.write(loginRsp);
		}
			break;
		case 4:// 服务端发回发送结果
		{
			ChatMsgSendSp sendRsp = new ChatMsgSendSp(seq);
			sendRsp.decode(inbuf);
			Log.e(TAG,"发送消息解码结果 :" + sendRsp.toString());
			out.write(sendRsp);
		}
			break;

		case 5: { // 服务端发回接受结果
			ChatMsgSendSp recvRsp = new ChatMsgSendSp(seq);
			recvRsp.decode(inbuf);
			// Command 5 reuses the send-result class and differs from command 4 only by this flag.
			recvRsp.setReceive(true);
			Log.e(TAG,"接受消息解码结果 :" + recvRsp.toString());
			out.write(recvRsp);

		}
			break;
		case 6: {
			Log.e(TAG,"接收信息解码同步的信息 ready");
			ChatMsg synChatMsg = new ChatMsg(seq);
			synChatMsg.decode(inbuf);
			synChatMsg.setSyn(true);// 标示是从服务器端同步过来的消息
			out.write(synChatMsg);

		}
			break;
		case 3: // 接受信息
		{
			Log.e(TAG,"接收信息解码收到的信息 ready");
			ChatMsg chatMsg = new ChatMsg(seq);
			chatMsg.decode(inbuf);
			out.write(chatMsg);
		}
			break;
		case 16: { // 接受到其他用户进入，即用户信息
			Log.e(TAG,"接收信息--->>解码用户进入");
			UserEnterRcvMsg roadInfo = new UserEnterRcvMsg(seq);
			roadInfo.decode(inbuf);
			Log.e(TAG,"-----------UserEnterRcvEnter" + roadInfo.toString() );
			out.write(roadInfo);

		}
			break;

		case 18: { // 接收语音吐槽消息--->>>
			
			Log.e(TAG,"接收信息--->>解码语音吐槽");
			VoiceRoadRcvMsg roadInfo = new VoiceRoadRcvMsg(seq);
			roadInfo.decode(inbuf);
			out.write(roadInfo);

		}
			break;
		case 9: { // 接收路况信息
			
			Log.e(TAG,"接收信息--->>解码路况信息 ready");
			RoadInfoRcvMsg roadInfo = new RoadInfoRcvMsg(seq);
			roadInfo.decode(inbuf);
			out.write(roadInfo);

		}
		break;
		case 20: { //获取用户数
			
			Log.e(TAG,"接收信息--->>获取用户数");
			NearUserNumRcvMsg roadInfo = new NearUserNumRcvMsg(seq);
			roadInfo.decode(inbuf);
			out.write(roadInfo);

		}
			
		break;
		case 22:
		{
			Log.e(TAG,"接收信息--->>同步附近的用户数据");
			UserEnterRcvMsg nearUserEnterRcvMsg = new UserEnterRcvMsg(seq);
			nearUserEnterRcvMsg.decode(inbuf);
			nearUserEnterRcvMsg.setSyn(true);// 标示是从服务器端同步过来的消息
			out.write(nearUserEnterRcvMsg);
		}
		break;
		// Unknown commands are dropped; their body was already consumed above, so the stream stays
		// aligned on the next header.
		default:
			break;
		}

		// 当前状态 IoBuffer 数据还没有读完
		if (in.remaining() > 0) {
			// 返回true 表示还有数据，继续解码
			return true;
		} else {
			// False on an empty buffer ends this round, while true above asks the cumulative
			// decoder to call again for a further packet already buffered.
			return false;
		}

	}

}
