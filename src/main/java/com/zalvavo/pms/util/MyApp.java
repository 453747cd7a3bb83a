package com.zalvavo.pms.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.zalvavo.pms.Service.ServiceUtils;
import com.zalvavo.pms.activity.CeliangListActivity;
import com.zalvavo.pms.bean.CadBean;
import com.zalvavo.pms.bean.TuzhiBean;
import com.zalvavo.pms.flyco.dialog.widget.NormalDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用公共数据与方法
 */
public class MyApp {
    public static Context context;

    /** 测量文件存储位置：外部存储下的 Constants.path */
    private static final String BASE_PATH = Environment.getExternalStorageDirectory().getPath() + "/" + Constants.path;
    /** 图纸 */
    public static String my_PATH = BASE_PATH + "/tuzhi";
    /** 图纸信息 */
    public static String my_PATH_txt = BASE_PATH + "/tuzhitxt";
    /** 柱、墙、板、砌体的测量点 */
    public static String my_PATH_ZHU = BASE_PATH + "/zhu";
    public static String my_PATH_QIANG = BASE_PATH + "/qiang";
    public static String my_PATH_BAN = BASE_PATH + "/ban";
    public static String my_PATH_QITI = BASE_PATH + "/qiti";

    public static AsyncHttpClient asyncHttpClient;
    private static ProgressDialog progressDialog;

    public static void initMyAsync() {
        if (asyncHttpClient == null) {
            asyncHttpClient = new AsyncHttpClient();
        }
    }

    public static void showDialog(Context context) {
        closeDialog();
        progressDialog = ProgressDialog.show(context, null, "加载中...");
    }

    public static void closeDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public static boolean isConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 本地已下载的图纸：my_PATH_txt/项目编号 下每个 txt 保存一个楼层的原始 json
     */
    public static ArrayList<TuzhiBean> GetMyFiles() throws IOException {
        ArrayList<TuzhiBean> list = new ArrayList<TuzhiBean>();
        File[] files = new File(my_PATH_txt + "/" + CeliangListActivity.xmbh).listFiles();
        if (files == null) {
            return list;
        }
        for (File f : files) {
            if (!f.getName().endsWith(".txt")) {
                continue;
            }
            String json = ServiceUtils.readFile(f.getPath());
            TuzhiBean bean = new Gson().fromJson(json, TuzhiBean.class);
            bean.setJsonname(json);
            bean.setHasdownload(true);
            bean.setIsnative(true);
            list.add(bean);
        }
        return list;
    }

    public static void delfileDatas(String path) {
        new File(path).delete();
    }

    public static NormalDialog normalDialog(Context context, String content) {
        NormalDialog dialog = new NormalDialog(context, content);
        dialog.show();
        return dialog;
    }

    /**
     * 保存测量点：mode 1 为服务器数据，存入 old；mode 2 为本机修改，存入 new
     */
    public static void saveCadData(CadBean cb, TuzhiBean tb, String basepath, JSONObject jb, int mode) {
        String dir = basepath + "/" + CeliangListActivity.xmbh + "/" + tb.getFileCode() + (mode == 1 ? "/old/" : "/new/");
        JSONObject data = new JSONObject();
        try {
            data.put("cb", new JSONObject(new Gson().toJson(cb)));
            data.put("jb", jb);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        ServiceUtils.writeTxtToFile(data.toString(), dir, cb.getPopviewid() + ".txt");
    }

    public static void delCadDatas(String path) {
        new File(path).delete();
    }

    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getNowDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
