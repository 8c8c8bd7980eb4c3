/* Stand-in for the channel SDK's signed-in account, which can't be had here. */
package com.sqsdk.sdk.bean;

public class SqUser {
    private final String uid;
    private final long tstamp;
    private final String sign;
    private final String channelUserId;

    public SqUser(String uid, long tstamp, String sign, String channelUserId) {
        this.uid = uid;
        this.tstamp = tstamp;
        this.sign = sign;
        this.channelUserId = channelUserId;
    }

    public String getUid() {
        return uid;
    }

    public long getTstamp() {
        return tstamp;
    }

    public String getSign() {
        return sign;
    }

    public String getChannelUserId() {
        return channelUserId;
    }
}
