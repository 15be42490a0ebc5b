/*
 * Request bean for pushing content to a set of device tokens, tagged with operation code 3 through
 * its base class. Every constructor path sets that code, because the full constructor chains to
 * the no-argument one.
 */
package com.baidu.drapi.drps.common.netty.bo.method;

import com.baidu.drapi.drps.common.netty.bo.BaseNettyRequestBean;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;

public class NettySender2DRPSPushParam extends BaseNettyRequestBean {

    /**
     * Fixed serialization id. Java serialization rejects instances written under a different
     * value.
     */
    private static final long serialVersionUID = 527126505302922071L;

    private String[] targetDeviceToken;
    private String content;
    private String password;
    private Date expiredTime;
    /**
     * Message id carried with the push. It is 0 when the no-argument constructor is used and no
     * setter is called.
     */
    private long msgid;

    public NettySender2DRPSPushParam(String[] targetDeviceToken, String content, String password, Date exipireTime, long msgid) {
        this();
        this.targetDeviceToken = targetDeviceToken;
        this.content = content;
        this.password = password;
        this.expiredTime = exipireTime;
        this.msgid = msgid;
    }
    
    public NettySender2DRPSPushParam() {
        super.setOperation(3);
    }

    public String[] getTargetDeviceToken() {
        return targetDeviceToken;
    }

    public void setTargetDeviceToken(String[] targetDeviceToken) {
        this.targetDeviceToken = targetDeviceToken;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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

    public Date getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(Timestamp expiredTime) {
        this.expiredTime = expiredTime;
    }

    @Override
    public String toString() {
        // The password appears only as *** when set, or as null when absent, so logging the object
        // does not print it. The device tokens and the content are printed in full.
        return "NettyPushParam [targetDeviceToken=" + Arrays.toString(targetDeviceToken) + ", content=" + content
                + ", password=" + (password == null ? null : "***") + ", expiredTime=" + expiredTime + ", msgid=" + msgid + "]";
    }

}
