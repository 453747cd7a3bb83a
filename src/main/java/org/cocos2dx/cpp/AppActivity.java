/*
 * Hosts a CAD drawing view with a native rendering engine underneath and an overlay for placing
 * and editing measurement points, which are kept in four categories zhu, qiang, ban and qiti (type
 * 0 to 3). Tapping a category toolbar entry sets the static flag; a message to hd then issues id
 * 55, and Command(55) draws a numbered marker at x, y and opens the editing activity for that
 * type. Results from those activities come back through onActivityResult, which posts to handler
 * so that the point's JSON file is saved or deleted and the marker is removed (id 77) or redrawn
 * (id 99). On start, saved points are read from each category's old and new directories into
 * cadDatas, and id 66 redraws them. A layer panel lists the drawing's layers and toggles their
 * visibility.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.LandaRex.Native.LandaRexNative;
import com.zalvavo.pms.R;
import com.zalvavo.pms.activity.Celiang.BanActivity;
import com.zalvavo.pms.activity.Celiang.QiangActivity;
import com.zalvavo.pms.activity.Celiang.QitiActivity;
import com.zalvavo.pms.activity.Celiang.ZhuActivity;
import com.zalvavo.pms.activity.CeliangListActivity;
import com.zalvavo.pms.bean.CadBean;
import com.zalvavo.pms.bean.CadDataBean;
import com.zalvavo.pms.bean.TuzhiBean;
import com.zalvavo.pms.Service.ServiceUtils;
import com.google.gson.Gson;
import com.zalvavo.pms.util.MyApp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity {
    private static TextView text_ban, text_qiang, text_zhu, text_qiti;
    private TextView text_tuceng, title;

    private ImageButton back;
    private ImageView iv_zhu, iv_qiang, iv_ban, iv_qiti, iv_tuceng;
    private LinearLayout view_zhu, view_qiang, view_ban, view_qiti, view_tuceng;
    /**
     * Position of the next new point; Command(55) reads x and y, and nothing in this class assigns
     * them.
     */
    public static double x;
    public static double y;
    /**
     * Selected point category: -1 means none, 0 to 3 pick zhu, qiang, ban or qiti. It is static,
     * so its value is shared across instances, and onCreate resets it to -1.
     */
    private static int flag = -1;
    private Context cc;
    /**
     * Marker id that Command(77) removes; onActivityResult sets it before it posts a delete
     * message.
     */
    private long delid;
    private int num_ban = 0, num_zhu = 0, num_qiang = 0, num_qiti = 0;
    /**
     * Layer panel; layers and showlists are parallel lists, where showlists holds "1" for a
     * visible layer and "0" for a hidden one at the same index.
     */
    private ListView tucenglist;
    TucengAdapter ta;
    /**
     * Layer panel open state, 0 for closed and 1 for open; isfirst makes sure the layer list is
     * fetched only the first time the panel opens.
     */
    private int istcout = 0;
    ArrayList<String> layers = new ArrayList<>();
    private ArrayList<String> showlists = new ArrayList<>();
    private boolean isfirst = true;
    /**
     * Point whose marker Command(99) deletes and redraws; onActivityResult sets it for
     * add-or-update results.
     */
    private CadBean updatecb;
    private TuzhiBean tb;
    /**
     * Points created in this session, one list per category. getwhoami searches them, and the icon
     * getters number new markers from the last entry in each.
     */
    private ArrayList<CadBean> zhus = new ArrayList<>(), qiangs = new ArrayList<>(), bans = new ArrayList<>(), qitis = new ArrayList<>();
    /**
     * Saved points loaded by loadCadDatas; Command(66) draws them, and getwhoami searches them
     * after the session lists.
     */
    private ArrayList<CadDataBean> cadDatas = new ArrayList<>();

    public Handler getHd() {
        return hd;
    }

    /**
     * Any message here issues id 55 when a category is selected; with flag at -1 the message is
     * ignored, so no point is created.
     */
    public Handler hd = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (flag != -1) {
                doCommand(55);
            }
        }
    };

    /**
     * Receives each point that Command(55) creates. It clears the category selection first, so a
     * single tap places only one point, and then opens the editing screen that matches the point's
     * type.
     */
    Handler myhd = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            flag = -1;
            setdefaultcolor();
            CadBean cb = (CadBean) msg.obj;
            // Request codes 100001 to 100004 match types 0 to 3; onActivityResult uses them to
            // pick the storage base path. A point with type -1 (created while no category was
            // selected) opens nothing.
            switch (cb.getType()) {
                case 0:
                    Intent izhu = new Intent();
                    izhu.setClass(AppActivity.this, ZhuActivity.class);
                    izhu.putExtra("cadbean", cb);
                    izhu.putExtra("tuzhibean", tb);
                    startActivityForResult(izhu, 100001);
                    break;
                case 1:
                    Intent iqiang = new Intent();
                    iqiang.setClass(AppActivity.this, QiangActivity.class);
                    iqiang.putExtra("cadbean", cb);
                    iqiang.putExtra("tuzhibean", tb);
                    startActivityForResult(iqiang, 100002);

                    break;
                case 2:
                    Intent iban = new Intent();
                    iban.setClass(AppActivity.this, BanActivity.class);
                    iban.putExtra("cadbean", cb);
                    iban.putExtra("tuzhibean", tb);
                    startActivityForResult(iban, 100003);

                    break;
                case 3:
                    Intent iqiti = new Intent();
                    iqiti.setClass(AppActivity.this, QitiActivity.class);
                    iqiti.putExtra("cadbean", cb);
                    iqiti.putExtra("tuzhibean", tb);
                    startActivityForResult(iqiti, 100004);

                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Adapter for the layer panel; each row shows a layer name from layers, tinted by the matching
     * showlists entry.
     */
    class TucengAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        public TucengAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // Ignores a null observer rather than passing it on to the base class.
            if (observer != null)
                super.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return layers.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the layer name; callers use layers.get(position)
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the ViewHolder pattern: an inflated row keeps its TextView in its tag, so a
         * recycled convertView skips findViewById.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.tuceng_iteam, null);
                holder.name = (TextView) convertView.findViewById(R.id.tucengname);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(layers.get(position));
            // Visible layers ("1") are drawn in black and hidden ones in the qianhuise color;
            // showlists must be at least as long as layers here.
            if (showlists.get(position).equals("1")) {
                holder.name.setTextColor(Color.BLACK);
            } else {
                holder.name.setTextColor(context.getResources().getColor(R.color.qianhuise));
            }

            return convertView;
        }

        private class ViewHolder {
            TextView name;
        }
    }

    /**
     * Carries out the follow-up steps for editing results. what 0 opens an editor for an existing
     * marker; 1 and 3 save the point with temp 4, 2 deletes its new-directory file, and all three
     * then remove the marker (id 77); 7 redraws the updated point (id 99).
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // msg.obj must hold the marker id as a Long; an id that matches no known point
                    // does nothing.
                    long lId = (Long) msg.obj;
                    CadBean cb = getwhoami(lId);
                    if (cb != null) {
                        switch (cb.getType()) {
                            case 0:
                                Intent izhu = new Intent();
                                izhu.setClass(AppActivity.this, ZhuActivity.class);
                                izhu.putExtra("cadbean", cb);
                                izhu.putExtra("tuzhibean", tb);
                                // The "update" flag tells the editor that the point already
                                // exists, unlike the launches from myhd.
                                izhu.putExtra("flag", "update");
                                startActivityForResult(izhu, 100001);
                                break;
                            case 1:
                                Intent iqiang = new Intent();
                                iqiang.setClass(AppActivity.this, QiangActivity.class);
                                iqiang.putExtra("cadbean", cb);
                                iqiang.putExtra("tuzhibean", tb);
                                iqiang.putExtra("flag", "update");
                                startActivityForResult(iqiang, 100002);
                                break;
                            case 2:
                                Intent iban = new Intent();
                                iban.setClass(AppActivity.this, BanActivity.class);
                                iban.putExtra("cadbean", cb);
                                iban.putExtra("tuzhibean", tb);
                                iban.putExtra("flag", "update");
                                startActivityForResult(iban, 100003);
                                break;
                            case 3:
                                Intent iqiti = new Intent();
                                iqiti.setClass(AppActivity.this, QitiActivity.class);
                                iqiti.putExtra("cadbean", cb);
                                iqiti.putExtra("tuzhibean", tb);
                                iqiti.putExtra("flag", "update");
                                startActivityForResult(iqiti, 100004);
                                break;
                            default:
                                break;
                        }
                    }


                    break;
                case 1:
                    // For what 1, 2 and 3, msg.obj is the map built in onActivityResult, with keys
                    // "cb" for the point and "baseurl" for its category path.
                    Map<String, Object> map = (HashMap<String, Object>) msg.obj;
                    CadBean cadBean = (CadBean) map.get("cb");
                    String baseurl = (String) map.get("baseurl");
                    // Temp 4 is the state that Command(66) skips when it redraws saved points, so
                    // this point is not drawn again on the next load.
                    cadBean.setTemp(4);
                    try {
                        // The JSON passed here comes from the point's jb string; if jb is not
                        // valid JSON, nothing is saved, but the marker is still removed.
                        MyApp.saveCadData(cadBean, tb, baseurl, new JSONObject(cadBean.getJb()), 2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    doCommand(77);
                    break;
                case 7: // 更新
                    doCommand(99);

                    break;
                case 2: // 删除
                    map = (HashMap<String, Object>) msg.obj;
                    cadBean = (CadBean) map.get("cb");
                    baseurl = (String) map.get("baseurl");
                    // Builds the path baseurl/xmbh/fileCode/new/popviewid.txt, the same layout
                    // that createFiles prepares and loadCadDatas reads.
                    String filepath = baseurl + "/" + CeliangListActivity.xmbh + "/" + tb.getFileCode() + "/" + "new/" + cadBean.getPopviewid() + ".txt";
                    MyApp.delCadDatas(filepath);// 将他从坐标文件中移除
                    doCommand(77);
                    break;
                // Does the same as case 1; onActivityResult sends 3 for any temp value other than
                // 0, 1 or 2.
                case 3:
                    map = (HashMap<String, Object>) msg.obj;
                    cadBean = (CadBean) map.get("cb");
                    baseurl = (String) map.get("baseurl");
                    cadBean.setTemp(4);
                    try {
                        MyApp.saveCadData(cadBean, tb, baseurl, new JSONObject(cadBean.getJb()), 2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    doCommand(77);

                    break;

                default:
                    break;
            }
        }
    };

    public Handler getHandler() {
        return handler;
    }

    /**
     * Carries out the engine command ids 55 (create a point), 66 (draw saved points), 77 (remove
     * marker delid) and 99 (redraw updatecb); the same ids are passed to mxNative by doCommand.
     * Any other id does nothing here.
     */
    public void Command(int iId) {

        if (iId == 55) {
            CadBean cb = new CadBean();
            // The popview id combines the user id, the floor id and a UUID, and it names the
            // point's file, so it must stay unique per point.
            cb.setPopviewid(CeliangListActivity.userid + "-" + tb.getFloorId() + "-" + MyApp.getUUID());
            cb.setX(x);
            cb.setY(y);
            cb.setType(flag);
            long Id;
            // Each branch calls its icon getter twice before it appends cb; since the getter reads
            // the list's last entry, both calls return the same name. Appending first would make
            // the second call return the next number.
            switch (flag) {
                case 0:
                    Id = MxTestJava.getInstance().addpopview(x, y, getzhuicon());
                    cb.setId(Id);
                    cb.setIcon(getzhuicon());
                    zhus.add(cb);
                    break;
                case 1:
                    Id = MxTestJava.getInstance().addpopview(x, y, getqiangicon());
                    cb.setId(Id);
                    cb.setIcon(getqiangicon());
                    qiangs.add(cb);

                    break;
                case 2:
                    Id = MxTestJava.getInstance().addpopview(x, y, getbanicon());
                    cb.setId(Id);
                    cb.setIcon(getbanicon());
                    bans.add(cb);

                    break;
                case 3:
                    Id = MxTestJava.getInstance().addpopview(x, y, getqitiicon());
                    cb.setId(Id);
                    cb.setIcon(getqitiicon());
                    qitis.add(cb);

                    break;

                default:
                    break;
            }
            // Posted even when flag is -1; myhd then only clears the selection, since type -1
            // matches no editor.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = cb;
            myhd.sendMessage(msg);

            Log.i("Test2", "Command");
        }
        if (iId == 66) {
            for (int i = 0; i < cadDatas.size(); i++) {
                // Points marked temp 4 were saved through a delete result (what 1 or 3) and are
                // not redrawn.
                if (cadDatas.get(i).getCb().getTemp() == 4) {
                    continue;
                }
                if (cadDatas.get(i).getCb().getType() == 0) {
                    // Every type takes the same path: a point with status 0, 1 or 2 is drawn with
                    // its stored icon and given the new marker id, so getwhoami can find it. Any
                    // other status is neither drawn nor given an id.
                    switch (cadDatas.get(i).getCb().getStatus()) {
                        case 0:
                            long thisid0 = MxTestJava.getInstance().addpopview(cadDatas.get(i).getCb().getX(), cadDatas.get(i).getCb().getY(), cadDatas.get(i).getCb().getIcon());
                            cadDatas.get(i).getCb().setId(thisid0);
                            break;
                        case 1:
                            long thisid1 = MxTestJava.getInstance().addpopview(cadDatas.get(i).getCb().getX(), cadDatas.get(i).getCb().getY(), cadDatas.get(i).getCb().getIcon());
                            cadDatas.get(i).getCb().setId(thisid1);
                            break;
                        case 2:
                            long thisid2 = MxTestJava.getInstance().addpopview(cadDatas.get(i).getCb().getX(), cadDatas.get(i).getCb().getY(), cadDatas.get(i).getCb().getIcon());
                            cadDatas.get(i).getCb().setId(thisid2);
                            break;
                    }


                } else if (cadDatas.get(i).getCb().getType() == 1) {
                    switch (cadDatas.get(i).getCb().getStatus()) {
                        case 0:
                            long thisid0 = MxTestJava.getInstance().addpopview(cadDatas.get(i).getCb().getX(), cadDatas.get(i).getCb().getY(), cadDatas.get(i).getCb().getIcon());
                            cadDatas.get(i).getCb().setId(thisid0);
                            break;
                        case 1:
                            long thisid1 = MxTestJava.getInstance().addpopview(cadDatas.get(i).getCb().getX(), cadDatas.get(i).getCb().getY(), cadDatas.get(i).getCb().getIcon());
                            cadDatas.get(i).getCb().setId(thisid1);
                            break;
                        case 2:
                            long thisid2 = MxTestJava.getInstance().addpopview(cadDatas.get(i).getCb().getX(), cadDatas.get(i).getCb().getY(), cadDatas.get(i).getCb().getIcon());
                            cadDatas.get(i).getCb().setId(thisid2);
                            break;
                    }


                } else if (cadDatas.get(i).getCb().getType() == 2) {
                    switch (cadDatas.get(i).getCb().getStatus()) {
                        case 0:
                            long thisid0 = MxTestJava.getInstance().addpopview(cadDatas.get(i).getCb().getX(), cadDatas.get(i).getCb().getY(), cadDatas.get(i).getCb().getIcon());
                            cadDatas.get(i).getCb().setId(thisid0);
                            break;
                        case 1:
                            long thisid1 = MxTestJava.getInstance().addpopview(cadDatas.get(i).getCb().getX(), cadDatas.get(i).getCb().getY(), cadDatas.get(i).getCb().getIcon());
                            cadDatas.get(i).getCb().setId(thisid1);
                            break;
                        case 2:
                            long thisid2 = MxTestJava.getInstance().addpopview(cadDatas.get(i).getCb().getX(), cadDatas.get(i).getCb().getY(), cadDatas.get(i).getCb().getIcon());
                            cadDatas.get(i).getCb().setId(thisid2);
                            break;
                    }


                } else {
                    switch (cadDatas.get(i).getCb().getStatus()) {
                        case 0:
                            long thisid0 = MxTestJava.getInstance().addpopview(cadDatas.get(i).getCb().getX(), cadDatas.get(i).getCb().getY(), cadDatas.get(i).getCb().getIcon());
                            cadDatas.get(i).getCb().setId(thisid0);
                            break;
                        case 1:
                            long thisid1 = MxTestJava.getInstance().addpopview(cadDatas.get(i).getCb().getX(), cadDatas.get(i).getCb().getY(), cadDatas.get(i).getCb().getIcon());
                            cadDatas.get(i).getCb().setId(thisid1);
                            break;
                        case 2:
                            long thisid2 = MxTestJava.getInstance().addpopview(cadDatas.get(i).getCb().getX(), cadDatas.get(i).getCb().getY(), cadDatas.get(i).getCb().getIcon());
                            cadDatas.get(i).getCb().setId(thisid2);
                            break;
                    }

                }
            }


        }
        if (iId == 77) // 只做删除移动
        {
            MxTestJava.onDelete(delid);
        }
        if (iId == 99) {// 只做更新 先删除后重绘
            // The old marker is removed before the new one is added; the new id replaces the old
            // one in updatecb, and since updatecb is the same object held in the point lists,
            // getwhoami finds it by the new id.
            MxTestJava.onDelete(updatecb.getId());
            if (updatecb.getType() == 0) {
                switch (updatecb.getStatus()) {
                    case 0:
                        long thisid0 = MxTestJava.getInstance().addpopview(updatecb.getX(), updatecb.getY(), updatecb.getIcon());
                        updatecb.setId(thisid0);
                        break;
                    case 1:
                        long thisid1 = MxTestJava.getInstance().addpopview(updatecb.getX(), updatecb.getY(), updatecb.getIcon());
                        updatecb.setId(thisid1);
                        break;
                    case 2:
                        long thisid2 = MxTestJava.getInstance().addpopview(updatecb.getX(), updatecb.getY(), updatecb.getIcon());
                        updatecb.setId(thisid2);
                        break;
                }


            } else if (updatecb.getType() == 1) {
                switch (updatecb.getStatus()) {
                    case 0:
                        long thisid0 = MxTestJava.getInstance().addpopview(updatecb.getX(), updatecb.getY(), updatecb.getIcon());
                        updatecb.setId(thisid0);
                        break;
                    case 1:
                        long thisid1 = MxTestJava.getInstance().addpopview(updatecb.getX(), updatecb.getY(), updatecb.getIcon());
                        updatecb.setId(thisid1);
                        break;
                    case 2:
                        long thisid2 = MxTestJava.getInstance().addpopview(updatecb.getX(), updatecb.getY(), updatecb.getIcon());
                        updatecb.setId(thisid2);
                        break;
                }


            } else if (updatecb.getType() == 2) {
                switch (updatecb.getStatus()) {
                    case 0:
                        long thisid0 = MxTestJava.getInstance().addpopview(updatecb.getX(), updatecb.getY(), updatecb.getIcon());
                        updatecb.setId(thisid0);
                        break;
                    case 1:
                        long thisid1 = MxTestJava.getInstance().addpopview(updatecb.getX(), updatecb.getY(), updatecb.getIcon());
                        updatecb.setId(thisid1);
                        break;
                    case 2:
                        long thisid2 = MxTestJava.getInstance().addpopview(updatecb.getX(), updatecb.getY(), updatecb.getIcon());
                        updatecb.setId(thisid2);
                        break;
                }


            } else {
                switch (updatecb.getStatus()) {
                    case 0:
                        long thisid0 = MxTestJava.getInstance().addpopview(updatecb.getX(), updatecb.getY(), updatecb.getIcon());
                        updatecb.setId(thisid0);
                        break;
                    case 1:
                        long thisid1 = MxTestJava.getInstance().addpopview(updatecb.getX(), updatecb.getY(), updatecb.getIcon());
                        updatecb.setId(thisid1);
                        break;
                    case 2:
                        long thisid2 = MxTestJava.getInstance().addpopview(updatecb.getX(), updatecb.getY(), updatecb.getIcon());
                        updatecb.setId(thisid2);
                        break;
                }

            }
        }
    }


    /**
     * Sets up the overlay, the storage folders and the engine, then loads and draws saved points.
     * tb must be read before createFiles and loadCadDatas, because both build paths from its file
     * code.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tb = (TuzhiBean) getIntent().getSerializableExtra("bean");
        // The overlay layout is added on top of the content view that Cocos2dxActivity creates,
        // filling the screen.
        addContentView(LayoutInflater.from(this).inflate(R.layout.cad_main, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        createFiles();// 准备号存储目录
        cc = AppActivity.this;
        // Resets the panel and the category state, because flag is static and may hold a value
        // from an earlier screen.
        istcout = 0;
        isfirst = true;
        flag = -1;// 默认不点击
        Button btnNewdwg = (Button) findViewById(R.id.newdwg);
        Button btnDrawline = (Button) findViewById(R.id.draw);
        btnNewdwg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStringToExecute("MT_New");
            }
        });

        btnDrawline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStringToExecute("MT_Draw");
            }
        });

        Button btnOpen = (Button) findViewById(R.id.open);
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStringToExecute("MT_Open");
            }
        });

        Button btnModify = (Button) findViewById(R.id.modify);
        btnModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStringToExecute("MT_TestModify");
            }
        });

        Button btnInsert = (Button) findViewById(R.id.insert);
        btnInsert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStringToExecute("MT_Insert");
            }
        });

        Button btnDline = (Button) findViewById(R.id.drawline);
        btnDline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStringToExecute("MT_Line");
            }
        });

        Button btnImage = (Button) findViewById(com.zalvavo.mdp.R.id.image);
        btnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStringToExecute("MT_Image");
            }
        });

        Button btnTag = (Button) findViewById(R.id.tag);
        btnTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStringToExecute("MT_DrawTag");
            }
        });

        Button btnDxf = (Button) findViewById(R.id.readdxf);
        btnDxf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStringToExecute("MT_ReadDxf");
            }
        });

        // Passes id 11 to the engine; Command has no branch for 11.
        Button btnMytest = (Button) findViewById(R.id.mytest);
        btnMytest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommand(11);
            }
        });

        Button btnRectSelect = (Button) findViewById(R.id.rectselect);
        btnRectSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStringToExecute("Mx_TestRectSelect");
            }
        });

        Button btnSaveDwg = (Button) findViewById(R.id.savedwg);
        btnSaveDwg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStringToExecute("MT_Save");
            }
        });
        // Creates a point directly through id 55; as with hd, nothing happens unless a category is
        // selected.
        Button btnviewcolor = (Button) findViewById(R.id.viewcolor);
        btnviewcolor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommand(55);
            }
        });
        back = (ImageButton) findViewById(R.id.head_back);
        title = (TextView) findViewById(R.id.head_title);
        title.setText("图纸");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        text_tuceng = (TextView) findViewById(R.id.text_tuceng);
        text_zhu = (TextView) findViewById(R.id.text_zhu);
        text_qiang = (TextView) findViewById(R.id.text_qiang);
        text_ban = (TextView) findViewById(R.id.text_ban);
        text_qiti = (TextView) findViewById(R.id.text_qiti);
        tucenglist = (ListView) findViewById(R.id.tucenglist);

        iv_tuceng = (ImageView) findViewById(R.id.iv_tuceng);
        iv_zhu = (ImageView) findViewById(R.id.iv_zhu);
        iv_ban = (ImageView) findViewById(R.id.iv_ban);
        iv_qiang = (ImageView) findViewById(R.id.iv_qiang);
        iv_qiti = (ImageView) findViewById(R.id.iv_qiti);

        view_tuceng = (LinearLayout) findViewById(R.id.view_tuceng);
        view_ban = (LinearLayout) findViewById(R.id.view_ban);
        view_qiang = (LinearLayout) findViewById(R.id.view_qiang);
        view_qiti = (LinearLayout) findViewById(R.id.view_qiti);
        view_zhu = (LinearLayout) findViewById(R.id.view_zhu);

        // Each tap toggles the layer panel: the first tap shows the list, highlights the entry in
        // 0xffffc600 and fetches layers once; the next tap hides it again.
        view_tuceng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (istcout == 0) {
                    tucenglist.setVisibility(View.VISIBLE);
                    text_tuceng.setTextColor(0xffffc600);
                    iv_tuceng.setImageResource(R.drawable.pic_tuceng_light);
                    if (isfirst) {
                        showtuceng();
                    }
                    istcout = 1;
                } else {
                    text_tuceng.setTextColor(Color.WHITE);
                    tucenglist.setVisibility(View.GONE);
                    iv_tuceng.setImageResource(R.drawable.pic_tuceng);
                    istcout = 0;
                }
            }
        });

        // Tapping the selected category clears it (-1); tapping another one selects it.
        // setdefaultcolor then redraws the highlight. The three listeners below do the same for
        // types 1 to 3.
        view_zhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag == 0) {
                    flag = -1;
                } else {
                    flag = 0;
                }
                setdefaultcolor();
            }
        });
        view_qiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag == 1) {
                    flag = -1;
                } else {
                    flag = 1;
                }
                setdefaultcolor();
            }
        });
        view_ban.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag == 2) {
                    flag = -1;
                } else {
                    flag = 2;
                }
                setdefaultcolor();
            }
        });
        view_qiti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag == 3) {
                    flag = -1;
                } else {
                    flag = 3;
                }
                setdefaultcolor();
            }
        });


        // Both native bridges must be initialized before the engine calls below.
        LandaRexNative.init(this);
        MxTestJava.init(this);

        // The engine's work directory sits under external storage, separate from the category
        // paths that MyApp supplies.
        String sWorkPath = Environment.getExternalStorageDirectory().getPath() + "/MxSample";

        mxNative.InitWorkDir(sWorkPath);
        // 打开图纸，画出已保存的测量点
        mxNative.openFile(getIntent().getStringExtra("file"), 1);
        // Saved points are loaded before id 66 is issued, because Command's 66 branch iterates
        // cadDatas.
        loadCadDatas();
        doCommand(66);
    }

    /**
     * Sends a numeric command id to the native engine; Command handles ids 55, 66, 77 and 99.
     */
    public void doCommand(int iId) {
        mxNative.DoCommand(iId);
    }

    /**
     * Sends a named engine command, such as "MT_Open", to the native layer.
     */
    public void sendStringToExecute(String execute) {
        mxNative.sendStringToExecute(execute);
    }

    /**
     * 读取本图纸各类型 old 与 new 目录中的测量点，同一测量点以 new 为准
     */
    private void loadCadDatas() {
        // LinkedHashMap keyed by popview id: a later file with the same id replaces the value but
        // keeps the key's first position. For example, old holding A and B, and new holding B2 and
        // C, gives A, B2, C.
        Map<String, CadDataBean> datas = new LinkedHashMap<>();
        for (String basepath : new String[]{MyApp.my_PATH_ZHU, MyApp.my_PATH_QIANG, MyApp.my_PATH_BAN, MyApp.my_PATH_QITI}) {
            // "/old" is read before "/new", so a point in both directories takes its new-directory
            // version.
            for (String dir : new String[]{"/old", "/new"}) {
                File[] files = new File(basepath + "/" + CeliangListActivity.xmbh + "/" + tb.getFileCode() + dir).listFiles();
                // listFiles returns null for a missing or unreadable directory, and that directory
                // is skipped. Each file must parse into a CadDataBean with a non-null cb, or the
                // put below fails.
                for (int i = 0; files != null && i < files.length; i++) {
                    CadDataBean data = new Gson().fromJson(ServiceUtils.readFile(files[i].getPath()), CadDataBean.class);
                    datas.put(data.getCb().getPopviewid(), data);
                }
            }
        }
        // Appends rather than replaces, so each call adds to what cadDatas already holds.
        cadDatas.addAll(datas.values());
    }


    /**
     * 根据需要创建存储目录
     */
    private void createFiles() {
        // For each of the four category bases, this ensures base/xmbh/fileCode and its old and new
        // subdirectories exist. mkdirs also creates any missing parents, and existing directories
        // are left as they are.
        File zhudir = new File(MyApp.my_PATH_ZHU + "/" + CeliangListActivity.xmbh + "/" + tb.getFileCode());
        if (!zhudir.exists()) {
            zhudir.mkdirs();
        }
        File zhudir1 = new File(MyApp.my_PATH_ZHU + "/" + CeliangListActivity.xmbh + "/" + tb.getFileCode() + "/" + "old");
        if (!zhudir1.exists()) {
            zhudir1.mkdirs();
        }
        File zhudir2 = new File(MyApp.my_PATH_ZHU + "/" + CeliangListActivity.xmbh + "/" + tb.getFileCode() + "/" + "new");
        if (!zhudir2.exists()) {
            zhudir2.mkdirs();
        }
        File qiangdir = new File(MyApp.my_PATH_QIANG + "/" + CeliangListActivity.xmbh + "/" + tb.getFileCode());
        if (!qiangdir.exists()) {
            qiangdir.mkdirs();
        }
        File qiangdir1 = new File(MyApp.my_PATH_QIANG + "/" + CeliangListActivity.xmbh + "/" + tb.getFileCode() + "/" + "old");
        if (!qiangdir1.exists()) {
            qiangdir1.mkdirs();
        }
        File qiangdir2 = new File(MyApp.my_PATH_QIANG + "/" + CeliangListActivity.xmbh + "/" + tb.getFileCode() + "/" + "new");
        if (!qiangdir2.exists()) {
            qiangdir2.mkdirs();
        }
        File bandir = new File(MyApp.my_PATH_BAN + "/" + CeliangListActivity.xmbh + "/" + tb.getFileCode());
        if (!bandir.exists()) {
            bandir.mkdirs();
        }
        File bandir1 = new File(MyApp.my_PATH_BAN + "/" + CeliangListActivity.xmbh + "/" + tb.getFileCode() + "/" + "old");
        if (!bandir1.exists()) {
            bandir1.mkdirs();
        }
        File bandir2 = new File(MyApp.my_PATH_BAN + "/" + CeliangListActivity.xmbh + "/" + tb.getFileCode() + "/" + "new");
        if (!bandir2.exists()) {
            bandir2.mkdirs();
        }
        File qitidir = new File(MyApp.my_PATH_QITI + "/" + CeliangListActivity.xmbh + "/" + tb.getFileCode());
        if (!qitidir.exists()) {
            qitidir.mkdirs();
        }
        File qitidir1 = new File(MyApp.my_PATH_QITI + "/" + CeliangListActivity.xmbh + "/" + tb.getFileCode() + "/" + "old");
        if (!qitidir1.exists()) {
            qitidir1.mkdirs();
        }
        File qitidir2 = new File(MyApp.my_PATH_QITI + "/" + CeliangListActivity.xmbh + "/" + tb.getFileCode() + "/" + "new");
        if (!qitidir2.exists()) {
            qitidir2.mkdirs();
        }
    }

    /**
     * Handles results from the four editors. A "del" result picks the category path from the
     * request code and posts what 1, 2 or 3 by the point's temp; an "addORupdate" result copies
     * the returned JSON and icon onto the point and posts what 7. Other results fall through to
     * super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // This local string hides the static category field flag; it holds the editor's
            // action, not a category.
            String flag = data.getStringExtra("flag");
            // The "id" extra must be a decimal string; it is parsed as a long and matched against
            // marker ids in getwhoami.
            long id = Long.parseLong(data.getStringExtra("id"));
            String jb;
            CadBean cb = getwhoami(id);
            if (flag.equals("del")) {
                String baseurl = "";
                // Any other request code leaves baseurl empty.
                switch (requestCode) {
                    case 100001:// 柱
                        baseurl = MyApp.my_PATH_ZHU;
                        break;
                    case 100002:// 墙
                        baseurl = MyApp.my_PATH_QIANG;
                        break;
                    case 100003:// 板
                        baseurl = MyApp.my_PATH_BAN;
                        break;
                    case 100004:
                        baseurl = MyApp.my_PATH_QITI;
                        break;

                    default:
                        break;
                }

                Message msg = new Message();
                msg.what = 1;

                // delid is stored before posting, because Command(77), reached later through the
                // handler, reads it.
                delid = cb.getId();
                // Temp 1 saves the point with temp 4 (what 1); temp 0 or 2 deletes its new file
                // (what 2); any other temp saves it with temp 4 (what 3).
                if (cb.getTemp() == 1) {
                    msg.what = 1;
                } else if (cb.getTemp() == 0) {
                    msg.what = 2;
                } else if (cb.getTemp() == 2) {
                    msg.what = 2;
                } else {
                    msg.what = 3;
                }

                Map<String, Object> map = new HashMap<>();
                map.put("baseurl", baseurl);
                map.put("cb", cb);
                msg.obj = map;
                handler.sendMessage(msg);
            }
            if (flag.equals("addORupdate")) {

                jb = data.getStringExtra("jb");
                cb.setJb(jb);
                CadBean resultcb = (CadBean) data.getSerializableExtra("cb");
                // Only the icon is taken from the returned bean; the point's position and id stay
                // as they are in cb.
                cb.setIcon(resultcb.getIcon());
                updatecb = cb;
                Message msg = new Message();
                msg.what = 7;
                handler.sendMessage(msg);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Highlights the selected category with 0xffffc600 text and its light icon and resets the
     * other three; -1 resets all four. Values outside -1 to 3 leave the views unchanged.
     */
    private void setdefaultcolor() {
        switch (flag) {
            case -1:
                iv_zhu.setImageResource(R.drawable.pic_zhu);
                iv_ban.setImageResource(R.drawable.pic_ban);
                iv_qiang.setImageResource(R.drawable.pic_qiang);
                iv_qiti.setImageResource(R.drawable.pic_qiti);
                text_zhu.setTextColor(Color.WHITE);
                text_qiang.setTextColor(Color.WHITE);
                text_ban.setTextColor(Color.WHITE);
                text_qiti.setTextColor(Color.WHITE);
                break;

            case 0:
                text_zhu.setTextColor(0xffffc600);
                text_qiang.setTextColor(Color.WHITE);
                text_ban.setTextColor(Color.WHITE);
                text_qiti.setTextColor(Color.WHITE);
                iv_zhu.setImageResource(R.drawable.pic_zhu_light);
                iv_ban.setImageResource(R.drawable.pic_ban);
                iv_qiang.setImageResource(R.drawable.pic_qiang);
                iv_qiti.setImageResource(R.drawable.pic_qiti);
                break;
            case 1:
                text_zhu.setTextColor(Color.WHITE);
                text_qiang.setTextColor(0xffffc600);
                text_ban.setTextColor(Color.WHITE);
                text_qiti.setTextColor(Color.WHITE);
                iv_zhu.setImageResource(R.drawable.pic_zhu);
                iv_ban.setImageResource(R.drawable.pic_ban);
                iv_qiang.setImageResource(R.drawable.pic_qiang_light);
                iv_qiti.setImageResource(R.drawable.pic_qiti);
                break;
            case 2:
                text_zhu.setTextColor(Color.WHITE);
                text_qiang.setTextColor(Color.WHITE);
                text_ban.setTextColor(0xffffc600);
                text_qiti.setTextColor(Color.WHITE);
                iv_zhu.setImageResource(R.drawable.pic_zhu);
                iv_ban.setImageResource(R.drawable.pic_ban_light);
                iv_qiang.setImageResource(R.drawable.pic_qiang);
                iv_qiti.setImageResource(R.drawable.pic_qiti);
                break;
            case 3:
                text_zhu.setTextColor(Color.WHITE);
                text_qiang.setTextColor(Color.WHITE);
                text_ban.setTextColor(Color.WHITE);
                text_qiti.setTextColor(0xffffc600);
                iv_zhu.setImageResource(R.drawable.pic_zhu);
                iv_ban.setImageResource(R.drawable.pic_ban);
                iv_qiang.setImageResource(R.drawable.pic_qiang);
                iv_qiti.setImageResource(R.drawable.pic_qiti_light);
                break;

            default:
                break;
        }
    }

    /**
     * Fills the layer panel from the engine, marks every layer as visible, and installs the
     * adapter and click handler. Only the first panel open calls this, through isfirst.
     */
    private void showtuceng() {
        isfirst = false;
        if (layers.size() > 0) {
            layers.clear();
        }
        // The engine's list replaces layers, so clearing the old list just before only affects the
        // object being replaced.
        layers = MxTestJava.getInstance().getAllLayer();

        if (showlists.size() > 0) {
            showlists.clear();
        }
        // Starts every entry at "1", keeping showlists the same length as layers.
        for (int i = 0; i < layers.size(); i++) {
            showlists.add("1");
        }

        ta = new TucengAdapter(this);
        tucenglist.setAdapter(ta);

        tucenglist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap flips one layer: it hides or shows the layer in the engine, updates the
                // matching showlists entry, and refreshes the rows so the text color follows.
                if (showlists.get(position).equals("1")) {
                    MxTestJava.getInstance().onHideLayer(layers.get(position), true);// 隐藏图层
                    showlists.set(position, "0");
                    ta.notifyDataSetChanged();
                } else {
                    MxTestJava.getInstance().onHideLayer(layers.get(position), false);// 显示图层
                    showlists.set(position, "1");
                    ta.notifyDataSetChanged();
                }
            }
        });

    }


    /**
     * Back closes the screen directly instead of passing the key to Cocos2dxActivity; every other
     * key goes to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            bRet = true;
        } else {
            bRet = super.onKeyDown(keyCode, event);
        }

        return bRet;
    }

    /**
     * Bridge to the native engine; onCreate, doCommand and sendStringToExecute use it.
     */
    public LandaRexNative mxNative = new LandaRexNative();

    /**
     * Finds a point by marker id, searching zhus, qiangs, bans, qitis and then the beans in
     * cadDatas, and returns the first match. It returns null when nothing matches, for example
     * when the id came from a marker that was already redrawn under a new id.
     */
    private CadBean getwhoami(long id) {
        int i = 0;
        CadBean cb = null;
        for (i = 0; i < zhus.size(); i++) {
            if (zhus.get(i).getId() == id) {
                cb = zhus.get(i);
                break;
            }
        }
        if (cb == null) {
            for (i = 0; i < qiangs.size(); i++) {
                if (qiangs.get(i).getId() == id) {
                    cb = qiangs.get(i);
                    break;
                }
            }
            if (cb != null) {
                return cb;
            }
            for (i = 0; i < bans.size(); i++) {
                if (bans.get(i).getId() == id) {
                    cb = bans.get(i);
                    break;
                }
            }
            if (cb != null) {
                return cb;
            }
            for (i = 0; i < qitis.size(); i++) {
                if (qitis.get(i).getId() == id) {
                    cb = qitis.get(i);
                    break;
                }
            }
            if (cb != null) {
                return cb;
            }
            for (i = 0; i < cadDatas.size(); i++) {
                if (cadDatas.get(i).getCb().getId() == id) {
                    cb = cadDatas.get(i).getCb();
                    break;
                }
            }
            if (cb != null) {
                return cb;
            }
        } else {
            return cb;
        }


        return cb;

    }

    /**
     * Names the next zhu marker from the last one created this session. The three digits after the
     * 6-character prefix "zhu_y_" are read, increased by one, capped at 400 and padded back to
     * three digits, so zhu_y_007.webp gives zhu_y_008.webp and zhu_y_400.webp stays the same.
     * Points loaded into cadDatas are not counted, so the first point of a session is 001.
     */
    private String getzhuicon() {
        String result = "zhu_y_001.webp";
        if (zhus.size() > 0) {
            CadBean cb = zhus.get(zhus.size() - 1);
            // Needs the last icon to start with the 6-character prefix and have three digits after
            // it; otherwise substring or parseInt throws.
            String numstr = cb.getIcon().substring(6, 9);
            int s = Integer.parseInt(numstr) + 1;
            if (s > 400) {
                s = 400;
            }
            String b = s + "";
            if (b.length() == 1) {
                b = "00" + b;
            } else if (b.length() == 2) {
                b = "0" + b;
            }
            result = "zhu_y_" + b + ".webp";
        }
        return result;
    }

    /**
     * Uses the same numbering as getzhuicon, with the 6-character prefix "ban_y_"; for example,
     * ban_y_099.webp gives ban_y_100.webp.
     */
    private String getbanicon() {
        String result = "ban_y_001.webp";
        if (bans.size() > 0) {
            CadBean cb = bans.get(bans.size() - 1);
            String numstr = cb.getIcon().substring(6, 9);
            int s = Integer.parseInt(numstr) + 1;
            if (s > 400) {
                s = 400;
            }
            String b = s + "";
            if (b.length() == 1) {
                b = "00" + b;
            } else if (b.length() == 2) {
                b = "0" + b;
            }
            result = "ban_y_" + b + ".webp";
        }
        return result;
    }

    /**
     * Uses the same numbering with the 8-character prefix "qiang_y_", so the digits are read from
     * positions 8 to 11; for example, qiang_y_009.webp gives qiang_y_010.webp.
     */
    private String getqiangicon() {
        String result = "qiang_y_001.webp";
        if (qiangs.size() > 0) {
            CadBean cb = qiangs.get(qiangs.size() - 1);
            String numstr = cb.getIcon().substring(8, 11);
            int s = Integer.parseInt(numstr) + 1;
            if (s > 400) {
                s = 400;
            }
            String b = s + "";
            if (b.length() == 1) {
                b = "00" + b;
            } else if (b.length() == 2) {
                b = "0" + b;
            }
            result = "qiang_y_" + b + ".webp";
        }
        return result;
    }

    /**
     * Uses the same numbering with the 7-character prefix "qiti_y_", reading positions 7 to 10;
     * for example, qiti_y_001.webp gives qiti_y_002.webp.
     */
    private String getqitiicon() {
        String result = "qiti_y_001.webp";
        if (qitis.size() > 0) {
            CadBean cb = qitis.get(qitis.size() - 1);
            String numstr = cb.getIcon().substring(7, 10);
            int s = Integer.parseInt(numstr) + 1;
            if (s > 400) {
                s = 400;
            }
            String b = s + "";
            if (b.length() == 1) {
                b = "00" + b;
            } else if (b.length() == 2) {
                b = "0" + b;
            }
            result = "qiti_y_" + b + ".webp";
        }
        return result;
    }
}
