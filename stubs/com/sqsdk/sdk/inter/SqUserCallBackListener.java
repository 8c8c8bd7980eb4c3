/* Stand-in for the channel SDK's sign-in callback, which can't be had here. */
package com.sqsdk.sdk.inter;

import com.sqsdk.sdk.bean.SqUser;

public interface SqUserCallBackListener {
    void onLoginSuccess(SqUser user, Object customParams);

    void onLogout(Object customParams);

    void onLoginFailed(String message, Object customParams);
}
