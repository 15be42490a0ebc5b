/*
 * Mutable public-field holder for a log record: a numeric userid defaulting to zero, plus ten
 * unvalidated string fields.
 */
package com.baidu.wolf.push.bean;

public class LogParam {
	public long userid;
	public String type;
	public String content;
	public String phone;
	public String network;
	public String product;
	public String version;
	public String pversion;
	public String hardware;
	public String platform;
	public String username;
}
