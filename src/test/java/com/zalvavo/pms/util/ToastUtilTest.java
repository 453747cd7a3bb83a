/*
 * Checks that ToastUtil.showShortToastForDebug shows a short toast only while Constants.isDebug is
 * true.
 */
package com.zalvavo.pms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilTest {

    @Test
    public void debugToastShowsOnlyInDebugMode() {
        MyApp.context = RuntimeEnvironment.getApplication();
        // isDebug is static and shared by every test in the run, so its value is saved here and
        // restored in the finally block.
        boolean debug = Constants.isDebug;
        try {
            Constants.isDebug = false;
            ToastUtil.showShortToastForDebug("成功");
            // Null means no toast was made while debug was off.
            assertNull(ShadowToast.getTextOfLatestToast());
            Constants.isDebug = true;
            ToastUtil.showShortToastForDebug("成功");
            assertEquals("成功", ShadowToast.getTextOfLatestToast());
            assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        } finally {
            Constants.isDebug = debug;
        }
    }
}
