/*
 * Lets the user bind a coupon or gift card by entering an account code and a password, then
 * posting them together with the stored phone number. onCreate wires up the fields, installs
 * TextWatchers that insert dashes into the password while it is typed, and calls chargeBindFrom,
 * which uses the launching intent to pick the endpoint, the visible password field and the title.
 * A click on the bind button runs bindingCoupon, which normalises the account through
 * alphabetChange, checks for blanks, shows a blocking progress dialog and sends the request
 * through HttpSender. The callback closes the dialog and either finishes the screen on success or
 * shows the server's message.
 */
package com.quatetro.vehicleclient.component.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.StringUtils;
import com.quatetro.vehicleclient.utils.ToastUtil;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BindingCouponActivity extends BaseActivity implements View.OnClickListener {
	private EditText bindingAccountEditText, bindingPasswordEditText, bindWashPasswordEditText;
	//绑定优惠券的url
	private final String URL_BINDCOUPON = "couponBind";
	//绑定次卡的url
	private final String URL_BINDCARD = "cardBind";
	/**
	 * Set by chargeBindFrom; bindingCoupon reads it both as the endpoint name and to decide which
	 * password field to send.
	 */
	private String bindUrl = URL_BINDCOUPON;
	private Button bindingButton;
	private TextView tvTitle;
	//绑定中的进度条
	private ProgressDialog progressDialog;
	//输入框内容变化前的长度，用于自动添加或删除分隔符
	private int flagCoupon, flagWash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_coupon);

		bindingButton = (Button) findViewById(R.id.binding_coupon_btn);
		bindingButton.setOnClickListener(this);

		bindingAccountEditText = (EditText) findViewById(R.id.binding_coupon_account);
		bindingPasswordEditText = (EditText) findViewById(R.id.binding_coupon_password);
		bindWashPasswordEditText = (EditText) findViewById(R.id.binding_wash_password);
		
		//------------ 键盘设置 ----------
		//优惠券
		bindingPasswordEditText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// When the event's action is 4 and the text is 5 or 9 characters long, the last
				// two characters are cut, e.g. "1234-" becomes "123"; returning false lets the
				// field still handle the key itself.
				switch (event.getAction()) {
				case 4:
					String result = bindingPasswordEditText.getText().toString();
					if (result.length() == 5) {
						bindingPasswordEditText.setText(result.subSequence(0,
								result.length() - 2));
					}
					if (result.length() == 9) {
						bindingPasswordEditText.setText(result.subSequence(0,
								result.length() - 2));
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		//优惠券
		bindingPasswordEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				String p = bindingPasswordEditText.getText().toString();
				if (p != null) {
					flagCoupon = s.length();
				} else {
					flagCoupon = 0;
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
				String ss = bindingPasswordEditText.getText().toString();
				
				if (ss != null) {
					int onTextLength = ss.length();
					// Typing that reaches 4 characters appends a dash, so "1234" becomes "1234-";
					// that setText fires this watcher again, but the new length 5 matches neither
					// case, so it stops there. A second dash follows at 9, giving "1234-5678-".
					if (onTextLength > flagCoupon) {
						if (onTextLength == 4) {
							bindingPasswordEditText.setText(ss + "-");
							// Puts the cursor after the inserted dash so further typing continues
							// at the end.
							bindingPasswordEditText.setSelection(bindingPasswordEditText.getText()
									.toString().length());
						}

						if (onTextLength == 9) {
							bindingPasswordEditText.setText(ss + "-");
							bindingPasswordEditText.setSelection(bindingPasswordEditText.getText()
									.toString().length());
						}
					} else {
						// Shrinking to 4 means the dash was just deleted from "1234-", and the
						// digit before it is cut too, leaving "123"; likewise "1234-5678-"
						// shrinking to 9 becomes "1234-567".
						if (onTextLength == 4) {
							String subStr = ss.substring(0, 3);
							bindingPasswordEditText.setText(subStr);
							bindingPasswordEditText.setSelection(bindingPasswordEditText.getText()
									.toString().length());
						}
						if (onTextLength == 9) {
							String subStr = ss.substring(0, 8);
							bindingPasswordEditText.setText(subStr);
							bindingPasswordEditText.setSelection(bindingPasswordEditText.getText()
									.toString().length());
						}

					}
				}

			}
		});
		//礼品券
		bindWashPasswordEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				String p = bindWashPasswordEditText.getText().toString();
				if (p != null) {
					flagWash = s.length();
				} else {
					flagWash = 0;
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
				String ss = bindWashPasswordEditText.getText().toString();
				if (ss != null) {
					int onTextLength = ss.length();
					// The gift-card field gets only one dash, after the fourth character, and
					// deleting back to 4 likewise trims to 3.
					if (onTextLength > flagWash) {
						if (onTextLength == 4) {
							bindWashPasswordEditText.setText(ss + "-");
							bindWashPasswordEditText.setSelection(bindWashPasswordEditText.getText()
									.toString().length());
						}

					} else {
						if (onTextLength == 4) {
							String subStr = ss.substring(0, 3);
							bindWashPasswordEditText.setText(subStr);
							bindWashPasswordEditText.setSelection(bindWashPasswordEditText.getText()
									.toString().length());
						}
					}
				}

			}
		});
		//------------------------------------------------------
		//从上一个页面获取判断绑定类型的数值，0:优惠券；1:礼品券
		chargeBindFrom();
	}
	//根据从上个页面传过来的数值设定优惠券或者礼品券的输入框、标题和参数
	private void chargeBindFrom(){
		Intent intent = getIntent();
		tvTitle = (TextView) findViewById(R.id.tv_bind_card_title);
		// A missing extra counts as 0, so coupon mode is the default; any value other than 0 or 1
		// keeps the initial coupon endpoint and changes neither visibility nor title.
		if (intent.getIntExtra("binStatus", 0) == 0) {
			bindUrl = URL_BINDCOUPON;
			bindingPasswordEditText.setVisibility(View.VISIBLE);
			bindWashPasswordEditText.setVisibility(View.GONE);
			tvTitle.setText("绑定优惠券");
			
		} else if (intent.getIntExtra("binStatus", 0) == 1) {
			bindUrl = URL_BINDCARD;
			bindingPasswordEditText.setVisibility(View.GONE);
			bindWashPasswordEditText.setVisibility(View.VISIBLE);
			tvTitle.setText("绑定礼品券");
			
		}
	}

	/**
	 * Closes the screen without binding anything.
	 */
	public void backAction(View view) {
		finish();
	}
	// 绑定优惠劵的方法
	private void bindingCoupon() {
		String couponAccount = bindingAccountEditText.getText().toString();
		String result = alphabetChange(couponAccount);
		// alphabetChange returns "" for any character outside a–z, A–Z and 0–9; an empty account
		// also comes back as "", so it gets this message rather than the blank-account dialog
		// below.
		if (result == "") {
			ToastUtil.showMessage(this, "有非法字符，重新输入");
			bindingAccountEditText.setText("");
		} else {
			
			couponAccount = result;
			
			String phoneNumber = "";
			phoneNumber = PreferenceUtils.getString("phone", "");

			couponAccount = StringUtils.trimToEmpty(couponAccount);
			
			String couponPassword ="";
			// The password is read from whichever field chargeBindFrom made visible, including any
			// dashes the watchers inserted.
			if (URL_BINDCOUPON.equals(bindUrl)) {
				couponPassword = bindingPasswordEditText.getText().toString();
			} else {
				couponPassword = bindWashPasswordEditText.getText().toString();
			}
			couponPassword = StringUtils.trimToEmpty(couponPassword);
			if (StringUtils.isBlank(couponAccount)) {
				new AlertDialog.Builder(this)
						.setTitle("提示").setMessage("请输入账号")
						.setPositiveButton("确定", null).show();
				return;
			} else if (StringUtils.isBlank(couponPassword)) {
				new AlertDialog.Builder(this)
						.setTitle("提示").setMessage("请输入密码")
						.setPositiveButton("确定", null).show();
				return;
			} 
			// Indeterminate and not cancelable, so the user waits until one of the two callbacks
			// dismisses it.
			progressDialog = ProgressDialog.show(this, "提示", "正在绑定",
					true, false);
			String url = HttpSender.getTargetV1URL(bindUrl);
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("phone", phoneNumber));
			params.add(new BasicNameValuePair("code", couponAccount));
			params.add(new BasicNameValuePair("codeKey", couponPassword));
			params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
			HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {

				@Override
				public void onResponse(HttpResponse response) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// Any other status only closes the dialog, and the user sees no message.
					if (response.getStatusLine().getStatusCode() == 200) {
						try {
							String content = IoUtils
									.readInputStream(response.getEntity()
											.getContent());
							JSONObject jo = new JSONObject(content);
							// optInt gives 0 when the result field is missing, so such a reply is
							// also treated as success.
							if(jo.optInt("result")==0){
								Toast.makeText(BindingCouponActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
								finish();
							}else{
								Toast.makeText(BindingCouponActivity.this, jo.optString("message"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// Read or parse failures are only logged; the dialog was already
							// dismissed above.
							e.printStackTrace();
						}

					}
				}

				@Override
				public void onExcepiont(Exception ex) {
					Toast.makeText(BindingCouponActivity.this,
							"您的网络不稳定或无法连接", Toast.LENGTH_SHORT).show();
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Only the bind button is registered with this listener in onCreate.
		if (v == bindingButton) {
			bindingCoupon();
		}
	}

	/*
	 * 小写字母转大写，保留大写字母和数字；含有其他字符时返回空串
	 */
	public String alphabetChange(String data) {
		char[] ch = data.toCharArray();
		char[] c = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
				'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
				'Y', 'Z' };

		String result = "";
		for (int i = 0; i < data.length(); i++) {
			if (ch[i] >= 'a' && ch[i] <= 'z') {
				// 97 is the code of 'a', so the offset indexes the uppercase table, e.g. 'c' (99)
				// gives c[2] = 'C'; "ab1" becomes "AB1" while "ab-1" becomes "".
				int mm = ch[i] - 97;
				result += c[mm];
			} else if ('Z' >= ch[i] && ch[i] >= 'A') {
				result += ch[i];
			} else if ('9' >= ch[i] && ch[i] >= '0') {
				result += ch[i];
			} else {
				return "";
			}
		}
		return result;
	}
}
