/*
 * Push-protocol client that serializes requests to JSON and writes them over the inherited
 * connection as command, heartbeat or message-ACK packets. The constructor hands command, message
 * and heartbeat packet handlers this client, whose getters expose the callbacks kept here: one per
 * command operation, one for pushed messages and one for heartbeat replies. Each send method
 * checks its arguments, returning error code 4 or 6 in the BaseResponse, then writes to the
 * channel and blocks until the write completes. A completed write gives data true, a failure with
 * a cause is rethrown, and a failure without one gives data false.
 */
package com.baidu.drapi.drps.client;

import com.baidu.drapi.drps.client.netty.packet.handler.CommandPacketHandler;
import com.baidu.drapi.drps.client.netty.packet.handler.HeartBeatPacketHandler;
import com.baidu.drapi.drps.client.netty.packet.handler.MessagePacketHandler;
import com.baidu.drapi.drps.client.netty.packet.handler.PacketHandlerInterface;
import com.baidu.drapi.drps.common.netty.bo.PacketFactory;
import com.baidu.drapi.drps.common.netty.bo.method.NettyDRPS2ClientPushParam;
import com.baidu.drapi.drps.common.netty.bo.method.NettyDRPS2ClientPushResponse;
import com.baidu.drapi.drps.common.netty.bo.method.NettyRegisterParam;
import com.baidu.drapi.drps.common.netty.bo.method.NettyReregisterParam;
import com.baidu.drapi.drps.common.service.bo.BaseResponse;
import com.baidu.drapi.drps.common.service.bo.method.NoParam;
import com.baidu.drapi.vessel.json.JacksonUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jboss.netty.channel.ChannelFuture;

/**
 * 在一个JVM内可以有多个推送实例的客户端
 *
 */
public class MultiPushClient extends DRPSClient {
	
	/**
	 * CommandPacket的Callback函数集合
	 * Integer - 返回的该SC包的OPERATION
	 */
	private Map<Integer, CallBackInterface> commandPacketCallbackMap = new HashMap<Integer, CallBackInterface>();
	
	/**
	 * MessagePacket的Callback函数
	 */
	private CallBackInterface<NettyDRPS2ClientPushParam> messagePacketCallback = null;
	
	/**
	 * PONG的Callback函数
	 */
	private CallBackInterface<NoParam> returnHeartBeatCallback = null;
	
	/**********
	 * 自定义项
	 **********/
	private String name;
	
	/**
	 * Builds one handler of each kind, all bound to this client, and passes them to init, which
	 * creates this client's own thread pools. name is assigned only after init, so it is still
	 * null while the pipeline is set up.
	 */
	public MultiPushClient(String name) {
		PacketHandlerInterface[] phiArray = new PacketHandlerInterface[] {
				new CommandPacketHandler(this),
				new MessagePacketHandler(this),
				new HeartBeatPacketHandler(this)
			};
		
        super.init(phiArray);
        
        this.name = name;
	}
	
	/**
	 * 得到Register, ReRegister或者GetMessageIds返回结果的Callback函数
	 * @param operation Command的Operation
	 */
	public void putCommandPacketCallback(Integer operation, CallBackInterface callbackInterface) {
		// A null callback is ignored, so this cannot remove an entry, and a second callback for
		// the same operation replaces the first.
		if (callbackInterface != null) {
			commandPacketCallbackMap.put(operation, callbackInterface);
		}
	}

	public CallBackInterface getCommandPacketCallbackMap(Integer operation) {
		// Returns null for an operation with no registered callback.
		return commandPacketCallbackMap.get(operation);
	}

	public void setMessagePacketCallback(CallBackInterface<NettyDRPS2ClientPushParam> callbackInterface) {
		this.messagePacketCallback = callbackInterface;
	}

	public CallBackInterface<NettyDRPS2ClientPushParam> getMessagePacketCallback() {
		return messagePacketCallback;
	}

	public CallBackInterface<NoParam> getReturnHeartBeatCallback() {
		return returnHeartBeatCallback;
	}

	public void setReturnHeartBeatCallback(CallBackInterface<NoParam> returnHeartBeatCallback) {
		this.returnHeartBeatCallback = returnHeartBeatCallback;
	}
	
	/**
	 * 向服务器发送Register请求
	 * @param uuid
	 * @param appKey
	 * @param appVersion
	 * @return INVALID_ARGUMENT <br>
	 * 		Other Exception: 网络等异常
	 */
	public BaseResponse<Boolean> register(String uuid, String appKey, String appVersion) throws Throwable {
		BaseResponse<Boolean> baseResponse = new BaseResponse<Boolean>();
		
		// uuid and appKey must be non-blank after trimming, while appVersion is not checked and
		// may be null.
		if (uuid == null || uuid.trim().length() == 0) {
			baseResponse.setErrorCode(4);
			baseResponse.setErrorMsg("uuid is null");
		} else if (appKey == null || appKey.trim().length() == 0) {
			baseResponse.setErrorCode(4);
			baseResponse.setErrorMsg("appKey is null");
		} else {
			NettyRegisterParam rb = new NettyRegisterParam();
			
			rb.setUuid(uuid);
			rb.setAppKey(appKey);
			rb.setAppVersion(appVersion);
			
			String jsonString = null;
			
			try {
				// A serialization failure is printed and rethrown, so the caller gets the
				// exception instead of a BaseResponse.
				jsonString = JacksonUtil.obj2Str(rb);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			
			// getChannel() is used without a null check, so connect must have run before any send
			// method.
			ChannelFuture future = getChannel().write(PacketFactory.getCommandPacket(jsonString));
			
			future.awaitUninterruptibly();
			
			if (future.isSuccess()) {
				baseResponse.setData(true);
			} else {
				if (future.getCause() != null) {
					throw future.getCause();
				} else {
					baseResponse.setData(false);
				}
			}
		}
		
		return baseResponse;
	}

	/**
	 * 向服务器发送ReRegister请求
	 * @param deviceToken
	 * @param appKey
	 * @param appVersion
	 * @return INVALID_ARGUMENT <br>
	 * 		Other Exception: 网络等异常
	 */
	public BaseResponse<Boolean> reRegister(String deviceToken, String appKey, String appVersion) throws Throwable {
		BaseResponse<Boolean> baseResponse = new BaseResponse<Boolean>();
		
		// The token must be exactly 64 characters, so a non-null token of any other length gets
		// error code 4 with the same message as a null one.
		if (deviceToken == null || deviceToken.length() != 64) {
			baseResponse.setErrorCode(4);
			baseResponse.setErrorMsg("devicetoken is null");
		} else if (appKey == null || appKey.trim().length() == 0) {
			baseResponse.setErrorCode(4);
			baseResponse.setErrorMsg("appKey is null");
		} else {
			NettyReregisterParam rrb = new NettyReregisterParam();
			
			rrb.setDeviceToken(deviceToken);
			rrb.setAppKey(appKey);
			rrb.setAppVersion(appVersion);
			
			String jsonString = null;
			
			try {
				jsonString = JacksonUtil.obj2Str(rrb);
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}

			// Sent as a command packet, the same packet kind as register, with only the JSON body
			// differing.
			ChannelFuture future = getChannel().write(PacketFactory.getCommandPacket(jsonString));
			
			future.awaitUninterruptibly();
			
			if (future.isSuccess()) {
				baseResponse.setData(true);
			} else {
				if (future.getCause() != null) {
					throw future.getCause();
				} else {
					baseResponse.setData(false);
				}
			}
		}
		
		return baseResponse;
	}
	
	/**
	 * 向服务器发送心跳请求
	 * @param deviceToken
	 * @return INVALID_ARGUMENT <br>
	 * 		Other Exception: 网络等异常
	 */
	public BaseResponse<Boolean> sendHeartBeat(String deviceToken) throws Throwable {
		BaseResponse<Boolean> baseResponse = new BaseResponse<Boolean>();
		
		// Same 64-character token rule as reRegister, but the heartbeat packet takes the token
		// directly instead of a JSON body.
		if (deviceToken == null || deviceToken.length() != 64) {
			baseResponse.setErrorCode(4);
			baseResponse.setErrorMsg("devicetoken is null");
		} else {
			ChannelFuture future = getChannel().write(PacketFactory.getHeartBeatPacket(deviceToken));
			
			future.awaitUninterruptibly();
			
			if (future.isSuccess()) {
				baseResponse.setData(true);
			} else {
				if (future.getCause() != null) {
					throw future.getCause();
				} else {
					baseResponse.setData(false);
				}
			}
		}
		
		return baseResponse;
	}
	
	/**
	 * 给服务器发送消息ACK
	 * @param month
	 * @param msgIds
	 * @return INVALID_ARGUMENT <br>
	 * 		Other Exception: 网络等异常
	 */
	public BaseResponse<Boolean> sendMessageACK(String month, Long[] msgIds) throws Throwable {
		BaseResponse<Boolean> baseResponse = new BaseResponse<Boolean>();
		
		if (month == null) {
			baseResponse.setErrorCode(4);
			baseResponse.setErrorMsg("month is null");
		} else {
		
			// -1 stays when parsing fails, so a non-numeric month falls into the range check
			// below. For example, "abc" and "13" both give error code 6 with the month as error
			// content, while "05" parses to 5 and passes.
			int monthInt = -1;
			
			try {
				monthInt = Integer.parseInt(month);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			if (monthInt < 1 || monthInt > 12) {
				baseResponse.setErrorCode(6);
				baseResponse.setErrorMsg("month is invalid");
				baseResponse.setErrorContent(month);
			} else if (msgIds == null || msgIds.length == 0) {
				baseResponse.setErrorCode(4);
				baseResponse.setErrorMsg("msgIds is null");
			} else {
				Map<String, Long[]> month2MsgIds = new HashMap<String, Long[]>();
				
				// The month string is used as the key exactly as given, so "05" is sent as "05",
				// not "5".
				month2MsgIds.put(month, msgIds);
				
				// The batch call's response replaces the local one, so its data or thrown cause is
				// what the caller gets.
				baseResponse = batchSendMessageACK(month2MsgIds);
			}
		}
		
		return baseResponse;
	}

	/**
	 * 给服务器批量发送消息ACK
	 * @param month2MsgIds
	 * @return INVALID_ARGUMENT <br>
	 * 		Other Exception: 网络等异常
	 */
	public BaseResponse<Boolean> batchSendMessageACK(Map<String, Long[]> month2MsgIds) throws Throwable {
		BaseResponse<Boolean> baseResponse = new BaseResponse<Boolean>();
		
		// Only a null map is rejected here; an empty map or null arrays inside it are not checked
		// and go on to serialization.
		if (month2MsgIds == null) {
			baseResponse.setErrorCode(4);
			baseResponse.setErrorMsg("month2MsgIds is null");
		} else {
			NettyDRPS2ClientPushResponse ndc2cpb = new NettyDRPS2ClientPushResponse();

			ndc2cpb.setMonth2MsgIds(month2MsgIds);

			String jsonString = null;
			
			try {
				jsonString = JacksonUtil.obj2Str(ndc2cpb);
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
			
			// ACKs use their own packet kind, unlike register and reRegister, which share the
			// command packet.
			ChannelFuture future = getChannel().write(PacketFactory.getMessageACKPacket(jsonString));
			
			future.awaitUninterruptibly();
			
			if (future.isSuccess()) {
				baseResponse.setData(true);
			} else {
				if (future.getCause() != null) {
					throw future.getCause();
				} else {
					baseResponse.setData(false);
				}
			}
			
		}
		
		return baseResponse;
	}
	
	public String getName() {
		return name;
	}
	
	@Override
	public String toString() {
		return "MultiPushClient [name=" + name + "]";
	}

}
