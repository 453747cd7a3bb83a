/*
 * Tests the LocationService plug-in through the Cordova bridge: each test launches MainActivity
 * with a simulated GPS fix, calls requestLocation under some permission state and reads what the
 * plug-in queued for the page. result() strips the message framing, and idling the main looper
 * lets posted location work finish before the queue is read. Permission requests are answered by
 * replying to the intent the activity started for its result.
 */
package com.zalvavo.pms.nativeservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.zalvavo.pms.MainActivity;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.Bridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private Application app;
    private LocationManager lm;
    private MainActivity activity;

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.zalvavo.pms");
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304567);
        fix.setLongitude(121.4737012);
        fix.setAccuracy(12);
        // The fix comes from the GPS provider with latitude 31.2304567, longitude 121.4737012 and
        // accuracy 12; assertFix expects these rounded to six decimals, 31.230457 and 121.473701,
        // with radius 12.0.
        shadowOf(lm).simulateLocation(fix);
    }

    @Test
    public void grantedPermissionReportsOneGpsFixAndStops() throws Exception {
        shadowOf(app).grantPermissions(FINE);
        // An empty string means exec itself queued nothing; the fix only arrives once the main
        // looper runs.
        assertEquals("", Bridge.exec(activity, "LocationService", "requestLocation", "[]"));
        assertFix(idleResult());
        // Three more seconds of looper time must bring no second result, so the plug-in reports
        // one fix and does not keep sending updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("", result());
    }

    @Test
    public void withoutPermissionFineLocationIsAskedAndTheAnswerHandled() throws Exception {
        shadowOf(app).denyPermissions(FINE);
        // A denied answer yields code -101, and cancelling the request below yields -100.
        assertEquals(-101, new JSONObject(answer(ask(), PackageManager.PERMISSION_DENIED)).getInt("code"));
        Intent request = ask();
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(-100, new JSONObject(result()).getInt("code"));
        request = ask();
        // The permission is granted on the application before the granted answer is delivered, so
        // the app's permission state agrees with the answer.
        shadowOf(app).grantPermissions(FINE);
        assertEquals("", answer(request, PackageManager.PERMISSION_GRANTED));
        assertFix(idleResult());
    }

    @Test
    public void activityResult1315ChecksThatGpsIsOn() throws Exception {
        shadowOf(app).grantPermissions(FINE);
        Bridge.exec(activity, "LocationService", "requestLocation", "[]");
        idleResult();
        LocationService plugin = (LocationService) Bridge.plugins(activity).getPlugin("LocationService");
        // Result 1315 with GPS switched off yields a fixed payload rather than a fix; with GPS
        // back on, the same result leads to a fix after idling.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        plugin.onActivityResult(1315, Activity.RESULT_OK, null);
        assertEquals("s0000000000000000", result());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        plugin.onActivityResult(1315, Activity.RESULT_OK, null);
        assertFix(idleResult());
    }

    private Intent ask() {
        // Each call must queue nothing and ask for fine location alone; the returned intent is
        // what answer() replies to.
        assertEquals("", Bridge.exec(activity, "LocationService", "requestLocation", "[]"));
        assertArrayEquals(new String[] {FINE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private String answer(Intent request, int grant) {
        // The extras mirror what the system permission dialog returns: the names asked for and one
        // grant result for each.
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {FINE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {grant});
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        return result();
    }

    private String idleResult() {
        shadowOf(Looper.getMainLooper()).idle();
        return result();
    }

    private String result() {
        String encoded = Bridge.results(activity);
        return encoded.isEmpty() ? "" : payload(encoded);
    }

    private void assertFix(String payload) throws Exception {
        JSONObject json = new JSONObject(payload);
        // Code 61 matches BDLocation.TypeGpsLocation, the type given to a location from the GPS
        // provider.
        assertEquals("61", json.getString("code"));
        assertEquals("12.0", json.getString("radius"));
        assertEquals("31.230457", json.getString("latitude"));
        assertEquals("121.473701", json.getString("longitude"));
        assertFalse(json.has("address"));
        assertEquals(0, json.getJSONArray("pois").length());
    }

    private static String payload(String encoded) {
        // Messages look like "<length> S11 cb1 <payload>", and DOTALL lets the payload span lines.
        // For "10 S11 cb1 {}", the text "S11 cb1 {}" has 10 characters, so the length check passes
        // and "{}" is returned.
        Matcher m = Pattern.compile("(\\d+) (S11 cb1 (.*))", Pattern.DOTALL).matcher(encoded);
        assertTrue(encoded, m.matches());
        assertEquals(Integer.parseInt(m.group(1)), m.group(2).length());
        return m.group(3);
    }
}
