/*
 * Robolectric tests of CeliangListActivity, launched the way MainActivity would through the Bridge
 * with a JSON argument, against a stub PmsServer on port 9757 serving files from stubs.data/pms.
 * The network tab groups drawings by building and marks a row as downloaded when its floor .txt is
 * saved under my_PATH_txt, even with no .dwg. The local tab lists only those saved drawings. Tests
 * seed saved files with saveLocal, poll with waitFor until asynchronous loading settles, and read
 * rows through the adapter; clean deletes every XM001 folder first, so no state carries between
 * tests.
 */
package com.zalvavo.pms.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zalvavo.pms.MainActivity;
import com.zalvavo.pms.R;
import com.zalvavo.pms.bean.TuzhiBean;
import com.zalvavo.pms.util.MyApp;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.apache.cordova.Bridge;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PmsServer;

@RunWith(RobolectricTestRunner.class)
public class CeliangListActivityTest {
    /**
     * Stub data root, shared by the server, the expected-value reader floorJson and the byte
     * comparison of downloads.
     */
    private static final File DATA = new File(System.getProperty("stubs.data"), "pms");
    private static PmsServer server;

    /**
     * One server serves the whole class because every test talks to the same port and data.
     */
    @BeforeClass
    public static void startServer() {
        server = PmsServer.start(9757, DATA);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void clean() {
        // All six drawing roots are cleared, since downloads, saved floors and the marker folders
        // are spread across them.
        for (String dir : new String[] {MyApp.my_PATH, MyApp.my_PATH_txt, MyApp.my_PATH_ZHU, MyApp.my_PATH_QIANG,
                MyApp.my_PATH_BAN, MyApp.my_PATH_QITI}) {
            delete(new File(dir, "XM001"));
        }
    }

    /**
     * T102 and T201 are saved before opening, so the network list shows building 1 and building 2
     * with only the T101 row unmarked. After saving T101, a pull gesture reloads the list and
     * marks it too. The local tab then lists all three, grouped by building.
     */
    @Test
    public void networkAndLocalTabsListTheDrawingsAndPullRefreshes() throws Exception {
        saveLocal("T102");
        saveLocal("T201");
        CeliangListActivity a = open("XM001").setup().get();
        ExpandableListView net = a.findViewById(R.id.wangluolist);
        waitFor(() -> net.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("1号楼", groupText(net, 0));
        assertEquals("2号楼", groupText(net, 1));
        assertEquals("2层", ((TextView) row(net, 0, 1).findViewById(R.id.tuzhi_floor)).getText().toString());
        assertEquals("1层", ((TextView) row(net, 1, 0).findViewById(R.id.tuzhi_floor)).getText().toString());
        assertMarks(net, 0, 0, false);
        assertMarks(net, 0, 1, true);
        assertMarks(net, 1, 0, true);

        saveLocal("T101");
        View pull = a.findViewById(R.id.refresh_view1);
        // A 990-pixel downward drag whose three events share down time t, with event times rising
        // by 50 ms.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 1000, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 1000, 0));
        // The condition also waits for the mark, because the group count is already 2 before the
        // reload finishes.
        waitFor(() -> net.getExpandableListAdapter().getGroupCount() == 2 && child(net, 0, 0).isHasdownload());
        assertMarks(net, 0, 0, true);

        a.findViewById(R.id.bendi).performClick();
        ExpandableListView local = a.findViewById(R.id.bendilist);
        assertEquals(View.VISIBLE, local.getVisibility());
        assertEquals(View.GONE, pull.getVisibility());
        assertEquals("1号楼", groupText(local, 0));
        assertEquals("2号楼", groupText(local, 1));
        assertEquals("T101", child(local, 0, 0).getFileCode());
        assertEquals("T102", child(local, 0, 1).getFileCode());
        assertEquals("T201", child(local, 1, 0).getFileCode());
    }

    /**
     * With no xmbh the screen only toasts, sets no adapter and leaves the title unset. With no
     * active network at startup it toasts and shows layout_refresh. After the network is restored,
     * clicking that view loads both groups and hides it.
     */
    @Test
    public void missingProjectOnlyToastsAndNoNetworkShowsTheEmptyStateButton() throws Exception {
        CeliangListActivity a = open(null).setup().get();
        assertEquals("未获取到项目信息！", ShadowToast.getTextOfLatestToast());
        assertNull(((ExpandableListView) a.findViewById(R.id.wangluolist)).getExpandableListAdapter());
        assertFalse("实测实量".equals(((TextView) a.findViewById(R.id.head_title)).getText().toString()));

        // The controller is not set up yet, so the network can be removed before onCreate runs.
        ActivityController<CeliangListActivity> c = open("XM001");
        ConnectivityManager cm = (ConnectivityManager) c.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so it can be restored before the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        a = c.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络异常，请检查网络！", ShadowToast.getTextOfLatestToast());
        View empty = a.findViewById(R.id.layout_refresh);
        assertEquals(View.VISIBLE, empty.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        empty.performClick();
        ExpandableListView net = a.findViewById(R.id.wangluolist);
        waitFor(() -> net.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals(View.GONE, empty.getVisibility());
    }

    /**
     * Downloading T102 writes a .dwg byte-identical to the stub drawing and a .txt equal to its
     * floor entry in projects.json. Only that row becomes marked, and the local tab shows a single
     * group holding T102.
     */
    @Test
    public void downloadSavesTheDrawingAndItsFloorJson() throws Exception {
        CeliangListActivity a = open("XM001").setup().get();
        ExpandableListView net = a.findViewById(R.id.wangluolist);
        waitFor(() -> net.getExpandableListAdapter().getGroupCount() == 2);
        View row = row(net, 0, 1);
        assertMarks(net, 0, 1, false);
        row.findViewById(R.id.tuzhi_download).performClick();
        File txt = new File(MyApp.my_PATH_txt + "/XM001/T102.txt");
        waitFor(() -> txt.exists() && net.getExpandableListAdapter().getGroupCount() == 2
                && child(net, 0, 1).isHasdownload());

        assertArrayEquals(Files.readAllBytes(new File(DATA, "drawings/T102.dwg").toPath()),
                Files.readAllBytes(new File(MyApp.my_PATH + "/XM001/T102.dwg").toPath()));
        // Parsed JSON is compared, so key order and spacing in the saved file do not matter.
        assertEquals(floorJson("T102"), JsonParser.parseString(new String(Files.readAllBytes(txt.toPath()), "UTF-8")));
        assertMarks(net, 0, 1, true);
        assertMarks(net, 0, 0, false);
        a.findViewById(R.id.bendi).performClick();
        ExpandableListView local = a.findViewById(R.id.bendilist);
        assertEquals(1, local.getExpandableListAdapter().getGroupCount());
        assertEquals("T102", child(local, 0, 0).getFileCode());
    }

    /**
     * A long press on a local drawing asks for confirmation; cancel keeps the .dwg, .txt and
     * marker file. Confirm deletes the .dwg and .txt and the marker folder's contents, and empties
     * the local list. The network list reloads with T101 unmarked and layout_refresh visible.
     */
    @Test
    public void longPressOnLocalDrawingDeletesItOnlyAfterConfirm() throws Exception {
        saveLocal("T101");
        File dwg = new File(MyApp.my_PATH + "/XM001/T101.dwg");
        File txt = new File(MyApp.my_PATH_txt + "/XM001/T101.txt");
        File marker = new File(MyApp.my_PATH_ZHU + "/XM001/T101/old/m1.txt");
        write(dwg, "dwg");
        write(marker, "{}");
        CeliangListActivity a = open("XM001").setup().get();
        ExpandableListView net = a.findViewById(R.id.wangluolist);
        waitFor(() -> net.getExpandableListAdapter().getGroupCount() == 2);
        a.findViewById(R.id.bendi).performClick();
        ExpandableListView local = a.findViewById(R.id.bendilist);
        local.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();

        // getChildAt indexes the list's visible views, so child 0 is the group header, which opens
        // no dialog, and child 1 is the T101 row.
        local.getChildAt(0).performLongClick();
        assertNull(ShadowDialog.getLatestDialog());
        local.getChildAt(1).performLongClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(texts(d.getWindow().getDecorView()).contains("确定删除此本地图纸？"));
        button(d.getWindow().getDecorView(), "取消").performClick();
        assertFalse(d.isShowing());
        assertTrue(dwg.exists() && txt.exists() && marker.exists());

        local.getChildAt(1).performLongClick();
        d = ShadowDialog.getLatestDialog();
        button(d.getWindow().getDecorView(), "确定").performClick();
        assertFalse(d.isShowing());
        assertFalse(dwg.exists() || txt.exists());
        // The T101 folder stays, but its "old" subfolder and the marker in it are gone.
        assertEquals(0, new File(MyApp.my_PATH_ZHU + "/XM001/T101").list().length);
        assertEquals(0, local.getExpandableListAdapter().getGroupCount());
        waitFor(() -> net.getExpandableListAdapter().getGroupCount() == 2);
        assertMarks(net, 0, 0, false);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_refresh).getVisibility());
    }

    /**
     * Launches MainActivity and asks ActivityService to start the list screen; a null xmbh leaves
     * the key out of the JSON. The controller for the started intent is returned before setup, so
     * callers can change the environment first.
     */
    private ActivityController<CeliangListActivity> open(String xmbh) {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalvavo.pms");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Bridge.exec(main, "ActivityService", CeliangListActivity.class.getName(),
                "[{" + (xmbh == null ? "" : "\"xmbh\":\"" + xmbh + "\",") + "\"userid\":\"u001\",\"xmmc\":\"P\"}]");
        return Robolectric.buildActivity(CeliangListActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent);
    }

    /**
     * Up to 100 rounds of looper idle and a 50 ms sleep, about five seconds. A last idle and
     * assert then report a timeout as a test failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * Scans every building's floorlist in the XM001 array of projects.json for the given fileCode,
     * failing with an AssertionError naming the code when none matches.
     */
    private static JsonElement floorJson(String fileCode) throws Exception {
        for (JsonElement b : JsonParser.parseString(new String(Files.readAllBytes(new File(DATA, "projects.json")
                .toPath()), "UTF-8")).getAsJsonObject().getAsJsonArray("XM001")) {
            for (JsonElement f : b.getAsJsonObject().getAsJsonArray("floorlist")) {
                if (f.getAsJsonObject().get("fileCode").getAsString().equals(fileCode)) {
                    return f;
                }
            }
        }
        throw new AssertionError(fileCode);
    }

    /**
     * Writing this file is what marks a drawing as downloaded for both tabs.
     */
    private static void saveLocal(String fileCode) throws Exception {
        write(new File(MyApp.my_PATH_txt + "/XM001/" + fileCode + ".txt"), floorJson(fileCode).toString());
    }

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    /**
     * Depth-first: children go first because a directory with contents cannot be deleted; a
     * missing path is a no-op.
     */
    private static void delete(File f) {
        File[] files = f.listFiles();
        if (files != null) {
            for (File c : files) {
                delete(c);
            }
        }
        f.delete();
    }

    private static TuzhiBean child(ExpandableListView list, int g, int c) {
        return (TuzhiBean) list.getExpandableListAdapter().getChild(g, c);
    }

    private static View row(ExpandableListView list, int g, int c) {
        // Builds a fresh row view with no view to reuse, so it shows current adapter data whether
        // or not the group is expanded.
        return list.getExpandableListAdapter().getChildView(g, c, false, null, list);
    }

    private static String groupText(ExpandableListView list, int g) {
        ExpandableListAdapter ad = list.getExpandableListAdapter();
        return ((TextView) ad.getGroupView(g, false, null, list)).getText().toString();
    }

    /**
     * Downloaded rows show tuzhi_status and hide tuzhi_download; others are the reverse.
     */
    private static void assertMarks(ExpandableListView list, int g, int c, boolean downloaded) {
        View row = row(list, g, c);
        assertEquals(downloaded ? View.VISIBLE : View.GONE, row.findViewById(R.id.tuzhi_status).getVisibility());
        assertEquals(downloaded ? View.GONE : View.VISIBLE, row.findViewById(R.id.tuzhi_download).getVisibility());
    }

    /**
     * Joins the text of every TextView in the tree with '|' after each child; a TextView, which
     * includes a Button, returns its own text without descending.
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i))).append('|');
            }
        }
        return sb.toString();
    }

    /**
     * Depth-first search returning the first Button whose text matches exactly, or null if none
     * does.
     */
    private static Button button(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(text)) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
