package com.baidu.drapi.drps.common.service.bo.method;

/**
 * Type of the callbacks whose events carry nothing; they are called with null.
 */
public class NoParam {
}
