/*
 * Reacts to any broadcast it receives by scheduling a repeating alarm that starts MsgService every
 * five seconds.
 */
package com.zalvavo.pms.Service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Date;

public class SysBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        StartService(context);
        System.out.println("-----" + new Date() + "-----");
        Log.i("Bing","onReceive:开机启动APP服务 ");
    }
    public void StartService(Context context){
        AlarmManager aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent;
        intent = new Intent(context, MsgService.class);
        // Request code 0 with the same intent yields a matching PendingIntent, so each call
        // replaces the earlier alarm instead of adding another.
        PendingIntent pi = PendingIntent.getService(context, 0, intent, 0);
        // Trigger time 0 is already past, so the first start fires at once.
        aManager.setRepeating(AlarmManager.RTC, 0, 5000, pi);
    }
}
