/*
 * A VideoView that only passes its context to the superclass and adds nothing.
 */
package org.egret.android_yinghe;

import android.content.Context;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {

    public CustomVideoView(Context context) {
        super(context);
    }
}
