/*
 * Edits one column measurement record held in a CadBean, together with the drawing data in a
 * TuzhiBean, both read from the intent in setView. When no flag extra is given, setView saves an
 * empty entry straight away. If a flag is given, findViews restores the floor height, two
 * verticality readings and three or more section-size deviations from the bean's stored JSON.
 * Submit validates the input, grades it through MeasureDataCheckUtil, updates the bean's status,
 * result and icon, then saves it and returns it to the caller. The count field is shared by
 * restored rows and the add button so the row labels stay continuous.
 */
package com.zalvavo.pms.activity.Celiang;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvavo.pms.R;
import com.zalvavo.pms.activity.CeliangListActivity;
import com.zalvavo.pms.bean.CadBean;
import com.zalvavo.pms.bean.TuzhiBean;
import com.zalvavo.pms.flyco.dialog.listener.OnBtnClickL;
import com.zalvavo.pms.flyco.dialog.widget.NormalDialog;
import com.zalvavo.pms.util.MeasureDataCheckUtil;
import com.zalvavo.pms.util.MyApp;
import com.zalvavo.pms.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhuActivity extends ParentActivity {
    private ImageButton back;
    private Button submit;
    private TextView title;
    private TextView chuizhidu, jiemianchicun;
    private LinearLayout chuizhidu_layout, jiemianchicun_layout;
    private EditText chuizhidu1, chuizhidu2;
    private EditText pianchazhi1, pianchazhi2, pianchazhi3;
    private TextView xmname;
    CadBean cb;
    TuzhiBean tb;
    private EditText cenggao;
    private LinearLayout newjmcc_layout;
    private Button add;
    LayoutInflater inflater;
    /**
     * Null for a new record; any non-null value makes findViews restore the stored readings into
     * the form.
     */
    private String flag;
    private Button del;
    private NormalDialog dialog;
    /**
     * Number of the last deviation field shown, used to label the next added row.
     */
    int count = 3;

    @Override
    public void setView() {
        setContentView(R.layout.layout_zhu);
        //获取cadbean
        cb = (CadBean) getIntent().getSerializableExtra("cadbean");
        //获取tuzhibean
        tb = (TuzhiBean) getIntent().getSerializableExtra("tuzhibean");
        flag = getIntent().getStringExtra("flag");
        // A missing flag means a new record: the bean gets temp 2 and is saved at once with an
        // empty JSON object, before any input.
        if(flag==null){
            JSONObject jb = new JSONObject();
            cb.setTemp(2);
            MyApp.saveCadData(cb, tb, MyApp.my_PATH_ZHU, jb, 2);
        }
        inflater = LayoutInflater.from(this);
        // Starts at 3 to match the three fixed deviation fields; findViews raises it when stored
        // data holds more.
        count=3;
    }


    @Override
    public void findViews() {
        back = (ImageButton) findViewById(R.id.head_back);
        title = (TextView) findViewById(R.id.head_title);
        title.setText("柱");
        del = (Button) findViewById(R.id.right_Btn);
        del.setText("删除");
        del.setVisibility(View.VISIBLE);
        chuizhidu = (TextView) findViewById(R.id.chuizhidu);
        jiemianchicun = (TextView) findViewById(R.id.jiemianchicun);
        chuizhidu_layout = (LinearLayout) findViewById(R.id.chuizhidu_layout);
        jiemianchicun_layout = (LinearLayout) findViewById(R.id.jiemianchicun_layout);
        xmname = (TextView) findViewById(R.id.xmname);
        xmname.setText(CeliangListActivity.xmmc + tb.getBuildNum() + "号楼" + tb.getFloorNum() + "层");
        submit = (Button) findViewById(R.id.submit);
        //层高
        cenggao = (EditText) findViewById(R.id.cenggao);
        if (tb.getFloorHeight() != null) {
            // A stored literal string "null" is shown as an empty field rather than as the word.
            String ceng = tb.getFloorHeight().equals("null") ? "" : tb.getFloorHeight();
            cenggao.setText(ceng);
        }
        //垂直度
        chuizhidu1 = (EditText) findViewById(R.id.chuizhidu1);
        chuizhidu2 = (EditText) findViewById(R.id.chuizhidu2);
        //截面尺寸
        pianchazhi1 = (EditText) findViewById(R.id.pianchazhi1);
        pianchazhi2 = (EditText) findViewById(R.id.pianchazhi2);
        pianchazhi3 = (EditText) findViewById(R.id.pianchazhi3);
        //添加截面尺寸偏差值布局
        newjmcc_layout = (LinearLayout) findViewById(R.id.newjmcc_layout);
        add = (Button) findViewById(R.id.add);
        if (flag != null) {
            try {
                // The contains checks work on the raw stored text, so a blank or non-object string
                // leaves only the floor height taken from the drawing.
                if (cb.getJb() != null && cb.getJb().contains("{")) {
                    JSONObject myjb = new JSONObject(cb.getJb());
                    // getString throws JSONException when floorheight is absent; the catch below
                    // then skips both arrays and keeps what was set so far.
                    cenggao.setText(myjb.getString("floorheight"));
                    if (cb.getJb().contains("czd")) {
                        JSONArray czdja = myjb.getJSONArray("czd");
                        chuizhidu1.setText(czdja.getString(0));
                        chuizhidu2.setText(czdja.getString(1));
                    }
                    if (cb.getJb().contains("jmcc")) {
                        JSONArray jmccja = myjb.getJSONArray("jmcc");
                        pianchazhi1.setText(jmccja.getString(0));
                        pianchazhi2.setText(jmccja.getString(1));
                        pianchazhi3.setText(jmccja.getString(2));
                        if (jmccja.length() > 3) {
                            for (int i = 3; i < jmccja.length(); i++) {
                                // Example: a stored jmcc array of five values adds rows labelled
                                // 偏差值4 and 偏差值5 and leaves count at 5, so the add button next
                                // creates 偏差值6.
                                count = i + 1;

                                View newview = inflater.inflate(R.layout.jmcc_iteam, null);
                                TextView jmccname = (TextView) newview.findViewById(R.id.jmccname);
                                jmccname.setText("偏差值" + (count));
                                EditText pianchazhi = (EditText) newview.findViewById(R.id.pianchazhi);
                                pianchazhi.setHint("偏差值" + (count));
                                pianchazhi.setText(jmccja.getString(i));
                                newjmcc_layout.addView(newview);
                            }
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    public void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //删除
                showdiolag();
            }
        });
        chuizhidu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTab(chuizhidu);
                chuizhidu_layout.setVisibility(View.VISIBLE);
                jiemianchicun_layout.setVisibility(View.GONE);
            }
        });
        jiemianchicun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTab(jiemianchicun);
                chuizhidu_layout.setVisibility(View.GONE);
                jiemianchicun_layout.setVisibility(View.VISIBLE);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jb = new JSONObject();

                try {
                    /** 判断数据是否合格 */
                    //垂直度
                    int czdresult = -1;
                    //截面尺寸
                    int jmccresult = -1;
                    // The verticality group is skipped only when both fields are empty; once
                    // either is filled, both are required, and a toast names the missing one
                    // without saving.
                    if (!(chuizhidu1.getText().toString().equals("") && chuizhidu2.getText().toString().equals(""))) {
                        JSONArray ja = new JSONArray();

                        if (chuizhidu1.getText().toString().equals("")) {
                            ToastUtil.showShortToast("请输入垂直度1");
                            return;
                        }
                        ja.put(chuizhidu1.getText().toString());
                        if (chuizhidu2.getText().toString().equals("")) {
                            ToastUtil.showShortToast("请输入垂直度2");
                            return;
                        }
                        ja.put(chuizhidu2.getText().toString());
                        jb.put("czd", ja);
                        String cg = cenggao.getText().toString();
                        // An empty floor height is passed as 0. Non-numeric text makes parseDouble
                        // throw, and the outer catch leaves the form unsaved and asks for a valid
                        // height.
                        if (cg.equals(""))
                            cg = "0";
                        czdresult = MeasureDataCheckUtil.Check_CZD(ja, 0, Double.parseDouble(cg));

                    }
                    // Same rule for the three fixed deviation fields: all empty skips the group,
                    // otherwise each must be filled.
                    if (!(pianchazhi1.getText().toString().equals("") && pianchazhi2.getText().toString().equals("")
                            && pianchazhi3.getText().toString().equals(""))) {
                        JSONArray ja = new JSONArray();

                        if (pianchazhi1.getText().toString().equals("")) {
                            ToastUtil.showShortToast("请输入偏差值1");
                            return;
                        }
                        ja.put(pianchazhi1.getText().toString());
                        if (pianchazhi2.getText().toString().equals("")) {
                            ToastUtil.showShortToast("请输入偏差值2");
                            return;
                        }
                        ja.put(pianchazhi2.getText().toString());
                        if (pianchazhi3.getText().toString().equals("")) {
                            ToastUtil.showShortToast("请输入偏差值3");
                            return;
                        }
                        ja.put(pianchazhi3.getText().toString());
                        int childs = newjmcc_layout.getChildCount();
                        for (int i = 0; i < childs; i++) {
                            EditText pianchazhi = (EditText) newjmcc_layout.getChildAt(i).findViewById(R.id.pianchazhi);
                            // Blank extra rows are dropped rather than rejected, so the array
                            // holds the three fixed values plus only the filled extra rows.
                            if (!pianchazhi.getText().toString().equals("")) {
                                ja.put(pianchazhi.getText().toString());
                            }
                        }
                        jb.put("jmcc", ja);
                        // Its return value feeds the grading below, together with czdresult.
                        jmccresult = MeasureDataCheckUtil.Check_JMCC(ja);

                    }

                    // The floor height is stored as typed, even when empty, and findViews reads it
                    // back when the record is reopened.
                    jb.put("floorheight", cenggao.getText().toString());
                    cb.setJb(jb.toString());
                    // Each result stays -1 when its group was not entered. Any result above 0
                    // marks the record as failed: result 2 if neither exceeds 1, otherwise 3.
                    // Example: czd 1 and jmcc -1 give result 2, while czd 2 gives 3 whatever jmcc
                    // is.
                    if (czdresult > 0 || jmccresult > 0) {
                        if (czdresult <= 1 && jmccresult <= 1)
                            cb.setResult(2);//基本合格
                        else
                            cb.setResult(3);//不合格
                        cb.setStatus(2);
                        // Both _y_ and _g_ segments of the icon name become _r_, matching the
                        // failed state.
                        String icon = cb.getIcon().replaceAll("_y_", "_r_").replaceAll("_g_", "_r_");
                        cb.setIcon(icon);
                        ToastUtil.showShortToast("测量结果:不合格");

                    } else {
                        // Reached when both results are 0 or -1. At least one group must have been
                        // checked, so a submit with nothing entered saves without touching status,
                        // result or icon.
                        if (czdresult != -1 || jmccresult != -1) {
                            cb.setStatus(1);

                            cb.setResult(1);
                            String icon = cb.getIcon().replaceAll("_y_", "_g_").replaceAll("_r_", "_g_");
                            cb.setIcon(icon);
                            ToastUtil.showShortToast("测量结果:合格");
                        }
                    }
                    // A temp of 1 becomes 3; other values, such as the 2 set for a new record in
                    // setView, are kept.
                    if ((cb.getTemp() == 1)) {
                        cb.setTemp(3);
                    }
                    // Only the first 16 characters of the date string from MyApp are kept as the
                    // creation time.
                    cb.setCreateDt(MyApp.getNowDate().substring(0, 16));
                    MyApp.saveCadData(cb, tb, MyApp.my_PATH_ZHU, jb, 2);
                    ToastUtil.showShortToast("保存成功！");
                    // The caller receives the id as a string, the whole bean and the JSON, with
                    // flag addORupdate to tell this result apart from a deletion.
                    Intent i = new Intent();
                    i.putExtra("id", cb.getId() + "");
                    i.putExtra("cb", cb);
                    i.putExtra("jb", jb.toString());
                    i.putExtra("flag", "addORupdate");
                    setResult(RESULT_OK, i);
                    finish();
                } catch (NumberFormatException e) {
                    ToastUtil.showShortToast("请输入正确的层高");
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View newview = inflater.inflate(R.layout.jmcc_iteam, null);
                TextView jmccname = (TextView) newview.findViewById(R.id.jmccname);
                // count is raised before labelling, so with the initial 3 the first added row is
                // 偏差值4.
                count++;
                jmccname.setText("偏差值" + (count));
                EditText pianchazhi = (EditText) newview.findViewById(R.id.pianchazhi);
                pianchazhi.setHint("偏差值" + (count));
                newjmcc_layout.addView(newview);
            }
        });


    }

    /**
     * Resets both tabs to the same background, then gives the tapped one the other drawable, so
     * exactly one tab stands out.
     */
    private void changeTab(TextView tv) {
        changeAllTab();
        tv.setBackgroundResource(R.drawable.shop_z_bottom_hui);

    }

    private void changeAllTab() {
        chuizhidu.setBackgroundResource(R.drawable.shop_z_bottom_bai);
        jiemianchicun.setBackgroundResource(R.drawable.shop_z_bottom_bai);
    }

    /**
     * 删除提示框
     */
    private void showdiolag() {
        dialog = MyApp.normalDialog(ZhuActivity.this, "确定要删除么？");
        dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        // The first button only closes the dialog and leaves the record as it is.
                        dialog.dismiss();
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        // The second button only returns the id with flag del and closes the
                        // screen; nothing is removed in this class.
                        Intent i = new Intent();
                        i.putExtra("id", cb.getId() + "");
                        i.putExtra("flag", "del");
                        setResult(RESULT_OK, i);
                        finish();
                    }
                });
    }

}
