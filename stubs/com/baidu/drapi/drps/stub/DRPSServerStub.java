/*
 * Stand-in for the DRPS push server, on loopback, built on the project's own Decoder, Encoder,
 * PacketFactory and beans. It answers register with a token derived from the uuid and appKey,
 * reregister with the client's own token, and a heartbeat with a heartbeat; it records each ACK
 * and pushes messages to the open channel of each target token. Tests and the example start it.
 */
package com.baidu.drapi.drps.stub;

import com.baidu.drapi.drps.client.netty.packet.handler.Decoder;
import com.baidu.drapi.drps.client.netty.packet.handler.Encoder;
import com.baidu.drapi.drps.common.netty.bo.BaseNettyRequestBean;
import com.baidu.drapi.drps.common.netty.bo.Packet;
import com.baidu.drapi.drps.common.netty.bo.PacketFactory;
import com.baidu.drapi.drps.common.netty.bo.method.NettyDRPS2ClientPushParam;
import com.baidu.drapi.drps.common.netty.bo.method.NettyDRPS2ClientPushResponse;
import com.baidu.drapi.drps.common.netty.bo.method.NettyRegisterParam;
import com.baidu.drapi.drps.common.netty.bo.method.NettyRegisterResponse;
import com.baidu.drapi.drps.common.netty.bo.method.NettyReregisterParam;
import com.baidu.drapi.drps.common.netty.bo.method.NettyReregisterResponse;
import com.baidu.drapi.drps.common.netty.bo.method.NettySender2DRPSPushParam;
import com.baidu.drapi.vessel.json.JacksonUtil;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

public class DRPSServerStub {
    private final int port;
    private ServerBootstrap bootstrap;
    private final ChannelGroup channels = new DefaultChannelGroup();
    private final Map<String, Channel> token2Channel = new ConcurrentHashMap<String, Channel>();
    private final Map<String, List<Long>> month2AckedMsgIds = new ConcurrentHashMap<String, List<Long>>();

    public DRPSServerStub(int port) {
        this.port = port;
    }

    public void start() {
        bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(Executors.newCachedThreadPool(),
                Executors.newCachedThreadPool()));
        bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
            @Override
            public ChannelPipeline getPipeline() {
                return Channels.pipeline(new Decoder(), new Encoder(), new ServerHandler());
            }
        });
        channels.add(bootstrap.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port)));
    }

    public void stop() {
        channels.close().awaitUninterruptibly();
        bootstrap.releaseExternalResources();
    }

    /**
     * Sends the message to each target token that has an open channel, stamped with the current
     * month, and returns how many channels it was written to.
     */
    public int push(NettySender2DRPSPushParam param) throws Exception {
        NettyDRPS2ClientPushParam message = new NettyDRPS2ClientPushParam();
        message.setMonth(String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1));
        message.setMsgid(param.getMsgid());
        message.setContent(param.getContent());
        String json = JacksonUtil.obj2Str(message);
        int sent = 0;
        for (String token : param.getTargetDeviceToken()) {
            Channel channel = token2Channel.get(token);
            if (channel != null && channel.isConnected()) {
                channel.write(PacketFactory.getMessagePacket(json));
                sent++;
            }
        }
        return sent;
    }

    /**
     * The ids acknowledged so far for the month, in the order they came.
     */
    public List<Long> getAckedMsgIds(String month) {
        List<Long> ids = month2AckedMsgIds.get(month);
        return ids == null ? new ArrayList<Long>() : new ArrayList<Long>(ids);
    }

    private static String deriveToken(String uuid, String appKey) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((uuid + appKey).getBytes(StandardCharsets.UTF_8));
        return String.format("%064x", new BigInteger(1, hash));
    }

    private class ServerHandler extends SimpleChannelHandler {
        @Override
        public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) {
            channels.add(e.getChannel());
        }

        @Override
        public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
            Packet packet = (Packet) e.getMessage();
            Channel channel = e.getChannel();
            String json = packet.getMessageJson();
            switch (packet.getOpcode()) {
                case 0:
                    int operation = JacksonUtil.str2Obj(json, BaseNettyRequestBean.class).getOperation();
                    String token;
                    String answer;
                    if (operation == 1) {
                        NettyRegisterParam param = JacksonUtil.str2Obj(json, NettyRegisterParam.class);
                        NettyRegisterResponse response = new NettyRegisterResponse();
                        token = deriveToken(param.getUuid(), param.getAppKey());
                        response.setDeviceToken(token);
                        answer = JacksonUtil.obj2Str(response);
                    } else if (operation == 2) {
                        NettyReregisterParam param = JacksonUtil.str2Obj(json, NettyReregisterParam.class);
                        NettyReregisterResponse response = new NettyReregisterResponse();
                        token = param.getDeviceToken();
                        response.setDeviceToken(token);
                        answer = JacksonUtil.obj2Str(response);
                    } else {
                        break;
                    }
                    token2Channel.put(token, channel);
                    channel.write(PacketFactory.getCommandPacket(answer));
                    break;
                case 2:
                    channel.write(PacketFactory.getHeartBeatPacket(json));
                    break;
                case 3:
                    NettyDRPS2ClientPushResponse ack = JacksonUtil.str2Obj(json, NettyDRPS2ClientPushResponse.class);
                    for (Map.Entry<String, Long[]> entry : ack.getMonth2MsgIds().entrySet()) {
                        month2AckedMsgIds.computeIfAbsent(entry.getKey(), month -> new CopyOnWriteArrayList<Long>())
                                .addAll(Arrays.asList(entry.getValue()));
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
            e.getChannel().close();
        }
    }
}
