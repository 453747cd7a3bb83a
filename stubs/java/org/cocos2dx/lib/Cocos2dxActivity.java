/*
 * Stand-in for the Cocos2d-x engine activity: it loads the native library named by the
 * manifest (meta-data "android.app.lib_name") and hands taps on its drawing surface to the
 * native side. The CAD system and its renderer are not rebuilt; the surface is a plain View.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

    private static native void nativeTouch(float x, float y);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            System.loadLibrary(info.metaData.getString("android.app.lib_name"));
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        FrameLayout frame = new FrameLayout(this);
        frame.addView(new Surface(this), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(frame);
    }

    /** The drawing surface: a tap (down then up) goes to the native side in view coordinates. */
    static class Surface extends View {
        Surface(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    return true;
                case MotionEvent.ACTION_UP:
                    nativeTouch(event.getX(), event.getY());
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }
    }
}
