/*
 * Carries a reregistration to the DRPS server: the device token the client already holds, with the
 * app key and version. The operation number is fixed to 2 when the object is built.
 */
package com.baidu.drapi.drps.common.netty.bo.method;

import com.baidu.drapi.drps.common.netty.bo.BaseNettyRequestBean;

/**
 * Reregister command (operation 2): the client comes back with the token it was given before.
 */
public class NettyReregisterParam extends BaseNettyRequestBean {

    private static final long serialVersionUID = 1L;

    /**
     * The token from an earlier register. DRPSAPI sends the token it stored so the device keeps
     * it, rather than asking for a new one.
     */
    private String deviceToken;
    private String appKey;
    private String appVersion;

    public NettyReregisterParam() {
        super.setOperation(2);
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
