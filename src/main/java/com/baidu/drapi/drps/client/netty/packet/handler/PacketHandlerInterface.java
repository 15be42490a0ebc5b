/*
 * Contract for code that acts on one decoded packet and its channel.
 */
package com.baidu.drapi.drps.client.netty.packet.handler;

import com.baidu.drapi.drps.common.netty.bo.Packet;

import org.jboss.netty.channel.Channel;

public interface PacketHandlerInterface {
    void handle(Packet packet, Channel channel);
}
