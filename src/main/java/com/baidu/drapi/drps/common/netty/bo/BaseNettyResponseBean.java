package com.baidu.drapi.drps.common.netty.bo;

/**
 * A command that the server answers. The operation number picks the concrete response type.
 */
public class BaseNettyResponseBean {
    private int operation;

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }
}
