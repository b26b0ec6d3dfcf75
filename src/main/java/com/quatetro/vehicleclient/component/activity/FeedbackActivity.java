/*
 * Collects a feedback text, posts it with the saved phone number to the server's feedBack
 * endpoint, and closes the screen when the server answers with result 0. nextStep checks the
 * input, shows a blocking progress dialog and sends the request. Every outcome of the HTTP
 * callback becomes message 0 (failure) or 1 (success) for the handler, which dismisses the dialog
 * and then shows a failure toast or finishes the activity. onResume and onPause report page start
 * and end to the analytics agent.
 */
package com.quatetro.vehicleclient.component.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.control.manager.AppManager;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

	private EditText feedbackText;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// Registers this screen with the app-wide activity manager.
		AppManager.getAppManager().addActivity(this);
		feedbackText = (EditText) findViewById(R.id.feedback);
	}

	public void backAction(View view) {
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void nextStep(View view) {
		// Falls back to an empty phone when none was saved, so the request is still sent.
		String phone = PreferenceUtils.getString("phone", "");
		String content = feedbackText.getText().toString();
		// Trimming first makes whitespace-only input such as "   " count as blank, which shows the
		// prompt dialog instead of sending.
		content = StringUtils.trimToEmpty(content);
		if (StringUtils.isBlank(content)) {
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("请输入反馈意见")
					.setPositiveButton("确定", null).show();
			return;
		}

		// Indeterminate and not cancelable, so the user cannot close it; only the handler
		// dismisses it.
		progressDialog = ProgressDialog.show(this, "提示", "正在提交反馈意见", true,
				false);

		String url = HttpSender.getTargetV1URL("feedBack");
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));

		HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {

			@Override
			public void onResponse(HttpResponse response) {
				// A non-200 status, an unreadable or non-JSON body, and a non-zero result all end
				// in message 0.
				if (response.getStatusLine().getStatusCode() == 200) {
					try {
						String content = IoUtils.readInputStream(response
								.getEntity().getContent());

						JSONObject jo = new JSONObject(content);
						// optInt yields 0 when "result" is missing, so a JSON body without that
						// key counts as success.
						int result = jo.optInt("result");
						if (result == 0) {
							Toast.makeText(FeedbackActivity.this,
									"提交成功", Toast.LENGTH_SHORT).show();
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onExcepiont(Exception ex) {
				handler.sendEmptyMessage(0);
			}
		});

	}

	/**
	 * Built while the activity is constructed, this Handler uses the main looper, so the dialog
	 * and finish calls run on the UI thread.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The null check covers a message arriving before any dialog exists.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(FeedbackActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				finish();
				break;
			}

			return false;
		}
	});

	// 统计分析
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}
