/*
 * Tests the path from the project's floor list to the drawing screen, against a local server on
 * port 9757 fed from the folder named by the stubs.data system property. openList launches
 * MainActivity, opens CeliangListActivity through the bridge for project XM001 and user u001, and
 * puts the drawing and floor files in place. tapFloor then picks the first floor and returns the
 * intent that starts AppActivity, which the drawing tests build. Tests share state through files
 * under the MyApp folders, where each marker type keeps records in old and new subfolders, and
 * through the MxTestJava singleton's list of markers.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavo.pms.MainActivity;
import com.zalvavo.pms.R;
import com.zalvavo.pms.activity.Celiang.QiangActivity;
import com.zalvavo.pms.activity.Celiang.QitiActivity;
import com.zalvavo.pms.activity.Celiang.ZhuActivity;
import com.zalvavo.pms.activity.CeliangListActivity;
import com.zalvavo.pms.bean.CadBean;
import com.zalvavo.pms.bean.TuzhiBean;
import com.zalvavo.pms.util.MyApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.cordova.Bridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.PmsServer;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * Its projectNumber XM001 and fileCode T101 match the folders and the drawing path the tests
     * use.
     */
    private static final String FLOOR = "{\"buildNum\":\"1\",\"floorNum\":\"1\",\"floorHeight\":\"3\",\"buildId\":\"1001\","
            + "\"floorId\":\"101\",\"fileCode\":\"T101\",\"projectNumber\":\"XM001\",\"fileName\":\"drawings/T101.dwg\"}";
    private PmsServer pms;

    @Before
    public void startServer() {
        // A fresh server for each test, stopped in stopServer so the port is free for the next
        // one.
        pms = PmsServer.start(9757, new File(System.getProperty("stubs.data"), "pms"));
    }

    @After
    public void stopServer() {
        pms.stop();
    }

    @Test
    public void openingFloorSavesGradedRecordsThenStartsDrawingAndOfflineOpensAtOnce() throws Exception {
        CeliangListActivity list = openList();
        // A leftover file in the old folder must be cleared when the floor is opened.
        File stale = new File(MyApp.my_PATH_ZHU + "/XM001/T101/old/stale.txt");
        write(stale, "{}");
        Intent open = tapFloor(list);
        assertFalse(stale.exists());
        // Each record is saved with its icon, status and result; for example, 7-101-z2 gets
        // zhu_r_002.webp, status 2 and result 3.
        assertSaved(MyApp.my_PATH_ZHU, "7-101-z1", "zhu_g_001.webp", 1, 1);
        assertSaved(MyApp.my_PATH_ZHU, "7-101-z2", "zhu_r_002.webp", 2, 3);
        assertSaved(MyApp.my_PATH_QIANG, "7-101-q1", "qiang_g_003.webp", 1, 1);
        assertSaved(MyApp.my_PATH_QIANG, "7-101-q2", "qiang_r_004.webp", 2, 2);
        assertSaved(MyApp.my_PATH_BAN, "7-101-b1", "ban_g_005.webp", 1, 1);
        assertSaved(MyApp.my_PATH_BAN, "7-101-b2", "ban_r_006.webp", 2, 3);
        assertSaved(MyApp.my_PATH_QITI, "7-101-t1", "qiti_g_007.webp", 1, 1);
        assertSaved(MyApp.my_PATH_QITI, "7-101-t2", "qiti_r_008.webp", 2, 2);
        assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
        // The drawing path joins my_PATH, the project number and the file code.
        assertEquals(MyApp.my_PATH + "/XM001/T101.dwg", open.getStringExtra("file"));
        assertEquals("101", ((TuzhiBean) open.getSerializableExtra("bean")).getFloorId());

        list = openList();
        // With no active network the floor opens at once: the started activity is read straight
        // after the click with no polling, and it still points at the local drawing.
        shadowOf((ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        clickFloor(list);
        ShadowActivity.IntentForResult offline = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(MyApp.my_PATH + "/XM001/T101.dwg", offline.intent.getStringExtra("file"));
        assertEquals("T101", ((TuzhiBean) offline.intent.getSerializableExtra("bean")).getFileCode());
    }

    @Test
    public void drawingShowsSavedMarkersRunsToolsAndTogglesLayers() throws Exception {
        Intent open = tapFloor(openList());
        String z1 = read(new File(MyApp.my_PATH_ZHU + "/XM001/T101/old/7-101-z1.txt"));
        // A copy of record z1 with temp changed from 1 to 4 is put in the new folder before the
        // drawing opens, after which 7 markers are shown.
        write(new File(MyApp.my_PATH_ZHU + "/XM001/T101/new/7-101-z1.txt"), z1.replace("\"temp\":1", "\"temp\":4"));
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, open).setup().get();
        assertEquals(7, MxTestJava.getInstance().getAllpopview().size());

        File log = new File(Environment.getExternalStorageDirectory().getPath() + "/MxSample/commands.log");
        // The log is cleared first so the read below sees only the command from this click.
        log.delete();
        activity.findViewById(R.id.newdwg).performClick();
        assertEquals("MT_New\n", read(log));
        activity.findViewById(R.id.mytest).performClick();
        // The mytest button adds one marker.
        assertEquals(8, MxTestJava.getInstance().getAllpopview().size());

        activity.findViewById(R.id.view_tuceng).performClick();
        ListView layers = (ListView) activity.findViewById(R.id.tucenglist);
        assertEquals(View.VISIBLE, layers.getVisibility());
        // The drawing has three layers, listed in the order 0, AXIS, WALL.
        assertEquals(3, layers.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(new String[]{"0", "AXIS", "WALL"}[i], layerRow(layers, i).getText().toString());
        }
        int grey = activity.getResources().getColor(R.color.qianhuise);
        // Clicking a layer row greys its name and clicking it again turns it black, while other
        // rows stay black.
        layers.performItemClick(layerRow(layers, 1), 1, 1);
        assertEquals(grey, layerRow(layers, 1).getCurrentTextColor());
        assertEquals(Color.BLACK, layerRow(layers, 0).getCurrentTextColor());
        layers.performItemClick(layerRow(layers, 1), 1, 1);
        assertEquals(Color.BLACK, layerRow(layers, 1).getCurrentTextColor());
    }

    @Test
    public void tapWithTypePickedPlacesNumberedMarkerAndOpensItsForm() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, tapFloor(openList())).setup().get();
        int markers = MxTestJava.getInstance().getAllpopview().size();

        // A marker gets the next number for its type, so the second zhu marker is zhu_y_002.webp
        // and the first qiang marker is qiang_y_001.webp. Its id joins the user id, the floor id
        // and 32 hex digits.
        CadBean first = place(activity, R.id.view_zhu, 900, 900, ZhuActivity.class, 100001);
        assertEquals("zhu_y_001.webp", first.getIcon());
        assertEquals(0, first.getType());
        assertTrue(first.getPopviewid(), first.getPopviewid().matches("u001-101-[0-9a-f]{32}"));
        assertEquals(900.0, first.getX(), 0.001);
        assertEquals(markers + 1, MxTestJava.getInstance().getAllpopview().size());

        // Once a marker is placed the type is no longer picked, so a plain tap starts no form and
        // adds no marker.
        tap(activity, 700, 700);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(markers + 1, MxTestJava.getInstance().getAllpopview().size());

        assertEquals("zhu_y_002.webp", place(activity, R.id.view_zhu, 950, 950, ZhuActivity.class, 100001).getIcon());
        CadBean wall = place(activity, R.id.view_qiang, 800, 600, QiangActivity.class, 100002);
        assertEquals("qiang_y_001.webp", wall.getIcon());
        assertEquals(1, wall.getType());
        assertEquals("qiti_y_001.webp", place(activity, R.id.view_qiti, 600, 800, QitiActivity.class, 100004).getIcon());
    }

    @Test
    public void tapOnSavedMarkerOpensItsFormForUpdate() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, tapFloor(openList())).setup().get();
        // This point hits saved marker 7-101-z1, whose form opens with flag "update" and request
        // code 100001.
        tap(activity, 1200, 800);
        ShadowActivity.IntentForResult form = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ZhuActivity.class.getName(), form.intent.getComponent().getClassName());
        assertEquals(100001, form.requestCode);
        assertEquals("update", form.intent.getStringExtra("flag"));
        CadBean cb = (CadBean) form.intent.getSerializableExtra("cadbean");
        assertEquals("7-101-z1", cb.getPopviewid());
        assertEquals("zhu_g_001.webp", cb.getIcon());
        assertNotNull(form.intent.getSerializableExtra("tuzhibean"));

        // This point hits a saved qiti marker; building its QitiActivity form shows -2 in
        // dongkouchicun4.
        tap(activity, 1500, 5200);
        Intent masonry = shadowOf(activity).getNextStartedActivityForResult().intent;
        QitiActivity qiti = Robolectric.buildActivity(QitiActivity.class, masonry).setup().get();
        assertEquals("-2", ((TextView) qiti.findViewById(R.id.dongkouchicun4)).getText().toString());
    }

    private CeliangListActivity openList() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zalvavo.pms");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // ActivityService is asked to start CeliangListActivity, and the intent it starts is
        // captured to build the list below.
        Bridge.exec(main, "ActivityService", CeliangListActivity.class.getName(),
                "[{\"xmbh\":\"XM001\",\"userid\":\"u001\",\"xmmc\":\"P\"}]");
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        File dwg = new File(MyApp.my_PATH + "/XM001/T101.dwg");
        dwg.getParentFile().mkdirs();
        Files.copy(new File(System.getProperty("stubs.data"), "pms/drawings/T101.dwg").toPath(), dwg.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        write(new File(MyApp.my_PATH_txt + "/XM001/T101.txt"), FLOOR);
        // Clearing each type's new folder keeps records left by an earlier test from showing up.
        for (String base : new String[]{MyApp.my_PATH_ZHU, MyApp.my_PATH_QIANG, MyApp.my_PATH_BAN, MyApp.my_PATH_QITI}) {
            File[] saved = new File(base + "/XM001/T101/new").listFiles();
            for (int i = 0; saved != null && i < saved.length; i++) {
                saved[i].delete();
            }
        }
        CeliangListActivity list = Robolectric.buildActivity(CeliangListActivity.class, open).setup().get();
        ExpandableListView floors = (ExpandableListView) list.findViewById(R.id.wangluolist);
        // The list is filled later, so the main looper is idled every 50 ms, for up to 5 seconds,
        // until the first group appears.
        for (int i = 0; i < 100 && floors.getExpandableListAdapter().getGroupCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return list;
    }

    private void clickFloor(CeliangListActivity list) {
        ExpandableListView floors = (ExpandableListView) list.findViewById(R.id.wangluolist);
        floors.expandGroup(0);
        // Flat position 1 is the first child of group 0, because position 0 is the group's own row
        // once it is expanded.
        floors.performItemClick(null, 1, 0);
    }

    private Intent tapFloor(CeliangListActivity list) throws Exception {
        clickFloor(list);
        ShadowActivity.IntentForResult started = null;
        // Polls the same way, for up to 5 seconds, for the activity that the click starts.
        for (int i = 0; i < 100 && (started = shadowOf(list).getNextStartedActivityForResult()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return started.intent;
    }

    private void tap(AppActivity activity, float x, float y) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The drawing surface is the first child of the content view's first child; it gets a DOWN
        // and an UP at the same point.
        View surface = ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs whatever the tap posted, such as starting a form.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CadBean place(AppActivity activity, int type, float x, float y, Class<?> form, int requestCode) {
        activity.findViewById(type).performClick();
        tap(activity, x, y);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(form.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // A new marker's form has no flag, unlike the "update" flag of a saved one.
        assertNull(started.intent.getStringExtra("flag"));
        assertNotNull(started.intent.getSerializableExtra("tuzhibean"));
        return (CadBean) started.intent.getSerializableExtra("cadbean");
    }

    private TextView layerRow(ListView layers, int position) {
        // Each row is made fresh from the adapter, so its colour reflects the adapter's current
        // state rather than a view already on screen.
        return (TextView) layers.getAdapter().getView(position, null, layers).findViewById(R.id.tucengname);
    }

    private void assertSaved(String base, String id, String icon, int status, int result) throws Exception {
        // Saved records hold the marker under "cb".
        JSONObject cb = new JSONObject(read(new File(base + "/XM001/T101/old/" + id + ".txt"))).getJSONObject("cb");
        assertEquals(id, icon, cb.getString("icon"));
        assertEquals(id, status, cb.getInt("status"));
        assertEquals(id, result, cb.getInt("result"));
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static void write(File f, String text) throws Exception {
        // Parent folders are made first, since the project folders may not exist yet.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
