package com.zalvavo.pms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zalvavo.pms.nativeservice.ActivityService;
import com.zalvavo.pms.nativeservice.LocationService;

import java.io.File;

import org.apache.cordova.Bridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensLoginPageWithBothPluginsAndSavesTheCountOnStop() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalvavo.pms");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();

        WebView webView = (WebView) Bridge.plugins(activity).getPlugin("CoreAndroid").webView.getView();
        assertEquals("file:///android_asset/www/login.html?app=1", shadowOf(webView).getLastLoadedUrl());
        assertEquals(ActivityService.class, Bridge.plugins(activity).getPlugin("ActivityService").getClass());
        assertEquals(LocationService.class, Bridge.plugins(activity).getPlugin("LocationService").getClass());

        ActivityService.loginCount = 3;
        controller.pause().stop();
        File count = new File(activity.getFilesDir(), "cscec81app/pwdcount.txt");
        assertEquals("3", new String(java.nio.file.Files.readAllBytes(count.toPath()), "UTF-8"));
    }
}
