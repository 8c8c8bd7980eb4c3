/*
 * Hosts a remote HTML5 game in the Egret native player and bridges it to the login/payment SDK and
 * to Android services. Script calls arrive by name through the interfaces registered in
 * setExternalInterfaces. Each handler runs SDK, clipboard, network or intent code and answers with
 * nativeAndroid.callExternalInterface. A resource pack path can be downloaded on a worker thread
 * and unzipped into the player's preload cache, with progress sent back through two Handlers that
 * read the shared count and totalSize fields. onCreate must configure the player, register the
 * interfaces and initialize it before the content view, keyboard workaround and splash image are
 * attached.
 */
package org.egret.android_yinghe;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.sqsdk.sdk.SqSdk;
import com.sqsdk.sdk.bean.SqPayParams;
import com.sqsdk.sdk.bean.SqUser;
import com.sqsdk.sdk.inter.SqExitCallBackListener;
import com.sqsdk.sdk.inter.SqInitCallBackListener;
import com.sqsdk.sdk.inter.SqPayCallBackListener;
import com.sqsdk.sdk.inter.SqUserCallBackListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    /**
     * Set at the end of the successful onCreate path; the network checks, goLink, clearAllCache
     * and the error reporters reach the activity through it, and it stays null if onCreate
     * returned early.
     */
    public static MainActivity instance;

    private final String TAG = "MainActivity";

    private static String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Every bridge call in both directions goes through this player. Setup only continues past the
     * GL ES check and initialize when both succeed.
     */
    private EgretNativeAndroid nativeAndroid;

    private CustomVideoView videoView;
    /**
     * Shared by startMovie and startImg; each replaces it with a fresh full-screen, centered
     * layout before adding its view.
     */
    private ActionBar.LayoutParams params;

    private ImageView image;

    /**
     * Holds the same object as this. It is assigned in onCreate and used as the context for SDK
     * calls and the clipboard.
     */
    private Activity activity;

    PermissionPageUtils permissionPage;

    // 解压进度
    final Handler unzipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // msg is ignored: the field initializer creates this Handler on the main thread, so it
            // runs there and reads the current count and totalSize. Unzip progress goes to the
            // script as "extracted/total", for example "8192/40960", where total is the pack's
            // download size.
            nativeAndroid.callExternalInterface("gameunSessionState", count + "/" + totalSize);
        }
    };

    // 文件传输
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Same pattern as unzipHandler, but it reports download progress under
            // "gameSessionState". The message code is the byte count, yet only the fields are
            // read, so "3072/10240" means 3072 of 10240 bytes received.
            nativeAndroid.callExternalInterface("gameSessionState", count + "/" + totalSize);
        }
    };

    // 预加载路径
    private String preloadPath = "/sdcard/egretGame/";
    // 游戏地址
    private final String gameUrl = "https://game.com/game/index.html";
    // 资源包地址
    private String zipUrl = "";
    // 下载进度
    int count;
    // 资源包总大小
    int totalSize;

    // 本地wifi状态监听类
    WifiUtil _WifiUtil;

    /**
     * Order matters here: the GL check must pass before config is touched, and config must be set
     * before initialize loads the game URL. The content view can only be set once
     * getRootFrameLayout exists. Either early return leaves the SDK uninitialized and instance
     * null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.nativeAndroid = new EgretNativeAndroid(this);

        if (!this.nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        // FPS overlay off, native rendering on, the cache kept between runs, full-screen immersive
        // mode, and layout allowed into the display cutout.
        this.nativeAndroid.config.showFPS = false;
        this.nativeAndroid.config.fpsLogTime = 30;
        this.nativeAndroid.config.disableNativeRender = false;
        this.nativeAndroid.config.clearCache = false;
        this.nativeAndroid.config.loadingTimeout = 0;
        this.nativeAndroid.config.immersiveMode = true;
        this.nativeAndroid.config.useCutout = true;

        // cache路径
        preloadPath = this.getCacheDir().getAbsolutePath() + "/sdcard/egretGame/";
        // Points the player's preload cache at an app-private directory under getCacheDir. The
        // field's default value is overwritten before anything reads it.
        this.nativeAndroid.config.preloadPath = preloadPath;

        // Registered before initialize so that every handler exists by the time the game script
        // starts calling native code.
        this.setExternalInterfaces();

        if (!this.nativeAndroid.initialize(gameUrl)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        setContentView(this.nativeAndroid.getRootFrameLayout());
        // Must follow setContentView, because the workaround takes child 0 of
        // android.R.id.content, which only exists once the player's root layout is attached.
        AndroidBug5497Workaround.assistActivity(this);
        // Adds the splash image on top of the player. It stays until the script calls stopSplash.
        addTop();

        permissionPage = new PermissionPageUtils(this);

        // 创建Wi-Fi状态监听器
        _WifiUtil = new WifiUtil(this);
        // Logs the Wi-Fi state twice in a row; the receiver registered next keeps listening until
        // onDestroy unregisters it.
        Log.i(TAG, "onCreate: getWifiState() " + _WifiUtil.getWifiState());
        Log.i(TAG, "onCreate: getWifiState() " + _WifiUtil.getWifiState());
        // 启动Wi-Fi状态监听器
        _WifiUtil.registerWifiReceiver();


        instance = this;
        activity = this;
        // The SDK is told about onCreate first, then initialized. Init success and failure are
        // only logged, so the script is not told the result.
        SqSdk.getInstance(this).onCreate(activity);
        //初始化
        SqSdk.getInstance(activity).initSDK(activity, new SqInitCallBackListener() {
            @Override
            public void onInitSuccess() {
                Log.i("onInitSuccess: ", "ssss");
            }

            @Override
            public void onInitFail(String message) {
                Log.i("onInitFail: ", "ssss");
            }
        });

        // Login results reach the script through three events. Success sends a JSON string of uid,
        // tstamp, sign, channelUserId and packageId. Failure sends customParams.toString(), or ""
        // when it is null. Logout sends "".
        SqSdk.getInstance(activity).setUserListener(activity, new SqUserCallBackListener() {
            @Override
            public void onLoginSuccess(SqUser user, Object customParams) {

                // A JSONException while filling the object is only printed, and the partly filled
                // object is still sent to the script.
                JSONObject object = new JSONObject();
                try {
                    object.put("uid", user.getUid());
                    object.put("tstamp", user.getTstamp());
                    object.put("sign", user.getSign()); // 验证的签名值
                    object.put("channelUserId", user.getChannelUserId());
                    object.put("packageId", SqSdk.getInstance(activity).getPackageId(MainActivity.this.activity));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                nativeAndroid.callExternalInterface("onLoginSuccess", object.toString());
            }

            @Override
            public void onLogout(Object customParams) {
                nativeAndroid.callExternalInterface("onLogout", "");
            }

            @Override
            public void onLoginFailed(String message, Object customParams) {
                Log.d("reason",message);
                if (customParams != null) {
                    nativeAndroid.callExternalInterface("onLoginFailed", customParams.toString());
                } else {
                    nativeAndroid.callExternalInterface("onLoginFailed", "");
                }
            }
        });


    }

    /**
     * The script's data is ignored; a fixed custom-info string is passed to the SDK, and the
     * result returns through the user listener set in onCreate.
     */
    protected void doLogin(String data) {
        SqSdk.getInstance(activity).login(activity, "cp自定义信息:login");
    }

    protected void doLogout(String data) {
        SqSdk.getInstance(activity).logout(activity, "cp自定义信息:login");
    }

    /**
     * Builds SDK pay parameters from the script's JSON order, where every numeric field arrives as
     * a string. A missing required key throws JSONException, which is printed, and no payment is
     * started. Success only shows the SDK message as a toast. Failure also sends "payErro" to the
     * script.
     */
    private void doPay(String data) {
        try {
            JSONObject object = new JSONObject(data);
            SqPayParams payParams = new SqPayParams();
            // money2 supplies the amount. moneyName is optional and defaults to a fixed item name.
            payParams.setAmount(Integer.parseInt(object.getString("money2")));
            payParams.setItemName(object.has("moneyName")?object.getString("moneyName"):"钻石");
            payParams.setRatio(Integer.parseInt(object.getString("rate")));// 兑换比
            // The item count is money multiplied by rate: money "6" with rate "10" gives a count
            // of 60.
            payParams.setCount(Integer.parseInt(object.getString("money")) * Integer.parseInt(object.getString("rate")));// 购买道具数量
            // The game's order string travels as the custom parameter.
            payParams.setCustomParam(object.getString("order"));
            SqSdk.getInstance(MainActivity.this).pay(MainActivity.this, payParams, new SqPayCallBackListener() {
                @Override
                public void onSuccess(String message) {
                    showToast(message);
                }

                @Override
                public void onFail(String message) {
                    nativeAndroid.callExternalInterface("payErro", "");
                    showToast(message);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * exportServerSelected, exportCreate and exportLevel differ only in the type code they pass:
     * 1, 2 and 3 respectively.
     */
    private void exportServerSelected(String data) {
        setUserData(1, data);
    }

    private void exportCreate(String data) {
        setUserData(2, data);
    }

    private void exportLevel(String data) {
        setUserData(3, data);
    }

    /**
     * Turns the script's role JSON into the flat string map the SDK expects and tags it with an
     * event id. A type other than 1 to 3 leaves _id as "". Any missing required key throws
     * JSONException, which is printed, and nothing is reported.
     */
    private void setUserData(int type, String data) {
        String _id = "";
        switch (type) {
            case 1:
                _id = "enterServer";
                break;
            case 2:
                _id = "createRole";
                break;
            case 3:
                _id = "levelUp";
                break;
        }

        JSONObject roleInfo = null;
        try {
            roleInfo = new JSONObject(data);

            Map<String, String> dataType = new HashMap<>();
            dataType.put("_id", _id);  //用户行为类型
            dataType.put("roleId", roleInfo.getString("role_id"));          //玩家角色ID
            dataType.put("roleName", roleInfo.getString("username"));        //玩家角色名称
            dataType.put("roleLevel", roleInfo.getString("role_level"));    //玩家角色等级
            dataType.put("zoneId", roleInfo.getString("server_id"));        //玩家当前游戏区服ID
            dataType.put("zoneName", roleInfo.getString("server_name"));    //玩家当前游戏区服名称
            dataType.put("balance", roleInfo.getString("balance"));    //元宝余额
            dataType.put("vip", roleInfo.getString("vip"));            //Vip等级

            String partyName = roleInfo.getString("partyName");
            // An empty party name is replaced by a fixed default text, so the SDK never receives
            // "".
            dataType.put("partyName", partyName.length() == 0 ? "无帮派" : partyName);//玩家帮派名称

            dataType.put("createTime", roleInfo.getString("role_ctime"));              //创建角色时间

            // The fallback is the current time in whole seconds, for example 1234567 ms becomes
            // "1234". It is used only when the script sends no levelTime.
            String levelTime = String.valueOf(System.currentTimeMillis() / 1000);
            dataType.put("levelTime", roleInfo.has("levelTime") ? roleInfo.getString("levelTime") : levelTime);                //等级提升时间

            JSONObject userInfo = new JSONObject(dataType);

            // The map is wrapped in a JSONObject so the SDK receives a single JSON string.
            SqSdk.getInstance(this).setUserInfo(this, userInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the SDK decide how exit happens. If the game must handle it, the script gets "exitCb".
     * If the channel handles it, the app is torn down at once.
     */
    private void doExit() {
        //退出
        SqSdk.getInstance(this).exit(this, new SqExitCallBackListener() {
            @Override
            public void onGameExit() {
                nativeAndroid.callExternalInterface("exitCb", "");
            }

            @Override
            public void onChannelExit() {
                // The channel has already confirmed exit, so the SDK is shut down and the process
                // ends with no further script round trip.
                exitImp();
            }
        });

    }

    /**
     * The SDK's application teardown runs before finish and before the process is killed, so it
     * still has a live activity to work with. After killProcess nothing in the app keeps running.
     */
    private void exitImp() {
        SqSdk.getInstance(activity).applicationDestory(activity);
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Each name here is a message the game script can send. Replies go back under the names passed
     * to callExternalInterface. Registering a name a second time would replace its handler.
     */
    private void setExternalInterfaces() {
        // An echo channel: any message comes back on "sendToJS" prefixed with "Get message: ".
        this.nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                MainActivity.this.nativeAndroid.callExternalInterface("sendToJS", "Get message: " + message);
            }
        });

        this.nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onState: " + message);
            }
        });

        this.nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });

        // Script errors are received and dropped on purpose; no logging or reply happens.
        this.nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

        // Replies on "onGetSystemMsg" with brand, model and OS version as JSON. If a put fails,
        // the rest is skipped and the partial object is still sent.
        this.nativeAndroid.setExternalInterface("getSystemMsg", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onState: " + message);

                JSONObject systemMsg = new JSONObject();
                try {
                    systemMsg.put("deviceBrand", SystemUtil.getDeviceBrand());
                    systemMsg.put("systemModel", SystemUtil.getSystemModel());
                    systemMsg.put("systemVersion", SystemUtil.getSystemVersion());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MainActivity.this.nativeAndroid.callExternalInterface("onGetSystemMsg", systemMsg.toString());
            }
        });

        // Hides the splash image. startImg must have run first, because stopImg dereferences
        // image.
        this.nativeAndroid.setExternalInterface("stopSplash", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                stopSplash();
            }
        });

        // Shows the splash image again. Because startImg reuses an existing image, repeated calls
        // never stack views.
        this.nativeAndroid.setExternalInterface("gameServiceInitialize", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                addTop();
            }
        });


        // 登录
        this.nativeAndroid.setExternalInterface("login", new INativePlayer.INativeInterface() {
            // login and logout pass the script's message through, but the SDK methods they reach
            // ignore it.
            @Override
            public void callback(String message) {
                doLogin(message);
            }
        });
        // 登出
        this.nativeAndroid.setExternalInterface("logout", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                doLogout(message);
            }
        });
        // 充值
        this.nativeAndroid.setExternalInterface("doPay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                doPay(message);
            }
        });
        // 选择服务器
        this.nativeAndroid.setExternalInterface("exportServerSelected", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                exportServerSelected(message);
            }
        });
        // 创建角色
        this.nativeAndroid.setExternalInterface("exportCreate", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                exportCreate(message);
            }
        });
        // 角色升级
        this.nativeAndroid.setExternalInterface("exportLevel", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                exportLevel(message);
            }
        });
        // 退出游戏
        this.nativeAndroid.setExternalInterface("exitPre", new INativePlayer.INativeInterface() {
            // exitPre asks the SDK for its exit flow, while exit further down kills the app
            // immediately without asking.
            @Override
            public void callback(String message) {
                doExit();
            }
        });
        // 退出游戏
        this.nativeAndroid.setExternalInterface("exit", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                exitImp();
            }
        });
        // 复制到剪贴板
        this.nativeAndroid.setExternalInterface("copy", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The clip gets a null label; only the plain text matters for the later paste.
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(null, message);
                clipboard.setPrimaryClip(clip);
            }
        });
        this.nativeAndroid.setExternalInterface("paste", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = clipboard.getPrimaryClip();
                // Always answers "pasteCb", sending "" when there is no clip, no item, or a first
                // item without text, so the script is never left waiting.
                if (null != clip && clip.getItemCount() > 0) {
                    CharSequence addedText = clip.getItemAt(0).getText();
                    MainActivity.this.nativeAndroid.callExternalInterface("pasteCb", addedText != null ? addedText.toString() : "");
                } else {
                    MainActivity.this.nativeAndroid.callExternalInterface("pasteCb", "");
                }
            }
        });

        // Answers "checkNetCB" with "1" for Wi-Fi, "2" for a non-Wi-Fi connection and "0" for no
        // active network. Wi-Fi is checked only after isNetworkConnected reports an available
        // network.
        this.nativeAndroid.setExternalInterface("checkNet", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                if (isNetworkConnected()) {
                    if (isWifiConnected()) {
                        MainActivity.this.nativeAndroid.callExternalInterface("checkNetCB", "1");
                    } else {
                        MainActivity.this.nativeAndroid.callExternalInterface("checkNetCB", "2");
                    }
                } else {
                    MainActivity.this.nativeAndroid.callExternalInterface("checkNetCB", "0");
                }

            }

            // Returns false when instance is null or no active network exists. Otherwise it
            // reports whether the active network is available.
            public boolean isNetworkConnected() {
                if (instance != null) {
                    ConnectivityManager mConnectivityManager = (ConnectivityManager) instance
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                    if (mNetworkInfo != null) {
                        return mNetworkInfo.isAvailable();
                    }
                }
                return false;
            }

            // Looks only at the Wi-Fi network type; a missing Wi-Fi entry counts as not connected.
            public boolean isWifiConnected() {
                if (instance != null) {
                    ConnectivityManager mConnectivityManager = (ConnectivityManager) instance
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (mWiFiNetworkInfo != null) {
                        return mWiFiNetworkInfo.isConnected();
                    }
                }
                return false;
            }
        });

        // 预加载资源包
        this.nativeAndroid.setExternalInterface("gameServicePrepare", new INativePlayer.INativeInterface() {
            // The message is the resource pack URL. The download and unzip run off the main thread
            // and report back through events.
            @Override
            public void callback(String message) {
                preloadGame(message);
            }
        });

        // 预留接口
        this.nativeAndroid.setExternalInterface("fbkInivit", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

            }
        });

        // 预留接口
        this.nativeAndroid.setExternalInterface("getRoleHeadUrl", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

            }
        });

        // Opens the given URL in an external browser task. The stock browser component is tried
        // first.
        this.nativeAndroid.setExternalInterface("goLink", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(message));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // 使用系统浏览器打开
                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                // If that browser component is absent, clearing the component lets the system pick
                // any app that handles ACTION_VIEW for the URI.
                try {
                    instance.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // 没有系统浏览器时用默认浏览器打开
                    intent.setComponent(null);
                    instance.startActivity(intent);
                }
            }
        });

        // 预留接口
        this.nativeAndroid.setExternalInterface("isVisitor", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

            }
        });

        //跳转应用商店
        this.nativeAndroid.setExternalInterface("goAppStore", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    // The message is a package name. An empty one does nothing, and any failure,
                    // such as no store app, is shown as a toast with the exception text.
                    if (message.isEmpty()) return;
                    //要跳转的app包名
                    Uri uri = Uri.parse("market://details?id=" + message);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    activity.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //清除缓存
        this.nativeAndroid.setExternalInterface("clearAllCache", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The script is told "clearAllCacheSuc" right after the call returns.
                CacheDataManager.clearAllCache(instance);
                MainActivity.this.nativeAndroid.callExternalInterface("clearAllCacheSuc", "");
            }
        });

    }

    /**
     * In every lifecycle forwarder the SDK is notified before super runs. onResume and onPause
     * also resume and pause the player.
     */
    @Override
    protected void onResume() {
        this.nativeAndroid.resume();
        SqSdk.getInstance(activity).onResume(activity);
        super.onResume();
    }

    @Override
    protected void onPause() {
        this.nativeAndroid.pause();
        SqSdk.getInstance(activity).onPause(activity);
        super.onPause();
    }

    @Override
    protected void onStop() {
        SqSdk.getInstance(activity).onStop(activity);
        super.onStop();
    }

    @Override
    protected void onStart() {
        SqSdk.getInstance(activity).onStart(activity);
        super.onStart();
    }

    @Override
    protected void onRestart() {
        SqSdk.getInstance(activity).onRestart(activity);
        super.onRestart();
    }

    /**
     * Unregisters the Wi-Fi receiver only if it was created, since an early return in onCreate
     * leaves it null.
     */
    @Override
    protected void onDestroy() {
        // 销毁Wi-Fi状态监听器
        if (_WifiUtil != null) {
            _WifiUtil.unregisterWifiReceiver();
        }
        SqSdk.getInstance(activity).onDestroy(activity);
        super.onDestroy();
    }

    /**
     * The back key is consumed here and routed into the SDK exit flow rather than closing the
     * activity directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        SqSdk.getInstance(activity).onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SqSdk.getInstance(activity).onActivityResult(activity, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SqSdk.getInstance(activity).onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SqSdk.getInstance(activity).onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SqSdk.getInstance(activity).onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        SqSdk.getInstance(activity).onBackPressed();
        super.onBackPressed();
    }

    /**
     * Any Throwable from the SDK is swallowed so that super still receives the permission result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            SqSdk.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showToast(String message) {
        Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Draws the splash image over the player.
     */
    private void addTop() {
        startImg();
    }

    /**
     * Plays a bundled raw video in a full-screen view added on top of the content.
     */
    private void startMovie() {
        videoView = new CustomVideoView(MainActivity.this);
        params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addContentView(videoView, params);
        String uri = "android.resource://" + getPackageName() + "/" + R.raw.start;
        //加载指定的视频文件 
        videoView.setVideoURI(Uri.parse(uri));
        //播放 
        videoView.start();
    }

    /**
     * Only valid after startMovie, because it removes videoView from its current parent.
     */
    private void stopMovie() {
        ViewGroup v = (ViewGroup) videoView.getParent();
        v.removeView(videoView);
    }

    public void stopSplash() {
        stopImg();
    }

    /**
     * Creates the splash ImageView only once. Later calls just make it visible, so there is at
     * most one image over the player.
     */
    public void startImg() {
        // 启动图已添加时重新显示，不再叠加
        if (image != null) {
            image.setVisibility(View.VISIBLE);
            return;
        }
        params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        image = new ImageView(MainActivity.this);
        // CENTER_CROP fills the whole screen and trims the image edges instead of letterboxing.
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageResource(R.drawable.back);
        addContentView(image, params);
    }

    /**
     * Hides the image but keeps it attached, which lets startImg show it again cheaply.
     */
    public void stopImg() {
        image.setVisibility(View.GONE);
    }

    /**
     * Stores the pack URL, then builds the target directory from the game URL so the pack unpacks
     * beside the pages the player caches for that game.
     */
    private void preloadGame(String zipUrl) {
        this.zipUrl = zipUrl;

        // 文件在cache下存放的路径
        String path = preloadPath + getFileDirByUrl(gameUrl);
        // 文件存放到本地的地址
        File fileDir = new File(path);
        // mkdirs creates every missing level, because a fresh cache holds none of the URL-derived
        // folders.
        if (!fileDir.exists()) {
            //允许设置多级目录
            fileDir.mkdirs();
        }

        downloadGameRes(this.zipUrl, path);
    }

    /**
     * Downloads the pack into the target directory on a new thread and then unzips it on that same
     * thread. count counts received bytes, and totalSize holds the reported length. The unzip
     * starts only when the stream ended normally and count equals totalSize. Every failure is
     * reported through updateErro.
     */
    private void downloadGameRes(String urlPath, String path) {
        // 用随机参数生成临时文件名，确保唯一性
        String zipFilePath = path + "game.zip" + "?v=" + Math.random();
        final File fileZip = new File(zipFilePath);
        // listFiles returns null unless this path is an existing directory, so the cleanup loop
        // runs only in that case and deletes only plain files inside it.
        File[] oldFiles = fileZip.listFiles();
        if (null != oldFiles) {
            for (int i = 0; i < oldFiles.length; i++) {
                if (oldFiles[i].isFile()) {
                    File oldFile = oldFiles[i];
                    Log.d("oldFile -->> ", oldFile.getPath());
                    oldFile.delete();
                }
            }
        }

        // The Runnable reads the zipUrl field, which preloadGame set to the same value passed here
        // as urlPath.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnect = null;
                InputStream fileInputStream = null;
                FileOutputStream fileOutputStream = null;
                boolean successful = false;
                try {
                    // The random query makes every request URL differ, so a cached response for an
                    // earlier URL is not reused.
                    URL url = new URL(zipUrl + "?v=" + Math.random());

                    urlConnect = (HttpURLConnection) url.openConnection();
                    // getContentLength returns -1 when the server sends no length.
                    urlConnect.setRequestProperty("Connection", "close");
                    // 获取下载总字节数
                    totalSize = urlConnect.getContentLength();
                    Log.e("lcb", "文件总大小:" + totalSize);
                    // 是否下载成功
                    int responseCode = urlConnect.getResponseCode();
                    // Reset after the response code is read, so a non-200 reply reaches the size
                    // check with count 0. Unless totalSize is also 0, that ends in error 3.
                    count = 0;
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        fileInputStream = urlConnect.getInputStream();

                        // Opened in append mode. The random suffix in the name keeps bytes from
                        // different runs out of the same file.
                        fileOutputStream = new FileOutputStream(fileZip, true);
                        byte[] temp = new byte[1024];
                        int length = 0;
                        // length 本次读取的字节数 count 总计已经读取的字节数
                        while ((length = fileInputStream.read(temp)) != -1) {
                            fileOutputStream.write(temp, 0, length);
                            count += length;
                            // Each 1 KB chunk posts one progress message, and handleMessage reads
                            // the latest count when it runs on the main thread.
                            handler.sendEmptyMessage(count);
                        }
                        // 未给出总大小时（如分块传输）以读完的字节数为准
                        if (totalSize < 0) {
                            totalSize = count;
                        }
                    }
                    // Drops progress messages still queued, so no stale "n/total" arrives after
                    // the download result.
                    handler.removeCallbacksAndMessages(null);
                    // Reached only when no exception was thrown, including for non-200 replies.
                    // The byte check below decides whether the download is complete.
                    successful = true;
                } catch (Exception e) {
                    // successful stays false here, so only this error is sent and the size check
                    // below is skipped.
                    updateErro("加载失败1");
                } finally {
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                        if (urlConnect != null) {
                            urlConnect.disconnect();
                        }
                    } catch (Exception e) {
                        updateErro("加载失败2");
                        // A close failure reports error 2 and returns, skipping the completion
                        // check even if every byte arrived.
                        return;
                    }
                }
                if (successful) {
                    // A truncated stream gives count below totalSize, for example 9000 of 10240,
                    // and is rejected as error 3 instead of being unzipped.
                    if (count == totalSize) {
                        //下载完成执行方法
                        nativeAndroid.callExternalInterface("gameSessionInfoComplete", "");

                        // The pack is unzipped on this download thread, after
                        // "gameSessionInfoComplete" was sent from it.
                        unzip(fileZip);
                    } else {
                        updateErro("加载失败3");
                    }
                }
            }
        };

        new Thread(r).start();

    }

    /**
     * Clears the cache first so no partial pack remains, logs the counters, then sends the error
     * text to the script under "updateErro".
     */
    private void updateErro(String s) {
        CacheDataManager.clearAllCache(instance);

        Log.e("lcb", s + "   已下载字节数：" + count + "  更新包字节数:" + totalSize);
        nativeAndroid.callExternalInterface("updateErro", s);
    }

    /**
     * Same cleanup as updateErro, but the script gets "unzipErro" with an empty payload.
     */
    private void unzipErro(String s) {
        CacheDataManager.clearAllCache(instance);

        Log.e("lcb", s + "   已下载字节数：" + count + "  更新包字节数:" + totalSize);
        nativeAndroid.callExternalInterface("unzipErro", "");

    }


    /**
     * 将Zip解压到压缩包所在的目录
     *
     * @param unZipFile 压缩包文件
     */
    private void unzip(File unZipFile) {
        // Entries are written relative to the archive's folder. count is reused as the running
        // total of extracted bytes, measured against totalSize from the download. Any failure
        // reports through unzipErro and returns. Only a full pass deletes the archive and tells
        // the script "gameSessionInfo" on the UI thread.
        String basePath = unZipFile.getParent() + "/";
        try {
            // The canonical base resolves ".." and links once, so every entry can be compared
            // against it below.
            String canonicalBase = new File(basePath).getCanonicalPath();

            // 获得一个zip文件的 文件输入流
            FileInputStream fr = new FileInputStream(unZipFile.getAbsolutePath());

            // 将fis放入到ZipInputStream中
            ZipInputStream zip = new ZipInputStream(new BufferedInputStream(fr));

            ZipEntry zipEntry = null;

            // 初始化解压字节数
            count = 0;

            // 循环zip中的每一个文件夹，直到为空，进行解压
            while ((zipEntry = zip.getNextEntry()) != null) {

                try {

                    // 获得每一个文件或文件夹的名字
                    String fileName = zipEntry.getName();

                    // 初始化每一个ZipEntry的解压路径
                    File file = new File(basePath + fileName);
                    // An entry such as "../x" resolves outside the base and is rejected with an
                    // IOException. The inner catch turns that into "解压失败1" and stops the whole
                    // unzip.
                    String canonicalFile = file.getCanonicalPath();
                    if (!canonicalFile.equals(canonicalBase)
                            && !canonicalFile.startsWith(canonicalBase + File.separator)) {
                        throw new IOException("Zip entry outside target dir: " + fileName);
                    }

                    // 如果获得的EnZip是文件夹
                    if (fileName.endsWith("/")) {
                        // Directory entries end in "/" and only create folders; file entries also
                        // create any missing parent, because archives need not list directories
                        // first.
                        file.mkdirs();
                    } else {
                        // 获得当前文件的 上级目录
                        File parent = new File(file.getParent());

                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                        // 获得当前文件的 输出流
                        FileOutputStream _outZipFile = new FileOutputStream(file);
                        // Each file is written through its own 1 KB buffered stream. That stream
                        // is flushed and closed before the next entry is read.
                        BufferedOutputStream outZipBuff = new BufferedOutputStream(_outZipFile, 1024);

                        // 定义缓存字节数组，表示每次向硬盘写1024字节的数据
                        byte[] buffer = new byte[1024];

                        // 上次通知进度时的解压字节数
                        int lastSentSize = 0;

                        // 解压文件大小
                        int size = 0;
                        while ((size = zip.read(buffer)) != -1) {
                            outZipBuff.write(buffer, 0, size);
                            count += size;

                            // 每解压超过4KB通知一次进度
                            if ((count - lastSentSize) > (1024 * 4)) {
                                // Progress is throttled to one message after more than 4096 bytes
                                // since the last one. lastSentSize starts at 0 for each file while
                                // count keeps running across files.
                                unzipHandler.sendEmptyMessage(count);
                                lastSentSize = count;
                            }
                        }

                        // 刷新缓存数组
                        outZipBuff.flush();
                        // close happens only after the whole entry has been read, so a failed read
                        // leaves the rest of the pipeline to the outer error path.
                        outZipBuff.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    unzipErro("解压失败1");
                    return;
                }
            }
            // 关闭数据流
            zip.close();

        } catch (Exception e) {
            // Errors opening or reading the archive itself, outside a single entry, end up here as
            // "解压失败2".
            e.printStackTrace();
            unzipErro("解压失败2");
            return;
        }
        // Queued progress messages are dropped so none arrive after completion, and the archive is
        // deleted only after every entry was extracted.
        unzipHandler.removeCallbacksAndMessages(null);

        // 删除压缩包
        unZipFile.delete();

        // The final notice is posted to the UI thread, while the earlier calls in this method ran
        // on the download thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nativeAndroid.callExternalInterface("gameSessionInfo", "");
            }
        });

    }

    private static String getFileDirByUrl(String url) {
        return url.substring(0, url.lastIndexOf('/') + 1).replaceFirst("://", "/").replace(":", "#0A");
    }


    /**
     * 软键盘弹出或收起时调整内容视图的高度
     */
    public static class AndroidBug5497Workaround {

        /**
         * The instance is kept alive only by the layout listener it registers, so no reference
         * needs to be stored.
         */
        public static void assistActivity(Activity activity) {
            new AndroidBug5497Workaround(activity);
        }

        /**
         * The first child of the content frame, here the player's root layout, whose height is
         * adjusted.
         */
        private View mChildOfContent;
        /**
         * Starts at 0, so the first layout pass always takes the resize branch and sets an
         * explicit height.
         */
        private int usableHeightPrevious;
        /**
         * The child's own layout params are changed in place; requestLayout makes the new height
         * apply.
         */
        private FrameLayout.LayoutParams frameLayoutParams;

        /**
         * Needs a content view already set, otherwise getChildAt(0) is null. The listener fires on
         * every global layout of that child.
         */
        private AndroidBug5497Workaround(Activity activity) {
            FrameLayout content = activity.findViewById(android.R.id.content);
            mChildOfContent = content.getChildAt(0);
            mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    possiblyResizeChildOfContent();
                }
            });
            frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        }

        /**
         * Compares the visible frame height with the root view height. If more than a quarter is
         * hidden, the child shrinks to the visible height; otherwise it takes the full root
         * height. Example: a 2000 px root with 1200 visible hides 800, which is over 500, so the
         * height becomes 1200. With 1900 visible it hides 100, so the height stays 2000.
         */
        private void possiblyResizeChildOfContent() {
            int usableHeightNow = computeUsableHeight();
            // Work happens only when the visible height changed, which avoids requesting a layout
            // on every pass, since requestLayout itself triggers another global layout.
            if (usableHeightNow != usableHeightPrevious) {
                int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
                int heightDifference = usableHeightSansKeyboard - usableHeightNow;
                if (heightDifference > (usableHeightSansKeyboard / 4)) {
                    // keyboard probably just became visible
                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                } else {
                    // keyboard probably just became hidden
                    frameLayoutParams.height = usableHeightSansKeyboard;
                }
                mChildOfContent.requestLayout();
                usableHeightPrevious = usableHeightNow;
            }
        }

        /**
         * The window's visible frame excludes areas covered by the soft keyboard and system bars,
         * so its height is the space the content can use.
         */
        private int computeUsableHeight() {
            Rect r = new Rect();
            mChildOfContent.getWindowVisibleDisplayFrame(r);
            return (r.bottom - r.top);
        }

    }

}
