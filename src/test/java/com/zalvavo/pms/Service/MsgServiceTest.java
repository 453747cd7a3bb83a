package com.zalvavo.pms.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zalvavo.pms.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.Bridge;
import org.java_websocket.WebSocket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import stubserver.MsgServer;

@RunWith(RobolectricTestRunner.class)
public class MsgServiceTest {

    private MsgServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        MsgService.client = null;
        server = MsgServer.start(9011, new File(System.getProperty("stubs.data"), "messages.json"));
    }

    @After
    public void tearDown() {
        if (MsgService.client != null) {
            MsgService.client.close();
            MsgService.client = null;
        }
        server.stop();
    }

    @Test
    public void loginSchedulesServiceThatNotifiesEachMessageUntilAppIsInFront() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.zalvavo.pms");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Bridge.exec(activity, "ActivityService", "T", "[\"{\\\"usercode\\\":\\\"u001\\\"}\"]");

        ServiceController<MsgService> service = startFromAlarm();
        for (int i = 0; i < 100 && notifications().size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        List<String> shown = new ArrayList<>();
        for (Notification n : notifications()) {
            shown.add(shadowOf(n).getContentTitle() + "|" + shadowOf(n).getContentText());
        }
        shown.sort(null);
        assertEquals(Arrays.asList("您收到了1条消息|1号楼1层柱实测实量有2处偏差过大，请及时整改。",
                "您收到了2条消息|2号楼1层图纸已更新，请重新下载。"), shown);

        appInFront();
        service.startCommand(0, 2);
        assertNotEquals(WebSocket.READYSTATE.OPEN, MsgService.client.getReadyState());
    }

    @Test
    public void bootSchedulesServiceWhichStaysOfflineWhileAppIsInFront() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        appInFront();
        MsgService.currUserCode = "u001";
        startFromAlarm();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNull(MsgService.client);
        assertTrue(notifications().isEmpty());
    }

    private ServiceController<MsgService> startFromAlarm() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        PendingIntent operation = scheduled.get(0).operation;
        assertTrue(shadowOf(operation).isServiceIntent());
        assertEquals(MsgService.class.getName(), shadowOf(operation).getSavedIntent().getComponent().getClassName());
        operation.send();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MsgService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(MsgService.class, started).create().startCommand(0, 1);
    }

    private void appInFront() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        task.baseActivity = task.topActivity;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
