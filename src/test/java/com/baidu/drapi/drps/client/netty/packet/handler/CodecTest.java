/*
 * Checks the DRPS frame codec in memory through Netty's embedders. A packet that is encoded and
 * then fed to the Decoder in three pieces must come back whole. Frames whose length fields
 * disagree must be rejected as corrupt.
 */
package com.baidu.drapi.drps.client.netty.packet.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.baidu.drapi.drps.common.netty.bo.Packet;
import com.baidu.drapi.drps.common.netty.bo.PacketFactory;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.embedder.CodecEmbedderException;
import org.jboss.netty.handler.codec.embedder.DecoderEmbedder;
import org.jboss.netty.handler.codec.embedder.EncoderEmbedder;
import org.jboss.netty.handler.codec.frame.CorruptedFrameException;
import org.junit.Test;

public class CodecTest {

    @Test
    public void packetSurvivesEncoderThenDecoderAcrossReads() {
        EncoderEmbedder<ChannelBuffer> encoder = new EncoderEmbedder<ChannelBuffer>(new Encoder());
        encoder.offer(PacketFactory.getMessagePacket("{\"content\":\"hello\"}"));
        ChannelBuffer frame = encoder.poll();

        DecoderEmbedder<Packet> decoder = new DecoderEmbedder<Packet>(new Decoder());
        // The first 12 bytes, split into 2 and 10, are less than a whole frame. No packet may come
        // out yet, and the Decoder must keep those bytes for the next read.
        int end = frame.readableBytes();
        decoder.offer(frame.slice(0, 2));
        decoder.offer(frame.slice(2, 10));
        assertNull(decoder.poll());
        decoder.offer(frame.slice(12, end - 12));
        Packet packet = decoder.poll();

        // A message packet carries encryption type 1 and opcode 1.
        assertEquals(1, packet.getEncryptionType());
        assertEquals(1, packet.getOpcode());
        assertEquals("{\"content\":\"hello\"}", packet.getMessageJson());
    }

    @Test
    public void badLengthsAreCorruptFrames() {
        // A frame length of 8 is too short to hold the 5 header bytes plus the 4-byte body length.
        ChannelBuffer shortPacket = ChannelBuffers.buffer(12);
        shortPacket.writeInt(8);
        shortPacket.writeBytes(new byte[8]);
        assertCorrupt(shortPacket);

        // A frame length of 13 covers 5 header bytes, a 4-byte body length and 4 body bytes. The
        // body length says 5, which reaches one byte past the frame.
        ChannelBuffer bodyPastFrame = ChannelBuffers.buffer(17);
        bodyPastFrame.writeInt(13);
        bodyPastFrame.writeBytes(new byte[5]);
        bodyPastFrame.writeInt(5);
        bodyPastFrame.writeBytes(new byte[4]);
        assertCorrupt(bodyPastFrame);
    }

    private static void assertCorrupt(ChannelBuffer frame) {
        try {
            new DecoderEmbedder<Packet>(new Decoder()).offer(frame);
            fail("no CorruptedFrameException");
        } catch (CodecEmbedderException e) {
            // The embedder wraps the decoder's exception, so the test checks the cause.
            assertTrue(e.getCause() instanceof CorruptedFrameException);
        }
    }
}
