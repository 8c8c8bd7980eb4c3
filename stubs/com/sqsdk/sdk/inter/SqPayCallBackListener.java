/* Stand-in for the channel SDK's payment callback, which can't be had here. */
package com.sqsdk.sdk.inter;

public interface SqPayCallBackListener {
    void onSuccess(String message);

    void onFail(String message);
}
