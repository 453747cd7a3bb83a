/*
 * Records slab measurements for one drawing item: five flatness readings, three or five thickness
 * readings, and the floor height. setView reads the CadBean, TuzhiBean and flag extras. With no
 * flag the item is new and is saved once straight away with an empty JSON object. findViews wires
 * the widgets and, when a flag is present, refills them from the JSON string held in cb. On submit
 * the readings are checked, graded through MeasureDataCheckUtil, stored back into cb as JSON,
 * saved with MyApp.saveCadData and returned to the caller in the result intent; delete only
 * returns the id with a del flag.
 */
package com.zalvavo.pms.activity.Celiang;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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

public class BanActivity extends ParentActivity {

	private ImageButton back;
	private TextView title;
	private Button del;
	private Button submit;

	private TextView pingzhengdu;
	private TextView houdu;
	private LinearLayout pingzhengdu_layout;
	private LinearLayout houdu_layout;
	// 平整度部分
	private EditText cenggao;
	private EditText pingzhengdu1;
	private EditText pingzhengdu2;
	private EditText pingzhengdu3;
	private EditText pingzhengdu4;
	private EditText pingzhengdu5;
	// 厚度部分
	private RadioButton xuantiaoban;
	private RadioButton qita;

	private EditText houdu1;
	private EditText houdu2;
	private EditText houdu3;
	private EditText houdu4;
	private EditText houdu5;
	private LinearLayout houdu5layout;
	private LinearLayout houdu4layout;

	private TextView xmname;
	/**
	 * Item being measured; its jb string, result, status, icon, temp and creation time are
	 * rewritten on submit.
	 */
	CadBean cb;
	TuzhiBean tb;
	/**
	 * Null means a new item; any non-null value makes findViews load the stored readings from cb.
	 */
	private String flag;

	@Override
	public void setView() {
		setContentView(R.layout.layout_ban);
		cb = (CadBean) getIntent().getSerializableExtra("cadbean");
		tb = (TuzhiBean) getIntent().getSerializableExtra("tuzhibean");
		flag = getIntent().getStringExtra("flag");
		// A new item is saved at once with temp 2 and an empty JSON object, before any reading is
		// entered.
		if (flag == null) {
			JSONObject jb = new JSONObject();
			cb.setTemp(2);
			MyApp.saveCadData(cb, tb, MyApp.my_PATH_BAN, jb, 2);
		}

	}

	@Override
	public void findViews() {
		back = (ImageButton) findViewById(R.id.head_back);
		title = (TextView) findViewById(R.id.head_title);
		title.setText("板");
		del = (Button) findViewById(R.id.right_Btn);
		del.setText("删除");
		del.setVisibility(View.VISIBLE);
		pingzhengdu = (TextView) findViewById(R.id.pingzhengdu);
		houdu = (TextView) findViewById(R.id.houdu);
		pingzhengdu_layout = (LinearLayout) findViewById(R.id.pingzhengdu_layout);
		houdu_layout = (LinearLayout) findViewById(R.id.houdu_layout);
		houdu5layout = (LinearLayout) findViewById(R.id.houdu5layout);
		houdu4layout = (LinearLayout) findViewById(R.id.houdu4layout);
		xmname = (TextView) findViewById(R.id.xmname);
		// Reads tb, so setView must have run before findViews.
		xmname.setText(CeliangListActivity.xmmc + tb.getBuildNum() + "号楼"
				+ tb.getFloorNum() + "层");
		submit = (Button) findViewById(R.id.submit);

		cenggao = (EditText) findViewById(R.id.cenggao);
		if (tb.getFloorHeight() != null) {
			// A stored floor height equal to the literal text null is shown as an empty field.
			cenggao
					.setText((tb.getFloorHeight().equals("null") ? "" : tb
							.getFloorHeight()));
		}

		pingzhengdu1 = (EditText) findViewById(R.id.pingzhengdu1);
		pingzhengdu2 = (EditText) findViewById(R.id.pingzhengdu2);
		pingzhengdu3 = (EditText) findViewById(R.id.pingzhengdu3);
		pingzhengdu4 = (EditText) findViewById(R.id.pingzhengdu4);
		pingzhengdu5 = (EditText) findViewById(R.id.pingzhengdu5);

		xuantiaoban = (RadioButton) findViewById(R.id.xuantiaoban);
		qita = (RadioButton) findViewById(R.id.qita);
		houdu1 = (EditText) findViewById(R.id.houdu1);
		houdu2 = (EditText) findViewById(R.id.houdu2);
		houdu3 = (EditText) findViewById(R.id.houdu3);
		houdu4 = (EditText) findViewById(R.id.houdu4);
		houdu5 = (EditText) findViewById(R.id.houdu5);

		// Initial visibility follows whatever checked state the layout gives the two radio
		// buttons; later changes go through the listeners added in setListener.
		if (xuantiaoban.isChecked()) {
			houdu4layout.setVisibility(View.GONE);
			houdu5layout.setVisibility(View.GONE);
		}

		if (qita.isChecked()) {
			houdu4layout.setVisibility(View.VISIBLE);
			houdu5layout.setVisibility(View.VISIBLE);
		}

		if (flag != null) {
			try {
				if (cb.getJb() != null) {
					// Only a string containing a brace is parsed. If floorheight is missing,
					// getString throws and the catch below skips every later field.
					if (cb.getJb().contains("{")) {
						JSONObject jb = new JSONObject(cb.getJb());
						cenggao.setText(jb.getString("floorheight"));
						// These key tests are substring checks on the raw JSON text, not lookups
						// in the parsed object.
						if (cb.getJb().contains("pzd")) {
							JSONArray pzdja = jb.getJSONArray("pzd");
							pingzhengdu1.setText(pzdja.getString(0));
							pingzhengdu2.setText(pzdja.getString(1));
							pingzhengdu3.setText(pzdja.getString(2));
							pingzhengdu4.setText(pzdja.getString(3));
							pingzhengdu5.setText(pzdja.getString(4));
						}
						if (cb.getJb().contains("hd")) {
							JSONArray hdja = jb.getJSONArray("hd");
							houdu1.setText(hdja.getString(0));
							houdu2.setText(hdja.getString(1));
							houdu3.setText(hdja.getString(2));
							// A five-entry thickness array selects qita; any other length selects
							// xuantiaoban.
							if (hdja.length() == 5) {
								qita.setChecked(true);
								xuantiaoban.setChecked(false);
							} else {
								qita.setChecked(false);
								xuantiaoban.setChecked(true);
							}
							// The radio listeners are not registered yet when this runs, so the
							// setChecked calls above do not change visibility and it is set here
							// by hand.
							if (xuantiaoban.isChecked()) {
								houdu4layout.setVisibility(View.GONE);
								houdu5layout.setVisibility(View.GONE);
							}

							if (qita.isChecked()) {
								houdu4layout.setVisibility(View.VISIBLE);
								houdu5layout.setVisibility(View.VISIBLE);
							}
							// The length guards keep getString from throwing on a three-entry
							// array.
							if (!xuantiaoban.isChecked()) {
								if (hdja.length() > 3) {
									houdu4.setText(hdja.getString(3));
								}
								if (hdja.length() > 4) {
									houdu5.setText(hdja.getString(4));
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				// A parse failure leaves the fields filled so far and the rest as they were.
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
		
		
		pingzhengdu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tabs only swap which layout is visible; both sections' fields keep their
				// text.
				changeTab(pingzhengdu);
				pingzhengdu_layout.setVisibility(View.VISIBLE);
				houdu_layout.setVisibility(View.GONE);
			}
		});

		houdu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeTab(houdu);
				pingzhengdu_layout.setVisibility(View.GONE);
				houdu_layout.setVisibility(View.VISIBLE);
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Built fresh on each submit, so only the sections entered now are kept; a section
				// left blank drops its earlier readings from cb.
				JSONObject jb = new JSONObject();
				try {
					int pzdresult = -1; // 平整度的计算结果-1 代表没输入
					int hdresult = -1; // 厚度的计算结果-1 代表没输入
					// The section is optional, but once any of its five fields has text all five
					// are required; the first empty one stops the save with a toast.
					if (!pingzhengdu1.getText().toString().equals("")
							|| !pingzhengdu2.getText().toString().equals("")
							|| !pingzhengdu3.getText().toString().equals("")
							|| !pingzhengdu4.getText().toString().equals("")
							|| !pingzhengdu5.getText().toString().equals("")) {
						JSONArray ja = new JSONArray();
						if (pingzhengdu1.getText().toString().equals("")) {
							ToastUtil.showShortToast("请输入水平度1");
							return;
						}
						ja.put(pingzhengdu1.getText().toString());
						if (pingzhengdu2.getText().toString().equals("")) {
							ToastUtil.showShortToast("请输入水平度2");
							return;
						}
						ja.put(pingzhengdu2.getText().toString());

						if (pingzhengdu3.getText().toString().equals("")) {
							ToastUtil.showShortToast("请输入水平度3");
							return;
						}
						ja.put(pingzhengdu3.getText().toString());

						if (pingzhengdu4.getText().toString().equals("")) {
							ToastUtil.showShortToast("请输入水平度4");
							return;
						}
						ja.put(pingzhengdu4.getText().toString());

						if (pingzhengdu5.getText().toString().equals("")) {
							ToastUtil.showShortToast("请输入水平度5");
							return;
						}
						ja.put(pingzhengdu5.getText().toString());
						jb.put("pzd", ja);
						pzdresult = MeasureDataCheckUtil.Check_PZD(ja, 2);

					}

					// Only the first three fields decide whether thickness was entered; with
					// xuantiaoban unchecked, fields 4 and 5 are then also required.
					if (!houdu1.getText().toString().equals("")
							|| !houdu2.getText().toString().equals("")
							|| !houdu3.getText().toString().equals("")) {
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
						if (!xuantiaoban.isChecked()) {
							if (houdu4.getText().toString().equals("")) {
								ToastUtil.showShortToast("请输入厚度4");
								return;
							}
							ja.put(houdu4.getText().toString());
							if (houdu5.getText().toString().equals("")) {
								ToastUtil.showShortToast("请输入厚度5");
								return;
							}
							ja.put(houdu5.getText().toString());
						}
						jb.put("hd", ja);
						hdresult = MeasureDataCheckUtil.Check_HD(ja);
					}

					jb.put("floorheight", cenggao.getText().toString());
					// Example: pzdresult 1 with hdresult -1 gives result 2; pzdresult 2 with any
					// hdresult gives result 3. In both cases status becomes 2 and any _y_ or _g_
					// in the icon name becomes _r_.
					if (pzdresult > 0 || hdresult > 0) { // 测量结果为不合格的情况下
						if (pzdresult <= 1 && hdresult <= 1) { // 平整度 厚度 均不大于1
																// 只记录
							cb.setResult(2);
						} else {
							cb.setResult(3);
						}
						cb.setStatus(2);
						String icon = cb.getIcon().replaceAll("_y_", "_r_")
								.replaceAll("_g_", "_r_");
						cb.setIcon(icon);
						ToastUtil.showShortToast("测量结果:不合格");
					} else { // 测量结果为合格的情况下
						// When both results are -1 nothing was measured, so result, status and
						// icon keep their old values, though the floor height is still saved.
						// Example: pzdresult 0 with hdresult -1 gives status 1, result 1 and a _g_
						// icon.
						if (pzdresult != -1 || hdresult != -1) {
							cb.setStatus(1);
							cb.setResult(1);
							String icon = cb.getIcon().replaceAll("_y_", "_g_")
									.replaceAll("_r_", "_g_");
							cb.setIcon(icon);
							ToastUtil.showShortToast("测量结果:合格");
						}
					}
					cb.setJb(jb.toString());
					// Temp 1 becomes 3; any other value, including the 2 set for new items, is
					// left unchanged.
					if (cb.getTemp() == 1) {
						cb.setTemp(3);
					}
					// Keeps the first 16 characters of the current date string.
					cb.setCreateDt(MyApp.getNowDate().substring(0, 16));
					MyApp.saveCadData(cb, tb, MyApp.my_PATH_BAN, jb, 2);

					ToastUtil.showShortToast("保存成功！");
					// The caller receives the id as text, the updated bean, the JSON text and the
					// flag addORupdate.
					Intent i = new Intent();
					i.putExtra("id", cb.getId() + "");
					i.putExtra("cb", cb);
					i.putExtra("jb", jb.toString());
					i.putExtra("flag", "addORupdate");
					setResult(Activity.RESULT_OK, i);
					finish();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Each radio listener sets fields 4 and 5 from its own state: xuantiaoban checked hides
		// them, qita checked shows them.
		xuantiaoban.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {

					houdu4layout.setVisibility(View.GONE);
					houdu5layout.setVisibility(View.GONE);

				} else {

					houdu4layout.setVisibility(View.VISIBLE);
					houdu5layout.setVisibility(View.VISIBLE);
				}

			}
		});

		qita.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {

					houdu4layout.setVisibility(View.VISIBLE);
					houdu5layout.setVisibility(View.VISIBLE);
				} else {
					houdu4layout.setVisibility(View.GONE);
					houdu5layout.setVisibility(View.GONE);

				}

			}
		});

	}

	/**
	 * Resets both tabs to the bai background first, so only the chosen tab ends up with hui.
	 */
	private void changeTab(TextView tv) {
		changeAllTab();
		tv.setBackgroundResource(R.drawable.shop_z_bottom_hui);
	}

	private void changeAllTab() {
		pingzhengdu.setBackgroundResource(R.drawable.shop_z_bottom_bai);
		houdu.setBackgroundResource(R.drawable.shop_z_bottom_bai);
	}
	
	
	
	/**
	 * The first button only closes the dialog; the second ends the screen with the item id and
	 * flag del, without changing or saving cb here.
	 */
	private void showdiolag() {
		final NormalDialog dialog = MyApp.normalDialog(this,
				"确定要删除么？");

		dialog.setOnBtnClickL(new OnBtnClickL() {

			@Override
			public void onBtnClick() {
				dialog.dismiss();

			}
		}, new OnBtnClickL() {

			@Override
			public void onBtnClick() {
				Intent i = new Intent();
				i.putExtra("id", cb.getId() + "");
				i.putExtra("flag", "del");
				setResult(Activity.RESULT_OK, i);
				finish();

			}
		});
	}
	
}
