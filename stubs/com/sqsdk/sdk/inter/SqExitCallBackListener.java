/* Stand-in for the channel SDK's exit callback, which can't be had here. */
package com.sqsdk.sdk.inter;

public interface SqExitCallBackListener {
    /** The game shows its own exit dialog. */
    void onGameExit();

    /** The channel's dialog has confirmed the exit. */
    void onChannelExit();
}
