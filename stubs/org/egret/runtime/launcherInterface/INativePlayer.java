/*
 * Stand-in for the game engine's player interface, which can't be had here:
 * only the callback type that the app registers with the engine.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
