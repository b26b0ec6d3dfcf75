/*
 * Builds one text block listing every locally stored service price with its current price and
 * service standard. It shows "暂无价格信息" when nothing is stored.
 */
package com.quatetro.vehicleclient.component.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.control.helper.DBHelper;
import com.quatetro.vehicleclient.model.database.MessagePayCash;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.StringUtils;

import java.util.List;

/**
 * 服务价格：启动时获取并保存的各服务价格
 */
public class ServicePriceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_price);
		// Login decides which price counts as current: shouldPay for logged-in users and payCash
		// otherwise.
		boolean login = PreferenceUtils.getBoolean("login", false);
		StringBuilder sb = new StringBuilder();
		List<MessagePayCash> list = DBHelper.getInstance().findAll(MessagePayCash.class);
		if (list != null) {
			for (MessagePayCash m : list) {
				sb.append(m.sType).append("\n");
				// Rows without an original cost skip the price line entirely but still show their
				// type and standard.
				if (m.originalCost != null) {
					sb.append("原价：").append(m.originalCost).append("元  现价：").append(login ? m.shouldPay : m.payCash).append("元\n");
				}
				if (StringUtils.isNotBlank(m.serviceStandard)) {
					sb.append(m.serviceStandard).append("\n");
				}
				sb.append("\n");
			}
		}
		((TextView) findViewById(R.id.tv_service_price)).setText(sb.length() == 0 ? "暂无价格信息" : sb);
	}

	public void backAction(View view) {
		finish();
	}
}
