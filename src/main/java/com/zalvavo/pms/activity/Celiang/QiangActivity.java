/*
 * Records wall measurements for one drawing item: three verticality values, flatness values (two
 * required, two optional, plus rows added at run time), three thickness values and a floor height.
 * findViews reads cb, tb and flag, which setView loads from the intent, so setView has to run
 * first. With no flag, the record is saved straight away with an empty JSON object. With a flag,
 * the form is filled from the JSON stored in cb. Submit checks each group that has input, builds
 * one JSON object, grades it with MeasureDataCheckUtil, saves it through MyApp.saveCadData and
 * returns it to the caller. Delete only returns the id with flag "del".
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

public class QiangActivity extends ParentActivity {
    
    private ImageButton back;
    private TextView title;
    private Button del;
    private NormalDialog dialog;

    private TextView chuizhidu;
    private TextView pingzhengdu;
    private TextView houdu;
    private LinearLayout chuizhidu_layout;
    private LinearLayout pingzhengdu_layout;
    private LinearLayout houdu_layout;

    private TextView xmname;
    private Button submit;
    private EditText cenggao;
    private EditText chuizhidu1;
    private EditText chuizhidu2;
    private EditText chuizhidu3;
    private EditText pingzhengdu1;
    private EditText pingzhengdu2;
    private EditText pingzhengdu3;
    private EditText pingzhengdu4;
    private EditText houdu1;
    private EditText houdu2;
    private EditText houdu3;

    private LinearLayout newpzd_layout;
    private Button add;

    LayoutInflater inflater;

    /**
     * Holds the number of the last flatness field shown. The four fixed fields use 1 to 4, so the
     * first added row is labelled 5. It is reset in setView and raised when stored values or the
     * add button create new rows.
     */
    int count=4;
    @Override
    public void setView() {
        setContentView(R.layout.layout_qiang);
        cb = (CadBean) getIntent().getSerializableExtra("cadbean");
        tb = (TuzhiBean) getIntent().getSerializableExtra("tuzhibean");
        flag = getIntent().getStringExtra("flag");

        // A missing flag means a new entry. cb gets temp 2 and is saved with an empty JSON object
        // before any value is typed in.
        if (flag == null) {
            JSONObject jb = new JSONObject();
            cb.setTemp(2);
            MyApp.saveCadData(cb, tb, MyApp.my_PATH_QIANG, jb, 2);
        }
        inflater = LayoutInflater.from(this);
        count=4;
    }

    /**
     * Null for a new entry. Any other value makes findViews load the stored JSON of cb into the
     * form.
     */
    private String flag;
    CadBean cb ;
    TuzhiBean tb;
    @Override
    public void findViews() {

        back = (ImageButton) findViewById(R.id.head_back);
        title = (TextView) findViewById(R.id.head_title);
        title.setText("墙");

        del = (Button) findViewById(R.id.right_Btn);
        del.setText("删除");
        del.setVisibility(View.VISIBLE);

        chuizhidu = (TextView) findViewById(R.id.chuizhidu);
        pingzhengdu = (TextView) findViewById(R.id.pingzhengdu);
        houdu = (TextView) findViewById(R.id.houdu);
        chuizhidu_layout = (LinearLayout) findViewById(R.id.chuizhidu_layout);
        pingzhengdu_layout = (LinearLayout) findViewById(R.id.pingzhengdu_layout);
        houdu_layout = (LinearLayout) findViewById(R.id.houdu_layout);

        xmname = (TextView) findViewById(R.id.xmname);
        // Header text is the project name kept statically in CeliangListActivity, followed by the
        // building number and floor number from tb.
        xmname.setText(CeliangListActivity.xmmc+tb.getBuildNum()+"号楼"+tb.getFloorNum()+"层");

        submit = (Button) findViewById(R.id.submit);
        cenggao = (EditText) findViewById(R.id.cenggao);
        // Prefills the floor height from the drawing. The literal text "null" is shown as an empty
        // field.
        if(tb.getFloorHeight()!=null){
            cenggao.setText(tb.getFloorHeight().equals("null") ? "" : tb.getFloorHeight());
        }
        chuizhidu1 = (EditText) findViewById(R.id.chuizhidu1);
        chuizhidu2 = (EditText) findViewById(R.id.chuizhidu2);
        chuizhidu3 = (EditText) findViewById(R.id.chuizhidu3);
        pingzhengdu1 = (EditText) findViewById(R.id.pingzhengdu1);
        pingzhengdu2 = (EditText) findViewById(R.id.pingzhengdu2);
        pingzhengdu3 = (EditText) findViewById(R.id.pingzhengdu3);
        pingzhengdu4 = (EditText) findViewById(R.id.pingzhengdu4);
        houdu1 = (EditText) findViewById(R.id.houdu1);
        houdu2 = (EditText) findViewById(R.id.houdu2);
        houdu3 = (EditText) findViewById(R.id.houdu3);

        newpzd_layout=(LinearLayout) findViewById(R.id.newpzd_layout);
        add = (Button) findViewById(R.id.add);
        if (flag != null) {
            JSONObject myjb= null;
            try {
                // Parses only when the stored text contains a brace. getString("floorheight")
                // throws if the key is absent, and the catch below then stops all further filling,
                // so fields after the failure stay empty.
                if(cb.getJb()!=null&&cb.getJb().contains("{")) {
                    myjb = new JSONObject(cb.getJb());
                    cenggao.setText(myjb.getString("floorheight"));

                    // The key checks search the raw JSON text. Verticality and thickness read
                    // exactly indexes 0 to 2. A shorter array throws JSONException, which ends the
                    // loading early.
                    if (cb.getJb().contains("czd")) {
                        JSONArray czdja = myjb.getJSONArray("czd");
                        chuizhidu1.setText(czdja.getString(0));
                        chuizhidu2.setText(czdja.getString(1));
                        chuizhidu3.setText(czdja.getString(2));
                    }
                    if (cb.getJb().contains("pzd")) {
                        JSONArray pzdja = myjb.getJSONArray("pzd");
                        pingzhengdu1.setText(pzdja.getString(0));
                        pingzhengdu2.setText(pzdja.getString(1));
                        if (pzdja.length() > 2) {
                            pingzhengdu3.setText(pzdja.getString(2));
                        }
                        if (pzdja.length() > 3) {
                            pingzhengdu4.setText(pzdja.getString(3));
                        }
                        // Each stored flatness value past the fourth gets its own inflated row,
                        // and count is set to i+1. For example, six stored values create rows 5
                        // and 6 and leave count at 6, so the add button goes on from 7.
                        if (pzdja.length() > 4) {
                            for (int i = 4; i < pzdja.length(); i++) {
                                count=i+1;
                                View newview=inflater.inflate(R.layout.pzd_iteam,null);
                                TextView name=(TextView)newview.findViewById(R.id.textname);
                                name.setText("平整度"+count);
                                EditText value=(EditText)newview.findViewById(R.id.textvalue);
                                value.setHint("平整度"+count);
                                value.setText(pzdja.getString(i));
                                newpzd_layout.addView(newview);
                            }
                        }
                    }
                    if (cb.getJb().contains("hd")) {
                        JSONArray hdja = myjb.getJSONArray("hd");
                        houdu1.setText(hdja.getString(0));
                        houdu2.setText(hdja.getString(1));
                        houdu3.setText(hdja.getString(2));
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
            public void onClick(View v) {
                finish();
            }
        });
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showdiolag();

            }
        });
        // Each tab header highlights itself through changeTab and shows only its own input layout,
        // hiding the other two.
        chuizhidu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTab(chuizhidu);
                chuizhidu_layout.setVisibility(View.VISIBLE);
                pingzhengdu_layout.setVisibility(View.GONE);
                houdu_layout.setVisibility(View.GONE);
            }
        });
        pingzhengdu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTab(pingzhengdu);
                chuizhidu_layout.setVisibility(View.GONE);
                pingzhengdu_layout.setVisibility(View.VISIBLE);
                houdu_layout.setVisibility(View.GONE);
            }
        });
        houdu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTab(houdu);
                chuizhidu_layout.setVisibility(View.GONE);
                pingzhengdu_layout.setVisibility(View.GONE);
                houdu_layout.setVisibility(View.VISIBLE);
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jb = new JSONObject();

                try {
                    // -1 marks a group that was left completely blank. The grading below uses this
                    // to tell "nothing entered" apart from a real check result.
                    int pzdresult=-1;
                    int hdresult=-1;
                    int czdresult=-1;

                    // A group is checked only if at least one of its fields has text. Then all
                    // three fields are required, in order. The first empty one shows a toast and
                    // returns without saving or closing.
                    if (!chuizhidu1.getText().toString().equals("")||!chuizhidu2.getText().toString().equals("")||!chuizhidu3.getText().toString().equals("")) {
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
                        if (chuizhidu3.getText().toString().equals("")) {
                            ToastUtil.showShortToast("请输入垂直度3");
                            return;
                        }
                        ja.put(chuizhidu3.getText().toString());
                        jb.put("czd", ja);
                        String cg=cenggao.getText().toString();
                        // An empty floor height is passed to the check as 0, but the raw text is
                        // still what gets stored under floorheight. Non-numeric text makes
                        // parseDouble throw, and the outer catch asks for a valid height, so
                        // nothing is saved and the form stays open.
                        if(cg.equals("")){
                            cg="0";
                        }
                        czdresult= MeasureDataCheckUtil.Check_CZD(ja,1,Double.parseDouble(cg));
                    }

                    // Only flatness 1 and 2 are required. Fields 3 and 4 and the added rows are
                    // appended only when not blank, so values shift left. With field 3 blank and
                    // field 4 filled, field 4's value lands at index 2 and reloads into field 3.
                    if (!pingzhengdu1.getText().toString().equals("")||!pingzhengdu2.getText().toString().equals("")||!pingzhengdu3.getText().toString().equals("")||!pingzhengdu4.getText().toString().equals("")) {
                        JSONArray ja = new JSONArray();
                        if (pingzhengdu1.getText().toString().equals("")) {
                            ToastUtil.showShortToast("请输入平整度1");
                            return;
                        }
                        ja.put(pingzhengdu1.getText().toString());
                        if (pingzhengdu2.getText().toString().equals("")) {
                            ToastUtil.showShortToast("请输入平整度2");
                            return;
                        }
                        ja.put(pingzhengdu2.getText().toString());
                        if (!pingzhengdu3.getText().toString().equals("")) {
                            ja.put(pingzhengdu3.getText().toString());
                        }
                        if (!pingzhengdu4.getText().toString().equals("")) {
                            ja.put(pingzhengdu4.getText().toString());
                        }
                        //动态添加的平整度测量值
                        int childs=newpzd_layout.getChildCount();
                        // Reads every added row's value field in display order, so the added
                        // values follow the fixed fields in the array.
                        for(int i=0;i<childs;i++){
                            View newview=newpzd_layout.getChildAt(i);
                            EditText value=(EditText)newview.findViewById(R.id.textvalue);
                            if(!value.getText().toString().equals("")){
                                ja.put(value.getText().toString());
                            }
                        }
                        jb.put("pzd", ja);
                        // Unlike verticality, flatness is checked without the floor height.
                        pzdresult= MeasureDataCheckUtil.Check_PZD(ja,1);
                    }

                    if (!houdu1.getText().toString().equals("")||!houdu2.getText().toString().equals("")||!houdu3.getText().toString().equals("")) {
                        JSONArray ja = new JSONArray();
                        if (houdu1.getText().toString().equals("")) {
                            ToastUtil.showShortToast("请输入厚度1");
                            return;
                        }
                        ja.put(houdu1.getText().toString());
                        if (houdu2.getText().toString().equals("")) {
                            ToastUtil.showShortToast("请输入厚度2");
                            return;
                        }
                        ja.put(houdu2.getText().toString());
                        if (houdu3.getText().toString().equals("")) {
                            ToastUtil.showShortToast("请输入厚度3");
                            return;
                        }
                        ja.put(houdu3.getText().toString());
                        jb.put("hd", ja);
                        hdresult= MeasureDataCheckUtil.Check_HD(ja);
                    }

                    // The floor height is stored as typed, even when empty, because the "0"
                    // substitution only affects the verticality check.
                    jb.put("floorheight",cenggao.getText().toString());
                    cb.setJb(jb.toString());
                    // Any check result above 0 fails the record. If any result is above 1, the
                    // result is 3, otherwise 2. Status becomes 2, and "_y_" or "_g_" in the icon
                    // name becomes "_r_". Example: pzd 1, hd -1, czd 0 gives result 2. When all
                    // three are -1, result, status and icon stay unchanged, but the record is
                    // still saved below.
                    if(pzdresult>0||hdresult>0||czdresult>0) {
                        if (pzdresult > 1 || hdresult > 1 || czdresult > 1) {
                            cb.setResult(3);
                        } else {
                            cb.setResult(2);
                        }
                        cb.setStatus(2);
                        String icon = cb.getIcon().replaceAll("_y_", "_r_").replaceAll("_g_", "_r_");
                        cb.setIcon(icon);
                        ToastUtil.showShortToast("测量结果:不合格");
                    }else if(pzdresult==-1&&hdresult==-1&&czdresult==-1){
                    }else {//pzdresult<=0&&hdresult<=0&&czdresult<=0合格
                        // Reached when at least one group was entered and every entered group
                        // returned 0 or less. "_y_" or "_r_" in the icon name becomes "_g_".
                        cb.setStatus(1);
                        cb.setResult(1);
                        String icon = cb.getIcon().replaceAll("_y_", "_g_").replaceAll("_r_", "_g_");
                        cb.setIcon(icon);
                        ToastUtil.showShortToast("测量结果:合格");
                    }

                        // Only temp 1 is changed, to 3. A new entry keeps the 2 set in setView.
                        if(cb.getTemp()==1){
                            cb.setTemp(3);
                        }
                        // Keeps the first 16 characters of MyApp.getNowDate() as the creation
                        // time.
                        cb.setCreateDt(MyApp.getNowDate().substring(0, 16));

                        MyApp.saveCadData(cb,tb,MyApp.my_PATH_QIANG,jb,2);
                        ToastUtil.showShortToast("保存成功！");

                        // The caller receives the id as a string, the updated bean, the JSON text
                        // and the flag "addORupdate". This is the same id key that the delete path
                        // uses.
                        Intent i = new Intent();
                        i.putExtra("id",cb.getId()+"");
                        i.putExtra("cb",cb);
                        i.putExtra("jb",jb.toString());
                        i.putExtra("flag","addORupdate");
                        QiangActivity.this.setResult(RESULT_OK,i);
                    QiangActivity.this.finish();

                } catch (NumberFormatException e) {
                    ToastUtil.showShortToast("请输入正确的层高");
                } catch (Exception e) {
                    // Other failures, such as a JSONException while building the object, are only
                    // printed. The screen stays open, and setResult is skipped if the failure
                    // comes before it.
                    e.printStackTrace();
                }
            }
        });
        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                View newview=inflater.inflate(R.layout.pzd_iteam,null);
                TextView name=(TextView)newview.findViewById(R.id.textname);
                // count is raised before the label is set, so each new row gets the next free
                // flatness number after any rows loaded from storage.
                count++;
                name.setText("平整度"+count);
                EditText value=(EditText)newview.findViewById(R.id.textvalue);
                value.setHint("平整度"+count);
                newpzd_layout.addView(newview);
            }
        });

    }

    /**
     * Clears every tab to the white background first, so only the chosen tab shows the grey
     * selected background.
     */
    private void changeTab(TextView tv) {
        changeAllTab();
        tv.setBackgroundResource(R.drawable.shop_z_bottom_hui);
    }

    private void changeAllTab() {
        chuizhidu.setBackgroundResource(R.drawable.shop_z_bottom_bai);
        pingzhengdu.setBackgroundResource(R.drawable.shop_z_bottom_bai);
        houdu.setBackgroundResource(R.drawable.shop_z_bottom_bai);
        
    }

    /**
     * Asks for confirmation. Cancel only closes the dialog. Confirm returns the id with flag "del"
     * and finishes, and nothing is removed here; the caller acts on the flag.
     */
    private void showdiolag() {
        dialog = MyApp.normalDialog(QiangActivity.this, "确定要删除么？");

        dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        //"取消"按钮被点击了的处理事件
                       dialog.dismiss();
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        //"确定"按钮被点击了的处理事件
                        Intent i = new Intent();
                        i.putExtra("id",cb.getId()+"");
                        i.putExtra("flag","del");
                        QiangActivity.this.setResult(RESULT_OK, i);
                        QiangActivity.this.finish();
                    }
                });
    }
}
