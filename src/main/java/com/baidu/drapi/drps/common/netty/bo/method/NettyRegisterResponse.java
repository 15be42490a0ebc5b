package com.baidu.drapi.drps.common.netty.bo.method;

import com.baidu.drapi.drps.common.netty.bo.BaseNettyResponseBean;

/**
 * Answer to a register command (operation 1): the 64-character device token the server assigns.
 */
public class NettyRegisterResponse extends BaseNettyResponseBean {
    private String deviceToken;

    public NettyRegisterResponse() {
        super.setOperation(1);
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
