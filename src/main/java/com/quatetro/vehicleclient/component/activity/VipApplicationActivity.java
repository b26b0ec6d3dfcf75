/*
 * Sends a VIP application for the logged-in phone and reports the server's verdict by toast. A
 * successful submission closes the screen; the user then waits for review.
 */
package com.quatetro.vehicleclient.component.activity;

import android.os.Bundle;
import android.view.View;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.SecurityUtils;
import com.quatetro.vehicleclient.utils.ToastUtil;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 申请成为VIP用户
 */
public class VipApplicationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_application);
	}

	public void apply(View view) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", PreferenceUtils.getString("phone", "")));
		params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
		// The token is computed from the list as it stands at this point, after phone and appKey
		// but before the token itself, so it must stay the last parameter added.
		params.add(new BasicNameValuePair("token", SecurityUtils.getToken(params)));
		HttpSender.me().httpPost(HttpSender.getTargetV1URL("applyVip"), params, new HttpSender.HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				try {
					JSONObject jo = new JSONObject(IoUtils.readInputStream(response.getEntity().getContent()));
					// A missing result reads as -1, so only an explicit 0 counts as accepted;
					// otherwise the server's message, or "申请失败", is shown.
					if (jo.optInt("result", -1) == 0) {
						ToastUtil.showMessage(VipApplicationActivity.this, "申请已提交，请等待审核");
						finish();
					} else {
						ToastUtil.showMessage(VipApplicationActivity.this, jo.optString("message", "申请失败"));
					}
				} catch (Exception e) {
					ToastUtil.showMessage(VipApplicationActivity.this, "申请失败");
				}
			}

			@Override
			public void onExcepiont(Exception ex) {
				ToastUtil.showMessage(VipApplicationActivity.this, "网络异常");
			}
		});
	}

	public void backAction(View view) {
		finish();
	}
}
