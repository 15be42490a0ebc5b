/*
 * Host and port of a DRPS server, fixed at construction and passed to PushClient.connect.
 */
package com.baidu.drapi.drps.common.service.bo.method;

/**
 * The DRPS server to connect to.
 */
public class ConnectParam {
    private String host;
    private int port;

    public ConnectParam(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
