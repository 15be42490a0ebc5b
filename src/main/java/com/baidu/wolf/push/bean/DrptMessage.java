/*
 * Mutable holder pairing a MessageBody with a MessageExtend.
 */
package com.baidu.wolf.push.bean;

public class DrptMessage {

	private MessageBody aps;

	private MessageExtend o;

	public MessageBody getAps() {
		return aps;
	}

	/**
	 * Accepts null; nothing is validated.
	 */
	public void setAps(MessageBody aps) {
		this.aps = aps;
	}

	public MessageExtend getO() {
		return o;
	}

	public void setO(MessageExtend o) {
		this.o = o;
	}
}
