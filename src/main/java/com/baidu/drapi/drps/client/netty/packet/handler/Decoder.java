/*
 * Cuts the inbound byte stream into packets and decrypts each payload. A frame has a 4-byte length
 * that counts only the bytes after it, then five single-byte header fields, a 4-byte payload
 * length, and that many AES-encrypted bytes, which is the layout Encoder writes. Returning null
 * tells Netty's FrameDecoder to keep the bytes and call again when more arrive. A returned packet
 * is passed up the pipeline.
 */
package com.baidu.drapi.drps.client.netty.packet.handler;

import com.baidu.drapi.drps.common.netty.bo.Packet;
import com.baidu.drapi.vessel.encryption.aes.AESFactory;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.CorruptedFrameException;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

public class Decoder extends FrameDecoder {

    static final int HEADER_LENGTH = 9;

    protected Object decode(final ChannelHandlerContext ctx, final Channel chl,
            final ChannelBuffer buf) throws Exception {
        Packet packet = null;

        // The loop body runs at most once, because every path either breaks or throws.
        while (true) {
            // 如果数据长度不够(还没有存int 4个长度信息)，那么就需要返回null 让系统继续读，否则会丢包
            // 超出缓冲的可读长度,
            if (buf.readableBytes() < 4) {
                // not enough bytes to read
                packet = null;
                break;
            }

            // Marking before the length is read lets a short frame be rewound, so its length is
            // read again once more bytes arrive. For example, a length of 41 with 30 bytes
            // buffered resets and returns null.
            buf.markReaderIndex();
            int packetLength = buf.readInt();
            if (packetLength < HEADER_LENGTH) {
                throw new CorruptedFrameException("Invalid packet length: " + packetLength);
            }
            // 超出缓冲的可读长度,
            if (buf.readableBytes() < packetLength) {
                // not enough bytes to read; reset and try again
                buf.resetReaderIndex();
                packet = null;
                break;
            }
            int encryptionType = buf.readByte();
            int encryptionVersion = buf.readByte();
            int reservedByte1 = buf.readByte();
            int reservedByte2 = buf.readByte();
            int opCode = buf.readByte();
            int length = buf.readInt();
            // The payload must fit inside the frame. With a packet length of 41, payload lengths 0
            // to 32 pass.
            if (length < 0 || length > packetLength - HEADER_LENGTH) {
                throw new CorruptedFrameException("Invalid message length: " + length);
            }
            String jsonString = null;
            if (length != 0) {
                byte[] temp = new byte[length];

                for (int i = 0; i < length; i++) {
                    temp[i] = buf.readByte();
                }

                jsonString = AESFactory.getAESUtil().decrypt(temp, AESFactory.PASSWORD);

            }
            packet = new Packet(encryptionType, encryptionVersion, reservedByte1, reservedByte2,
                    opCode, jsonString);

            break;
        }

        return packet;
    }

}
