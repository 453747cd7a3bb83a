/*
 * Shows the help text for one page: the page id and title come from the launching intent, and the
 * text is fetched from the server's help/qryHelp endpoint into a TextView that starts disabled.
 * The edit button is hidden on start, and flag records whether a click has already switched the
 * view into edit mode.
 */
package com.zalvavo.pms.activity.Celiang;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvavo.pms.R;
import com.zalvavo.pms.util.Constants;
import com.zalvavo.pms.util.MyApp;
import com.zalvavo.pms.util.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HelperActivity extends ParentActivity{

	private ImageButton back;
	private TextView title;
	private Button bjObc;
	private TextView helptext;
	private String id = "";
	private String name = "";
	/**
	 * 0 means read-only; 1 means the first edit click has happened and further clicks go to
	 * savedatas.
	 */
	private int flag = 0;
	
	@Override
	public void setView() {
		setContentView(R.layout.activity_help);
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
	}

	@Override
	public void findViews() {
		back = (ImageButton) findViewById(R.id.head_back);
		title = (TextView) findViewById(R.id.head_title);
		title.setText(name);
		helptext = (TextView) findViewById(R.id.helptext);
		helptext.setEnabled(false);
		bjObc = (Button) findViewById(R.id.right_Btn);
		bjObc.setText("编辑");
		// Reset in findViews so each new screen starts read-only.
		flag = 0;
		bjObc.setVisibility(View.GONE);
		getdatas();
		
	}
	
	/**
	 * 从服务器取本页面的帮助内容
	 */
	private void getdatas() {
		MyApp.initMyAsync();
		RequestParams params = new RequestParams();
		params.put("id", id);
		MyApp.asyncHttpClient.post(Constants.URL() + "help/qryHelp", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] res) {
				try {
					// The body is decoded with the default charset; optString gives an empty
					// string when content is absent, so the view is cleared rather than an error
					// shown.
					helptext.setText(new JSONObject(new String(res)).optString("content"));
				} catch (JSONException e) {
					ToastUtil.showShortToast("json解析异常");
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				ToastUtil.showShortToast("网络异常！");
			}
		});
	}

	private void savedatas() {
	}
	
	@Override
	public void setListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		bjObc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag == 0) {
					// 第一次点击切换到编辑状态，再次点击保存
					flag = 1;
					bjObc.setText("保存");
					helptext.setEnabled(true);
					helptext.setHint("请输入内容...");
				} else {
					savedatas();
				}

			}
		});

	}

}
