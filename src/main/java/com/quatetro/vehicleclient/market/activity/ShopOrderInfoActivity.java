/*
 * Shows the items of one shop order, passed in as a serialized ShopOrderItem, and lets the user
 * tick items on and off. It keeps a running count and price total of the ticked items for
 * checkout. The activity and ShopOrderInfoAdapter share the same item list: the activity flips
 * every item's select flag for the header toggle, and the adapter reports each row toggle back
 * through shopOrderPayMoney. Whole-order totals are computed once in getShopMoney, the selected
 * totals are then adjusted by those callbacks, and every change is shown through mHandler
 * messages.
 */
package com.quatetro.vehicleclient.market.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.model.bean.response.ShopOrderItem;
import com.quatetro.vehicleclient.model.bean.response.ShopOrderItemInfo;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.DoubleUtil;

import java.util.List;

import me.maxwin.view.XListView;

public class ShopOrderInfoActivity extends BaseActivity implements
		View.OnClickListener, ShopOrderInfoAdapter.onShopOrderPayListener {

	
	private ImageView img_order;
	private LinearLayout layout;
	private XListView xListView;
	private AlertDialog.Builder dialog;
	private ShopOrderInfoAdapter adapter;
	private List<ShopOrderItemInfo> retailPlans;
	private ShopOrderItem orderItem;
	private Button payButton;
	/**
	 * Shop_Count and Shop_Money hold the currently ticked quantity and price; the _Sum fields hold
	 * the whole order and are set by getShopMoney.
	 */
	private long Shop_Count;
	private long Shop_Count_Sum;
	private double Shop_Money;
	private double Shop_Money_Sum;
	private TextView tv_order;
	private final String TGA="商品购物";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_order);
		// Expects a Bundle extra "shopOrder" holding the order under "shopOrderItem"; its items
		// list becomes the adapter's data as is.
		orderItem=(ShopOrderItem) getIntent().getBundleExtra("shopOrder").getSerializable("shopOrderItem");
		retailPlans=orderItem.getItems();
		layout = (LinearLayout) findViewById(R.id.layout_market_order);
		img_order = (ImageView) findViewById(R.id.img_market_order);
		tv_order=(TextView) findViewById(R.id.tv_order_money);
		layout.setOnClickListener(this);
		payButton=(Button) findViewById(R.id.btn_shoppay);
		payButton.setOnClickListener(this);
		// PLACED and WAIT_FOR_PAY orders can be paid. A PAID order keeps its finished label
		// because mHandler leaves the button text alone for that status.
		if(orderItem.getStatus().equals("PLACED")||orderItem.getStatus().equals("WAIT_FOR_PAY")){
			payButton.setText("去支付");
		}
		if(orderItem.getStatus().equals("PAID")){
			payButton.setText("已完成");
		}
		xListView = (XListView) findViewById(R.id.xlistview_shoporder);
		// All items start ticked, matching getShopMoney, which starts the selected totals at the
		// full order.
		setSelect(true);
		adapter = new ShopOrderInfoAdapter(ShopOrderInfoActivity.this,
				retailPlans, xListView);
		adapter.setOnShopOrderPayListener(this);
		xListView.setAdapter(adapter);
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		getShopMoney();

	}

	private void setSelect(boolean check) {
		for (int i = 0; i < retailPlans.size(); i++) {
			ShopOrderItemInfo shopOrder = retailPlans.get(i);
			shopOrder.setSelect(check);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_market_order:
			// The header image's content description holds the select-all state as "select" or
			// "unselect"; any other value makes the click do nothing.
			if ("select".equals(img_order.getContentDescription())) {
				img_order
						.setImageResource(R.drawable.activity_market_shop_order_info_uncheck);
				img_order.setContentDescription("unselect");
				setSelect(false);
				Shop_Count = 0;
				Shop_Money = 0.0;
				adapter.notifyDataSetChanged();
				// Message 1 shows zero without reading the fields, while selecting all sends 0 so
				// the restored totals are shown.
				mHandler.obtainMessage(1).sendToTarget();
			} else if ("unselect".equals(img_order.getContentDescription())) {
				img_order
						.setImageResource(R.drawable.activity_market_shop_order_info_check);
				img_order.setContentDescription("select");
				setSelect(true);
				Shop_Count = Shop_Count_Sum;
				Shop_Money = Shop_Money_Sum;
				adapter.notifyDataSetChanged();
				mHandler.obtainMessage(0).sendToTarget();
			}
			break;
		case R.id.btn_shoppay:
			if(orderItem.getStatus().equals("PLACED")||orderItem.getStatus().equals("WAIT_FOR_PAY")){
				dialog = new AlertDialog.Builder(this);
				dialog.setTitle("主人,主人");// 标题
				dialog.setMessage("您还没有选中商品呢？\n快去选择商品吧！");
				dialog.setPositiveButton("去选择",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
				// With nothing selected only the reminder dialog opens, and its button just closes
				// it.
				if (Shop_Count == 0) {
					dialog.show();
				} else {
					Intent payIntent = new Intent(this, ShopPayActivity.class);
					// The order id goes as a string, and the amount to pay is the selected total
					// rather than the order total.
					payIntent.putExtra("orderId", orderItem.getId()+"");
					payIntent.putExtra("shouldCash", Shop_Money);
					payIntent.putExtra("sType", TGA);
					payIntent.putExtra("payFrom", ShopPayActivity.PayFromShop);
					startActivity(payIntent);
				}	
			}
			if(orderItem.getStatus().equals("PAID")){
				
			}
			
			break;
		}
	}

	public void BackActivity(View view) {
		this.finish();
	}

	/**
	 * Example: items of 2 at 10.0 and 1 at 5.0 give a count of 3 and a total of 25.0. The sums
	 * start at zero and are only added to, so this must run once per activity.
	 */
	private void getShopMoney() {
		for (int i = 0; i < retailPlans.size(); i++) {
			ShopOrderItemInfo shopOrder = retailPlans.get(i);
			Shop_Count_Sum += shopOrder.getPlanCount();
			Shop_Money_Sum = DoubleUtil.sum(Shop_Money_Sum,
					DoubleUtil.mul(shopOrder.getPlanCount(),
							shopOrder.getCashPrice().doubleValue()));
		}
		Shop_Count = Shop_Count_Sum;
		Shop_Money = Shop_Money_Sum;
		
		mHandler.obtainMessage(0).sendToTarget();
	}

	/**
	 * Called by the adapter when one row is toggled. A negative check removes num items at unit
	 * price money from the selection, a positive one adds them, and zero changes nothing.
	 */
	@Override
	public void shopOrderPayMoney(int check, int num, double money) {

		if (check < 0) {
			Shop_Count -= num;
			Shop_Money = DoubleUtil.sub(Shop_Money, DoubleUtil.mul(num, money));
			img_order
					.setImageResource(R.drawable.activity_market_shop_order_info_uncheck);
			img_order.setContentDescription("unselect");
			mHandler.obtainMessage(0).sendToTarget();
		}
		if (check > 0) {
			Shop_Money = DoubleUtil.sum(Shop_Money, DoubleUtil.mul(num, money));
			Shop_Count += num;
			// The header is ticked only when the selected count again equals the order's count. In
			// the example above, unticking the 5.0 item gives 2 and 20.0, and ticking it again
			// returns to 3 and 25.0, which re-ticks the header.
			if (Shop_Count == Shop_Count_Sum) {
				img_order.setContentDescription("select");
				img_order
						.setImageResource(R.drawable.activity_market_shop_order_info_check);
				mHandler.obtainMessage(0).sendToTarget();
			} else {
				img_order.setContentDescription("unselect");
				img_order
						.setImageResource(R.drawable.activity_market_shop_order_info_uncheck);
				mHandler.obtainMessage(0).sendToTarget();
			}
		}
	}

	
	/**
	 * Created during field initialisation, so it uses the looper of the thread that builds the
	 * activity; all updates to the total text and pay button go through here.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The double is shown by string concatenation, so a total of 25 appears as 25.0.
				tv_order.setText(Shop_Money+"");
				if(!orderItem.getStatus().equals("PAID")){
					payButton.setText("结算("+Shop_Count+")");
				}
				break;
			case 1:
				tv_order.setText("0.0");
				if(!orderItem.getStatus().equals("PAID")){
					payButton.setText("结算(0)");
				}
			default:
				break;
			}
			return false;
		}
	});
}
