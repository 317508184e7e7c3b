/*
 * Base of the IM protocol packets. Each subclass supplies its command byte, a size figure that its
 * encode uses to allocate the buffer, and its own byte layout for encode and decode. seq carries
 * the frame's sequence number.
 */
package com.telbefen.app.im.protocol;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

public abstract class BasePkg {

    protected int seq;

    public void setSeq (int seq) {
        this.seq = seq;
    }

    public int getSeq () {
        return seq;
    }

    public abstract byte getCmd();

    /**
     * 获取包总长度
     */
    public abstract short getSize(Charset charset);


    /**
     * 包编码
     */
    public abstract byte[] encode();

    /**
     * 包解码
     * @throws CharacterCodingException
     */
    public abstract void decode(IoBuffer in) throws CharacterCodingException;


}
