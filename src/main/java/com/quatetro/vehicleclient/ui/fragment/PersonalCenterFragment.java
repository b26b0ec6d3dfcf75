/*
 * Personal-center screen that shows the stored name, phone and balance, and opens a screen for
 * each tapped row. On every resume it refreshes these texts from preferences, copies the main
 * service number from the database into preferences, and requests the latest points record to
 * store the remaining points. onClick finds the tapped row's index in ROWS and starts the activity
 * at the same index in TARGETS, so both arrays must keep the same length and order.
 */
package com.quatetro.vehicleclient.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.component.activity.MyAccountActivity;
import com.quatetro.vehicleclient.component.activity.MyCouponListActivity;
import com.quatetro.vehicleclient.component.activity.MyDetailActivity;
import com.quatetro.vehicleclient.component.activity.MyJFActivity;
import com.quatetro.vehicleclient.component.activity.MyShopItemDetailActivity;
import com.quatetro.vehicleclient.component.activity.MyTicketActivity;
import com.quatetro.vehicleclient.component.activity.PersonalMsgActivity;
import com.quatetro.vehicleclient.control.helper.DBHelper;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.model.database.AppTelsInfo;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.SecurityUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的：个人资料、余额、积分、订单、优惠券入口
 */
public class PersonalCenterFragment extends Fragment implements View.OnClickListener {

	/**
	 * Current and history orders both open MyDetailActivity; the two are told apart only by the
	 * orderType extra that onClick adds for the history row.
	 */
	private static final int[] ROWS = { R.id.center_profile, R.id.center_account, R.id.center_points,
			R.id.center_current_order, R.id.center_history_order, R.id.center_shop_order, R.id.center_coupon,
			R.id.center_ticket };
	private static final Class<?>[] TARGETS = { PersonalMsgActivity.class, MyAccountActivity.class,
			MyJFActivity.class, MyDetailActivity.class, MyDetailActivity.class, MyShopItemDetailActivity.class,
			MyCouponListActivity.class, MyTicketActivity.class };

	private TextView tvName, tvPhone, tvBalance;

	public static PersonalCenterFragment newInstance() {
		return new PersonalCenterFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_personal_center, container, false);
		tvName = (TextView) view.findViewById(R.id.tv_center_name);
		tvPhone = (TextView) view.findViewById(R.id.tv_center_phone);
		tvBalance = (TextView) view.findViewById(R.id.tv_center_balance);
		// Every id in ROWS must exist in this layout, or findViewById returns null and setting the
		// listener throws.
		for (int id : ROWS) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshed here rather than in onCreateView, so values changed by other screens appear on
		// return. With nothing stored, the balance shows "0.0元".
		tvName.setText(PreferenceUtils.getString("userName", ""));
		tvPhone.setText(PreferenceUtils.getString("phone", ""));
		tvBalance.setText(PreferenceUtils.getString("balance", "0.0") + "元");
		// 客服电话：启动时获取的主号码（设置页、附近服务列表拨打）
		List<AppTelsInfo> tels = DBHelper.getInstance().findAll(AppTelsInfo.class);
		if (tels != null) {
			for (AppTelsInfo t : tels) {
				if (t.isMain && t.tel != null) {
					PreferenceUtils.putString("serviceNum", t.tel);
				}
			}
		}
		// 我的积分：最新一条积分记录的剩余积分
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", PreferenceUtils.getString("phone", "")));
		params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
		params.add(new BasicNameValuePair("token", SecurityUtils.getToken(params)));
		params.add(new BasicNameValuePair("limit", "1"));
		// The response only writes the myPoint preference; nothing in this fragment reads it back.
		HttpSender.me().httpGet(HttpSender.getTargetV1URL("queryPointsRecords"), params, new HttpSender.HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				try {
					// The expected shape is {"records":{"content":[...]}}. An empty content array
					// stores "0"; otherwise the first record's balance is stored. Any parse or
					// read error is swallowed, so myPoint keeps its previous value.
					JSONArray records = new JSONObject(IoUtils.readInputStream(response.getEntity().getContent()))
							.getJSONObject("records").getJSONArray("content");
					PreferenceUtils.putString("myPoint", records.length() == 0 ? "0" : records.getJSONObject(0).getString("balance"));
				} catch (Exception e) {
				}
			}

			// Request failures are ignored as well, leaving myPoint unchanged.
			@Override
			public void onExcepiont(Exception ex) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The loop does not stop at a match, so with distinct ids in ROWS exactly one activity
		// starts.
		for (int i = 0; i < ROWS.length; i++) {
			if (v.getId() == ROWS[i]) {
				Intent intent = new Intent(getActivity(), TARGETS[i]);
				if (ROWS[i] == R.id.center_history_order) {
					intent.putExtra("orderType", "history");
				}
				startActivity(intent);
			}
		}
	}
}
