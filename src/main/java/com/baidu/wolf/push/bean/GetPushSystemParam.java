/*
 * Plain parameter holder with public uuid and appKey fields, no validation.
 */
package com.baidu.wolf.push.bean;

public class GetPushSystemParam {
	public String uuid;
	public String appKey;
}
