package com.telbefen.app.im.protocol;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * MINA codec factory of the IM connection: hands the protocol filter the packet encoder and the
 * frame decoder it was built with (the decoder keeps its partial frames in the session, so one
 * instance serves every session).
 */
public class MessageCodecFactory implements ProtocolCodecFactory {

	private final MessageEncoder encoder;
	private final MessageDecoder decoder;

	public MessageCodecFactory(MessageEncoder encoder, MessageDecoder decoder) {
		this.encoder = encoder;
		this.decoder = decoder;
	}

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		// The same encoder serves every session, so it must keep no per-session state.
		return encoder;
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return decoder;
	}
}
