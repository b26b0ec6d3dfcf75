/*
 * Edits the signed-in member's emergency contact name and phone. onCreate looks up the local
 * Member row by the memberID saved in preferences and prefills the fields. save validates the
 * input and posts it to the modifyEmergencyContact endpoint. Only after the server answers result
 * 0 does it write the same values into that local row and close the screen.
 */
package com.quatetro.vehicleclient.component.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.control.helper.DBHelper;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.model.database.Member;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.SecurityUtils;
import com.quatetro.vehicleclient.utils.StringUtils;
import com.quatetro.vehicleclient.utils.ToastUtil;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 修改紧急联系人（姓名、电话）
 */
public class EmergencyContactActivity extends BaseActivity {

	private EditText etName, etPhone;
	/**
	 * Local database row for the current member, or null if none is stored; when null the server
	 * is still updated but nothing is saved locally.
	 */
	private Member member;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emergency_contact);
		etName = (EditText) findViewById(R.id.et_emergency_name);
		etPhone = (EditText) findViewById(R.id.et_emergency_phone);
		member = DBHelper.getInstance().findFirst(
				Selector.from(Member.class).where("memberID", "=", PreferenceUtils.getLong("memberID", 0L)));
		// Fields are prefilled only when a phone is already stored, so a member without one sees
		// empty inputs.
		if (member != null && member.emergencyPhone != null) {
			etName.setText(member.emergencyName);
			etPhone.setText(member.emergencyPhone);
		}
	}

	public void save(View view) {
		String name = StringUtils.trimToEmpty(etName.getText().toString());
		String phone = StringUtils.trimToEmpty(etPhone.getText().toString());
		if (StringUtils.isBlank(name)) {
			ToastUtil.showMessage(this, "请输入联系人姓名");
			return;
		}
		// Only length is checked after trimming: 11 characters pass, 10 or 12 are rejected, and
		// non-digits are not screened out.
		if (phone.length() != 11) {
			ToastUtil.showMessage(this, "请输入正确的手机号");
			return;
		}
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", PreferenceUtils.getString("phone", "")));
		params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
		// The token is computed from the list as it stands here, holding only phone and appKey;
		// the contact fields are appended after it.
		params.add(new BasicNameValuePair("token", SecurityUtils.getToken(params)));
		params.add(new BasicNameValuePair("emergencyName", name));
		params.add(new BasicNameValuePair("emergencyPhone", phone));
		HttpSender.me().httpPost(HttpSender.getTargetV1URL("modifyEmergencyContact"), params,
				new HttpSender.HttpCallback() {
					@Override
					public void onResponse(HttpResponse response) {
						try {
							JSONObject jo = new JSONObject(IoUtils.readInputStream(response.getEntity().getContent()));
							// A missing result field reads as -1 and counts as failure; the
							// server's message is shown when present.
							if (jo.optInt("result", -1) == 0) {
								if (member != null) {
									member.emergencyName = name;
									member.emergencyPhone = phone;
									// The local copy changes only after the server confirms, so a
									// failed request leaves the stored contact as it was.
									DBHelper.getInstance().getmDbUtils().saveOrUpdate(member);
								}
								ToastUtil.showMessage(EmergencyContactActivity.this, "保存成功");
								finish();
							} else {
								ToastUtil.showMessage(EmergencyContactActivity.this, jo.optString("message", "保存失败"));
							}
						} catch (Exception e) {
							// An unreadable or non-JSON body lands here and is reported as a save
							// failure.
							ToastUtil.showMessage(EmergencyContactActivity.this, "保存失败");
						}
					}

					@Override
					public void onExcepiont(Exception ex) {
						ToastUtil.showMessage(EmergencyContactActivity.this, "网络异常");
					}
				});
	}

	public void backAction(View view) {
		finish();
	}
}
