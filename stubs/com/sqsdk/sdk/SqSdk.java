/*
 * Stand-in for the channel SDK (sign-in, payment, role reports, exit), which can't be had here.
 * It signs in only an account that a test's own call gave it, takes no payment unless a test's
 * own call set it to, keeps the last order and role report, and has no exit dialog of its own.
 * Its lifecycle calls do nothing.
 */
package com.sqsdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.sqsdk.sdk.bean.SqPayParams;
import com.sqsdk.sdk.bean.SqUser;
import com.sqsdk.sdk.inter.SqExitCallBackListener;
import com.sqsdk.sdk.inter.SqInitCallBackListener;
import com.sqsdk.sdk.inter.SqPayCallBackListener;
import com.sqsdk.sdk.inter.SqUserCallBackListener;

public class SqSdk {

    private static final String TAG = "SqSdk";

    private static SqSdk instance;

    private final Context application;
    private SqUserCallBackListener userListener;
    private SqUser account;
    private boolean paying;
    private SqPayParams lastPayParams;
    private String lastUserInfo;

    private SqSdk(Context application) {
        this.application = application;
    }

    /** One SDK for the app. */
    public static synchronized SqSdk getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new SqSdk(application);
        }
        return instance;
    }

    public void initSDK(Activity activity, SqInitCallBackListener listener) {
        listener.onInitSuccess();
    }

    public void setUserListener(Activity activity, SqUserCallBackListener listener) {
        this.userListener = listener;
    }

    /** A test's own call: the account that login signs in, or null for none. */
    public void setAccount(SqUser account) {
        this.account = account;
    }

    public void login(Activity activity, Object customParams) {
        if (account == null) {
            userListener.onLoginFailed("No account: the stand-in signs in only a test's account", customParams);
        } else {
            userListener.onLoginSuccess(account, customParams);
        }
    }

    public void logout(Activity activity, Object customParams) {
        userListener.onLogout(customParams);
    }

    public String getPackageId(Context context) {
        return context.getPackageName();
    }

    /** A test's own call: whether pay succeeds. */
    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    public void pay(Activity activity, SqPayParams params, SqPayCallBackListener listener) {
        lastPayParams = params;
        if (paying) {
            listener.onSuccess("Paid " + params.getAmount());
        } else {
            listener.onFail("Unpaid: the stand-in takes no payment");
        }
    }

    public SqPayParams getLastPayParams() {
        return lastPayParams;
    }

    public void setUserInfo(Context context, String userInfo) {
        Log.d(TAG, "setUserInfo: " + userInfo);
        lastUserInfo = userInfo;
    }

    public String getLastUserInfo() {
        return lastUserInfo;
    }

    /** The stand-in channel has no exit dialog of its own: the game shows its own. */
    public void exit(Activity activity, SqExitCallBackListener listener) {
        listener.onGameExit();
    }

    public void applicationDestory(Activity activity) {
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onBackPressed() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
