/*
 * Handles a heartbeat reply by running the client's heartbeat callback with no argument. The
 * packet's contents are never read, and nothing happens if no callback is set.
 */
package com.baidu.drapi.drps.client.netty.packet.handler;

import com.baidu.drapi.drps.client.CallBackInterface;
import com.baidu.drapi.drps.client.MultiPushClient;
import com.baidu.drapi.drps.common.netty.bo.Packet;
import com.baidu.drapi.drps.common.service.bo.method.NoParam;

import org.jboss.netty.channel.Channel;

public class HeartBeatPacketHandler implements PacketHandlerInterface {
    private MultiPushClient client;

    public HeartBeatPacketHandler(final MultiPushClient client) {
        this.client = client;
    }

    @Override
    public void handle(final Packet packet, final Channel channel) {
        CallBackInterface<NoParam> callback = client.getReturnHeartBeatCallback();
        if (callback != null) {
            callback.execute(null);
        }
    }

}
