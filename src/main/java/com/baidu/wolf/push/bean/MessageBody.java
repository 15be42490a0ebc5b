package com.baidu.wolf.push.bean;

/**
 * The aps part of a DrptMessage.
 */
public class MessageBody {
}
