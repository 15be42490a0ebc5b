/*
 * Carries a device's first registration to the DRPS server: its uuid, app key and app version. The
 * operation number is fixed to 1 when the object is built, so the server can tell which command it
 * received.
 */
package com.baidu.drapi.drps.common.netty.bo.method;

import com.baidu.drapi.drps.common.netty.bo.BaseNettyRequestBean;

/**
 * Register command (operation 1): the server answers with a new device token.
 */
public class NettyRegisterParam extends BaseNettyRequestBean {

    private static final long serialVersionUID = 1L;

    private String uuid;
    private String appKey;
    private String appVersion;

    public NettyRegisterParam() {
        // Set here so each instance is sent as operation 1 without the caller having to set it.
        super.setOperation(1);
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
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
