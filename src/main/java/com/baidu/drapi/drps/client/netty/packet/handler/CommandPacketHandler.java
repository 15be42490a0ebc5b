/*
 * Turns a command packet's decrypted JSON into a typed response and hands it to the callback the
 * client has stored for that operation. The JSON is read twice. The first pass reads it into the
 * base bean only to learn the operation code. The second pass reads it again into the concrete
 * response class that code selects. Operation 1 yields a register response and operation 2 a
 * reregister response, and any other code is ignored. Parse and mapping failures are printed and
 * swallowed, so no callback runs and the channel stays open.
 */
package com.baidu.drapi.drps.client.netty.packet.handler;

import com.baidu.drapi.drps.client.CallBackInterface;
import com.baidu.drapi.drps.client.MultiPushClient;
import com.baidu.drapi.drps.common.netty.bo.BaseNettyResponseBean;
import com.baidu.drapi.drps.common.netty.bo.Packet;
import com.baidu.drapi.drps.common.netty.bo.method.NettyRegisterResponse;
import com.baidu.drapi.drps.common.netty.bo.method.NettyReregisterResponse;
import com.baidu.drapi.vessel.json.JacksonUtil;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.jboss.netty.channel.Channel;

public class CommandPacketHandler implements PacketHandlerInterface {
    private MultiPushClient client;

    public CommandPacketHandler(final MultiPushClient client) {
        this.client = client;
    }

    @Override
    public void handle(final Packet packet, final Channel channel) {
        String jsonString = packet.getMessageJson();
        try {
            BaseNettyResponseBean command = JacksonUtil.str2Obj(jsonString,
                BaseNettyResponseBean.class);

            switch (command.getOperation()) {
                case 1: // REGISTER
                    NettyRegisterResponse rb = JacksonUtil.str2Obj(jsonString,
                        NettyRegisterResponse.class);
                    // The callback is looked up on every call, so one stored after this handler
                    // was built still receives later responses. If none is stored, the parsed
                    // response is dropped.
                    CallBackInterface callback = client.getCommandPacketCallbackMap(1);
                    if(callback != null)
                        callback.execute(rb);
                    break;

                case 2: // REREGISTER
                    NettyReregisterResponse rr = JacksonUtil.str2Obj(jsonString,
                        NettyReregisterResponse.class);
                    CallBackInterface callback2 = client.getCommandPacketCallbackMap(2);
                    if(callback2 != null)
                        callback2.execute(rr);
                    break;
            }
        }
        catch (JsonParseException e) {
            // TODO Write a log
            e.printStackTrace();
        }
        catch (JsonMappingException e) {
            // TODO Write a log
            e.printStackTrace();
        }
        catch (IOException e) {
            // TODO Write a log
            e.printStackTrace();
        }

    }

}
