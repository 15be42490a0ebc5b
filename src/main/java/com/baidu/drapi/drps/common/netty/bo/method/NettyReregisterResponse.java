package com.baidu.drapi.drps.common.netty.bo.method;

import com.baidu.drapi.drps.common.netty.bo.BaseNettyResponseBean;

/**
 * Answer to a reregister command (operation 2): the device token the channel now serves.
 */
public class NettyReregisterResponse extends BaseNettyResponseBean {
    private String deviceToken;

    public NettyReregisterResponse() {
        super.setOperation(2);
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
