/*
 * Wraps a Netty client bootstrap that holds one channel to a server, with connect, disconnect and
 * close each blocking until its channel operation finishes. init must run first. It builds the NIO
 * socket factory with two cached thread pools, the bootstrap, and a pipeline whose handler is
 * given the packet handlers and this client. connect stores the resulting channel, which
 * subclasses write through getChannel, and disconnect and close act on that same channel. A failed
 * operation's cause is rethrown, while bad arguments come back as an error code in the
 * BaseResponse.
 */
package com.baidu.drapi.drps.client;

import com.baidu.drapi.drps.client.netty.packet.handler.ClientHandler;
import com.baidu.drapi.drps.client.netty.packet.handler.ClientPipelineFactory;
import com.baidu.drapi.drps.client.netty.packet.handler.PacketHandler;
import com.baidu.drapi.drps.client.netty.packet.handler.PacketHandlerInterface;
import com.baidu.drapi.drps.common.service.bo.BaseResponse;
import com.baidu.drapi.drps.common.service.bo.method.ConnectParam;
import com.baidu.drapi.drps.common.service.bo.method.NoParam;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

public abstract class DRPSClient {
	/**
	 * Set by connect even when the attempt fails, and never reset by disconnect or close.
	 */
	private Channel channel = null;
	
	private CallBackInterface<NoParam> connectCallback = null;
	
	private CallBackInterface<NoParam> disconnectCallback = null;
	
	private NioClientSocketChannelFactory factory = null;
	
	private ClientBootstrap bootstrap = null;
	
	private ClientPipelineFactory clientPipelineFactory = null;
	
	public void init(PacketHandlerInterface[] phiArray) {
		// Each client owns its own pair of cached pools for boss and worker threads, so each
		// instance adds threads until it is closed.
		factory = new NioClientSocketChannelFactory(Executors.newCachedThreadPool(),
                Executors.newCachedThreadPool());
		
        bootstrap = new ClientBootstrap(factory);
        
        PacketHandler packetHandler = new PacketHandler(phiArray);
        
        ClientHandler clientHandler = new ClientHandler(packetHandler, this);

        // Configure the pipeline factory.
        clientPipelineFactory = new ClientPipelineFactory(clientHandler);
        
        bootstrap.setPipelineFactory(clientPipelineFactory);
	}
	
	public Channel getChannel() {
		return channel;
	}

	public CallBackInterface<NoParam> getConnectCallback() {
		return connectCallback;
	}

	public void setConnectCallback(CallBackInterface<NoParam> connectCallback) {
		this.connectCallback = connectCallback;
	}

	public CallBackInterface<NoParam> getDisconnectCallback() {
		return disconnectCallback;
	}

	public void setDisconnectCallback(CallBackInterface<NoParam> disconnectCallback) {
		this.disconnectCallback = disconnectCallback;
	}

	public BaseResponse<Boolean> connect(ConnectParam connectParam) throws Throwable {
		BaseResponse<Boolean> baseResponse = new BaseResponse<Boolean>();
		
		// Argument checks come first and return error code 4 with the name of the bad field. A
		// port of 0 is rejected here, while other out-of-range ports make InetSocketAddress throw.
		if (connectParam == null) {
			baseResponse.setErrorCode(4);
			baseResponse.setErrorMsg("connectParam");
		} else if (connectParam.getHost() == null || connectParam.getHost().trim().length() == 0) {
			baseResponse.setErrorCode(4);
			baseResponse.setErrorMsg("connectParam.host");
		} else if (connectParam.getPort() == 0) {
			baseResponse.setErrorCode(4);
			baseResponse.setErrorMsg("connectParam.port");
		} else {
			ChannelFuture future = bootstrap.connect(new InetSocketAddress(connectParam.getHost(), connectParam.getPort()));
			
			// Blocks until the attempt completes, and keeps the future's channel whether or not it
			// succeeded.
			this.channel = future.awaitUninterruptibly().getChannel();
			
			// A failure with a cause is thrown rather than reported, so data false only comes from
			// a failure without a cause.
			if (future.getCause() != null) {
				throw future.getCause();
			}
			
			if (future.isSuccess()) {
				baseResponse.setData(true);
			} else {
				baseResponse.setData(false);
			}
		}
		
		return baseResponse;
	}

	public boolean disconnect() throws Throwable {
		// With no channel yet there is nothing to disconnect, and true is returned.
		boolean ret = true;
		
		if (channel != null) {
			ChannelFuture future = channel.disconnect();
			
			future.awaitUninterruptibly();
			
			if (future.getCause() != null) {
				throw future.getCause();
			}
			
			ret = future.isSuccess();
		}
		
		return ret;
	}
	
	/**
	 * Closes the channel, then releases the bootstrap's thread pools. The pools are released only
	 * when a channel exists, and they are released before any failure cause is rethrown. A client
	 * that is no longer used is closed, so that its pools are not left running.
	 */
	public boolean close() throws Throwable {
		boolean ret = true;
		
		if (channel != null) {
			ChannelFuture future = channel.close();
			
			future.awaitUninterruptibly();
			
			// Shut down all thread pools to exit.
			if (bootstrap != null) {
				bootstrap.releaseExternalResources();
			}
			
			if (future.getCause() != null) {
				throw future.getCause();
			}
			
			ret = future.isSuccess();
		}
		
		return ret;
	}
}
