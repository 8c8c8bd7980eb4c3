/* Stand-in for the channel SDK's init callback, which can't be had here. */
package com.sqsdk.sdk.inter;

public interface SqInitCallBackListener {
    void onInitSuccess();

    void onInitFail(String message);
}
