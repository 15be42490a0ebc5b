/*
 * Stand-in for the host SDK's result of a push request, as the listeners receive it.
 */
package com.baidu.wolf.sdk.pubinter.push;

public class Response {
	private int errorCode;
	private int status;
	private int pushSystemType;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPushSystemType() {
		return pushSystemType;
	}

	public void setPushSystemType(int pushSystemType) {
		this.pushSystemType = pushSystemType;
	}
}
