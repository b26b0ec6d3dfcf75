/*
 * Logs a user in with a phone number and an SMS code, then stores the returned member locally.
 * Tapping the countdown view checks the phone number and the stored location, requests a code, and
 * on success sends message 0 to `handler` to start a 60-second resend countdown. A content
 * observer reads the newest inbox SMS and copies its 4-digit code into the code field, and the
 * text watcher enables the login button. A successful login saves the member to preferences and
 * the database, binds the push client id, and sends message 1, which fetches pay messages for each
 * service type before finishing.
 */
package com.quatetro.vehicleclient.component.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.ClientApp;
import com.quatetro.vehicleclient.control.helper.DBHelper;
import com.quatetro.vehicleclient.control.helper.GsonHelper;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.model.bean.request.DeviceInfoRecord;
import com.quatetro.vehicleclient.model.database.Member;
import com.quatetro.vehicleclient.model.database.MessagePayCash;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.ui.fragment.MapViewFragment;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.StringUtils;
import com.quatetro.vehicleclient.utils.Utils;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint({ "CommitPrefEdits", "HandlerLeak" })
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private Button loginBtn;
	private EditText loginPhone;
	private EditText loginCode;
	private EditText loginRedpackage;
	private EditText loginIntroducer;
	// Static, so the countdown runnable keeps updating whichever view the most recent onCreate
	// assigned.
	private static TextView loginCodeTime;
	private ProgressDialog progressDialog;
	// Matches a run of exactly four digits with no digit on either side, e.g. "code 1234, valid"
	// gives "1234" but "12345" gives no match.
	private String patternCoder = "(?<!\\d)\\d{4}(?!\\d)";
	private SmsObserver smsObserver;
	private static final int TIME_LONG = 60;
	// Seconds left in the resend countdown; static and shared by every instance, reset to
	// TIME_LONG when a code is sent.
	private static int current;
	// Counts successful pay-message saves across all getMsgLogin calls; the map item is refreshed
	// when it reaches 2.
	private int count = 0;
	// Counts failed bindDevice attempts; it is never reset, so the retry limit applies to the
	// activity's lifetime.
	private int bindTimes = 0;
	private Uri SMS_INBOX = Uri.parse("content://sms/inbox");
	private String[] sType = { "一键理赔", "上门洗车", "一键代驾" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login2);

		loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
		loginPhone = (EditText) findViewById(R.id.login_phone);
		loginCode = (EditText) findViewById(R.id.login_code);
		loginRedpackage = (EditText) findViewById(R.id.et_login_redpackage);
		loginIntroducer = (EditText) findViewById(R.id.login_introducer);
		loginCodeTime = (TextView) findViewById(R.id.login_code_time);
		loginCodeTime.setOnClickListener(this);

		// The observer delivers onChange on smsHandler, which runs on the thread that built this
		// activity.
		smsObserver = new SmsObserver(this, smsHandler);
		// With descendants included, any change under the SMS provider, not only the inbox,
		// triggers getSmsFromPhone.
		getContentResolver().registerContentObserver(Uri.parse("content://sms"),
				true, smsObserver);

		String phone = getIntent().getStringExtra("phoneNumber");
		if (!StringUtils.isBlank(phone)) {
			loginPhone.setText(phone);
		}

		// Must run after loginBtn is found, because the watcher writes to it.
		editText();
	}

	private void editText() {
		loginCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String result = s.toString();
				// Any non-empty code enables the login button with the orange style; clearing the
				// field disables it again and restores the start label.
				if( result != null && result.length() > 0){
					loginBtn.setBackgroundResource(R.drawable.bg_orange_btn);
					loginBtn.setEnabled(true);
					loginBtn.setText("确定");
				}else{
					loginBtn.setBackgroundResource(R.drawable.login_button2);
					loginBtn.setEnabled(false);
					loginBtn.setText("开始使用");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		} );
	}

	// Bridges SMS provider changes to getSmsFromPhone; the context argument is ignored and only
	// the handler reaches the superclass.
	class SmsObserver extends ContentObserver {

		public SmsObserver(Context context, Handler handler) {
			super(handler);
		}

		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			getSmsFromPhone();
		}
	}

	// Has no message handling of its own; it only fixes which thread receives observer callbacks.
	public Handler smsHandler = new Handler() {
	};

	public void getSmsFromPhone() {
		ContentResolver cr = getContentResolver();
		String[] projection = new String[] { "address", "person", "body" };
		// 按date排序查询收件箱内容
		Cursor cur = cr.query(SMS_INBOX, projection, null, null, "date desc");
		if (null == cur) {
			return;
		}
		if (cur.getCount() == 0) {
			return;
		}
		// Only the first row is read, which is the newest SMS because of the descending date
		// order.
		if (cur.moveToFirst()) {
			String phoneNumber;
			String smsbody;

			int smsbodyColumn = cur.getColumnIndex("body");
			// 取出短信内容并验证
			smsbody = cur.getString(smsbodyColumn);
			// Returns null when the body has no isolated 4-digit run, so the code field is then
			// filled with null.
			smsbody = patternCode(smsbody);
			// Setting the text fires the TextWatcher, so a found code enables the login button
			// without user input.
			loginCode.setText(smsbody);
			phoneNumber = loginPhone.getText().toString();
			phoneNumber = StringUtils.trimToEmpty(phoneNumber);
			String codes = loginCode.getText().toString();
			codes = StringUtils.trimToEmpty(codes);

		}
		cur.close();
	}

	protected void showToast(String toastInfo) {
		Toast.makeText(LoginActivity.this, toastInfo, Toast.LENGTH_LONG).show();
	}

	private String patternCode(String patternContent) {
		if (TextUtils.isEmpty(patternContent)) {
			return null;
		}
		// The pattern is compiled again on every call.
		Pattern p = Pattern.compile(patternCoder);
		Matcher matcher = p.matcher(patternContent);
		if (matcher.find()) {
			return matcher.group();
		}
		return null;
	}

	/**
	 * 判断WIFI是否打开
	 */
	public boolean isWiFiActive(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true as soon as any network whose type name is "WIFI" is connected, and false if
		// none is or no info is available.
		if (connectivity != null) {
			NetworkInfo[] infos = connectivity.getAllNetworkInfo();
			if (infos != null) {
				for (NetworkInfo ni : infos) {
					if (ni.getTypeName().equals("WIFI") && ni.isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public boolean isGPSEnable(Context context) {
		// The setting holds a comma-separated list of allowed providers, so a plain substring test
		// for "gps" decides the result.
		String locationProviders = Settings.Secure.getString(
				context.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (locationProviders != null) {
			return locationProviders.contains("gps");
		}
		return false;
	}

	// Builds the device snapshot that onClick serializes to JSON for the login request. The user
	// id is fixed at 0, the type at "member" and the IP is left empty.
	private DeviceInfoRecord getDeviceInfoRecord() {

		// 所需参数
		String mobileVersion = Build.MODEL;
		String systemVersion = Build.VERSION.RELEASE;
		boolean wifi = isWiFiActive(ClientApp.getCtx());
		boolean gps = isGPSEnable(ClientApp.getCtx());
		boolean root = Utils.getRootAhth();
		TelephonyManager tm = (TelephonyManager) ClientApp.getCtx()
				.getSystemService(Context.TELEPHONY_SERVICE);
		int networkType = wifi ? 0 : tm.getNetworkType();// NETWORK_TYPE_UNKNOWN=0;GPRS=1;EDGE=2;UMTS=3;CDMA=4;LTE=13
		String deviceNo = tm.getDeviceId();
		String operatorName = "";
		String operator = tm.getSimOperator();
		// Any other operator code, or a null one, leaves operatorName empty.
		if (operator != null) {
			if (operator.equals("46000") || operator.equals("46002")) {
				operatorName = "CMCC";// 中国移动
			} else if (operator.equals("46001")) {
				operatorName = "CUCC";// 中国联通
			} else if (operator.equals("46003")) {
				operatorName = "CTCC";// 中国电信
			}
		}

		DeviceInfoRecord mDeviceInfoRecord = new DeviceInfoRecord();
		mDeviceInfoRecord.setGps(gps);
		mDeviceInfoRecord.setMobileVersion(mobileVersion);
		mDeviceInfoRecord.setNetworkType(networkType);
		mDeviceInfoRecord.setSystemVersion(systemVersion);
		mDeviceInfoRecord.setUserId(0L);
		mDeviceInfoRecord.setRoot(root);
		mDeviceInfoRecord.setUserType("member");
		mDeviceInfoRecord.setWifi(wifi);
		mDeviceInfoRecord.setDeviceNo(deviceNo);
		mDeviceInfoRecord.setIp("");
		mDeviceInfoRecord.setOperatorName(operatorName);

		return mDeviceInfoRecord;
	}

	@Override
	public void onClick(View v) {
		// Phone and code are read and trimmed once, before the switch, so both branches see the
		// same values.
		String phone = loginPhone.getText().toString();
		phone = StringUtils.trimToEmpty(phone);
		String code = loginCode.getText().toString();
		code = StringUtils.trimToEmpty(code);
		switch (v.getId()) {
		case R.id.login_btn:
			if (StringUtils.isBlank(code)) {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("请输入验证码")
						.setPositiveButton("确定", null).show();
			} else if (phone.length() != 11) {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("请输入正确的手机号码")
						.setPositiveButton("确定", null).show();

			} else {
				// Indeterminate and not cancelable, so the user must wait until a callback
				// dismisses it.
				progressDialog = ProgressDialog.show(this, "提示", "正在核对验证码",
						true, false);

				String redpackage = loginRedpackage.getText().toString();
				String introducer = loginIntroducer.getText().toString();
				if (redpackage == null || redpackage.equals(""))
					redpackage = "";
				if (introducer == null || introducer.equals(""))
					introducer = "";
				String url = HttpSender.getTargetV1URL("login");
				List<NameValuePair> params = new LinkedList<NameValuePair>();
				params.add(new BasicNameValuePair("phone", phone));
				params.add(new BasicNameValuePair("code", code));
				params.add(new BasicNameValuePair("appversion", getVersionName()));
				params.add(new BasicNameValuePair("appKey",
						"YOUR_APP_KEY"));
				params.add(new BasicNameValuePair("channel", redpackage));
				params.add(new BasicNameValuePair("introducer", introducer));
				params.add(new BasicNameValuePair("deviceInfo",
						GsonHelper.objectToJson(getDeviceInfoRecord())));

				HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {

					@Override
					public void onResponse(HttpResponse response) {

						if (LoginActivity.this.progressDialog != null
								&& LoginActivity.this.progressDialog
										.isShowing()) {
							LoginActivity.this.progressDialog.dismiss();
						}

						// A non-200 status only dismisses the dialog, with no message to the user.
						if (response.getStatusLine().getStatusCode() == 200) {
							String content;
							try {
								content = IoUtils.readInputStream(response
										.getEntity().getContent());
								JSONObject jo = new JSONObject(content);
								// Result 0 is success; -6 and -27 get their own code messages, and
								// any other value shows the server's message text.
								if (jo.optInt("result") == 0) {
									JSONObject data = jo
											.optJSONObject("user");
									// Throws if the response has no "user" object; that exception
									// is swallowed by the catch below.
									Member member = GsonHelper.jsonToObject(data.toString(),Member.class);
									if (member != null) {
										String phone = loginPhone.getText().toString();
										phone = StringUtils.trimToEmpty(phone);
										PreferenceUtils.putString("phone", phone);
										PreferenceUtils.putString("orderPhone", phone);
										PreferenceUtils.putLong("memberID", member.memberID);
										PreferenceUtils.putLong("compantID", member.companyId);
										PreferenceUtils.putString("userName", member.name);
										PreferenceUtils.putString("balance", member.balance);
										PreferenceUtils.putString("headimgurl", member.headImage);
										PreferenceUtils.putBoolean("login", true);
										
										PreferenceUtils.putBoolean("logincheck", true);
										// Clearing the Member table before saving keeps exactly
										// one stored member, the one just logged in.
										DBHelper.getInstance().getmDbUtils().deleteAll(Member.class);
										DBHelper.getInstance().getmDbUtils().save(member);
									}
									
									// Binding is attempted only when the push SDK already has a
									// client id.
									String clientId = PushManager.getInstance().getClientid(LoginActivity.this);
									if (clientId != null) {
										bindDevice(clientId);
									}

									// ui
										handler.sendEmptyMessage(1);
	
								} else if (jo.optInt("result") == -6) {
									Toast.makeText(LoginActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
								} else if(jo.optInt("result") == -27){
									Toast.makeText(LoginActivity.this, "验证码已过期", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(LoginActivity.this, jo.optString("message"), Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.getMessage();
								e.getCause();
							}

						}

					}

					@Override
					public void onExcepiont(Exception ex) {

						if (LoginActivity.this.progressDialog != null
								&& LoginActivity.this.progressDialog
										.isShowing()) {
							LoginActivity.this.progressDialog.dismiss();
						}
					}
				});

			}

			break;
		case R.id.login_code_time:
			// The background changes before validation, so it also changes when the phone number
			// is rejected.
			loginCodeTime.setBackgroundResource(R.drawable.login_button);
			if (StringUtils.isBlank(phone)) {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("请输入手机号码")
						.setPositiveButton("确定", null).show();
			} else if (phone.length() != 11) {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("请输入正确的手机号码")
						.setPositiveButton("确定", null).show();

			} else {
				float lat = PreferenceUtils.getFloat("lat", -1);
				float lng = PreferenceUtils.getFloat("lng", -1);

				// Lat and lng default to -1 when no location was saved, and a code is requested
				// only when both are present.
				if (lat != -1 && lng != -1) {
					progressDialog = ProgressDialog.show(this, "提示", "正在发送短信",
							true, false);
				} else {
					new AlertDialog.Builder(this).setTitle("提示").setMessage("请打开您的定位!")
							.setPositiveButton("确定", null).show();
					return;
				}

				String url = HttpSender.getTargetV1URL("getCode");
				List<NameValuePair> params = new LinkedList<NameValuePair>();
				params.add(new BasicNameValuePair("phone", phone));
				if (lat != -1 && lng != -1) {
					params.add(new BasicNameValuePair("latitude", String
							.valueOf(lat)));
					params.add(new BasicNameValuePair("longitude", String
							.valueOf(lng)));
				}
				HttpSender.me().httpGet(url, params, new HttpSender.HttpCallback() {

					@Override
					public void onResponse(HttpResponse response) {

						if (LoginActivity.this.progressDialog != null
								&& LoginActivity.this.progressDialog
										.isShowing()) {
							LoginActivity.this.progressDialog.dismiss();
						}

						if (response.getStatusLine().getStatusCode() == 200) {
							String content;
							try {
								content = IoUtils.readInputStream(response
										.getEntity().getContent());
								JSONObject jo = new JSONObject(content);
								if (jo.optInt("result") == 0) {
									Toast.makeText(LoginActivity.this,
											"短信发送成功，请注意查看你的短信记录",
											Toast.LENGTH_SHORT).show();
									// Message 0 disables the view and starts the 60-second
									// countdown; a non-zero result or non-200 status returns
									// silently.
									handler.sendEmptyMessage(0);
								} else {
									return;
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							return;
						}

					}

					@Override
					public void onExcepiont(Exception ex) {

						if (LoginActivity.this.progressDialog != null
								&& LoginActivity.this.progressDialog
										.isShowing()) {
							LoginActivity.this.progressDialog.dismiss();
						}

						Toast.makeText(LoginActivity.this, "请检查您的网络连接",
								Toast.LENGTH_SHORT).show();

					}
				});
			}

			break;
		default:
			break;
		}

	}

	public void backAction(View v) {
		finish();
	}

	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Clicks stay blocked until the countdown reaches 0.
				loginCodeTime.setClickable(false);
				current = TIME_LONG;
				final Handler mhandler = new Handler();
				mhandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Each tick drops current by one and shows it, e.g. 60 becomes "59s" after
						// the first second. At 0 the resend label is shown and clicks are
						// re-enabled. The tick then reposts once more but does nothing, because
						// current is no longer above 0.
						if (current > 0) {
							current--;
							loginCodeTime.setText(current + "s");
							if (current == 0) {
								loginCodeTime.setText("重新发送");
								loginCodeTime.setClickable(true);
							}
							mhandler.postDelayed(this, 1000);
						}
					}
				}, 1000);
				break;
			case 1:
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();;
				try {
					// Old pay messages are cleared before the three fetches, so only fresh results
					// are stored. The activity finishes right away, and the fetches complete
					// afterwards.
					DBHelper.getInstance().getmDbUtils().deleteAll(MessagePayCash.class);
					for (int i = 0; i < sType.length; i++) {
						getMsgLogin(sType[i]);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				finish();
				break;
			}
			// Returning false reports that the message was not fully handled by this callback.
			return false;
		}
	});

	// Requests the amount due for one service type using the phone saved at login. On a zero
	// result, the whole response JSON is mapped to MessagePayCash, tagged with the type and saved.
	private void getMsgLogin(final String type) {
		String url = HttpSender.getTargetV1URL("serviceShouldPay");
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("phone",PreferenceUtils.getString("phone", "")));
		params.add(new BasicNameValuePair("sType", type));

		HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {

			@Override
			public void onResponse(HttpResponse response) {

				if (response.getStatusLine().getStatusCode() == 200) {
					try {
						InputStream stream = response.getEntity().getContent();
						String content = IoUtils.readInputStream(stream);
						JSONObject jo = new JSONObject(content);
						// getInt throws if "result" is missing, and the empty catch then drops the
						// response.
						if (jo.getInt("result") == 0) {
							MessagePayCash msg = GsonHelper.jsonToObject(jo.toString(),MessagePayCash.class);
							msg.sType = type;
							DBHelper.getInstance().getmDbUtils().save(msg);

							count++;
							// With three types requested, the map item is refreshed after the
							// second successful save, not the third.
							if (count == 2) {
								MapViewFragment.changeMsgItem();
							}
						}
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void onExcepiont(Exception ex) {

			}
		});
	}

	// 获取当前运行版本名
	private String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = this.getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = null;
		try {
			// Flag 0 requests only the basic package info, which is enough for versionName.
			packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return packInfo.versionName;
	}

	private void bindDevice(final String clientId) {

		final String phone = PreferenceUtils.getString("phone","");
		final boolean bindDevice = PreferenceUtils.getBoolean("bindDevice",false);

		// Once a bind succeeds, the preference flag skips every later bind request, even for
		// another phone.
		if (!bindDevice) {
			String url = HttpSender.getTargetV1URL("bindDevice");
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("phone", phone));
			params.add(new BasicNameValuePair("deviceType", "3"));
			params.add(new BasicNameValuePair("cid", clientId));
			params.add(new BasicNameValuePair("deviceInfo", clientId));
			params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));

			HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {

				@Override
				public void onResponse(HttpResponse response) {

					if (response.getStatusLine().getStatusCode() == 200) {
						String content;
						try {
							content = IoUtils.readInputStream(response
									.getEntity().getContent());
							JSONObject jo = new JSONObject(content);
							if (jo.optInt("result") == 0) {
								PreferenceUtils.putBoolean("bindDevice", true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (++bindTimes < 3) {
						try {
							// Sleeps on whatever thread delivers the callback, blocking it for the
							// delay.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						bindDevice(clientId);
					}

				}

				@Override
				public void onExcepiont(Exception ex) {
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are reported under the same name in onResume and onPause, so the two
		// calls stay paired.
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
	protected void onDestroy() {
		// Removes the observer registered in onCreate so SMS changes stop reaching this activity
		// after it is destroyed.
		getContentResolver().unregisterContentObserver(smsObserver);
		super.onDestroy();
	}
	
}
