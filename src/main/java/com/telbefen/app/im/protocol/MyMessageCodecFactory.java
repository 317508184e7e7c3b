/*
 * Builds a demultiplexing codec from one supplied decoder and one encoder, with the encoder
 * registered for BasePkg messages, so the caller picks both implementations.
 */
package com.telbefen.app.im.protocol;

import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;

/**
 * 将消息的编解码工厂类
 */
public class MyMessageCodecFactory extends DemuxingProtocolCodecFactory {

	private org.apache.mina.filter.codec.demux.MessageDecoder decoder;
	private org.apache.mina.filter.codec.demux.MessageEncoder<BasePkg> encoder;

	public MyMessageCodecFactory(org.apache.mina.filter.codec.demux.MessageDecoder decoder,
			org.apache.mina.filter.codec.demux.MessageEncoder<BasePkg> encoder) {
		this.decoder = decoder;
		this.encoder = encoder;
		addMessageDecoder(this.decoder);
		addMessageEncoder(BasePkg.class, this.encoder);
	}

}
