/*
 * Stand-in for the native game engine, which can't be had here. It runs and draws no game:
 * it keeps the interfaces that the app registers and the messages that the app sends to the
 * game, so that whoever plays the game's part can call a registered name and read the answers.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {

    private static final String TAG = "EgretNativeAndroid";

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
        public String preloadPath;
    }

    public final Config config = new Config();

    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    // name and value of each message to the game, in order; the download thread sends too
    private final List<String[]> sent = new ArrayList<>();
    private String gameUrl;
    private FrameLayout rootLayout;
    private boolean running;

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    /** The stand-in stands for a device with OpenGL ES 2.0. */
    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String gameUrl) {
        this.gameUrl = gameUrl;
        // Here initialize only records the URL and makes an empty layout, while the real engine
        // also starts loading the game from that URL.
        rootLayout = new FrameLayout(context);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void resume() {
        running = true;
    }

    public void pause() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    /** A message to the game. */
    public void callExternalInterface(String name, String value) {
        Log.d(TAG, "to game " + name + ": " + value);
        synchronized (sent) {
            sent.add(new String[]{name, value});
        }
    }

    /** The game's side: calls a registered name, as its ExternalInterface.call would. */
    public void callFromGame(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface == null) {
            throw new IllegalArgumentException("No interface registered as " + name);
        }
        nativeInterface.callback(message);
    }

    /** The game's side: the values sent to it under a name, in order. */
    public List<String> sentToGame(String name) {
        List<String> values = new ArrayList<>();
        synchronized (sent) {
            for (String[] message : sent) {
                if (message[0].equals(name)) {
                    values.add(message[1]);
                }
            }
        }
        return values;
    }
}
