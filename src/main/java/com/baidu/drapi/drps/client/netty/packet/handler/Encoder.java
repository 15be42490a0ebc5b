/*
 * Serializes an outgoing packet into the frame layout Decoder reads: a total length that excludes
 * itself, five header bytes, the payload length, then the AES-encrypted JSON.
 */
package com.baidu.drapi.drps.client.netty.packet.handler;

import com.baidu.drapi.drps.common.netty.bo.Packet;
import com.baidu.drapi.vessel.encryption.aes.AESFactory;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;

public class Encoder extends OneToOneEncoder {

    @Override
    protected ChannelBuffer encode(final ChannelHandlerContext ctx, final Channel chl,
            final Object obj) throws Exception {
        Packet packet = (Packet) obj;
        int messageByteLength = 0;
        byte[] jsonbytes = null;
        // A null or empty message is not encrypted and is sent with payload length 0. That gives a
        // 13-byte frame, which Decoder turns back into a null message.
        if (packet.getMessageJson() != null && packet.getMessageJson().length() != 0) {
            jsonbytes = AESFactory.getAESUtil().encrypt(packet.getMessageJson(),
                AESFactory.PASSWORD);
            messageByteLength = jsonbytes.length;
        }

        ChannelBuffer buffer = ChannelBuffers.dynamicBuffer();

        // Example: 32 ciphertext bytes give 41 here and a 45-byte frame.
        buffer.writeInt(messageByteLength + Decoder.HEADER_LENGTH);// PACKET LENGTH
        // Each header field is written as one byte, so only the low 8 bits of each value reach the
        // wire.
        buffer.writeByte(packet.getEncryptionType());
        buffer.writeByte(packet.getEncryptionVersion());
        buffer.writeByte(packet.getReservedByte1());
        buffer.writeByte(packet.getReservedByte2());
        buffer.writeByte(packet.getOpcode());

        buffer.writeInt(messageByteLength);
        if (messageByteLength > 0) {
            buffer.writeBytes(jsonbytes);
        }
        return buffer;
    }

}
