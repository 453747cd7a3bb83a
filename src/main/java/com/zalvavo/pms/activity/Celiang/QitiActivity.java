/*
 * Collects masonry measurements for one drawing element (verticality, flatness and opening sizes,
 * plus floor height and a plaster-interface checkbox) and stores them as JSON text in the CadBean
 * passed in. setView must run first, because it reads the intent extras and creates the inflater
 * that findViews and every listener use. findViews fills the fixed fields from saved JSON and
 * inflates extra rows for any further values. The submit listener reads the same fields and rows
 * back into fresh JSON and grades it through MeasureDataCheckUtil. It then updates the bean's
 * result, status and icon, saves through MyApp and hands the bean back to the caller.
 */
package com.zalvavo.pms.activity.Celiang;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

public class QitiActivity extends ParentActivity {
	/**
	 * Each counter holds the label number of the last row of its kind. Verticality and flatness
	 * start at 2 because the layout has two fixed fields, and openings start at 1 for the single
	 * fixed opening, so the first added row is numbered 3, 3 or 2.
	 */
	int czdcount=2;//垂直度总数
	int pzdcount=2;//平整度总数
	int dkcccount=1;//洞口尺寸总数
	private ImageButton back;
	private Button del;
	private TextView chuizhidu,pingzhengdu,dongkouchicun,title;//检测项
	private TextView xmname;
	private LinearLayout chuizhidu_layout,pingzhengdu_layout,dongkouchicun_layout;//检测项布局
	/**
	 * A null flag means a new record; any non-null value makes findViews restore values from
	 * cb.getJb().
	 */
	private String flag;
	private EditText chuizhidu1,chuizhidu2,pingzhengdu1,pingzhengdu2,cenggao;//结果值
	private EditText dongkouchicun1,dongkouchicun2,dongkouchicun3,dongkouchicun4;//结果值
	private LinearLayout newczd_layout,newpzd_layout;//新增垂直度，平整度布局
	private Button addczd,addpzd,submit,adddkcc;//增加按钮和提交按钮
	private CheckBox sfzgsnsjdm;//是否涂刷抹灰界面
	private LinearLayout newdkcc_layout;//新增洞口尺寸
	LayoutInflater inflater;
	/**
	 * cb comes from the "cadbean" extra and is the record this screen changes and returns; tb
	 * comes from "tuzhibean" and supplies the building number, floor number and floor height.
	 */
	CadBean cb;
	TuzhiBean tb;
	private NormalDialog dialog;
	
	@Override
	public void setView() {
		setContentView(R.layout.layout_qiti);
		cb = (CadBean)getIntent().getSerializableExtra("cadbean");
		tb = (TuzhiBean)getIntent().getSerializableExtra("tuzhibean");
		flag = getIntent().getStringExtra("flag");
		// A new record is saved at once with an empty JSON object and temp 2, so it exists before
		// any value is entered.
		if(flag==null)
		{
			JSONObject jb = new JSONObject();
			cb.setTemp(2);
			MyApp.saveCadData(cb, tb, MyApp.my_PATH_QITI, jb,2);
		}
		inflater = LayoutInflater.from(this);
		// Resetting the counters here lets the restore loops and the add buttons number rows from
		// the fixed field counts.
		czdcount = 2;
		pzdcount = 2;
		dkcccount = 1;
	}

	@Override
	public void findViews() {
		back = (ImageButton) findViewById(R.id.head_back);
		title = (TextView) findViewById(R.id.head_title);
		title.setText("砌体");
		del = (Button) findViewById(R.id.right_Btn);
		del.setText("删除");
		del.setVisibility(View.VISIBLE);
		chuizhidu = (TextView) findViewById(R.id.chuizhidu);
		pingzhengdu = (TextView) findViewById(R.id.pingzhengdu);
		dongkouchicun = (TextView) findViewById(R.id.dongkouchicun);
		chuizhidu_layout = (LinearLayout) findViewById(R.id.chuizhidu_layout);
		pingzhengdu_layout = (LinearLayout) findViewById(R.id.pingzhengdu_layout);
		dongkouchicun_layout = (LinearLayout) findViewById(R.id.dongkouchicun_layout);
		//显示构件位置
		 xmname = (TextView) findViewById(R.id.xmname);
	    // The location label joins the static project name held in CeliangListActivity.xmmc with
	    // the building and floor numbers from tb.
	    xmname.setText(CeliangListActivity.xmmc+""+tb.getBuildNum()+"号楼"+tb.getFloorNum()+"层");
		submit = (Button) findViewById(R.id.submit);
		cenggao = (EditText) findViewById(R.id.cenggao);
		
		// A floor height stored as the text "null" is shown as an empty field; a Java null leaves
		// the layout's default text.
		if(tb.getFloorHeight()!=null)
		{
			cenggao.setText(tb.getFloorHeight().equals("null")?"":tb.getFloorHeight());
		}
		chuizhidu1 = (EditText) findViewById(R.id.chuizhidu1);
		chuizhidu2 = (EditText) findViewById(R.id.chuizhidu2);
		pingzhengdu1 = (EditText) findViewById(R.id.pingzhengdu1);
		pingzhengdu2 = (EditText) findViewById(R.id.pingzhengdu2);
		dongkouchicun1 = (EditText) findViewById(R.id.dongkouchicun1);
		dongkouchicun2 = (EditText) findViewById(R.id.dongkouchicun2);
		dongkouchicun3 = (EditText) findViewById(R.id.dongkouchicun3);
		dongkouchicun4 = (EditText) findViewById(R.id.dongkouchicun4);
		
		newczd_layout = (LinearLayout) findViewById(R.id.newczd_layout);
		addczd = (Button) findViewById(R.id.addczd);
		newpzd_layout = (LinearLayout) findViewById(R.id.newpzd_layout);
		addpzd = (Button) findViewById(R.id.addpzd);
		//是否已经进行涂刷抹灰界面
		sfzgsnsjdm = (CheckBox) findViewById(R.id.sfzgsnsjdm);
		//洞口尺寸的新增布局
		newdkcc_layout = (LinearLayout) findViewById(R.id.newdkcc_layout);
		adddkcc = (Button) findViewById(R.id.adddkcc);
		
		// Restoring happens only for existing records, and a saved floorheight overwrites the
		// value taken from tb above; if that key is missing, getString throws and the catch ends
		// the restore.
		if (flag != null) {
			try {
				// 已有测量数据时回显
				if (cb.getJb()!=null&&cb.getJb().contains("{")) {
					JSONObject myjb = new JSONObject(cb.getJb());
					cenggao.setText(myjb.getString("floorheight"));
					if("1".equals(myjb.optString("isMakeSnpm")))
					{
						sfzgsnsjdm.setChecked(true);
					}else
					{
						sfzgsnsjdm.setChecked(false);
					}
					// Key presence is tested on the raw JSON text. Each array needs at least two
					// entries, or getString(1) throws and the catch skips every later section.
					if(cb.getJb().contains("czd"))
					{
						JSONArray czdja = myjb.getJSONArray("czd");
						chuizhidu1.setText(czdja.getString(0));//初始化第一个输入框
						chuizhidu2.setText(czdja.getString(1));
						if(czdja.length()>2)//如果数值多于2个，新增输入框显示
						{
							// Values after the second become inflated rows, and czdcount follows
							// the loop so that the add button continues the numbering. For
							// example, four saved values give rows 3 and 4, and the next added row
							// is labelled 5.
							for(int i=2;i<czdja.length();i++)
							{
								czdcount = i+1;
								View newview = inflater.inflate(
										R.layout.pzd_iteam, null);
								TextView name = (TextView) newview
										.findViewById(R.id.textname);
								name.setText("垂直度"+czdcount);
								EditText value = (EditText) newview
										.findViewById(R.id.textvalue);
								value.setHint("垂直度"+czdcount);
								value.setText(czdja.getString(i));
								newczd_layout.addView(newview);
							}
						}	
					}
					if(cb.getJb().contains("pzd"))
					{
						JSONArray pzdja = myjb.getJSONArray("pzd");
						pingzhengdu1.setText(pzdja.getString(0));
						pingzhengdu2.setText(pzdja.getString(1));
						if(pzdja.length()>2)
						{
							// The same restore as verticality: extra flatness values become rows,
							// and pzdcount ends at the last restored label.
							for(int i=2;i<pzdja.length();i++)
							{
								pzdcount = i+1;
								View newview = inflater.inflate(
										R.layout.pzd_iteam, null);
								TextView name = (TextView) newview
										.findViewById(R.id.textname);
								name.setText("平整度"+pzdcount);
								EditText value = (EditText) newview
										.findViewById(R.id.textvalue);
								value.setHint("平整度"+pzdcount);
								value.setText(pzdja.getString(i));
								newpzd_layout.addView(newview);
							}
						}
					}
					if(cb.getJb().contains("dkcc"))
					{
						// dkcc is an array of arrays with one inner array of two to four sizes per
						// opening. The first fills the fixed fields; sizes three and four are read
						// only when present, because the checkbox can make them optional on save.
						JSONArray dkccja = myjb.getJSONArray("dkcc");
						dongkouchicun1.setText(dkccja.getJSONArray(0).getString(0));//初始化只有一个洞口尺寸的时候查询，如果有多个，则采用新增布局来显示
						dongkouchicun2.setText(dkccja.getJSONArray(0).getString(1));
						if(dkccja.getJSONArray(0).length()>2)//第三、四个尺寸可能没有填写
						{
							dongkouchicun3.setText(dkccja.getJSONArray(0).getString(2));
						}
						if(dkccja.getJSONArray(0).length()>3)
						{
							dongkouchicun4.setText(dkccja.getJSONArray(0).getString(3));
						}
						if(dkccja.length()>1)//如果包含多个
						{
							// Each further opening gets its own dkcc_iteam row. The locals shadow
							// the fields so the values land in the new row, and dkcccount ends at
							// the last label; three openings give rows 2 and 3 and a counter of 3.
							for(int i=1;i<dkccja.length();i++)
							{
								dkcccount = i+1;
								View newview = inflater.inflate(
										R.layout.dkcc_iteam, null);
								TextView name = (TextView) newview
										.findViewById(R.id.dkname);
								name.setText("洞口"+dkcccount);
								EditText dongkouchicun1 = (EditText) newview
										.findViewById(R.id.dongkouchicun1);
								EditText dongkouchicun2 = (EditText) newview
										.findViewById(R.id.dongkouchicun2);
								EditText dongkouchicun3 = (EditText) newview
										.findViewById(R.id.dongkouchicun3);
								EditText dongkouchicun4 = (EditText) newview
										.findViewById(R.id.dongkouchicun4);
								// optString returns an empty string for a missing index, so an
								// empty inner array saved for a blank row comes back as blank
								// fields.
								dongkouchicun1.setText(dkccja.getJSONArray(i).optString(0));
								dongkouchicun2.setText(dkccja.getJSONArray(i).optString(1));
								if(dkccja.getJSONArray(i).length()>2)
								{
									dongkouchicun3.setText(dkccja.getJSONArray(i).getString(2));
								}
								if(dkccja.getJSONArray(i).length()>3)
								{
									dongkouchicun4.setText(dkccja.getJSONArray(i).getString(3));
								}
								newdkcc_layout.addView(newview);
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
			public void onClick(View arg0) {
				finish();

			}
		});
		del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				showdiolag();
				
			}
		});
		// Each tab shows its own input layout and hides the other two, while changeTab moves the
		// selected background onto it.
		chuizhidu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				changeTab(chuizhidu);
				chuizhidu_layout.setVisibility(View.VISIBLE);
				pingzhengdu_layout.setVisibility(View.GONE);
				dongkouchicun_layout.setVisibility(View.GONE);
			}
		});
		pingzhengdu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				changeTab(pingzhengdu);
				chuizhidu_layout.setVisibility(View.GONE);
				pingzhengdu_layout.setVisibility(View.VISIBLE);
				dongkouchicun_layout.setVisibility(View.GONE);
			}
		});
		dongkouchicun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				changeTab(dongkouchicun);
				chuizhidu_layout.setVisibility(View.GONE);
				pingzhengdu_layout.setVisibility(View.GONE);
				dongkouchicun_layout.setVisibility(View.VISIBLE);

			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// jb is built fresh on every submit, so the saved JSON holds only the sections
				// filled in now and replaces the old text entirely.
				JSONObject jb = new JSONObject();
				try {
					int czdresult=-1;//垂直度结果，0代表合格，1代表准合格，2代表不合格，-1代表没有该项
					int pzdresult=-1;//平整度结果，0代表合格，1代表准合格，2代表不合格，-1代表没有该项
					int mcdkccresult=-1;//门窗洞口尺寸结果，0代表合格，1代表准合格，2代表不合格，-1代表没有该项
					// A section counts as measured only when either of its first two fields has
					// text; otherwise its key is left out and its result stays -1. Any missing
					// required field shows a toast and returns before anything is saved.
					if(!chuizhidu1.getText().toString().equals("")||!chuizhidu2.getText().toString().equals(""))
					{
						JSONArray ja = new JSONArray();
						if(chuizhidu1.getText().toString().equals(""))//第一个输入框不能为空
						{
							ToastUtil.showShortToast("请输入垂直度1");
							return;
						}
						ja.put(chuizhidu1.getText().toString());
						if(chuizhidu2.getText().toString().equals(""))//第二个输入框不能为空
						{
							ToastUtil.showShortToast("请输入垂直度2");
							return;
						}
						ja.put(chuizhidu2.getText().toString());
						//开始将新增的编辑框添加到数组中
						int childs = newczd_layout.getChildCount();//获取新增的子布局数量
						// Blank extra rows are skipped, so the array holds the two fixed values
						// followed only by the filled extra values.
						for (int i = 0; i < childs; i++) {//将所有子布局的值取出来，添加到数组中
							EditText value = (EditText) newczd_layout.getChildAt(i)
									.findViewById(R.id.textvalue);
							if(!value.getText().toString().equals(""))
								ja.put(value.getText().toString());
						}
						jb.put("czd", ja);
						// An empty floor height is checked as 0. Non-numeric text makes
						// parseDouble throw, and the catch at the end then ends the click without
						// saving and asks for a valid height.
						String cg = cenggao.getText().toString();
						if(cg.equals(""))
						{
							cg="0";
						}
						czdresult= MeasureDataCheckUtil.Check_CZD(ja, 3, Double.parseDouble(cg));
					}
					if(!pingzhengdu1.getText().toString().equals("")||!pingzhengdu2.getText().toString().equals(""))
					{
						JSONArray ja = new JSONArray();
						if(pingzhengdu1.getText().toString().equals(""))//第一个输入框值不能为空
						{
							ToastUtil.showShortToast("请输入平整度1");
							return;
						}
						ja.put(pingzhengdu1.getText().toString());
						if(pingzhengdu2.getText().toString().equals(""))
						{
							ToastUtil.showShortToast("请输入平整度2");
							return;
						}
						ja.put(pingzhengdu2.getText().toString());
						//开始将新增的编辑框添加到数组中
						int childs = newpzd_layout.getChildCount();
						for (int i = 0; i < childs; i++) {
							EditText value = (EditText) newpzd_layout.getChildAt(i)
									.findViewById(R.id.textvalue);
							if(!value.getText().toString().equals(""))
								ja.put(value.getText().toString());
						}
						jb.put("pzd", ja);
						pzdresult= MeasureDataCheckUtil.Check_PZD(ja, 3);//默认是3毫米，不可更改
					}
					if(!dongkouchicun1.getText().toString().equals("")||!dongkouchicun2.getText().toString().equals(""))
					{
						JSONArray jas = new JSONArray();
						JSONArray ja = new JSONArray();
						//第一个洞口尺寸的数组
						if(dongkouchicun1.getText().toString().equals(""))
						{
							ToastUtil.showShortToast("请输入洞口1尺寸1");
							return;
						}
						ja.put(dongkouchicun1.getText().toString());
						if(dongkouchicun2.getText().toString().equals(""))
						{
							ToastUtil.showShortToast("请输入洞口1尺寸2");
							return;
						}
						ja.put(dongkouchicun2.getText().toString());
						// With the plaster-interface box checked, sizes three and four are
						// optional and added only when filled; unchecked, all four sizes are
						// required.
						if(sfzgsnsjdm.isChecked())//涂刷抹灰
						{
							if(!dongkouchicun3.getText().toString().equals(""))
							{
								ja.put(dongkouchicun3.getText().toString());
							}
							if(!dongkouchicun4.getText().toString().equals(""))
							{
								ja.put(dongkouchicun4.getText().toString());
							}
						}else
						{
							if(dongkouchicun3.getText().toString().equals(""))
							{
								ToastUtil.showShortToast("请输入洞口1尺寸3");
								return;
							}
							ja.put(dongkouchicun3.getText().toString());
							if(dongkouchicun4.getText().toString().equals("")){
								ToastUtil.showShortToast("请输入洞口1尺寸4");
								return;
							}
							ja.put(dongkouchicun4.getText().toString());
						}
						jas.put(ja);
						//将之后新增的洞口尺寸添加到数组中
						int childs = newdkcc_layout.getChildCount();
						// In toasts, extra openings are numbered i+2 because the fixed fields are
						// opening 1.
						for (int i = 0; i < childs; i++) {
							JSONArray littleja = new JSONArray();
							View view = newdkcc_layout.getChildAt(i);
							 EditText dongkouchicun1 = (EditText) view
										.findViewById(R.id.dongkouchicun1);
							 EditText dongkouchicun2 = (EditText) view
										.findViewById(R.id.dongkouchicun2);
							 EditText dongkouchicun3 = (EditText) view
										.findViewById(R.id.dongkouchicun3);
							 EditText dongkouchicun4 = (EditText) view
										.findViewById(R.id.dongkouchicun4);
							 // A row whose first two sizes are both blank is still appended as an
							 // empty array, so jas has one entry per opening row; rows with text
							 // follow the same rules as the first opening.
							 if(!dongkouchicun1.getText().toString().equals("")||!dongkouchicun2.getText().toString().equals(""))
							 {
								 if(dongkouchicun1.getText().toString().equals(""))
									{
										ToastUtil.showShortToast("请输入洞口"+(i+2)+"尺寸1");
										return;
									}
									littleja.put(dongkouchicun1.getText().toString());
									if(dongkouchicun2.getText().toString().equals(""))
									{
										ToastUtil.showShortToast("请输入洞口"+(i+2)+"尺寸2");
										return;
									}
									littleja.put(dongkouchicun2.getText().toString());
									if(sfzgsnsjdm.isChecked())//涂刷抹灰
									{
										if(!dongkouchicun3.getText().toString().equals(""))
										{
											littleja.put(dongkouchicun3.getText().toString());
										}
										if(!dongkouchicun4.getText().toString().equals(""))
										{
											littleja.put(dongkouchicun4.getText().toString());
										}
									}else
									{
										if(dongkouchicun3.getText().toString().equals(""))
										{
											ToastUtil.showShortToast("请输入洞口"+(i+2)+"尺寸3");
											return;
										}
										littleja.put(dongkouchicun3.getText().toString());
										if(dongkouchicun4.getText().toString().equals(""))
										{
											ToastUtil.showShortToast("请输入洞口"+(i+2)+"尺寸4");
											return;
										}
										littleja.put(dongkouchicun4.getText().toString());
									}
							 }
								jas.put(littleja);
						}
						
						jb.put("dkcc", jas);
						// Opening grading also receives the checkbox state, since it decides which
						// sizes were required.
						mcdkccresult= MeasureDataCheckUtil.Check_MCDKCC(jas, sfzgsnsjdm.isChecked());
					}
					// floorheight is saved as the raw text, even when empty, though the
					// verticality check used 0 for it.
					jb.put("floorheight", cenggao.getText().toString());
					if(sfzgsnsjdm.isChecked())
						jb.put("isMakeSnpm", "1");
					else
					 jb.put("isMakeSnpm", "0");//是否进行涂刷抹灰验收
					
					// The JSON is stored on the bean before grading, so it is kept even when no
					// section was measured.
					cb.setJb(jb.toString());
					//任一项大于0则不合格或准合格，全部为-1表示没有测量
					if(pzdresult>0||mcdkccresult>0||czdresult>0)
					{
						//不合格
						if(pzdresult<=1&&mcdkccresult<=1&&czdresult<=1)//准合格
						{
							cb.setResult(2);
						}else{
							cb.setResult(3);//不合格
						}
						cb.setStatus(2);
						String icon = cb.getIcon();
						// The colour marker in the icon name is rewritten to _r_; neither pattern
						// holds regex metacharacters, so replaceAll matches them literally.
						icon = icon.replaceAll("_y_", "_r_");
						icon = icon.replaceAll("_g_", "_r_");
						cb.setIcon(icon);
						ToastUtil.showShortToast("测量结果:不合格");
					}else
					{
						// When all three results are -1, the result, status and icon stay
						// unchanged, but the JSON and date are still saved.
						if(pzdresult==-1&&mcdkccresult==-1&&czdresult==-1)//没有测量
						{
							
						}else{
							//合格
							cb.setStatus(1);
							cb.setResult(1);
							String icon = cb.getIcon();
							icon = icon.replaceAll("_y_", "_g_");
							icon = icon.replaceAll("_r_", "_g_");
							cb.setIcon(icon);
							ToastUtil.showShortToast("测量结果:合格");
						}
					}
					// A record with temp 1 becomes temp 3 once measured; the temp 2 given to new
					// records in setView is kept.
					if(cb.getTemp()==1)//将滞后测量数据代为已测量数据
					{
						cb.setTemp(3);
					}
					// Only the first 16 characters of MyApp.getNowDate() are stored as the
					// creation time.
					cb.setCreateDt(MyApp.getNowDate().substring(0, 16));
					MyApp.saveCadData(cb,tb,MyApp.my_PATH_QITI,jb,2);
					ToastUtil.showShortToast("保存成功！");
					
					// The result carries the id as a string, the JSON text, the updated bean and
					// the flag "addORupdate".
					Intent i = new Intent();
					i.putExtra("id", ""+cb.getId());
					i.putExtra("jb", jb.toString());
					i.putExtra("cb", cb);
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
		
		// The add buttons inflate blank rows, raising the counter before labelling. The counters
		// only grow here, and the restore loops set them for saved rows.
		addczd.setOnClickListener(new View.OnClickListener() {//增加垂直度布局
					
					@Override
					public void onClick(View arg0) {
						View newview = inflater.inflate(R.layout.pzd_iteam, null);
						TextView name = (TextView) newview
								.findViewById(R.id.textname);
						czdcount++;
						name.setText("垂直度"+czdcount);
						EditText value = (EditText) newview
								.findViewById(R.id.textvalue);
						value.setHint("垂直度"+czdcount);			
						newczd_layout.addView(newview);
					}
				});
		addpzd.setOnClickListener(new View.OnClickListener() {//增加平整度布局
					
					@Override
					public void onClick(View arg0) {
						View newview = inflater.inflate(R.layout.pzd_iteam, null);
						TextView name = (TextView) newview
								.findViewById(R.id.textname);
						pzdcount++;
						name.setText("平整度"+pzdcount);
						EditText value = (EditText) newview
								.findViewById(R.id.textvalue);
						value.setHint("平整度"+pzdcount);			
						newpzd_layout.addView(newview);
					}
				});
		adddkcc.setOnClickListener(new View.OnClickListener() {//增加洞口尺寸布局
					
					@Override
					public void onClick(View arg0) {
						// Opening rows get only their name label; the four size fields start
						// empty.
						View newview = inflater.inflate(R.layout.dkcc_iteam, null);
						TextView name = (TextView) newview
								.findViewById(R.id.dkname);
						dkcccount++;
						name.setText("洞口"+dkcccount);					
						newdkcc_layout.addView(newview);
					}
				});
	}

	/**
	 * Every tab is first reset to the unselected background, then tv alone gets the selected one.
	 */
	private void changeTab(TextView tv) {
		changeAllTab();
		tv.setBackgroundResource(R.drawable.shop_z_bottom_hui);
	}

	private void changeAllTab() {
		chuizhidu
				.setBackgroundResource(R.drawable.shop_z_bottom_bai);
		pingzhengdu
				.setBackgroundResource(R.drawable.shop_z_bottom_bai);
		dongkouchicun
				.setBackgroundResource(R.drawable.shop_z_bottom_bai);	
	}
	
	/**
	 * The confirm dialog's first button only dismisses. The second returns RESULT_OK with the id
	 * and the flag "del" and closes; this activity deletes nothing itself.
	 */
	private void showdiolag()
	{
		dialog = MyApp.normalDialog(QitiActivity.this, "确定要删除么？");
		dialog.setOnBtnClickL(new OnBtnClickL() {
		
		@Override
		public void onBtnClick() {
			dialog.dismiss();
		}
	},new OnBtnClickL() {
		
		@Override
		public void onBtnClick() {
			
			Intent i = new Intent();
			i.putExtra("id", ""+cb.getId());
			i.putExtra("flag", "del");
			setResult(RESULT_OK, i);
			finish();
		}
	});
	}

}
