package com.baidu.drapi.drps.common.netty.bo;

import java.io.Serializable;

/**
 * A command that the client sends. The operation number tells the server which command it is.
 */
public class BaseNettyRequestBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int operation;

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }
}
