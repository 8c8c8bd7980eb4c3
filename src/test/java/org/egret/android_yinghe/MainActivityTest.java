/*
 * Robolectric tests of MainActivity's bridge to the game. Each test calls an interface name
 * through the harness, as the game would. It then checks what the app sent back, what it handed
 * the stubbed channel SDK, and what Android was asked to do: views, intents, clipboard, toasts and
 * logs. Sign-in and payment outcomes come from the stub, so the tests set them themselves with
 * setAccount and setPaying.
 */
package org.egret.android_yinghe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sqsdk.sdk.SqSdk;
import com.sqsdk.sdk.bean.SqPayParams;
import com.sqsdk.sdk.bean.SqUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends GameHarness {

    /**
     * The activity's content frame: the engine's layout sits at index 0 and splash images are
     * stacked above it.
     */
    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Assumes the topmost child is a splash ImageView; the cast throws ClassCastException if the
     * last view is anything else.
     */
    private ImageView lastSplash() {
        return (ImageView) content().getChildAt(content().getChildCount() - 1);
    }

    @Test
    public void launchConfiguresEngineAndShowsSplashOverGame() {
        // The preload path lies inside the app's cache dir, which is why clearing the cache also
        // removes downloaded game files.
        assertEquals(activity.getCacheDir().getAbsolutePath() + "/sdcard/egretGame/", engine.config.preloadPath);
        assertEquals("https://game.com/game/index.html", engine.getGameUrl());
        assertSame(engine.getRootFrameLayout(), content().getChildAt(0));
        assertEquals(R.drawable.back, shadowOf(lastSplash().getDrawable()).getCreatedFromResId());
        // the keyboard workaround sizes the game to the window once it is laid out
        assertEquals(content().getRootView().getHeight(), engine.getRootFrameLayout().getLayoutParams().height);
        assertTrue(engine.isRunning());
        // Pausing the activity must reach engine.pause, which clears the running flag.
        controller.pause();
        assertFalse(engine.isRunning());
    }

    @Test
    public void sendToNativeEchoesToGame() {
        call("sendToNative", "hi");
        assertEquals("Get message: hi", last("sendToJS"));
    }

    @Test
    public void getSystemMsgTellsDevice() throws Exception {
        // ShadowBuild sets the Build fields that SystemUtil reads, so the JSON must echo these
        // exact values.
        ShadowBuild.setBrand("brandX");
        ShadowBuild.setModel("modelY");
        ShadowBuild.setVersionRelease("15.1");
        call("getSystemMsg", "");
        JSONObject msg = new JSONObject(last("onGetSystemMsg"));
        assertEquals("brandX", msg.getString("deviceBrand"));
        assertEquals("modelY", msg.getString("systemModel"));
        assertEquals("15.1", msg.getString("systemVersion"));
    }

    @Test
    public void splashHidesAndShowsAgain() {
        ImageView splash = lastSplash();
        call("stopSplash", "");
        assertEquals(View.GONE, splash.getVisibility());
        // gameServiceInitialize brings a splash back on top with the same drawable.
        call("gameServiceInitialize", "");
        assertEquals(View.VISIBLE, lastSplash().getVisibility());
        assertEquals(R.drawable.back, shadowOf(lastSplash().getDrawable()).getCreatedFromResId());

        // asked again while showing: stopping leaves no splash over the game
        call("gameServiceInitialize", "");
        call("stopSplash", "");
        // Starts at 1 to skip the engine layout; every splash above it, however many were added,
        // must end hidden.
        for (int i = 1; i < content().getChildCount(); i++) {
            assertEquals(View.GONE, content().getChildAt(i).getVisibility());
        }
    }

    @Test
    public void loginFailsWithoutAccountThenSignsInAndOut() throws Exception {
        call("login", "");
        // With no account the stub fails the login, and what reaches the game is the app's own
        // text, not the stub's message.
        assertEquals("cp自定义信息:login", last("onLoginFailed"));

        SqSdk.getInstance(activity).setAccount(new SqUser("u1", 1700000000L, "s1", "c1"));
        call("login", "");
        // onLoginSuccess carries the account fields as JSON plus packageId, which the stub takes
        // from the package name.
        JSONObject user = new JSONObject(last("onLoginSuccess"));
        assertEquals("u1", user.getString("uid"));
        assertEquals(1700000000L, user.getLong("tstamp"));
        assertEquals("s1", user.getString("sign"));
        assertEquals("c1", user.getString("channelUserId"));
        assertEquals(activity.getPackageName(), user.getString("packageId"));

        call("logout", "");
        // Logout sends an empty string, not null.
        assertEquals("", last("onLogout"));
    }

    @Test
    public void doPayOrdersAndReportsUnpaid() {
        // The JSON values are all strings. Here amount 600 is money2 and ratio 10 is rate. Count
        // 60 equals both money × rate (6 × 10) and money2 / rate (600 / 10). With no moneyName,
        // the item name is 钻石.
        call("doPay", "{\"money\":\"6\",\"money2\":\"600\",\"rate\":\"10\",\"order\":\"o-1\"}");
        SqPayParams order = SqSdk.getInstance(activity).getLastPayParams();
        assertEquals(600, order.getAmount());
        assertEquals("钻石", order.getItemName());
        assertEquals(10, order.getRatio());
        assertEquals(60, order.getCount());
        assertEquals("o-1", order.getCustomParam());
        // A failed payment reaches the game as an empty payErro, while the stub's failure text
        // shows as a toast.
        assertEquals("", last("payErro"));
        assertEquals("Unpaid: the stand-in takes no payment", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doPayPaidNamesItemAndSendsNoError() {
        // With payment succeeding, the game gets no payErro at all, so last returns null.
        SqSdk.getInstance(activity).setPaying(true);
        // moneyName, when given, replaces the default item name.
        call("doPay", "{\"money\":\"1\",\"money2\":\"100\",\"rate\":\"10\",\"order\":\"o-2\",\"moneyName\":\"金币\"}");
        assertEquals("金币", SqSdk.getInstance(activity).getLastPayParams().getItemName());
        assertNull(last("payErro"));
        assertEquals("Paid 100", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sends a role report with fixed fields plus extra JSON text, which must start with a comma.
     * It returns what the app passed to the stub's setUserInfo, parsed as JSON.
     */
    private JSONObject report(String name, String extra) throws Exception {
        call(name, "{\"role_id\":\"r1\",\"username\":\"n1\",\"role_level\":\"5\",\"server_id\":\"s1\","
                + "\"server_name\":\"S1\",\"balance\":\"9\",\"vip\":\"2\",\"role_ctime\":\"100\"" + extra + "}");
        return new JSONObject(SqSdk.getInstance(activity).getLastUserInfo());
    }

    @Test
    public void roleReportsCarryTheirKindAndRole() throws Exception {
        // The app renames the game's fields for the SDK (role_id to roleId, server_id to zoneId,
        // role_ctime to createTime) and tags the report kind in _id.
        JSONObject info = report("exportServerSelected", ",\"partyName\":\"P\",\"levelTime\":\"200\"");
        assertEquals("enterServer", info.getString("_id"));
        assertEquals("r1", info.getString("roleId"));
        assertEquals("n1", info.getString("roleName"));
        assertEquals("5", info.getString("roleLevel"));
        assertEquals("s1", info.getString("zoneId"));
        assertEquals("S1", info.getString("zoneName"));
        assertEquals("9", info.getString("balance"));
        assertEquals("2", info.getString("vip"));
        assertEquals("P", info.getString("partyName"));
        assertEquals("100", info.getString("createTime"));
        assertEquals("200", info.getString("levelTime"));
        // exportCreate is tagged createRole; only _id is checked for it.
        assertEquals("createRole", report("exportCreate", ",\"partyName\":\"P\"").getString("_id"));
    }

    @Test
    public void levelReportFillsPartyAndTime() throws Exception {
        // Seconds, not milliseconds: levelTime must fall between the clock read before the call
        // and the one after it.
        long before = System.currentTimeMillis() / 1000;
        // An empty partyName must come back as 无帮派, and the absent levelTime must be filled with
        // the current time.
        JSONObject info = report("exportLevel", ",\"partyName\":\"\"");
        assertEquals("levelUp", info.getString("_id"));
        assertEquals("无帮派", info.getString("partyName"));
        long levelTime = info.getLong("levelTime");
        assertTrue(levelTime >= before && levelTime <= System.currentTimeMillis() / 1000);
    }

    @Test
    public void backKeyAsksGameToExitAndExitEndsApp() {
        // Back does not finish the activity; it only sends exitCb, leaving the game to show its
        // own dialog.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("", last("exitCb"));
        assertFalse(activity.isFinishing());
        // exit finishes the activity and kills the process; ShadowProcess records the kill instead
        // of ending the test JVM.
        call("exit", "");
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void copyAndPaste() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Pasting from an empty clipboard sends an empty string.
        call("paste", "");
        assertEquals("", last("pasteCb"));
        call("copy", "邀请码123");
        assertEquals("邀请码123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        call("paste", "");
        assertEquals("邀请码123", last("pasteCb"));
    }

    @Test
    public void checkNetTellsWifiOtherAndNone() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(manager);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        network.setActiveNetworkInfo(wifi);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Answers are strings: 1 for Wi-Fi, 2 for another connected network and 0 for no active
        // network.
        call("checkNet", "");
        assertEquals("1", last("checkNetCB"));

        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false,
                NetworkInfo.State.DISCONNECTED));
        call("checkNet", "");
        assertEquals("2", last("checkNetCB"));

        network.setActiveNetworkInfo(null);
        call("checkNet", "");
        assertEquals("0", last("checkNetCB"));
    }

    @Test
    public void goLinkOpensBrowser() {
        call("goLink", "https://example.org/news");
        // The first try names the system browser package com.android.browser explicitly.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/news", intent.getDataString());
        assertEquals("com.android.browser", intent.getComponent().getPackageName());

        // no system browser: another browser opens it
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // nothing resolves. The explicit com.android.browser intent therefore fails, and the app
        // must fall back to an intent that this registered https handler can take.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        call("goLink", "https://example.org/news");
        assertEquals("https://example.org/news", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void goAppStoreOpensStorePageOnlyForAPackage() {
        // An empty package name starts no activity.
        call("goAppStore", "");
        assertNull(shadowOf(activity).getNextStartedActivity());
        call("goAppStore", "com.example.game");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store intent uses the market scheme and names no package, so any store app may
        // answer it.
        assertEquals("market://details?id=com.example.game", intent.getDataString());
        assertNull(intent.getPackage());
    }

    @Test
    public void clearAllCacheEmptiesCache() throws Exception {
        // A file under the preload path shows that clearing reaches game files too, since that
        // path sits inside the cache dir.
        File pack = new File(engine.config.preloadPath, "game/index.html");
        assertTrue(pack.getParentFile().mkdirs() && pack.createNewFile());
        call("clearAllCache", "");
        assertEquals(0, activity.getCacheDir().list().length);
        assertEquals("", last("clearAllCacheSuc"));
    }

    @Test
    public void wifiChangesLoggedWhileRegistered() {
        Intent enabled = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED);
        // While the activity lives, its receiver logs the new state under tag fxdmx.
        activity.sendBroadcast(enabled);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wi-Fi state: 3", ShadowLog.getLogsForTag("fxdmx").get(0).msg);

        // Destroying the activity must unregister the receiver; clearing the log first means any
        // later fxdmx line could only come from the second broadcast.
        controller.pause().stop().destroy();
        ShadowLog.clear();
        activity.getApplicationContext().sendBroadcast(enabled);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("fxdmx").isEmpty());
    }
}
