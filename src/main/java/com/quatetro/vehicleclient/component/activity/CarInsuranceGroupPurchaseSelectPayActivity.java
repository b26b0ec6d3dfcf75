/*
 * Lists insurance quotes passed in the intent as single-choice rows, then sends the chosen one to
 * ShopPayActivity as an insurance payment. Row i of the list is built from quotes.get(i), so the
 * checked position indexes the quote list directly.
 */
package com.quatetro.vehicleclient.component.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.market.activity.ShopPayActivity;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 车险团购：从估算出的报价单中选一份去支付
 */
public class CarInsuranceGroupPurchaseSelectPayActivity extends BaseActivity {

	/**
	 * Each pair is a quote map key and its display label; only keys with a non-empty value add a
	 * line to a row.
	 */
	private static final String[][] ITEMS = { { "trafficForce", "交强险" }, { "carboatFee", "车船税" },
			{ "damage", "车损险" }, { "thirdParty", "第三者责任险" }, { "majorDriver", "司机座位险" },
			{ "passenger", "乘客座位险" }, { "importedGlass", "进口玻璃险" }, { "other", "其他" } };

	private List<HashMap<String, Object>> quotes;
	private ListView listView;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_insurance_group_purchase_select_pay);
		Intent intent = getIntent();
		// The extra must be a serialized list of maps; if it is missing, an empty list is used so
		// the screen shows "暂无报价" with no rows.
		quotes = (List<HashMap<String, Object>>) intent.getSerializableExtra("data");
		if (quotes == null) {
			quotes = new ArrayList<HashMap<String, Object>>();
		}
		((TextView) findViewById(R.id.tv_insurance_apply)).setText(quotes.isEmpty() ? "暂无报价"
				: "申请单号：" + intent.getStringExtra("id") + "\n司机电话：" + intent.getStringExtra("driverPhone")
						+ "\n推荐人电话：" + intent.getStringExtra("refereePhone"));
		List<String> rows = new ArrayList<String>();
		for (HashMap<String, Object> quote : quotes) {
			StringBuilder sb = new StringBuilder(quote.get("type") + "  保单号：" + quote.get("policyNo") + "\n总金额："
					+ quote.get("total") + "元  优惠：" + quote.get("couponAmount") + "元");
			for (String[] item : ITEMS) {
				Object value = quote.get(item[0]);
				// Only null and the empty string are skipped, so a value of 0 still gets a line.
				if (value != null && !"".equals(value)) {
					sb.append("\n").append(item[1]).append("：").append(value);
				}
			}
			rows.add(sb.toString());
		}
		listView = (ListView) findViewById(R.id.lv_insurance_quotes);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, rows));
	}

	/** 支付选中的报价单（总金额减去优惠） */
	public void pay(View view) {
		// INVALID_POSITION means nothing is checked yet, so the method shows a toast instead of
		// indexing the list.
		int position = listView.getCheckedItemPosition();
		if (position == ListView.INVALID_POSITION) {
			ToastUtil.showMessage(this, "请选择保单");
			return;
		}
		HashMap<String, Object> quote = quotes.get(position);
		try {
			Intent intent = new Intent(this, ShopPayActivity.class);
			intent.putExtra("payFrom", ShopPayActivity.PayFromInsurance);
			// A non-integer id, or a total that is missing or not a number, throws
			// NumberFormatException and shows "报价有误". In that case no payment screen opens.
			intent.putExtra("orderId", Long.parseLong(String.valueOf(quote.get("id"))));
			// For example, a total of "1200" with a couponAmount of "150" passes 1050.0; a coupon
			// value that is missing or unparseable counts as 0.
			intent.putExtra("totalCost", Double.parseDouble(String.valueOf(quote.get("total"))) - number(quote.get("couponAmount")));
			intent.putExtra("tagType", "车险团购");
			startActivity(intent);
			finish();
		} catch (NumberFormatException e) {
			ToastUtil.showMessage(this, "报价有误");
		}
	}

	/**
	 * Returns 0 for anything that does not parse, including null, because String.valueOf(null)
	 * gives "null".
	 */
	private static double number(Object value) {
		try {
			return Double.parseDouble(String.valueOf(value));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void backAction(View view) {
		finish();
	}
}
