package com.zalvavo.pms;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.zalvavo.pms.activity.CeliangListActivity;

import java.io.File;

import org.apache.cordova.Bridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.MsgServer;
import stubserver.PmsServer;

/**
 * The program's start, with Robolectric as the Android host: starts the stub servers, launches
 * MainActivity from the manifest's launcher intent, prints what it shows, then opens the drawing
 * list as the login page's link does. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        File data = new File(System.getProperty("stubs.data"));
        PmsServer pms = PmsServer.start(9757, new File(data, "pms"));
        MsgServer msg = MsgServer.start(9011, new File(data, "messages.json"));
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("com.zalvavo.pms");
            MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            WebView page = (WebView) Bridge.plugins(main).getPlugin("CoreAndroid").webView.getView();
            System.out.println("Started:   " + main.getLocalClassName());
            System.out.println("Page:      " + shadowOf(page).getLastLoadedUrl());
            for (String name : new String[]{"ActivityService", "LocationService"}) {
                System.out.println("Plug-in:   " + name + " -> " + Bridge.plugins(main).getPlugin(name).getClass().getName());
            }
            System.out.println("RD:        " + Bridge.exec(main, "ActivityService", "RD", "[]"));

            Bridge.exec(main, "ActivityService", CeliangListActivity.class.getName(),
                    "[{\"xmbh\":\"XM001\",\"userid\":\"u001\",\"xmmc\":\"示例项目\"}]");
            Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
            CeliangListActivity list = Robolectric.buildActivity(CeliangListActivity.class, open).setup().get();
            ExpandableListView floors = (ExpandableListView) list.findViewById(R.id.wangluolist);
            for (int i = 0; i < 100 && floors.getExpandableListAdapter().getGroupCount() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            for (int g = 0; g < floors.getExpandableListAdapter().getGroupCount(); g++) {
                StringBuilder line = new StringBuilder("Drawings:  " + floors.getExpandableListAdapter().getGroup(g) + ":");
                for (int c = 0; c < floors.getExpandableListAdapter().getChildrenCount(g); c++) {
                    line.append(" ").append(((com.zalvavo.pms.bean.TuzhiBean) floors.getExpandableListAdapter()
                            .getChild(g, c)).getFloorNum()).append("层");
                }
                System.out.println(line);
            }
        } finally {
            pms.stop();
            msg.stop();
        }
    }
}
