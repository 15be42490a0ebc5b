/*
 * Delivers a pushed message to the client. The decrypted JSON is parsed into a push parameter
 * object, which is then passed to the client's message callback.
 */
package com.baidu.drapi.drps.client.netty.packet.handler;

import com.baidu.drapi.drps.client.CallBackInterface;
import com.baidu.drapi.drps.client.MultiPushClient;
import com.baidu.drapi.drps.common.netty.bo.Packet;
import com.baidu.drapi.drps.common.netty.bo.method.NettyDRPS2ClientPushParam;
import com.baidu.drapi.vessel.json.JacksonUtil;

import org.jboss.netty.channel.Channel;

public class MessagePacketHandler implements PacketHandlerInterface {
    private MultiPushClient client;

    public MessagePacketHandler(final MultiPushClient client) {
        this.client = client;
    }

    @Override
    public void handle(final Packet packet, final Channel channel) {
        String jsonString = packet.getMessageJson();

        // A packet with no payload is dropped before parsing.
        if (jsonString != null) {
            try {
                NettyDRPS2ClientPushParam nettyDRPS2ClientPushParam = JacksonUtil.str2Obj(
                    jsonString, NettyDRPS2ClientPushParam.class);
                CallBackInterface<NettyDRPS2ClientPushParam> callback = client.getMessagePacketCallback();
                if (callback != null) {
                    callback.execute(nettyDRPS2ClientPushParam);
                }
            }
            catch (Exception e) {
                // Any failure, whether from parsing or from the callback itself, is printed and
                // swallowed. It therefore never reaches ClientHandler's exceptionCaught, which
                // would close the channel.
                e.printStackTrace();
            }
        }
    }

}
