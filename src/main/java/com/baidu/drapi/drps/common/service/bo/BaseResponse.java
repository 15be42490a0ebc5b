package com.baidu.drapi.drps.common.service.bo;

/**
 * Result of a client call. errorCode 0 means the call was made and data holds its result; 4 is an
 * invalid argument and 6 an invalid month, with errorMsg and errorContent telling which.
 */
public class BaseResponse<T> {
    private int errorCode = 0;
    private String errorMsg;
    private String errorContent;
    private T data;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorContent() {
        return errorContent;
    }

    public void setErrorContent(String errorContent) {
        this.errorContent = errorContent;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
