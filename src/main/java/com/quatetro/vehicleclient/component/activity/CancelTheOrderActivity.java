/*
 * Lets the user cancel an order by choosing one of three preset reasons or typing their own, then
 * posts the order id, a token and the reason text to the server. The shared fields content and
 * cancleType hold the current choice. Tapping a preset row stores its text and sets type 0.
 * Focusing the text field sets type 1, and its text is read only when the confirm button is
 * pressed. The server reply reaches the handler, which dismisses the progress dialog and, on
 * success, closes the screen.
 */
package com.quatetro.vehicleclient.component.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.control.manager.AppManager;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.SecurityUtils;
import com.quatetro.vehicleclient.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CancelTheOrderActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener {
	/**
	 * The four numbered buttons have no click listeners and only show which reason is selected, by
	 * switching between the selected and unselected drawables; cancleButton is the confirm button.
	 */
	private Button cancleButton01, cancleButton02, cancleButton03, cancleButton04, cancleButton;
	// 取消订单缘由
	private TextView cancleOrderText01, cancleOrderText02, cancleOrderText03;
	private EditText cancleOrderText04;
	private LinearLayout cancleLinearLayout01, cancleLinearLayout02, cancleLinearLayout03,
			cancleLinearLayout04;

	private ProgressDialog progressDialog;
	/**
	 * The reason text sent to the server; this preset value is submitted if the user confirms
	 * without choosing anything.
	 */
	private String content = "等候车管家时间太久";
	/**
	 * 0 means content already holds a preset reason; 1 means the custom field is selected and its
	 * text replaces content at confirm time.
	 */
	private int cancleType = 0;

	/**
	 * Message 0 only dismisses the dialog so the user can try again; message 1 also finishes the
	 * activity.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case 1:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				finish();
				break;

			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_the_order);
		
		AppManager.getAppManager().addActivity(this);
		
		cancleOrderText01 = (TextView) findViewById(R.id.cancle_order_text_01);
		cancleOrderText02 = (TextView) findViewById(R.id.cancle_order_text_02);
		cancleOrderText03 = (TextView) findViewById(R.id.cancle_order_text_03);
		cancleOrderText04 = (EditText) findViewById(R.id.cancle_order_text_04);
		// Focusing the custom field is what selects the custom reason (see onFocusChange).
		cancleOrderText04.setOnFocusChangeListener(this);

		cancleButton01 = (Button) findViewById(R.id.cancle_btn_01);
		cancleButton02 = (Button) findViewById(R.id.cancle_btn_02);
		cancleButton03 = (Button) findViewById(R.id.cancle_btn_03);
		cancleButton04 = (Button) findViewById(R.id.cancle_btn_04);
		cancleButton = (Button) findViewById(R.id.sure_cancle);
		cancleButton.setOnClickListener(this);

		cancleLinearLayout01 = (LinearLayout) findViewById(R.id.cancle_linearLayoutn_01);
		cancleLinearLayout01.setOnClickListener(this);
		cancleLinearLayout02 = (LinearLayout) findViewById(R.id.cancle_linearLayoutn_02);
		cancleLinearLayout02.setOnClickListener(this);
		cancleLinearLayout03 = (LinearLayout) findViewById(R.id.cancle_linearLayoutn_03);
		cancleLinearLayout03.setOnClickListener(this);
		cancleLinearLayout04 = (LinearLayout) findViewById(R.id.cancle_linearLayoutn_04);
		cancleLinearLayout04.setOnClickListener(this);

	}
	public void backAction(View view) { 
		finish();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 提交取消订单缘由
	 */
	public void cancleOrder() {
		// If the extra is missing, 0 is used and still sent as orderId.
		Long orederId = getIntent().getLongExtra("orderId", 0L);

		// A preset always leaves content non-blank, so this dialog appears only when the custom
		// reason is chosen with an empty or whitespace field, and then no request is made.
		if (StringUtils.isBlank(content)) {
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("请自定义输入或选择取消订单缘由")
					.setPositiveButton("确定", null).show();
			return;
		} else {
			// The dialog is indeterminate and not cancelable, so it stays up until the handler
			// dismisses it.
			progressDialog = ProgressDialog.show(this, "提示",
					"正在提交取消订单缘由", true, false);
			String url = HttpSender.getTargetV1URL("customerCancel");
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("orderId", String
					.valueOf(orederId)));
			params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
			// The token is computed while the list holds only orderId and appKey; token and
			// content are appended afterwards.
			String token = SecurityUtils.getToken(params);
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("content", content));
			HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {

				@Override
				public void onResponse(HttpResponse response) {
					// A non-200 status sends message 0, so the screen stays open.
					if (response.getStatusLine().getStatusCode() == 200) {
						try {
							String content = IoUtils
									.readInputStream(response.getEntity()
											.getContent());
							JSONObject jo = new JSONObject(content);
							// A result of 0 means success; any other value shows the server's
							// message, or a fallback text if there is none.
							if (jo.optInt("result") == 0) {
								Toast.makeText(CancelTheOrderActivity.this, "提交成功",
										Toast.LENGTH_SHORT).show();
								handler.sendEmptyMessage(1);
							} else {
								Toast.makeText(CancelTheOrderActivity.this, jo.optString("message", "提交失败"),
										Toast.LENGTH_SHORT).show();
								handler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1);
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

	}

	@Override
	public void onClick(View v) {
		// Each preset branch clears the custom field and resets cancleType to 0, so confirming
		// will not overwrite content. For example, the user types text and then taps row 02: the
		// field empties and content becomes row 02's label.
		if (v == cancleLinearLayout01) {
			resetPayBtns();
			cancleOrderText04.clearFocus();
			cancleOrderText04.setText("");
			cancleType = 0;
			cancleButton01.setBackgroundResource(R.drawable.cancle_order_onclick);
			content = cancleOrderText01.getText().toString();
		} else if (v == cancleLinearLayout02) {
			resetPayBtns();
			cancleOrderText04.clearFocus();
			cancleOrderText04.setText("");
			cancleType = 0;
			cancleButton02.setBackgroundResource(R.drawable.cancle_order_onclick);
			content =  cancleOrderText02.getText().toString();
		} else if (v == cancleLinearLayout03) {
			resetPayBtns();
			cancleOrderText04.clearFocus();
			cancleOrderText04.setText("");
			cancleType = 0;
			cancleButton03.setBackgroundResource(R.drawable.cancle_order_onclick);
			content =  cancleOrderText03.getText().toString();
		} 

		// This is a separate if, not part of the chain above. With cancleType 1 and an empty
		// field, content becomes "" and cancleOrder shows the blank-reason dialog.
		if (v == cancleButton) {
			if (cancleType == 1) {
				content = cancleOrderText04.getText().toString();
			} 
			cancleOrder();
		}
	}

	/**
	 * 重置缘由按钮的显示
	 */
	private void resetPayBtns() {
		// Called from the UI thread, runOnUiThread runs at once, so every button is reset before
		// the caller highlights the chosen one.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cancleButton01.setBackgroundResource(R.drawable.cancle_order_unonclick);
				cancleButton02.setBackgroundResource(R.drawable.cancle_order_unonclick);
				cancleButton03.setBackgroundResource(R.drawable.cancle_order_unonclick);
				cancleButton04.setBackgroundResource(R.drawable.cancle_order_unonclick);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics page and session calls here are paired with those in onPause.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus selects the custom reason; losing focus leaves cancleType at 1 until
		// a preset row is tapped.
		if (v == cancleOrderText04 && hasFocus) {
			resetPayBtns();
			cancleButton04.setBackgroundResource(R.drawable.cancle_order_onclick);
			cancleType = 1;
		}
	}
}
