/*
 * Keeps the Activity handed to its constructor; the class has no other members.
 */
package org.egret.android_yinghe;

import android.app.Activity;

public class PermissionPageUtils {

    private final Activity activity;

    public PermissionPageUtils(Activity activity) {
        this.activity = activity;
    }
}
