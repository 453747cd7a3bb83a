/*
 * Hosts the Cordova web app: onCreate stores the application context in MyApp and loads the
 * bundled login page, and onStop saves ActivityService.loginCount to a private text file. A
 * private helper schedules MsgService on a five-second alarm unless ServiceUtils reports it is
 * already running.
 */
package com.zalvavo.pms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zalvavo.pms.Service.MsgService;
import com.zalvavo.pms.Service.ServiceUtils;
import com.zalvavo.pms.nativeservice.ActivityService;
import com.zalvavo.pms.util.MyApp;

import java.io.File;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {
    public static String userCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.context = getApplicationContext();
        Bundle extras = getIntent().getExtras();
        // Only a launch intent whose extras carry cdvStartInBackground=true sends the task behind
        // other apps; with no extras or no such key the activity stays in front.
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }
        String url = "file:///android_asset/www/login.html?app=1";
        loadUrl(url);
    }

    //启动service
    private void StartService(Context context) {
        boolean flag = ServiceUtils.isServiceRunning(this, MsgService.class.getCanonicalName());
        if (!flag) {
            AlarmManager aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent;
            intent = new Intent(context, MsgService.class);
            PendingIntent pi = PendingIntent.getService(context, 0, intent, 0);
            // Trigger time 0 is already past, so the first start fires at once and then repeats
            // every 5000 ms.
            aManager.setRepeating(AlarmManager.RTC, 0, 5000, pi);
        }
    }

    @Override
    public void onStop() {
        Log.i("pms====================", String.valueOf(ActivityService.loginCount));
        super.onStop();
        File file = this.getFilesDir();
        // For a count of 3, the text "3" goes to <filesDir>/cscec81app/pwdcount.txt.
        ServiceUtils.writeTxtToFile(String.valueOf(ActivityService.loginCount), file.getPath() + "/cscec81app/", "pwdcount.txt");
    }
}
