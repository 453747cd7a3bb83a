/*
 * Bridges JavaScript calls into native Android work. execute dispatches on the action string to
 * start a repeating background service, check a stored login value and track remaining attempts,
 * or wipe and recreate a set of app directories. Other actions open a file, or launch any activity
 * named by its class, with the JSON fields passed as extras. Launched activities answer through
 * onActivityResult, which replies via the callbackContext saved in execute, so a later launch
 * replaces the context an earlier one would reply to. The attempt counter is static, so every
 * instance of the plugin shares it.
 */
package com.zalvavo.pms.nativeservice;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zalvavo.pms.Service.MsgService;
import com.zalvavo.pms.Service.ServiceUtils;
import com.zalvavo.pms.util.MyApp;
import com.zalvavo.pms.util.OpenFileUtil;

import java.io.File;
import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityService extends CordovaPlugin {


    /**
     * Set only by the two activity-launching paths so onActivityResult can reply; the other
     * actions answer through the context passed to execute.
     */
    CallbackContext callbackContext;


    /**
     * Remaining attempts; 5 is both the full count and the state in which the next CK call reloads
     * the value from the count file.
     */
    public static int loginCount=5;

    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.i("Video", "test");
        try {

            // The user code goes into MsgService's static field before the service is started, so
            // the service can read it once it runs.
            if ("T".equals(action)) {
                JSONObject object = new JSONObject(args.getString(0));
                MsgService.currUserCode= object.get("usercode").toString();
                StartService(cordova.getActivity());
                return true;
            }


            if("RD".equals(action)){
                String pwd = ServiceUtils.readFile("/data/user/0/com.zalvavo.pms/files/files/cscec81app/login/pwd.txt");
                // The result is true when the stored login file content is empty; keepCallback
                // leaves the JavaScript callback open for later results.
                PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, TextUtils.isEmpty(pwd));
                mPlugin.setKeepCallback(true);
                callbackContext.sendPluginResult(mPlugin);
                return true;
            }
            if("CK".equals(action)){
                String pwd =  ServiceUtils.readFile("/data/user/0/com.zalvavo.pms/files/files/cscec81app/login/pwd.txt");

                String count = ServiceUtils.readFile("/data/user/0/com.zalvavo.pms/files/cscec81app/pwdcount.txt");
                // The file is reread only while the counter sits at 5, e.g. a file holding "3"
                // sets it to 3; non-numeric content makes parseInt throw, which the catch reports
                // as an error.
                if(!"".equals(count)&&loginCount==5){
                    loginCount =Integer.parseInt(count);
                }

                JSONObject object = new JSONObject(args.getString(0));

                // Worked example: counter 3 and a wrong "pw" gives 2, which is returned; a
                // matching "pw" resets it to 5, which also makes the next CK call reread the file.
                if(pwd.equals(object.get("pw").toString())){
                    loginCount =5;
                }else{
                    loginCount=loginCount-1;
                }
                PluginResult mPlugin = new PluginResult(PluginResult.Status.OK,loginCount);
                mPlugin.setKeepCallback(true);
                callbackContext.sendPluginResult(mPlugin);
                return true;
            }

            if("delCAD".equals(action)){
                deleteCAD();
                return true;
            }

            // Only the "fileuri" key is used; if it is absent nothing is launched and no result is
            // sent, though true is returned.
            if("openfileactivity".equals(action)){
                this.callbackContext = callbackContext;
                JSONObject jsonObj = args.getJSONObject(0);
                Iterator<String> sIterator = jsonObj.keys();
                while (sIterator.hasNext()) {
                    // 获得key
                    String key = sIterator.next();
                    if (!key.equals("fileuri")) {
                        continue;
                    }
                    String value = jsonObj.getString(key);
                    System.out.println("key: " + key + ",value" + value);
                    Intent intent  = OpenFileUtil.openFile(value);
                    cordova.startActivityForResult(ActivityService.this, intent, 1);
                    break;
                }
                return true;
            }

            // Fallback: the action is treated as a fully qualified activity class name.
            // Class.forName throws for an unknown name, and the catch sends its message as an
            // error and returns false.
            this.callbackContext = callbackContext;
            JSONObject jsonObj = args.getJSONObject(0);
            Intent mIntent = new Intent();
            Iterator<String> sIterator = jsonObj.keys();

            while (sIterator.hasNext()) {
                // 获得key
                String key = sIterator.next();
                String value = jsonObj.getString(key);
                // Every value is read with getString, so all extras reach the activity as strings.
                mIntent.putExtra(key, value);
                Log.i("MainVideoActivity", "key:" + key + ",value:" + value);
                System.out.println("key: " + key + ",value" + value);
            }

            mIntent.setClass(cordova.getActivity(), Class.forName(action));
            // Both launch paths use request code 1, and onActivityResult does not check the code.
            cordova.startActivityForResult(ActivityService.this, mIntent, 1);

            return true;
        } catch (Exception e) {
            callbackContext.error(e.getMessage());
            return false;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK is answered, so a cancelled activity leaves the callback without a reply.
        // The "data" extra is sent first, then success() sends a second, empty OK result.
        switch (resultCode) {
            case Activity.RESULT_OK:
                String data = intent.getExtras().getString("data");
                PluginResult pluginResults = new PluginResult(PluginResult.Status.OK, data);
                callbackContext.sendPluginResult(pluginResults);
                pluginResults.setKeepCallback(true);
                callbackContext.success();
                break;
        }
    }
    private void StartService(Context ctxContext) {
        boolean blIsServiceRunning = ServiceUtils.isServiceRunning(ctxContext, "com.zalvavo.pms.Service.MsgService");
        if (!blIsServiceRunning) {

            AlarmManager alarmManager = (AlarmManager) ctxContext.getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(ctxContext, MsgService.class);
            PendingIntent pi = PendingIntent.getService(ctxContext, 0, intent, 0);
            // A trigger time of 0 is already past, so the alarm fires at once and then every 3000
            // ms, waking the device to start MsgService; none of this happens when the service is
            // already running.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 0, 3*1000, pi);
        }
    }

    /**
     * Empties the contents of each directory but keeps the roots, then creatfiles makes any root
     * that is missing.
     */
    public void deleteCAD(){
        deleteAllFiles(new File(MyApp.my_PATH));
        deleteAllFiles(new File(MyApp.my_PATH_BAN));
        deleteAllFiles(new File(MyApp.my_PATH_QIANG));
        deleteAllFiles(new File(MyApp.my_PATH_QITI));
        deleteAllFiles(new File(MyApp.my_PATH_ZHU));
        deleteAllFiles(new File(MyApp.my_PATH_txt));
        creatfiles();

    }

    private   void deleteAllFiles(File root) {
        File files[] = root.listFiles();
        if (files != null)
            for (File f : files) {
                if (f.isDirectory()) { // 判断是否为文件夹
                    // Children are removed first because File.delete fails on a non-empty
                    // directory; failures are ignored silently.
                    deleteAllFiles(f);
                    try {
                        f.delete();
                    } catch (Exception e) {
                    }
                } else {
                    if (f.exists()) { // 判断是否存在
                        // For a plain file listFiles returns null, so this recursive call does
                        // nothing before the file itself is deleted.
                        deleteAllFiles(f);
                        try {
                            f.delete();
                        } catch (Exception e) {
                        }
                    }
                }
            }
    }
    /**
     * mkdirs also creates missing parent directories; directories that already exist are left as
     * they are.
     */
    private void creatfiles(){
        File succ_file = new File(MyApp.my_PATH);
        if(!succ_file.exists()){
            succ_file.mkdirs();
        }
        File succe_file = new File(MyApp.my_PATH_txt);
        if(!succe_file.exists()){
            succe_file.mkdirs();
        }
        File succe_fileZhuChe = new File(MyApp.my_PATH_ZHU);


        if(!succe_fileZhuChe.exists()){
            succe_fileZhuChe.mkdirs();
        }
        File succe_fileQiang = new File(MyApp.my_PATH_QIANG);
        if(!succe_fileQiang.exists()){
            succe_fileQiang.mkdirs();
        }
        File succe_fileBan = new File(MyApp.my_PATH_BAN);
        if(!succe_fileBan.exists()){
            succe_fileBan.mkdirs();
        }
        File succe_fileQi = new File(MyApp.my_PATH_QITI);
        if(!succe_fileQi.exists()){
            succe_fileQi.mkdirs();
        }

    }

}
