package com.baidu.wolf.push.bean;

/**
 * The o part of a DrptMessage.
 */
public class MessageExtend {
}
