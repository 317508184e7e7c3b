/*
 * Decodes one packet from a MINA IoBuffer and passes the resulting protocol object to the decoder
 * output. It reads a 2-byte length and checks it; if the whole packet is present, it reads the
 * command byte and 4-byte sequence, copies the body into a fresh buffer and picks a response class
 * by command. Each response class decodes itself from that buffer and is written to out; commands
 * without a case produce no output, but their bytes are still consumed.
 */
package com.telbefen.app.im.imlib;

import com.telbefen.app.im.config.ProtocolConstant;
import com.telbefen.app.im.protocol.ChatMsg;
import com.telbefen.app.im.protocol.ChatMsgSendSp;
import com.telbefen.app.im.protocol.LoginSp;
import com.telbefen.app.im.protocol.RoadInfoRcvMsg;
import com.telbefen.app.im.protocol.UserEnterRcvMsg;
import com.telbefen.app.im.protocol.VoiceRoadRcvMsg;
import com.fm1031.app.util.Log;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * 接收消息的解码器
 */
public class IMPacketDispatcher {

	public static final String TAG = IMPacketDispatcher.class.getSimpleName();

	public static void dispatch(IoBuffer in, ProtocolDecoderOutput out)
			throws Exception {
		if (in == null) {
			Log.e(TAG, "packet#channelBuffer is null");
			return;
		}

		// 校验包是否是完整的数据
		short size = in.getShort();

		// The length counts the whole packet, header included, so anything under 7 cannot hold a
		// header; read as a signed short, lengths above 32767 come out negative and also fail
		// here.
		if (size < ProtocolConstant.PKG_HEAD_LENGTH) {
			Log.e(TAG, "packet#invalid length " + size);
			throw new ProtocolDecoderException("Invalid packet length: " + size);
		}

		// After the length field, size minus 2 bytes must remain for command, sequence and body;
		// for size 20 that is 18. If fewer have arrived, the buffer rewinds to its mark, which the
		// caller must set before the length is read.
		if (in.remaining() < size - ProtocolConstant.LV_LEN_LENGTH) {
			// 数据不完整，只接收到了一部分，继续等待
			// TODO 继续接收数据的逻辑有待研究
			in.reset();
		} else {
			Object msgObject = null;
			// 构建CLTEntry
			byte cmd = in.get();
			int seq = in.getInt();

			Log.e(TAG, "\n解码：长度 " + size + "  || cmd:" + cmd + "  || seq:" + seq);
			// 除去包头7个字节的剩余包体长度
			int bodyLen = (size - ProtocolConstant.PKG_HEAD_LENGTH);

			// 此处分配100个字节的内存，如果不够，IoBuffer会自动重新申请
			IoBuffer buf = IoBuffer.allocate(100).setAutoExpand(true);

			// 如果剩余字节为0，则说明该包为心跳包，没有包体
			if (bodyLen > 0) {
				// For size 20 the body is 20 - 7 = 13 bytes, taken out of in so the next packet
				// starts right after it.
				byte[] temp = new byte[bodyLen];
				in.get(temp);
				buf.put(temp);
			}

			// Flipping sets the read position to 0 and the limit to the body length, so each
			// decoder sees only this packet's body.
			buf.flip();

			switch (cmd) {
			case ProtocolConstant.C2S_LOGIN: // 登录请求
                LoginSp lr = new LoginSp(seq);
                lr.decode(buf);
                Log.e(TAG, "登录成功解码结果 :" + lr.toString());
				msgObject = lr;
                out.write(msgObject);
                break;
            case ProtocolConstant.C2S_MESSAGE: // 聊天消息请求
                Log.e(TAG, "接收信息解码收到的信息 ready");
                break;
            case ProtocolConstant.C2S_MESSAGE_FAILED: // 发送消息响应
                ChatMsgSendSp msr2 = new ChatMsgSendSp(seq);
                msr2.decode(buf);
                Log.e(TAG, "发送消息解码结果 :" + msr2.toString());
                msgObject = msr2;
                out.write(msgObject);
                break;

            case ProtocolConstant.C2S_MESSAGE_BAN:
                ChatMsgSendSp msr = new ChatMsgSendSp(seq);
                msr.decode(buf);
                Log.e(TAG, "接受消息解码结果 :" + msr.toString());
                msgObject = msr;
                out.write(msgObject);
                break;
            case ProtocolConstant.C2S_MESSAGE_SYNC: // 聊天消息同步
                Log.e(TAG, "接收信息解码同步的信息 ready");
                ChatMsg synMsrt = new ChatMsg(seq);
                synMsrt.decode(buf);
                synMsrt.setSyn(true);
                out.write(synMsrt);
                break;
            case ProtocolConstant.C2S_ROAD_INFO: // 接收路况消息
                Log.e(TAG, "接收信息--->>解码路况信息 ready");
                RoadInfoRcvMsg rirm = new RoadInfoRcvMsg(seq);
                rirm.decode(buf);
                out.write(rirm);
                break;
            case ProtocolConstant.C2S_USER_ENTER: // 接收用户进入消息
                Log.e(TAG, "接收信息--->>解码用户进入");
                UserEnterRcvMsg uerm = new UserEnterRcvMsg(seq);
                uerm.decode(buf);
                Log.e(TAG,"-----------UserEnterRcvEnter"+uerm.toString());
                out.write(uerm);
                break;
            case ProtocolConstant.C2S_RCV_VOICE_MESSAGE: // 接收语音路标
                Log.e(TAG, "接收信息--->>解码语音吐槽");
                VoiceRoadRcvMsg vrrm = new VoiceRoadRcvMsg(seq);
                vrrm.decode(buf);
                out.write(vrrm);
                break;
			}
		}
	}
}
