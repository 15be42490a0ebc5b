/*
 * Runs the process-wide PushClient against a local DRPS server. Each callback records its event in
 * one queue, and the tests read that queue in arrival order. The tests cover register and
 * reregister, heartbeat answers, pushed messages with single and batch ACKs, a failing handler
 * closing the channel, thread release on close, and argument checks. setUp puts the callbacks in
 * place before any connect, and tearDown disconnects, so every test starts with no connection.
 */
package com.baidu.drapi.drps.client;

import static com.baidu.Eventually.eventually;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.drapi.drps.common.netty.bo.method.NettyDRPS2ClientPushParam;
import com.baidu.drapi.drps.common.netty.bo.method.NettyRegisterResponse;
import com.baidu.drapi.drps.common.netty.bo.method.NettyReregisterResponse;
import com.baidu.drapi.drps.common.netty.bo.method.NettySender2DRPSPushParam;
import com.baidu.drapi.drps.common.service.bo.method.ConnectParam;
import com.baidu.drapi.drps.stub.DRPSServerStub;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MultiPushClientTest {
    private static final int PORT = 8812;

    private final DRPSServerStub server = new DRPSServerStub(PORT);
    /**
     * The shared instance. stopServer disconnects it so the next test can connect again.
     */
    private final PushClient client = PushClient.getInstance();
    /**
     * Each callback adds either a fixed string or the response object, so one poll tells both
     * which event came and its data.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

    @Before
    public void startServer() throws Throwable {
        server.start();
        client.setConnectCallback(response -> events.add("connected"));
        client.setDisconnectCallback(response -> events.add("disconnected"));
        // The cast sets the callback's type argument so that events::add can stand in for it.
        client.putCommandPacketCallback(1, (CallBackInterface<NettyRegisterResponse>) events::add);
        client.putCommandPacketCallback(2, (CallBackInterface<NettyReregisterResponse>) events::add);
        client.setMessagePacketCallback(events::add);
        client.setReturnHeartBeatCallback(response -> events.add("heartbeat"));
    }

    @After
    public void stopServer() throws Throwable {
        client.disconnect();
        server.stop();
    }

    private Object next() throws InterruptedException {
        // Returns null after ten seconds, which fails the assertion or the cast use that follows
        // instead of letting the test hang.
        return events.poll(10, TimeUnit.SECONDS);
    }

    private String connectAndRegister() throws Throwable {
        // connect's result reports only the connection. The "connected" event confirms that the
        // connect callback ran.
        assertTrue(client.connect(new ConnectParam("localhost", PORT)).getData());
        assertEquals("connected", next());
        assertTrue(client.register("uuid-1", "app-key", "1.0").getData());
        // register's result says only that the command was sent. The token comes in the response
        // event.
        return ((NettyRegisterResponse) next()).getDeviceToken();
    }

    @Test
    public void registersReregistersAndAnswersHeartBeat() throws Throwable {
        String token = connectAndRegister();
        // The server's token has 64 characters, the length NettyRegisterResponse describes.
        assertEquals(64, token.length());

        // Reregistering with the same token must return that token unchanged, with operation 2.
        assertTrue(client.reRegister(token, "app-key", "1.0").getData());
        NettyReregisterResponse reregistered = (NettyReregisterResponse) next();
        assertEquals(2, reregistered.getOperation());
        assertEquals(token, reregistered.getDeviceToken());

        assertTrue(client.sendHeartBeat(token).getData());
        assertEquals("heartbeat", next());

        assertTrue(client.disconnect());
        assertEquals("disconnected", next());
    }

    @Test
    public void pushedMessageArrivesAndAcksReachServer() throws Throwable {
        String token = connectAndRegister();

        // push returns the number of devices reached. Msgid 42 is the id the ACK must carry back.
        assertEquals(1, server.push(new NettySender2DRPSPushParam(new String[] { token }, "hello", null, null, 42)));
        NettyDRPS2ClientPushParam message = (NettyDRPS2ClientPushParam) next();
        assertEquals("hello", message.getContent());

        assertTrue(client.sendMessageACK(message.getMonth(), new Long[] { message.getMsgid() }).getData());
        // The server records the ACK on its own thread, so the test polls for it with eventually.
        eventually("ACK recorded", () -> server.getAckedMsgIds(message.getMonth()).contains(42L));

        // One batch covers two months: month "1" with ids 7 and 8, and month "2" with id 9. Each
        // must be recorded under its own month, in order.
        Map<String, Long[]> month2MsgIds = new HashMap<String, Long[]>();
        month2MsgIds.put("1", new Long[] { 7L, 8L });
        month2MsgIds.put("2", new Long[] { 9L });
        assertTrue(client.batchSendMessageACK(month2MsgIds).getData());
        eventually("batch ACK recorded", () -> server.getAckedMsgIds("1").equals(Arrays.asList(7L, 8L))
                && server.getAckedMsgIds("2").equals(Arrays.asList(9L)));

        // The third constructor argument must not show up in the param's toString.
        assertFalse(new NettySender2DRPSPushParam(new String[] { token }, "hello", "secret", null, 43).toString()
                .contains("secret"));
    }

    @Test
    public void failingHandlerClosesTheChannel() throws Throwable {
        String token = connectAndRegister();
        // A callback that throws makes the next heartbeat answer fail inside the pipeline. The
        // test expects that failure to close the channel and raise the disconnect event.
        client.setReturnHeartBeatCallback(response -> {
            throw new IllegalStateException("heartbeat callback failed");
        });

        assertTrue(client.sendHeartBeat(token).getData());
        assertEquals("disconnected", next());
    }

    /**
     * Netty 3 names its NIO worker threads "New I/O" and its timer threads "Hashed wheel".
     * Counting these threads shows whether a client's pools have ended.
     */
    private static Set<Thread> nettyThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().startsWith("New I/O") || thread.getName().startsWith("Hashed wheel"))
                .collect(Collectors.toSet());
    }

    @Test
    public void closeReleasesTheClientsThreadPools() throws Throwable {
        Set<Thread> before = nettyThreads();
        // A separate client with its own pools, so closing it leaves the shared instance alone.
        MultiPushClient other = new MultiPushClient("other");
        assertTrue(other.connect(new ConnectParam("localhost", PORT)).getData());
        assertTrue(other.disconnect());

        assertTrue(other.close());
        // Threads end asynchronously, so the test waits until no thread remains that was not there
        // before.
        eventually("threads ended", () -> before.containsAll(nettyThreads()));
    }

    @Test
    public void invalidArgumentsAreRejectedBeforeAnyWrite() throws Throwable {
        // Error code 4 means an invalid argument: here a null param, a blank host and port 0.
        assertEquals(4, client.connect(null).getErrorCode());
        assertEquals(4, client.connect(new ConnectParam(" ", PORT)).getErrorCode());
        assertEquals(4, client.connect(new ConnectParam("localhost", 0)).getErrorCode());

        assertEquals(4, client.register(" ", "app-key", "1.0").getErrorCode());
        assertEquals(4, client.register("uuid-1", "", "1.0").getErrorCode());
        // A token this short is rejected before anything is written.
        assertEquals(4, client.reRegister("short-token", "app-key", "1.0").getErrorCode());
        assertEquals(4, client.sendHeartBeat(null).getErrorCode());

        Long[] ids = { 1L };
        assertEquals(4, client.sendMessageACK(null, ids).getErrorCode());
        // "3" passes the month check and fails only because its id array is empty (4). "13" and
        // "March" fail as invalid months (6).
        assertEquals(4, client.sendMessageACK("3", new Long[0]).getErrorCode());
        assertEquals(6, client.sendMessageACK("13", ids).getErrorCode());
        assertEquals(6, client.sendMessageACK("March", ids).getErrorCode());
        assertEquals(4, client.batchSendMessageACK(null).getErrorCode());
    }
}
