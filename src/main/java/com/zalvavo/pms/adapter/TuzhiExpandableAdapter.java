package com.zalvavo.pms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalvavo.pms.R;
import com.zalvavo.pms.Service.ServiceUtils;
import com.zalvavo.pms.activity.CeliangListActivity;
import com.zalvavo.pms.bean.TuzhiBean;
import com.zalvavo.pms.util.Constants;
import com.zalvavo.pms.util.MyApp;
import com.zalvavo.pms.util.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.http.Header;

/**
 * Groups are building numbers, children the floors of each building. The given lists are kept as
 * they are; the activity refills them in place and calls notifyDataSetChanged.
 */
public class TuzhiExpandableAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<String> groups;
	private List<List<TuzhiBean>> children;
	private LayoutInflater inflater;

	public TuzhiExpandableAdapter(Context context, List<String> groups, List<List<TuzhiBean>> children) {
		this.context = context;
		this.groups = groups;
		this.children = children;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tuzhi_group, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tuzhi_group_name);
		name.setText(groups.get(groupPosition) + "号楼");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tuzhi_child, parent, false);
		}
		final TuzhiBean bean = children.get(groupPosition).get(childPosition);
		TextView floor = (TextView) convertView.findViewById(R.id.tuzhi_floor);
		TextView status = (TextView) convertView.findViewById(R.id.tuzhi_status);
		Button download = (Button) convertView.findViewById(R.id.tuzhi_download);
		floor.setText(bean.getFloorNum() + "层");
		if (bean.isHasdownload() || bean.isIsnative()) {
			status.setVisibility(View.VISIBLE);
			download.setVisibility(View.GONE);
			download.setOnClickListener(null);
		} else {
			status.setVisibility(View.GONE);
			download.setVisibility(View.VISIBLE);
			download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					download(bean);
				}
			});
		}
		return convertView;
	}

	/**
	 * 下载图纸：保存 dwg 文件和楼层 json，然后刷新两个列表
	 */
	private void download(final TuzhiBean bean) {
		MyApp.showDialog(context);
		MyApp.asyncHttpClient.get(Constants.FJURL() + bean.getFileName(), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] body) {
				File file = new File(MyApp.my_PATH + "/" + CeliangListActivity.xmbh + "/" + bean.getFileCode() + ".dwg");
				file.getParentFile().mkdirs();
				try {
					FileOutputStream out = new FileOutputStream(file);
					out.write(body);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				ServiceUtils.writeTxtToFile(bean.getJsonname(), MyApp.my_PATH_txt + "/" + CeliangListActivity.xmbh + "/",
						bean.getFileCode() + ".txt");
				MyApp.closeDialog();
				ToastUtil.showShortToast("下载成功");
				((CeliangListActivity) context).refresh_wl();
				((CeliangListActivity) context).refresh_bd();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				MyApp.closeDialog();
				ToastUtil.showShortToast("下载失败");
			}
		});
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
