/*
 * Dispatches each packet to the handler at the array index equal to its opcode.
 */
package com.baidu.drapi.drps.client.netty.packet.handler;

import com.baidu.drapi.drps.common.netty.bo.Packet;

import org.jboss.netty.channel.Channel;

public class PacketHandler implements PacketHandlerInterface {
    private PacketHandlerInterface[] handler = null;

    public PacketHandler(final PacketHandlerInterface... packetHander) {
        this.handler = packetHander;
    }

    @Override
    public void handle(final Packet packet, final Channel channel) {
        int opcode = packet.getOpcode();
        // Opcodes at or past the array length are dropped. For example, with three handlers, a
        // PacketFactory ACK packet (opcode 3) goes nowhere.
        if (handler != null && handler.length > opcode) {
            handler[opcode].handle(packet, channel);
        }
    }

    public PacketHandlerInterface[] getHandler() {
        return handler;
    }

    public void setHandler(final PacketHandlerInterface[] handler) {
        this.handler = handler;
    }

}
