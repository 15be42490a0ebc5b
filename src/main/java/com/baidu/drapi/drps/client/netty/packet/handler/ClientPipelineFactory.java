package com.baidu.drapi.drps.client.netty.packet.handler;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;

/**
 * Decoder, Encoder, then the ClientHandler. Each channel gets a new Decoder, because a
 * FrameDecoder keeps the bytes of a partial frame.
 */
public class ClientPipelineFactory implements ChannelPipelineFactory {
    private ClientHandler clientHandler = null;

    public ClientPipelineFactory(final ClientHandler clientHandler) {
        this.clientHandler = clientHandler;
    }

    @Override
    public ChannelPipeline getPipeline() throws Exception {
        return Channels.pipeline(new Decoder(), new Encoder(), clientHandler);
    }
}
