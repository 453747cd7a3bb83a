/*
 * Shows one project's drawings in two expandable lists grouped by building: one built from the
 * server's building and floor list, one from drawing files already on the device. Each list is
 * backed by a pair of index-aligned lists, group titles and per-group children, which the adapters
 * hold by reference, so loaders clear and refill them in place and then notify the adapter.
 * Network replies arrive on async callbacks and report back through a Handler message that ends
 * the pull-to-refresh and shows or hides the empty-list refresh button. Tapping a drawing opens
 * AppActivity on its local .dwg file; while online, it first fetches the floor's measurement
 * records, checks each with MeasureDataCheckUtil and saves it through MyApp.saveCadData.
 */
package com.zalvavo.pms.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvavo.pms.R;
import com.zalvavo.pms.adapter.TuzhiExpandableAdapter;
import com.zalvavo.pms.bean.CadBean;
import com.zalvavo.pms.bean.CeliangDateBean;
import com.zalvavo.pms.bean.LouHaoBean;
import com.zalvavo.pms.bean.TuzhiBean;
import com.zalvavo.pms.flyco.dialog.listener.OnBtnClickL;
import com.zalvavo.pms.flyco.dialog.widget.NormalDialog;
import com.zalvavo.pms.util.Constants;
import com.zalvavo.pms.util.MeasureDataCheckUtil;
import com.zalvavo.pms.util.MyApp;
import com.zalvavo.pms.util.ToastUtil;
import com.zalvavo.pms.view.PullToRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.haiyisoft.libs.view.SAAppUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.cocos2dx.cpp.AppActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CeliangListActivity extends Activity {
	private ImageButton back;
	private TextView title, wangluo, bendi;
	private ExpandableListView wangluolist, bendilist;
	private RelativeLayout layout_refresh;
	private PullToRefreshLayout pullLayout1;
	/**
	 * Building beans from the server's drawing list; rebuilt on every successful network load and
	 * read by the tab click and the Handler to decide whether the refresh button shows.
	 */
	private ArrayList<LouHaoBean> wangluoDatas = new ArrayList<LouHaoBean>();
	/**
	 * Drawing beans found on the device by MyApp.GetMyFiles, sorted by building and then floor in
	 * getbendidatas.
	 */
	private ArrayList<TuzhiBean> bendiDatas = new ArrayList<TuzhiBean>();
	private TuzhiExpandableAdapter wangluoadapter, bendiadapter;
	/**
	 * Passed as the span count to both loaders on every reload.
	 */
	private int rowOfPage = 20;

	/**
	 * Both counters are set back to 1 by the refresh methods.
	 */
	private int bendipageStart = 1, wangluopageStart = 1;
	/**
	 * 0 while the network tab is shown, 1 for the local tab; the Handler reads it before touching
	 * layout_refresh.
	 */
	private int tab = 0;
	/**
	 * Static, so every instance shares these values and the latest onCreate overwrites them; xmbh
	 * is the folder name used under each MyApp storage path for this project's files.
	 */
	public static String xmbh = "", userid = "", xmmc = "";
	private Intent mIntent;
	Context context;
	private NormalDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.celiang_main2);
		// Called before any request, since getwangluodatas and downloaddatas2 post through
		// MyApp.asyncHttpClient.
		MyApp.initMyAsync();

		mIntent = getIntent();
		xmbh = mIntent.getStringExtra("xmbh");
		userid = mIntent.getStringExtra("userid");
		xmmc = mIntent.getStringExtra("xmmc");
		// Without a project number no views are looked up and no listeners are set, so the screen
		// stays as inflated with nothing loaded.
		if (xmbh == null || xmbh.length() == 0)
			ToastUtil.showShortToast("未获取到项目信息！");
		else {
			// Must be set before findViews, because the adapters and the network checks in the
			// loaders take this context.
			context = this;

			pullLayout1 = (PullToRefreshLayout) findViewById(R.id.refresh_view1);
			pullLayout1.setOnRefreshListener(new MyListener());
			findViews();
			setListener();
		}
	}

	private void findViews() {
		back = (ImageButton) findViewById(R.id.head_back);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.head_title);
		title.setText("实测实量");
		layout_refresh = (RelativeLayout) findViewById(R.id.layout_refresh);
		layout_refresh.setVisibility(View.GONE);
		wangluo = (TextView) findViewById(R.id.wangluo);
		bendi = (TextView) findViewById(R.id.bendi);
		wangluolist = (ExpandableListView) findViewById(R.id.wangluolist);
		bendilist = (ExpandableListView) findViewById(R.id.bendilist);
		// The adapters keep references to these lists, which field initializers create before
		// onCreate runs; loaders therefore clear and refill the same list objects and never
		// reassign them, or the adapters would stop seeing updates.
		wangluoadapter = new TuzhiExpandableAdapter(context, lhList, chilList);
		wangluolist.setAdapter(wangluoadapter);
		bendiadapter = new TuzhiExpandableAdapter(context, lhList_bd, chilList_bd);
		bendilist.setAdapter(bendiadapter);

		initExpandableListView();

		// Both tabs load at start: the network load returns at once and finishes later in the
		// Handler, while the local load completes before the next line runs.
		RefreshwangluoListView(1, rowOfPage);

		RefreshbendiListView(1, rowOfPage);
	}

	private void setListener() {

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshTuzhi();
			}
		});
		wangluo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tab = 0;
				changeTab(wangluo);
				// The server request is asynchronous, so the size check below still sees the
				// previous data; the Handler's 5555 or 55555 case sets the refresh button again
				// once the reply arrives.
				RefreshwangluoListView(1, rowOfPage);
				wangluolist.setVisibility(View.VISIBLE);
				bendilist.setVisibility(View.GONE);
				pullLayout1.setVisibility(View.VISIBLE);
				if (wangluoDatas.size() == 0) {
					layout_refresh.setVisibility(View.VISIBLE);
				} else {
					layout_refresh.setVisibility(View.GONE);
				}
			}
		});
		bendi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tab = 1;
				changeTab(bendi);
				// getbendidatas runs synchronously, so bendiDatas already holds the fresh file
				// list when the size check below runs.
				getbendidatas(0, 0);
				wangluolist.setVisibility(View.GONE);
				bendilist.setVisibility(View.VISIBLE);
				// Hiding the pull layout on this tab means pull-to-refresh is only available on
				// the network tab.
				pullLayout1.setVisibility(View.GONE);
				if (bendiDatas.size() == 0) {
					layout_refresh.setVisibility(View.VISIBLE);
				} else {
					layout_refresh.setVisibility(View.GONE);
				}
			}
		});
		findViewById(R.id.iv_menu).setVisibility(View.GONE);
	}

	/**
	 * Removes the default group arrows and wires click handling for both lists; only the local
	 * list gets long-press delete and manual group toggling.
	 */
	private void initExpandableListView() {
		wangluolist.setGroupIndicator(null);

		bendilist.setGroupIndicator(null);
		wangluolist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				// Network entries open only when getwangluodatas found a local file with the same
				// file code.
				if (chilList.get(groupPosition).get(childPosition).isHasdownload()) {
					// Counts as offline if either check fails: the drawing then opens straight
					// from MyApp.my_PATH/xmbh/<fileCode>.dwg with whatever records are stored
					// locally; when online, downloaddatas2 refreshes the records first and then
					// opens the same file.
					if ((!MyApp.isConnect(context)) || (!SAAppUtil.isNetworkAvailable(context))) {
						Intent myIntent = new Intent(context, AppActivity.class);
						myIntent.putExtra("file", MyApp.my_PATH + "/" + xmbh + "/"
								+ chilList.get(groupPosition).get(childPosition).getFileCode() + ".dwg");
						myIntent.putExtra("bean", chilList.get(groupPosition).get(childPosition));
						// Request code 0 is used for every launch of AppActivity in this class.
						startActivityForResult(myIntent, 0);
					} else {
						downloaddatas2(chilList.get(groupPosition).get(childPosition));
					}
				} else {
					ToastUtil.showShortToast("请先下载图纸！");
				}

				return true;
			}
		});

		bendilist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				// No download check here, since every local entry comes from a file found on the
				// device.
				if ((!MyApp.isConnect(context)) || (!SAAppUtil.isNetworkAvailable(context))) {
					Intent myIntent = new Intent(context, AppActivity.class);
					myIntent.putExtra("file", MyApp.my_PATH + "/" + xmbh + "/"
							+ chilList_bd.get(groupPosition).get(childPosition).getFileCode() + ".dwg");
					myIntent.putExtra("bean", chilList_bd.get(groupPosition).get(childPosition));
					startActivityForResult(myIntent, 0);
				} else {
					downloaddatas2(chilList_bd.get(groupPosition).get(childPosition));
				}
				return true;
			}
		});
		bendilist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Maps the pressed row's coordinates within the list to a flat position, then to a
				// packed group and child position.
				int npos = bendilist.pointToPosition((int) view.getX(), (int) view.getY());
				if (npos != ExpandableListView.INVALID_POSITION) {
					long pos = bendilist.getExpandableListPosition(npos);
					final int childPos = ExpandableListView.getPackedPositionChild(pos);
					final int groupPos = ExpandableListView.getPackedPositionGroup(pos);
					// A long press on a building header has no child index, so the event is
					// consumed without showing the dialog.
					if (childPos == ExpandableListView.INVALID_POSITION) {
						return true;
					}

					// 长按图纸时确认删除本地文件
					dialog = MyApp.normalDialog(context, "确定删除此本地图纸？");
					// The first listener only dismisses the dialog; the second one performs the
					// deletion.
					dialog.setOnBtnClickL(new OnBtnClickL() {
						@Override
						public void onBtnClick() {
							dialog.dismiss();
						}
					}, new OnBtnClickL() {
						@Override
						public void onBtnClick() {
							dialog.dismiss();
							// Removes the drawing, its text file and the contents of its four
							// per-type folders, then reloads both tabs so the list reflects the
							// files now on the device.
							MyApp.delfileDatas(MyApp.my_PATH + "/" + xmbh + "/"
									+ chilList_bd.get(groupPos).get(childPos).getFileCode() + ".dwg");
							MyApp.delfileDatas(MyApp.my_PATH_txt + "/" + xmbh + "/"
									+ chilList_bd.get(groupPos).get(childPos).getFileCode() + ".txt");

							// deleteAllFiles empties these folders but leaves the folder named by
							// the file code in place.
							deleteAllFiles(new File(MyApp.my_PATH_BAN + "/" + xmbh + "/"
									+ chilList_bd.get(groupPos).get(childPos).getFileCode()));
							deleteAllFiles(new File(MyApp.my_PATH_QIANG + "/" + xmbh + "/"
									+ chilList_bd.get(groupPos).get(childPos).getFileCode()));
							deleteAllFiles(new File(MyApp.my_PATH_QITI + "/" + xmbh + "/"
									+ chilList_bd.get(groupPos).get(childPos).getFileCode()));
							deleteAllFiles(new File(MyApp.my_PATH_ZHU + "/" + xmbh + "/"
									+ chilList_bd.get(groupPos).get(childPos).getFileCode()));
							refreshTuzhi();
						}
					});
				}
				return true;
			}
		});

		bendilist.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Toggling by hand and returning true consumes the click, so the list does not
				// also run its default expand or collapse.
				if (parent.isGroupExpanded(groupPosition)) {
					parent.collapseGroup(groupPosition);
				} else {
					parent.expandGroup(groupPosition);
				}
				return true;
			}
		});
	}

	/**
	 * Same steps as refresh_wl followed by refresh_bd.
	 */
	public void refreshTuzhi() {
		// 清空并重新加载网络图纸列表
		wangluoDatas.clear();
		lhList.clear();
		chilList.clear();
		// Notified right after clearing, so while the request is in flight the adapter matches the
		// emptied lists.
		wangluoadapter.notifyDataSetChanged();
		RefreshwangluoListView(1, rowOfPage);
		wangluopageStart = 1;
		// 清空并重新加载本地图纸列表
		bendiDatas.clear();
		lhList_bd.clear();
		chilList_bd.clear();
		bendiadapter.notifyDataSetChanged();
		RefreshbendiListView(1, rowOfPage);
		bendipageStart = 1;
	}

	public void refresh_wl() {
		// 清空并重新加载网络图纸列表
		wangluoDatas.clear();
		lhList.clear();
		chilList.clear();
		wangluoadapter.notifyDataSetChanged();
		RefreshwangluoListView(1, rowOfPage);
		wangluopageStart = 1;
	}

	public void refresh_bd() {
		bendiDatas.clear();
		lhList_bd.clear();
		chilList_bd.clear();
		bendiadapter.notifyDataSetChanged();
		RefreshbendiListView(1, rowOfPage);
		bendipageStart = 1;
	}

	/**
	 * Resets both tab backgrounds, then marks only the given one.
	 */
	private void changeTab(TextView tv) {
		changeAllTab();
		tv.setBackgroundResource(R.drawable.shop_z_bottom_hui);
	}

	private void changeAllTab() {
		wangluo.setBackgroundResource(R.drawable.shop_z_bottom_bai);
		bendi.setBackgroundResource(R.drawable.shop_z_bottom_bai);

	}

	/**
	 * 获取网络图纸
	 */
	public void RefreshwangluoListView(int startCount, final int spanCount) {
		// Offline: nothing is requested and the lists keep their current contents; the refresh
		// button shows only if the network tab is visible and empty.
		if (!SAAppUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
			wangluoadapter.notifyDataSetChanged();
			if ((wangluoDatas.size() == 0) && (tab == 0)) {
				layout_refresh.setVisibility(View.VISIBLE);
			} else if ((wangluoDatas.size() != 0) && (tab == 0)) {
				layout_refresh.setVisibility(View.GONE);
			}
		} else {
			// 添加网络数据
			getwangluodatas(startCount, spanCount);
		}
	}

	/**
	 * 获取本地图纸
	 */
	public void RefreshbendiListView(int startCount, final int spanCount) {
		getbendidatas(startCount, spanCount);
	}

	List<String> lhList = new ArrayList<>(), lhList_bd = new ArrayList<>();
	List<List<TuzhiBean>> chilList = new ArrayList<>(), chilList_bd = new ArrayList<>();

	/**
	 * Posts only the project number and gets the whole building and floor tree in one reply; every
	 * non-empty reply, parsed or not, ends with message 5555.
	 */
	private void getwangluodatas(int page, final int spanCount) {
		String path = "/project/qryDrawingFileAll";
		RequestParams params = new RequestParams();
		params.put("projectNumber", xmbh);

		MyApp.asyncHttpClient.post(context, Constants.URL() + path, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] res) {
				MyApp.closeDialog();
				String response = new String(res);

				// An empty body is handled like a transport failure and ends the pull-to-refresh
				// in the failure state through message 55555.
				if (response.equals("")) {
					ToastUtil.showShortToast("连接服务器失败");
					handler.sendEmptyMessage(55555);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// Any other status leaves the lists unchanged but still sends message 5555
						// below.
						if (jsonObject.getInt("status") == 0) {
							ToastUtil.showShortToastForDebug("成功");

							JSONArray quarray = jsonObject.getJSONArray("list");

							// The three lists are cleared together, so index i in wangluoDatas,
							// lhList and chilList keeps referring to the same building.
							if (wangluoDatas.size() > 0) {
								wangluoDatas.clear();
								lhList.clear();
								chilList.clear();
							}
							Gson gson = new Gson();
							ArrayList<LouHaoBean> mylists = gson.fromJson(quarray.toString(),
									new TypeToken<List<LouHaoBean>>() {
									}.getType());
							wangluoDatas.addAll(mylists);

							// One group per building: the title is getBuildNum and the children
							// are the floor beans Gson built from that building's floorlist.
							for (LouHaoBean lbean : wangluoDatas) {
								lhList.add(lbean.getBuildNum());
								chilList.add(lbean.getFloorlist());
							}
							// 获取本地文件列表，校验已下载文件
							ArrayList<TuzhiBean> bendiFiles = MyApp.GetMyFiles();
							for (int i = 0; i < chilList.size(); i++) {
								for (int m = 0; m < chilList.get(i).size(); m++) {
									TuzhiBean bean = chilList.get(i).get(m);
									// Stores each floor's raw JSON; i and m line up with quarray
									// because wangluoDatas was rebuilt from quarray just above,
									// e.g. chilList[1][2] takes list[1].floorlist[2].
									bean.setJsonname(
											quarray.getJSONObject(i).getJSONArray("floorlist").getJSONObject(m).toString());
									// Marks the floor as downloaded at the first local file with
									// the same file code; the network child click opens only such
									// floors.
									for (int j = 0; j < bendiFiles.size(); j++) {
										if (bendiFiles.get(j).getFileCode().equals(bean.getFileCode())) {
											bean.setHasdownload(true);
											break;
										}
									}
								}
							}
						}
					} catch (JSONException e) {
						// Both exception kinds fall through to message 5555, so beans added before
						// the error stay in the lists.
						e.printStackTrace();
						MyApp.closeDialog();

						ToastUtil.showShortToast("json解析异常");
					} catch (IOException e) {
						e.printStackTrace();
						MyApp.closeDialog();
					}
					handler.sendEmptyMessage(5555);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// Transport failure: the lists are untouched and the refresh ends in the failure
				// state.
				MyApp.closeDialog();
				handler.sendEmptyMessage(55555);
			}
		});
	}

	/**
	 * Rebuilds the local tab from MyApp.GetMyFiles on the calling thread and signals message 6666
	 * when done.
	 */
	private void getbendidatas(int page, final int spanCount) {
		try {
			bendiDatas.clear();
			lhList_bd.clear();
			chilList_bd.clear();
			// Notifying after the clear keeps the adapter consistent with the emptied lists if
			// GetMyFiles throws below.
			bendiadapter.notifyDataSetChanged();
			bendiDatas.addAll(MyApp.GetMyFiles());

			// Plain string comparison, so building and floor numbers order lexicographically:
			// floor "10" sorts before "2".
			Collections.sort(bendiDatas, new Comparator<TuzhiBean>() {
				@Override
				public int compare(TuzhiBean bean1, TuzhiBean bean2) {
					if (!bean1.getBuildNum().equals(bean2.getBuildNum())) {
						return bean1.getBuildNum().compareTo(bean2.getBuildNum()); // 升序
					} else {
						return bean1.getFloorNum().compareTo(bean2.getFloorNum()); // 升序
					}

				}
			});

			// Because the list is sorted by building, each building's files arrive together and in
			// floor order; e.g. A/2, B/1, A/1 sorts to A/1, A/2, B/1, giving lhList_bd [A, B] and
			// chilList_bd [[A/1, A/2], [B/1]].
			for (int i = 0; i < bendiDatas.size(); i++) {
				TuzhiBean bean = bendiDatas.get(i);
				if (lhList_bd.indexOf(bean.getBuildNum()) < 0) {
					lhList_bd.add(bean.getBuildNum());
					chilList_bd.add(new ArrayList<TuzhiBean>());
					chilList_bd.get(lhList_bd.size() - 1).add(bean);
				} else {
					chilList_bd.get(lhList_bd.indexOf(bean.getBuildNum())).add(bean);
				}
			}
			bendiadapter.notifyDataSetChanged();
			handler.sendEmptyMessage(6666);
		} catch (IOException e1) {
			// On IOException no 6666 message is sent, so the refresh button keeps its previous
			// visibility.
			e1.printStackTrace();
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can update views on behalf of the HTTP callbacks.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 5555 ends a network load normally and 55555 ends one after an HTTP failure or an empty
			// reply; 6666 only adjusts the local tab's button.
			case 5555: {
				// The tab check keeps a network load that finishes while the local tab is shown
				// from changing the button the local tab set.
				if ((wangluoDatas.size() == 0) && (tab == 0)) {
					layout_refresh.setVisibility(View.VISIBLE);
				} else if ((wangluoDatas.size() != 0) && (tab == 0)) {
					layout_refresh.setVisibility(View.GONE);
				}
				wangluoadapter.notifyDataSetChanged();
				// 0：刷新成功
				pullLayout1.refreshFinish(0);
			}
				break;
			case 55555: {
				if ((wangluoDatas.size() == 0) && (tab == 0)) {
					layout_refresh.setVisibility(View.VISIBLE);
				} else if ((wangluoDatas.size() != 0) && (tab == 0)) {
					layout_refresh.setVisibility(View.GONE);
				}
				wangluoadapter.notifyDataSetChanged();
				// 1：刷新失败
				pullLayout1.refreshFinish(1);
			}
				break;
			case 6666: {
				// Mirrors the network cases for the local tab, with no pull-to-refresh to finish.
				if ((bendiDatas.size() == 0) && (tab == 1)) {
					layout_refresh.setVisibility(View.VISIBLE);
				} else if ((bendiDatas.size() != 0) && (tab == 1)) {
					layout_refresh.setVisibility(View.GONE);
				}
			}
				break;

			}
		}
	};

	// 删除文件夹下的所有文件和子文件夹
	private void deleteAllFiles(File root) {
		// listFiles returns null for a path that does not exist or is not a directory, so such a
		// root is left as it is.
		File files[] = root.listFiles();
		if (files != null)
			for (File f : files) {
				// Subfolders are emptied first, because File.delete removes a directory only when
				// it is empty.
				if (f.isDirectory()) { // 判断是否为文件夹
					deleteAllFiles(f);
					try {
						f.delete();
					} catch (Exception e) {
					}
				} else {
					if (f.exists()) { // 判断是否存在
						// For a plain file listFiles returns null, so this call returns at once
						// before the delete.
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
	 * 下载实测实量数据并打开图纸
	 * 
	 * @param tb 楼层图纸
	 */
	public void downloaddatas2(final TuzhiBean tb) {
		MyApp.showDialog(context);
		String path = "scsl/qryScslData";
		RequestParams params = new RequestParams();
		JSONObject jb = new JSONObject();
		try {
			jb.put("userId", userid);
			jb.put("floorId", tb.getFloorId());

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The whole request travels as a single jsonstr form field.
		params.put("jsonstr", jb.toString());
		MyApp.asyncHttpClient.post(Constants.URL() + path, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] res) {
				String response = new String(res);

				if (response.equals("")) {
					ToastUtil.showShortToast("链接服务器失败");
					MyApp.closeDialog();
				} else {
					// 先清空已下载的旧数据
					deleteAllFiles(new File(MyApp.my_PATH_BAN + "/" + xmbh + "/" + tb.getFileCode() + "/old"));
					deleteAllFiles(new File(MyApp.my_PATH_QIANG + "/" + xmbh + "/" + tb.getFileCode() + "/old"));
					deleteAllFiles(new File(MyApp.my_PATH_QITI + "/" + xmbh + "/" + tb.getFileCode() + "/old"));
					deleteAllFiles(new File(MyApp.my_PATH_ZHU + "/" + xmbh + "/" + tb.getFileCode() + "/old"));
					creatfiles(tb.getFileCode());
					try {
						JSONObject jsonObject = new JSONObject(response);
						Gson gson = new Gson();
						// Each element of result becomes one CeliangDateBean and, if it carries a
						// floor height, one saved CadBean.
						String str = jsonObject.getJSONArray("result").toString();
						List<CeliangDateBean> mylist = gson.fromJson(str, new TypeToken<List<CeliangDateBean>>() {
						}.getType());
						for (CeliangDateBean bean : mylist) {
							// This jb shadows the request object above; it is the record's data
							// serialized back to JSON, stored on the CadBean and handed to
							// saveCadData as a JSONObject.
							String jb = new Gson().toJson(bean.getDatas());
							// -1 means that check did not run because its field was absent; any
							// other value is what MeasureDataCheckUtil returned.
							int czdresult = -1;
							int pzdresult = -1;
							int jmccresult = -1;
							int hdresult = -1;
							int mcdkccresult = -1;
							String basepath = "";
							String iconType = "";
							CadBean cb = new CadBean();
							// 校验实测实量数据
							if ((bean.getDatas() != null) && (bean.getDatas().getFloorheight() != null)) {
								// 楼层高
								String height = bean.getDatas().getFloorheight();
								// An empty height becomes "0" so the parse succeeds; only the
								// Check_CZD calls use the height.
								if (height.equals("")) {
									height = "0";
								}
								// Each type picks its storage root and its checks, then folds the
								// results the same way: e.g. czdresult 0 with jmccresult -1 gives
								// result 1, status 1 and "zhu_g_"; czdresult 1 gives result 2,
								// status 2 and "zhu_r_"; any value above 1 gives result 3. If
								// every check stays -1, cb keeps its defaults and the icon gets no
								// prefix.
								switch (bean.getType()) {
								case 0:
									basepath = MyApp.my_PATH_ZHU;
									// 垂直度
									if (bean.getDatas().getCzd() != null) {
										JSONArray ja = new JSONArray(bean.getDatas().getCzd());
										czdresult = MeasureDataCheckUtil.Check_CZD(ja, 0, Double.parseDouble(height));
									}
									if (bean.getDatas().getJmcc() != null) {
										jmccresult = MeasureDataCheckUtil
												.Check_JMCC(new JSONArray(bean.getDatas().getJmcc()));
									}

									if ((czdresult > 0) || (jmccresult > 0)) {
										// 第一次错误
										if ((czdresult > 1) || (jmccresult > 1)) {
											// 第二次错误
											cb.setResult(3);
										} else {
											cb.setResult(2);
										}
										cb.setStatus(2);
										iconType = "zhu_r_";
									} else if ((czdresult != -1) || (jmccresult != -1)) {
										cb.setResult(1);
										cb.setStatus(1);
										iconType = "zhu_g_";
									}
									break;
								case 1:
									basepath = MyApp.my_PATH_QIANG;
									// 垂直度
									if (bean.getDatas().getCzd() != null) {
										JSONArray ja = new JSONArray(bean.getDatas().getCzd());
										czdresult = MeasureDataCheckUtil.Check_CZD(ja, 1, Double.parseDouble(height));
									}
									// 平整度
									if (bean.getDatas().getPzd() != null) {
										JSONArray ja = new JSONArray(bean.getDatas().getPzd());
										pzdresult = MeasureDataCheckUtil.Check_PZD(ja, 1);
									}
									if (bean.getDatas().getHd() != null) {
										hdresult = MeasureDataCheckUtil
												.Check_HD(new JSONArray(bean.getDatas().getHd()));
									}

									if ((pzdresult > 0) || (hdresult > 0) || (czdresult > 0)) {
										// 第一次错误
										if ((pzdresult > 1) || (hdresult > 1) || (czdresult > 1)) {
											// 第二次错误
											cb.setResult(3);
										} else {
											cb.setResult(2);
										}
										cb.setStatus(2);
										iconType = "qiang_r_";
									} else if ((czdresult != -1) || (pzdresult != -1) || (hdresult != -1)) {
										cb.setResult(1);
										cb.setStatus(1);
										iconType = "qiang_g_";
									}
									break;
								case 2:
									basepath = MyApp.my_PATH_BAN;
									// 平整度
									if (bean.getDatas().getPzd() != null) {
										JSONArray ja = new JSONArray(bean.getDatas().getPzd());
										pzdresult = MeasureDataCheckUtil.Check_PZD(ja, 2);
									}
									if (bean.getDatas().getHd() != null) {
										hdresult = MeasureDataCheckUtil
												.Check_HD(new JSONArray(bean.getDatas().getHd()));
									}

									if ((pzdresult > 0) || (hdresult > 0)) {
										// 第一次错误
										if ((pzdresult > 1) || (hdresult > 1)) {
											// 第二次错误
											cb.setResult(3);
										} else {
											cb.setResult(2);
										}
										cb.setStatus(2);
										iconType = "ban_r_";
									} else if ((pzdresult != -1) || (hdresult != -1)) {
										cb.setStatus(1);
										cb.setResult(1);
										iconType = "ban_g_";
									}
									break;
								case 3:
									basepath = MyApp.my_PATH_QITI;
									// 垂直度
									if (bean.getDatas().getCzd() != null) {
										JSONArray ja = new JSONArray(bean.getDatas().getCzd());
										czdresult = MeasureDataCheckUtil.Check_CZD(ja, 3, Double.parseDouble(height));
									}
									// 平整度
									if (bean.getDatas().getPzd() != null) {
										JSONArray ja = new JSONArray(bean.getDatas().getPzd());
										pzdresult = MeasureDataCheckUtil.Check_PZD(ja, 3);
									}
									if (bean.getDatas().getDkcc() != null) {
										JSONArray ja    = new JSONArray();
										for (int i = 0; i < bean.getDatas().getDkcc().size(); i++) {
											// Each dkcc entry becomes one inner JSONArray of the
											// nested array.
											JSONArray jaIteam = new JSONArray(bean.getDatas().getDkcc().get(i));
											ja.put(jaIteam);
										}
										// "1".equals makes a null isMakeSnpm compare false instead
										// of throwing.
										mcdkccresult = MeasureDataCheckUtil.Check_MCDKCC(ja, "1".equals(bean.getDatas().getIsMakeSnpm()));
									}

									if ((pzdresult > 0) || (mcdkccresult > 0) || (czdresult > 0)) {
										// 第一次错误
										if ((pzdresult > 1) || (mcdkccresult > 1) || (czdresult > 1)) {
											// 第二次错误
											cb.setResult(3);
										} else {
											cb.setResult(2);
										}
										cb.setStatus(2);
										iconType = "qiti_r_";
									} else if ((czdresult != -1) || (pzdresult != -1) || (mcdkccresult != -1)) {
										cb.setStatus(1);
										cb.setResult(1);
										iconType = "qiti_g_";
									}
									break;
								}
								cb.setCreateDt(bean.getCreateDt());// 创建时间
								cb.setType(bean.getType()); // 0柱，1墙，2板，3砌体
								cb.setX(bean.getPointfX());
								cb.setY(bean.getPointfY());
								// Icon file name is the type's prefix, the record's icon value and
								// ".webp", e.g. "ban_g_" + icon + ".webp".
								cb.setIcon(iconType + bean.getIcon() + ".webp");
								cb.setPopviewid(bean.getId());
								cb.setJb(jb);
								cb.setBh(bean.getProjectNumber());
								cb.setTemp(1);
								// Saved under the type root chosen above, with temp flag 1 on the
								// bean.
								MyApp.saveCadData(cb, tb, basepath, new JSONObject(jb), 1);
							}
						}
					} catch (JSONException e) {
						// A parse error stops the remaining records; those saved before it stay on
						// disk, and the drawing still opens below.
						e.printStackTrace();
						ToastUtil.showShortToast("json解析异常");
						MyApp.closeDialog();
					}
					// Opens with whatever records are now stored for this floor.
					Intent myIntent = new Intent(context, AppActivity.class);
					myIntent.putExtra("file", MyApp.my_PATH + "/" + xmbh + "/" + tb.getFileCode() + ".dwg");
					myIntent.putExtra("bean", tb);
					startActivityForResult(myIntent, 0);
					MyApp.closeDialog();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// On a transport failure the drawing still opens, using only the records already
				// on the device.
				ToastUtil.showShortToast("网络异常！");
				Intent myIntent = new Intent(context, AppActivity.class);
				myIntent.putExtra("file", MyApp.my_PATH + "/" + xmbh + "/" + tb.getFileCode() + ".dwg");
				myIntent.putExtra("bean", tb);
				startActivityForResult(myIntent, 0);
				MyApp.closeDialog();

			}
		});
	}

	/**
	 * mkdirs also creates missing parents, so the per-project and per-file folders appear as
	 * needed, and existing folders are left untouched; the result is temp, old and new under each
	 * of the four type roots.
	 */
	private void creatfiles(String fileCode) {
		File zhudir = new File(MyApp.my_PATH_ZHU + "/" + xmbh + "/" + fileCode + "/temp");
		if (!zhudir.exists())
			zhudir.mkdirs();
		File zhudir1 = new File(MyApp.my_PATH_ZHU + "/" + xmbh + "/" + fileCode + "/old");
		if (!zhudir1.exists())
			zhudir1.mkdirs();
		File zhudir2 = new File(MyApp.my_PATH_ZHU + "/" + xmbh + "/" + fileCode + "/new");
		if (!zhudir2.exists())
			zhudir2.mkdirs();
		File qiangdir = new File(MyApp.my_PATH_QIANG + "/" + xmbh + "/" + fileCode + "/temp");
		if (!qiangdir.exists())
			qiangdir.mkdirs();
		File qiangdir1 = new File(MyApp.my_PATH_QIANG + "/" + xmbh + "/" + fileCode + "/old");
		if (!qiangdir1.exists())
			qiangdir1.mkdirs();
		File qiangdir2 = new File(MyApp.my_PATH_QIANG + "/" + xmbh + "/" + fileCode + "/new");
		if (!qiangdir2.exists())
			qiangdir2.mkdirs();
		File bandir = new File(MyApp.my_PATH_BAN + "/" + xmbh + "/" + fileCode + "/temp");
		if (!bandir.exists())
			bandir.mkdirs();
		File bandir1 = new File(MyApp.my_PATH_BAN + "/" + xmbh + "/" + fileCode + "/old");
		if (!bandir1.exists())
			bandir1.mkdirs();
		File bandir2 = new File(MyApp.my_PATH_BAN + "/" + xmbh + "/" + fileCode + "/new");
		if (!bandir2.exists())
			bandir2.mkdirs();
		File qitidir = new File(MyApp.my_PATH_QITI + "/" + xmbh + "/" + fileCode + "/temp");
		if (!qitidir.exists())
			qitidir.mkdirs();
		File qitidir1 = new File(MyApp.my_PATH_QITI + "/" + xmbh + "/" + fileCode + "/old");
		if (!qitidir1.exists())
			qitidir1.mkdirs();
		File qitidir2 = new File(MyApp.my_PATH_QITI + "/" + xmbh + "/" + fileCode + "/new");
		if (!qitidir2.exists())
			qitidir2.mkdirs();
	}

	// 下拉刷新数据
	class MyListener implements PullToRefreshLayout.OnRefreshListener {

		/**
		 * Reloads both tabs; the pull is ended by the Handler's network cases.
		 */
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			refreshTuzhi();
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

		}

	}
}
