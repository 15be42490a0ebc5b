package com.baidu.drapi.drps.client.netty.packet.handler;

import com.baidu.drapi.drps.client.DRPSClient;
import com.baidu.drapi.drps.common.netty.bo.Packet;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;

/**
 * 客户端基本协议的handler handle every object received.
 */
public class ClientHandler extends SimpleChannelHandler {
    // 默认的协议处理类
    private PacketHandler packetHandler = null;
    /**
     * Its connect and disconnect callbacks are read on every event, so they can be set after the
     * handler is built.
     */
    private DRPSClient client = null;

    /**
     *
     * @param packetHandler
     *            the value to be assigned to packetHandler.
     */
    public ClientHandler(final PacketHandler packetHandler, final DRPSClient client) {
        this.packetHandler = packetHandler;
        this.client = client;
    }

    /**
     * Expects the Decoder to sit ahead in the pipeline, so every message is a Packet. The Decoder
     * returns null until a full frame has arrived.
     */
    public void messageReceived(final ChannelHandlerContext ctx, final MessageEvent e) {
        Packet packet = (Packet) e.getMessage();

        if (packet != null) {
            packetHandler.handle(packet, ctx.getChannel());
        }
    }

    /**
     * The connect callback gets null as its argument because no payload comes with this event.
     */
    public void channelConnected(final ChannelHandlerContext ctx, final ChannelStateEvent e) {
        if (client.getConnectCallback() != null) {
            client.getConnectCallback().execute(null);
        }
    }

    /**
     * Like connect, the callback runs only if one is set, and it gets null.
     */
    public void channelDisconnected(final ChannelHandlerContext ctx,
            final ChannelStateEvent e) {
        if (client.getDisconnectCallback() != null) {
            client.getDisconnectCallback().execute(null);
        }
    }

    public void exceptionCaught(final ChannelHandlerContext ctx, final ExceptionEvent e) {
        // A frame that can't be decoded, or a handler that fails, leaves the stream in an unknown
        // state, so the channel is closed and the disconnect callback runs.
        e.getChannel().close();
    }

}
