package com.baidu.drapi.drps.common.netty.bo.method;

/**
 * One message that the server pushes to the client. The client acknowledges it by month and msgid.
 */
public class NettyDRPS2ClientPushParam {
    private String month;
    private long msgid;
    private String content;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public long getMsgid() {
        return msgid;
    }

    public void setMsgid(long msgid) {
        this.msgid = msgid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
