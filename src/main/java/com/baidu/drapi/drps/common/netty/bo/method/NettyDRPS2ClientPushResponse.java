package com.baidu.drapi.drps.common.netty.bo.method;

import java.util.Map;

/**
 * The client's ACK of received messages: their ids, grouped by month.
 */
public class NettyDRPS2ClientPushResponse {
    private Map<String, Long[]> month2MsgIds;

    public Map<String, Long[]> getMonth2MsgIds() {
        return month2MsgIds;
    }

    public void setMonth2MsgIds(Map<String, Long[]> month2MsgIds) {
        this.month2MsgIds = month2MsgIds;
    }
}
