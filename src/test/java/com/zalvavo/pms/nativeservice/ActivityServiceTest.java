/*
 * Tests ActivityService actions called through Bridge.exec on a launched MainActivity. The actions
 * covered are the RD and CK login check against a saved password file and a stored retry count,
 * and starting an activity for result whose "data" extra becomes the callback payload. Also
 * covered are opening a file by FileProvider URI with a type taken from its extension, and delCAD
 * clearing the drawing folders. Results come back as encoded strings that body and payload cut
 * down. setUp and cleanUp reset the static loginCount to 5 and delete both files, so tests do not
 * share login state.
 */
package com.zalvavo.pms.nativeservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.zalvavo.pms.MainActivity;
import com.zalvavo.pms.activity.CeliangListActivity;
import com.zalvavo.pms.util.MyApp;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.apache.cordova.Bridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityServiceTest {

    private static final File PWD = new File("/data/user/0/com.zalvavo.pms/files/files/cscec81app/login/pwd.txt");
    private static final File COUNT = new File("/data/user/0/com.zalvavo.pms/files/cscec81app/pwdcount.txt");

    private MainActivity activity;

    @Before
    public void setUp() {
        // loginCount is static and outlives each test, so it is reset both before and after.
        ActivityService.loginCount = 5;
        cleanUp();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalvavo.pms");
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    @After
    public void cleanUp() {
        ActivityService.loginCount = 5;
        for (File f : new File[] {PWD, COUNT}) {
            // Deletes the file, then each parent upward, stopping at the first delete that fails,
            // such as a directory that is not empty or missing, or at the root.
            for (File d = f; d != null && !d.getPath().equals("/"); d = d.getParentFile()) {
                if (!d.delete()) {
                    break;
                }
            }
        }
    }

    /**
     * With no saved password, RD gives "t", each wrong CK counts down from 5, and an empty
     * password returns "n5".
     */
    @Test
    public void loginCheckWithoutSavedPasswordCountsDownAndBackToFive() {
        assertEquals("t", payload(exec("RD", "[]")));
        assertEquals("n4", payload(exec("CK", "[\"{\\\"pw\\\":\\\"x\\\"}\"]")));
        assertEquals("n3", payload(exec("CK", "[\"{\\\"pw\\\":\\\"y\\\"}\"]")));
        assertEquals("n5", payload(exec("CK", "[\"{\\\"pw\\\":\\\"\\\"}\"]")));
    }

    /**
     * With a saved password, RD gives "f", an empty password counts down and the right one returns
     * "n5". A stored count of 2 makes the next wrong try "n1", so the count file is read.
     */
    @Test
    public void loginCheckUsesSavedPasswordAndStoredCount() throws Exception {
        write(PWD, "secret");
        assertEquals("f", payload(exec("RD", "[]")));
        assertEquals("n4", payload(exec("CK", "[\"{\\\"pw\\\":\\\"\\\"}\"]")));
        assertEquals("n5", payload(exec("CK", "[\"{\\\"pw\\\":\\\"secret\\\"}\"]")));

        write(COUNT, "2");
        assertEquals("n1", payload(exec("CK", "[\"{\\\"pw\\\":\\\"x\\\"}\"]")));
    }

    /**
     * A class name as the action returns an empty string and starts that activity for result, with
     * the JSON fields as string extras. The result's "data" extra comes back prefixed with "s". An
     * unknown class gives an F09 error naming it.
     */
    @Test
    public void classActionOpensActivityForResultAndReturnsItsData() {
        assertEquals("", exec("com.zalvavo.pms.activity.CeliangListActivity",
                "[{\"xmbh\":\"XM001\",\"userid\":\"u001\",\"xmmc\":\"P\"}]"));
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CeliangListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("XM001", started.getStringExtra("xmbh"));
        assertEquals("u001", started.getStringExtra("userid"));
        assertEquals("P", started.getStringExtra("xmmc"));

        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("data", "drawing-1"));
        assertEquals("sdrawing-1", payload(Bridge.results(activity)));

        assertEquals("F09 cb1 sNoSuchActivity", body(exec("NoSuchActivity", "[{}]")));
    }

    @Test
    public void openFileStartsViewIntentWithMimeType() throws Exception {
        // FileProvider keeps path strategies in a static cache; clearing it makes this test build
        // the strategy in its own environment rather than reuse an earlier one.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        File pdf = new File(Environment.getExternalStorageDirectory(), "docs/plan.pdf");
        exec("openfileactivity", "[{\"fileuri\":\"" + pdf.getPath() + "\"}]");
        Intent view = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content://com.zalvavo.pms.fileprovider/external/docs/plan.pdf", view.getData().toString());
        shadowOf(activity).receiveResult(view, Activity.RESULT_OK, new Intent().putExtra("data", "viewed"));
        assertEquals("sviewed", payload(Bridge.results(activity)));

        assertEquals("image/vnd.dwg", openedType(new File(activity.getFilesDir(), "a.dwg")));
        assertEquals("*/*", openedType(new File(activity.getFilesDir(), "a.unknownext")));
    }

    /**
     * Each of the six roots gets a top-level file and a nested one; after delCAD every root exists
     * as an empty directory.
     */
    @Test
    public void delCadEmptiesAndRemakesEveryDrawingFolder() throws Exception {
        String[] dirs = {MyApp.my_PATH, MyApp.my_PATH_txt, MyApp.my_PATH_ZHU, MyApp.my_PATH_QIANG,
            MyApp.my_PATH_BAN, MyApp.my_PATH_QITI};
        for (String d : dirs) {
            write(new File(d, "a.txt"), "1");
            write(new File(d, "XM001/old/b.txt"), "2");
        }
        exec("delCAD", "[]");
        for (String d : dirs) {
            File dir = new File(d);
            assertTrue(d, dir.isDirectory());
            assertEquals(d, 0, dir.list().length);
        }
    }

    private String openedType(File file) {
        exec("openfileactivity", "[{\"fileuri\":\"" + file.getPath() + "\"}]");
        return shadowOf(activity).getNextStartedActivityForResult().intent.getType();
    }

    private String exec(String action, String args) {
        return Bridge.exec(activity, "ActivityService", action, args);
    }

    /**
     * Everything after the first space; with no space, indexOf gives -1 and the whole string is
     * returned.
     */
    private static String body(String encoded) {
        return encoded.substring(encoded.indexOf(' ') + 1);
    }

    private static String payload(String encoded) {
        String b = body(encoded);
        // The text after " cb1 " in the body; 5 is that marker's length.
        return b.substring(b.indexOf(" cb1 ") + 5);
    }

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
