/*
 * Robolectric tests that drive the drawing screen, AppActivity, and the measurement forms it
 * starts. A test places or taps a marker on the drawing surface and builds the form activity from
 * the captured intent. It fills fields, submits or deletes, and hands the form's result back to
 * AppActivity. It then checks the JSON file written in the type's "new" folder and the marker ids
 * reported by MxTestJava. setUp resets static project fields, empties the T101 marker folders and
 * copies the stub drawing in, so each test starts with no saved markers; the helpers are used in
 * the order open, place or tap, build form, then submit or confirmDelete.
 */
package com.zalvavo.pms.activity.Celiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalvavo.pms.R;
import com.zalvavo.pms.activity.CeliangListActivity;
import com.zalvavo.pms.bean.CadBean;
import com.zalvavo.pms.bean.TuzhiBean;
import com.zalvavo.pms.util.MyApp;
import com.zalvavo.pms.view.HelpView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.MxTestJava;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PmsServer;

@RunWith(RobolectricTestRunner.class)
public class FormsTest {
    /**
     * Shared drawing bean, refilled by setUp; open passes it as the "bean" extra and the delete
     * test passes it to MyApp.saveCadData, so both see the same project and file code.
     */
    private final TuzhiBean tb = new TuzhiBean();

    @Before
    public void setUp() throws Exception {
        // MyApp.context is static, so it is pointed at this test's application before any activity
        // is built.
        MyApp.context = RuntimeEnvironment.getApplication();
        // These statics are set directly because these tests never launch CeliangListActivity.
        CeliangListActivity.xmbh = "XM001";
        CeliangListActivity.userid = "u001";
        CeliangListActivity.xmmc = "P";
        tb.setFileCode("T101");
        tb.setFloorId("101");
        tb.setBuildNum("1");
        tb.setFloorNum("1");
        tb.setFloorHeight("3");
        tb.setProjectNumber("XM001");
        // Only the XM001/T101 "old" and "new" folders of the four marker types are emptied, one
        // level deep; listFiles returns null for a folder that does not exist yet, which the loop
        // condition allows for.
        for (String base : new String[]{MyApp.my_PATH_ZHU, MyApp.my_PATH_QIANG, MyApp.my_PATH_BAN,
                MyApp.my_PATH_QITI}) {
            for (String dir : new String[]{"/old", "/new"}) {
                File[] files = new File(base + "/XM001/T101" + dir).listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    files[i].delete();
                }
            }
        }
        // The stub drawing is copied from the directory named by the stubs.data system property to
        // the exact path open() passes as the "file" extra; mkdirs covers a first run and
        // REPLACE_EXISTING lets later runs overwrite the file.
        File dwg = new File(MyApp.my_PATH + "/XM001/T101.dwg");
        dwg.getParentFile().mkdirs();
        Files.copy(new File(System.getProperty("stubs.data"), "pms/drawings/T101.dwg").toPath(), dwg.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Placing a column marker writes its file at once, with temp 2 and an empty jb object.
     * Submitting with only chuizhidu1 filled shows a toast, writes nothing and keeps the form
     * open. With both chuizhidu fields, three pianchazhi fields and two added rows holding 4 and
     * 12, the file gets czd ["3","4"] and jmcc with the row values after the fixed three. The cb
     * part gets status 2, result 2 and the zhu_r_001 icon, and reopening the marker restores every
     * field and row.
     */
    @Test
    public void zhuFormChecksGradesSavesRedrawsAndReopensWithItsRows() throws Exception {
        AppActivity app = open();
        Intent fi = place(app, R.id.view_zhu);
        CadBean cb = (CadBean) fi.getSerializableExtra("cadbean");
        ZhuActivity zhu = Robolectric.buildActivity(ZhuActivity.class, fi).setup().get();
        assertEquals(2, saved(MyApp.my_PATH_ZHU, cb).getJSONObject("cb").getInt("temp"));
        assertEquals("{}", saved(MyApp.my_PATH_ZHU, cb).getJSONObject("jb").toString());

        type(zhu, R.id.chuizhidu1, "3");
        zhu.findViewById(R.id.submit).performClick();
        assertEquals("请输入垂直度2", ShadowToast.getTextOfLatestToast());
        assertEquals("{}", saved(MyApp.my_PATH_ZHU, cb).getJSONObject("jb").toString());
        assertFalse(zhu.isFinishing());

        type(zhu, R.id.chuizhidu2, "4", R.id.pianchazhi1, "1", R.id.pianchazhi2, "2", R.id.pianchazhi3, "3");
        zhu.findViewById(R.id.add).performClick();
        zhu.findViewById(R.id.add).performClick();
        LinearLayout rows = (LinearLayout) zhu.findViewById(R.id.newjmcc_layout);
        // Added rows are children of newjmcc_layout in click order, each with its own pianchazhi
        // field, so child 0 is the first added row.
        type(rows.getChildAt(0), R.id.pianchazhi, "4");
        type(rows.getChildAt(1), R.id.pianchazhi, "12");
        Intent result = submit(app, fi, zhu);
        assertEquals("addORupdate", result.getStringExtra("flag"));
        JSONObject file = saved(MyApp.my_PATH_ZHU, cb);
        assertEquals("[\"3\",\"4\"]", file.getJSONObject("jb").getJSONArray("czd").toString());
        assertEquals("[\"1\",\"2\",\"3\",\"4\",\"12\"]", file.getJSONObject("jb").getJSONArray("jmcc").toString());
        assertEquals(2, file.getJSONObject("cb").getInt("status"));
        assertEquals(2, file.getJSONObject("cb").getInt("result"));
        assertEquals("zhu_r_001.webp", file.getJSONObject("cb").getString("icon"));

        // After the result is handed back the drawing reports exactly one marker, and its id is
        // not the id carried in the placed bean.
        ArrayList<Long> ids = MxTestJava.getInstance().getAllpopview();
        assertEquals(1, ids.size());
        assertNotEquals(cb.getId(), (long) ids.get(0));
        // Tapping the same point now opens the existing marker: flag "update", with the bean
        // holding the marker's current id and the icon chosen by the grade.
        Intent ui = tap(app, 500, 500);
        CadBean ucb = (CadBean) ui.getSerializableExtra("cadbean");
        assertEquals("update", ui.getStringExtra("flag"));
        assertEquals((long) ids.get(0), ucb.getId());
        assertEquals("zhu_r_001.webp", ucb.getIcon());
        ZhuActivity again = Robolectric.buildActivity(ZhuActivity.class, ui).setup().get();
        assertEquals("4", text(again, R.id.chuizhidu2));
        rows = (LinearLayout) again.findViewById(R.id.newjmcc_layout);
        assertEquals(2, rows.getChildCount());
        // Added-row labels continue the numbering after the three fixed fields, so the second
        // added row, holding 12, is labelled with 5.
        assertEquals("偏差值4", text(rows.getChildAt(0), R.id.jmccname));
        assertEquals("偏差值5", text(rows.getChildAt(1), R.id.jmccname));
        assertEquals("12", text(rows.getChildAt(1), R.id.pianchazhi));
    }

    /**
     * Four houdu fields are typed, but with the form in its three-thickness mode only three are
     * saved: hd is ["1","2","3"], the 30 is dropped, status is 1 and the icon is ban_g_001.
     * Reopening shows xuantiaoban checked and houdu4layout hidden. Clicking qita shows it, and
     * submit then asks for houdu4 until houdu4 and houdu5 are filled. The five values give result
     * 3 and the ban_r_001 icon.
     */
    @Test
    public void banKeepsThreeThicknessesForCantileverSlabsAndNeedsFiveOtherwise() throws Exception {
        AppActivity app = open();
        Intent fi = place(app, R.id.view_ban);
        CadBean cb = (CadBean) fi.getSerializableExtra("cadbean");
        BanActivity ban = Robolectric.buildActivity(BanActivity.class, fi).setup().get();
        type(ban, R.id.houdu1, "1", R.id.houdu2, "2", R.id.houdu3, "3", R.id.houdu4, "30");
        submit(app, fi, ban);
        JSONObject file = saved(MyApp.my_PATH_BAN, cb);
        assertEquals("[\"1\",\"2\",\"3\"]", file.getJSONObject("jb").getJSONArray("hd").toString());
        assertEquals(1, file.getJSONObject("cb").getInt("status"));
        assertEquals("ban_g_001.webp", file.getJSONObject("cb").getString("icon"));

        Intent ui = tap(app, 500, 500);
        BanActivity again = Robolectric.buildActivity(BanActivity.class, ui).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.xuantiaoban)).isChecked());
        assertEquals(View.GONE, again.findViewById(R.id.houdu4layout).getVisibility());
        again.findViewById(R.id.qita).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.houdu4layout).getVisibility());
        again.findViewById(R.id.submit).performClick();
        assertEquals("请输入厚度4", ShadowToast.getTextOfLatestToast());
        type(again, R.id.houdu4, "4", R.id.houdu5, "20");
        // The reopened form is submitted with its own intent ui, so AppActivity matches the result
        // to the update request.
        submit(app, ui, again);
        file = saved(MyApp.my_PATH_BAN, cb);
        assertEquals("[\"1\",\"2\",\"3\",\"4\",\"20\"]", file.getJSONObject("jb").getJSONArray("hd").toString());
        assertEquals(3, file.getJSONObject("cb").getInt("result"));
        assertEquals("ban_r_001.webp", file.getJSONObject("cb").getString("icon"));
    }

    /**
     * Two openings are added but only the second is filled. dkcc keeps the blank one as an empty
     * array between the fixed four values and the filled one. On reopening, both added rows
     * return: the first has an empty dongkouchicun1, and the second is labelled as opening 3 and
     * holds 12.
     */
    @Test
    public void qitiKeepsABlankAddedOpeningAndReopensTheOnesAfterIt() throws Exception {
        AppActivity app = open();
        Intent fi = place(app, R.id.view_qiti);
        CadBean cb = (CadBean) fi.getSerializableExtra("cadbean");
        QitiActivity qiti = Robolectric.buildActivity(QitiActivity.class, fi).setup().get();
        type(qiti, R.id.dongkouchicun1, "1", R.id.dongkouchicun2, "2", R.id.dongkouchicun3, "3", R.id.dongkouchicun4, "4");
        qiti.findViewById(R.id.adddkcc).performClick();
        qiti.findViewById(R.id.adddkcc).performClick();
        LinearLayout rows = (LinearLayout) qiti.findViewById(R.id.newdkcc_layout);
        type(rows.getChildAt(1), R.id.dongkouchicun1, "12", R.id.dongkouchicun2, "5", R.id.dongkouchicun3, "6",
                R.id.dongkouchicun4, "7");
        submit(app, fi, qiti);
        JSONObject file = saved(MyApp.my_PATH_QITI, cb);
        assertEquals("[[\"1\",\"2\",\"3\",\"4\"],[],[\"12\",\"5\",\"6\",\"7\"]]",
                file.getJSONObject("jb").getJSONArray("dkcc").toString());
        assertEquals(2, file.getJSONObject("cb").getInt("result"));

        QitiActivity again = Robolectric.buildActivity(QitiActivity.class, tap(app, 500, 500)).setup().get();
        rows = (LinearLayout) again.findViewById(R.id.newdkcc_layout);
        assertEquals(2, rows.getChildCount());
        assertEquals("", text(rows.getChildAt(0), R.id.dongkouchicun1));
        assertEquals("洞口3", text(rows.getChildAt(1), R.id.dkname));
        assertEquals("12", text(rows.getChildAt(1), R.id.dongkouchicun1));
    }

    /**
     * A loaded marker is saved with saveCadData before open, so AppActivity draws it at 200,200 as
     * the only marker. Deleting it through the confirm dialog returns flag "del" with its id as
     * text. It also rewrites its file with temp 4 instead of removing it, and clears it from the
     * drawing. A freshly placed marker, left with head_back, survives reopening with temp 2, and
     * deleting that one removes its file entirely.
     */
    @Test
    public void deleteSavesTheDeletionOfALoadedMarkerAndRemovesANewMarkersFile() throws Exception {
        CadBean old = new CadBean();
        old.setPopviewid("R1");
        old.setStatus(1);
        old.setTemp(1);
        old.setX(200);
        old.setY(200);
        old.setIcon("zhu_g_001.webp");
        old.setJb("{\"czd\":[\"1\",\"2\"],\"floorheight\":\"3\"}");
        MyApp.saveCadData(old, tb, MyApp.my_PATH_ZHU, new JSONObject(old.getJb()), 1);
        AppActivity app = open();
        assertEquals(1, MxTestJava.getInstance().getAllpopview().size());

        Intent oi = tap(app, 200, 200);
        ZhuActivity zhu = Robolectric.buildActivity(ZhuActivity.class, oi).setup().get();
        assertEquals("2", text(zhu, R.id.chuizhidu2));
        Intent result = confirmDelete(app, oi, zhu);
        assertEquals("del", result.getStringExtra("flag"));
        // The id extra is text, so the bean's numeric id is turned into a string before comparing.
        assertEquals(((CadBean) oi.getSerializableExtra("cadbean")).getId() + "", result.getStringExtra("id"));
        assertEquals(4, saved(MyApp.my_PATH_ZHU, old).getJSONObject("cb").getInt("temp"));
        assertTrue(MxTestJava.getInstance().getAllpopview().isEmpty());

        Intent fi = place(app, R.id.view_zhu);
        CadBean cb = (CadBean) fi.getSerializableExtra("cadbean");
        // head_back leaves the form without submitting, yet the marker placed by place() is still
        // drawn after the drawing is reopened.
        Robolectric.buildActivity(ZhuActivity.class, fi).setup().get().findViewById(R.id.head_back).performClick();
        app = open();
        assertEquals(1, MxTestJava.getInstance().getAllpopview().size());
        Intent ni = tap(app, 500, 500);
        assertEquals(cb.getPopviewid(), ((CadBean) ni.getSerializableExtra("cadbean")).getPopviewid());
        assertEquals(2, ((CadBean) ni.getSerializableExtra("cadbean")).getTemp());
        confirmDelete(app, ni, Robolectric.buildActivity(ZhuActivity.class, ni).setup().get());
        assertNull(saved(MyApp.my_PATH_ZHU, cb));
        assertTrue(MxTestJava.getInstance().getAllpopview().isEmpty());
    }

    /**
     * The help view is the last child of layouthelp and uses the xiaozhushouhui drawable. A drag
     * from x 100 to 60 moves it 40 to the left and starts no activity. A down and up at the same x
     * starts HelperActivity with id phZhuActivity and the page name. HelperActivity then shows the
     * text held under that key in the stub help.json.
     */
    @Test
    public void helpButtonTapOpensThePagesHelpAndADragOnlyMovesIt() throws Exception {
        AppActivity app = open();
        ZhuActivity zhu = Robolectric.buildActivity(ZhuActivity.class, place(app, R.id.view_zhu)).setup().get();
        ViewGroup layout = (ViewGroup) zhu.findViewById(R.id.layouthelp);
        View help = layout.getChildAt(layout.getChildCount() - 1);
        assertEquals(R.drawable.xiaozhushouhui, shadowOf(help.getBackground()).getCreatedFromResId());
        // Clearing queued starts makes the later getNextStartedActivity calls see only what these
        // touches start.
        shadowOf(zhu).clearNextStartedActivities();
        int left = help.getLeft();
        touch(help, MotionEvent.ACTION_DOWN, 100);
        touch(help, MotionEvent.ACTION_MOVE, 60);
        touch(help, MotionEvent.ACTION_UP, 60);
        assertEquals(left - 40, help.getLeft());
        assertNull(shadowOf(zhu).getNextStartedActivity());
        // A HelpView built from an empty attribute set is checked to hold a single child in its
        // own layouthelp.
        HelpView fromXml = new HelpView(zhu, Robolectric.buildAttributeSet().build());
        assertEquals(1, ((ViewGroup) fromXml.findViewById(R.id.layouthelp)).getChildCount());

        touch(help, MotionEvent.ACTION_DOWN, 100);
        touch(help, MotionEvent.ACTION_UP, 100);
        Intent hi = shadowOf(zhu).getNextStartedActivity();
        assertEquals(HelperActivity.class.getName(), hi.getComponent().getClassName());
        assertEquals("phZhuActivity", hi.getStringExtra("id"));
        assertEquals("柱", hi.getStringExtra("name"));
        File data = new File(System.getProperty("stubs.data"), "pms");
        String expected = new JSONObject(new String(Files.readAllBytes(new File(data, "help.json").toPath()), "UTF-8"))
                .getString("phZhuActivity");
        // The stub server runs only around HelperActivity and is stopped in finally, so a failed
        // assertion does not leave port 9757 held for other tests.
        PmsServer pms = PmsServer.start(9757, data);
        try {
            HelperActivity helper = Robolectric.buildActivity(HelperActivity.class, hi).setup().get();
            TextView text = (TextView) helper.findViewById(R.id.helptext);
            // The help text arrives asynchronously; the loop idles the main looper and sleeps 50
            // ms up to 100 times, about five seconds, until the TextView is no longer empty.
            for (int i = 0; i < 100 && text.length() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals("柱", text(helper, R.id.head_title));
            assertEquals(expected, text.getText().toString());
        } finally {
            pms.stop();
        }
    }

    /**
     * setup() runs the activity through create, start and resume; each call makes a new
     * AppActivity, so markers are read again from the saved files.
     */
    private AppActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)
                .putExtra("file", MyApp.my_PATH + "/XM001/T101.dwg").putExtra("bean", tb);
        return Robolectric.buildActivity(AppActivity.class, intent).setup().get();
    }

    /**
     * Clicks a marker-type button, then taps the point 500,500, which the tests reuse to reopen
     * the same marker.
     */
    private Intent place(AppActivity app, int typeView) {
        app.findViewById(typeView).performClick();
        return tap(app, 500, 500);
    }

    /**
     * Sends a down and an up at one point to the first child of the content view's first child,
     * the view that receives drawing taps. It then idles the main looper so posted work runs
     * before the started-for-result intent is read; if nothing was started, reading .intent fails
     * the test.
     */
    private Intent tap(AppActivity app, float x, float y) {
        ViewGroup content = (ViewGroup) app.findViewById(android.R.id.content);
        View surface = ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return parceled(shadowOf(app).getNextStartedActivityForResult().intent);
    }

    /**
     * Writes the intent to a Parcel and reads it back, so Serializable extras such as the CadBean
     * come back as new deserialized objects and not as the form's own instances;
     * setDataPosition(0) rewinds before reading and recycle releases the parcel.
     */
    private Intent parceled(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    private Intent submit(AppActivity app, Intent formIntent, Activity form) {
        form.findViewById(R.id.submit).performClick();
        return handBack(app, formIntent, form);
    }

    /**
     * The dialog's TextViews are gathered in layout order; index 0 is the question and index 2 the
     * confirm button, so this depends on the dialog layout keeping that order.
     */
    private Intent confirmDelete(AppActivity app, Intent formIntent, Activity form) {
        form.findViewById(R.id.right_Btn).performClick();
        List<TextView> texts = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        assertEquals("确定要删除么？", texts.get(0).getText().toString());
        assertEquals("确定", texts.get(2).getText().toString());
        texts.get(2).performClick();
        return handBack(app, formIntent, form);
    }

    /**
     * Asserts the form finished and delivers its parcelled result to AppActivity under the form's
     * own intent, which acts as the request key. It then idles the looper so the marker update and
     * file writes finish before the caller checks them.
     */
    private Intent handBack(AppActivity app, Intent formIntent, Activity form) {
        assertTrue(form.isFinishing());
        Intent result = parceled(shadowOf(form).getResultIntent());
        shadowOf(app).receiveResult(formIntent, shadowOf(form).getResultCode(), result);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /**
     * Pre-order walk, parent before children, so texts follow the layout order.
     */
    private void collect(View v, List<TextView> texts) {
        if (v instanceof TextView) {
            texts.add((TextView) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    private JSONObject saved(String base, CadBean cb) throws Exception {
        // Markers are read from the "new" folder under their popviewid; a missing file gives null,
        // which the delete test relies on.
        File f = new File(base + "/XM001/T101/new/" + cb.getPopviewid() + ".txt");
        return f.isFile() ? new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8")) : null;
    }

    /**
     * Takes alternating id and text pairs; root may be an Activity or a View, so fields inside an
     * added row can be targeted. An odd pair count throws ArrayIndexOutOfBoundsException and a
     * non-EditText id throws ClassCastException.
     */
    private void type(Object root, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            int id = (Integer) idsAndTexts[i];
            View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
            ((EditText) v).setText((String) idsAndTexts[i + 1]);
        }
    }

    private String text(Object root, int id) {
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * Every event uses y 100 and zero times, so only x changes; 100 then 60 is a 40-pixel leftward
     * drag.
     */
    private void touch(View v, int action, float x) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100, 0));
    }
}
