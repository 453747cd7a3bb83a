/*
 * Keeps a WebSocket connection to a message server and turns each incoming text message into a
 * system notification that opens MainActivity. A repeating alarm starts the service every few
 * seconds, and each onStartCommand decides from isRun whether to open a fresh connection or close
 * the current one. The socket callbacks and onStartCommand share the iscon flag and the static
 * client. Incoming messages are appended to msgQueue, and sendNotification reads only the newest
 * entry.
 */
package com.zalvavo.pms.Service;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zalvavo.pms.MainActivity;
import com.zalvavo.pms.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;

public class MsgService extends Service {

    private NotificationManager manager;
    /**
     * Sent as the user query parameter when a connection is built, so it must be set before the
     * alarm fires for the server to see the right user.
     */
    public static String currUserCode = "";
    private NotificationCompat.Builder notifyBuilder;
    /**
     * True only between onOpen and the next onClose or onError, so repeated alarm ticks do not
     * open a second connection while one is live.
     */
    private boolean iscon = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("Info", "MSGService-----44444444444444444444444444: " + currUserCode);
        //获取系统的NotificationManager服务
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("MainActivity.userCode", "MSGService-----44444444444444444444444444: " + currUserCode);
        // A new connection is made only when isRun finds no task of this package; when one is
        // found, any open socket is closed and marked down.
        if (!isRun(this.getApplicationContext())) {
            if (!iscon) {
                // Closing the previous client first means a socket left half-open after an error
                // is dropped before a new one replaces it.
                if (client != null) {
                    client.close();
                }
                InitConnect();
                client.connect();
            }
        } else {
            if (client != null) {
                client.close();
                iscon = false;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public static WebSocketClient client;
    private boolean isSaveInSrevice = true;

    private void InitConnect() {
        // The host comes from the msg.host system property, with a built-in fallback; for user
        // code "u1" the URL ends in ":9011/Handler1.ashx?user=u1".
        String address = "ws://" + System.getProperty("msg.host", "10.198.6.80") + ":9011/Handler1.ashx?user=" + MsgService.currUserCode;
        // These properties are set before the client is created, so it resolves the host to an
        // IPv4 address.
        System.setProperty("java.net.preferIPv6Addresses", "false");
        System.setProperty("java.net.preferIPv4Stack", "true");
        //address＝服务器提供的webs socket通达地址，/后面是参数。
        try {
            client = new WebSocketClient(new URI(address), new Draft_17()) {
                @Override
                public void onMessage(String message) {
                    // isSaveInSrevice starts true, so by default every message is queued and shown
                    // as a notification.
                    if (isSaveInSrevice) {
                        msgQueue.add(message);
                        sendNotification();
                        Log.e("Mace", message);
                    } else {
                        Message msg = new Message();

                        Bundle b = new Bundle();// 存放数据
                        b.putString("msg", message);

                        msg.setData(b);
                    }
                }

                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    iscon = true;
                    if (isSaveInSrevice) {
                        Log.e("Mace", "没有打开activity是的Onopen+1");
                    } else {
                        new Message();
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    iscon = false;
                    Log.i("ddd", "isSaveInSrevice");
                    if (isSaveInSrevice) {
                        Log.e("Mace", "没有activity时的 onClose");
                    } else {
                        new Message();
                    }
                }

                @Override
                public void onError(Exception ex) {
                    iscon = false;
                    // Closing on error and clearing iscon lets the next alarm tick rebuild the
                    // connection.
                    client.close();
                    Log.e("Mace", String.valueOf(ex));
                }
            };
        } catch (URISyntaxException e) {
            e.printStackTrace();
            Log.e("Mace", e.getMessage());
        }
    }

    private ArrayList<String> msgQueue = new ArrayList<String>();

    private void sendNotification() {
        Log.e("Mace", "sendNotification");
        //设定跳转页面:
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //通知设定:
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Msg jsonMsg = null;
        try {
            // Only the last queued message is parsed as a Msg; if parsing throws, jsonMsg stays
            // null and no notification is posted.
            jsonMsg = JSONHelper.parseObject(msgQueue.get(msgQueue.size() - 1), Msg.class);
            Log.e("Mace", jsonMsg.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonMsg == null) {
            return;
        }

        // The title puts the message's type value where the count goes, and auto-cancel removes
        // the notification once it is tapped.
        notifyBuilder = new NotificationCompat.Builder(this).setLargeIcon(bitmap).setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("您收到了" + jsonMsg.getType() + "条消息")
                .setContentText(jsonMsg.getMessage()).setWhen(System.currentTimeMillis())
                .setTicker("收到新消息")
                .setOngoing(false).setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Each notification gets an id from 0 to 999, so a new message normally appears beside
        // earlier ones instead of replacing them.
        Random rand = new Random();
        //发送该通知
        manager.notify(rand.nextInt(1000), notifyBuilder.build());
    }

    public boolean isRun(Context context) {
        boolean isAppRunning = false;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Up to 100 tasks are checked, and a match on either the top or the base activity's
        // package counts as running.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);

        String MY_PKG_NAME = "com.zalvavo.pms";
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(MY_PKG_NAME)
                    || info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
                isAppRunning = true;
                Log.e("ActivityService isRun()", info.topActivity.getPackageName() + " info.baseActivity.getPackageName()=" + info.baseActivity.getPackageName());
                break;
            }
        }
        return isAppRunning;
    }

    public String readFile(String filePath) throws IOException {
        String res = "";
        try {
            File file = new File(filePath);
            FileInputStream fin = new FileInputStream(file);
            // The buffer is sized by available() and filled by a single read, then decoded as
            // UTF-8; any exception is logged and the empty string is returned.
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            res = new String(buffer, "UTF-8");
            fin.close();
        } catch (Exception e) {
            Log.i("Info", e.getMessage());
        }
        return res;
    }

}
