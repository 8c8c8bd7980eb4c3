/*
 * Base for tests that play the game's side against a real launch of MainActivity. launch runs
 * before each test, takes the activity through setup (create, start, resume, visible) and pulls
 * out the engine stub the activity built. call, last and await all go through that engine, and
 * await polls because some replies come from another thread.
 */
package org.egret.android_yinghe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

/** Launches MainActivity as Android would and plays the game's part through the engine stand-in. */
public abstract class GameHarness {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected EgretNativeAndroid engine;

    @Before
    public void launch() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Read from MainActivity's private field nativeAndroid, so renaming that field breaks
        // every test built on this class.
        Field field = MainActivity.class.getDeclaredField("nativeAndroid");
        field.setAccessible(true);
        engine = (EgretNativeAndroid) field.get(activity);
    }

    /** The game calls a name that the app registered. */
    protected void call(String name, String message) {
        engine.callFromGame(name, message);
        // Idling runs what the interface posted to the main thread, so its reply is recorded
        // before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last value the app sent to the game under a name, or null. */
    protected String last(String name) {
        List<String> values = engine.sentToGame(name);
        return values.isEmpty() ? null : values.get(values.size() - 1);
    }

    /** Waits, idling the main looper, until the app has sent something under a name. */
    protected String await(String name) throws InterruptedException {
        return await(name, 1);
    }

    /** Waits, idling the main looper, until the app has sent as many values under a name. */
    protected String await(String name, int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        // count lets a test wait for a second reply under a name that already has one; the assert
        // below fails the test after 10 seconds.
        while (engine.sentToGame(name).size() < count) {
            assertTrue("nothing sent as " + name, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return last(name);
    }
}
