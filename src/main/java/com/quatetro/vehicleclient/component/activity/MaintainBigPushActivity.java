/*
 * Shows five selectable tabs, each backed by its own list of Shop items, and keeps a running count
 * and money total of the items the user picks. Tapping a tab layout resets all tab colours,
 * highlights the tapped tab, refills the shared shops list from that tab's list through loadData
 * and records the tab in shop_index. The list adapter reports each pick or unpick through
 * selectItem, which flags the matching item in the current tab's list and adjusts the totals. The
 * totals reach the three summary TextViews through a message posted to mHandler. initView must run
 * before loadData, because initView creates every list and the adapter.
 */
package com.quatetro.vehicleclient.component.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.market.adapter.Shop;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.DoubleUtil;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class MaintainBigPushActivity extends BaseActivity implements View.OnClickListener,MaintainBigPushAdapter.onSelectItemListener{

	private TextView tv_num;
	private TextView tv_num2;
	private TextView tv_money;
	private List<Shop> shops;
	private LinearLayout layout01;
	private LinearLayout layout02;
	private LinearLayout layout03;
	private LinearLayout layout04;
	private LinearLayout layout05;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private TextView tv5;
	/**
	 * Per-tab item lists that persist across tab switches, so each item's check flag is still set
	 * when the user leaves a tab and returns to it.
	 */
	private List<Shop> shop1;
	private List<Shop> shop2;
	private List<Shop> shop3;
	private List<Shop> shop4;
	private List<Shop> shop5;
	/**
	 * Tab currently shown, from 1 to 5; setCheckByIndex uses it to choose which per-tab list to
	 * update. It starts at 1 to match the tab highlighted in initView.
	 */
	private int shop_index=1;
	private XListView xListView;
	private MaintainBigPushAdapter pushAdapter;
	
	/**
	 * Running totals across all tabs, changed only in selectItem and not reset when the tab
	 * changes.
	 */
	private int shop_count;
	private double shop_money;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintain_big_push);
		initView();
		loadData(1);
	}

	/**
	 * Tops the chosen tab's list up to a fixed size of 10, 5, 8, 6 or 9 items, then copies it into
	 * shops. The loop starts at the list's current size, so the first call for tab 2 adds ids 1 to
	 * 5 and later calls add nothing, which keeps existing check flags. Ids are 1-based within each
	 * tab, so the same id appears in several tabs. An index outside 1 to 5 changes nothing.
	 */
	private void loadData(int index){
		if(index==1){
			for(int i=shop1.size();i<10;i++){
				Shop shop=new Shop();
				shop.setInfo("更换撒旦");
				shop.setMoney_now(1100);
				shop.setName("美孚机油啊");
				shop.setNum(1);
				shop.setId(i+1);
				shop.setCheck(false);
				shop1.add(shop);
			}
			// shops is refilled in place, since it is the list object handed to the adapter in
			// initView, and notifyDataSetChanged follows so the list view redraws.
			shops.clear();
			shops.addAll(shop1);
			pushAdapter.notifyDataSetChanged();
		}
		if(index==2){
			for(int i=shop2.size();i<5;i++){
				Shop shop=new Shop();
				shop.setInfo("星辰汽服");
				shop.setMoney_now(100);
				shop.setName("星辰牌润化油");
				shop.setNum(1);
				shop.setId(i+1);
				shop.setCheck(false);
				shop2.add(shop);
			}
			shops.clear();
			shops.addAll(shop2);
			pushAdapter.notifyDataSetChanged();
		}
		if(index==3){
			for(int i=shop3.size();i<8;i++){
				Shop shop=new Shop();
				shop.setInfo("星辰汽服");
				shop.setMoney_now(100);
				shop.setName("星辰牌润化油");
				shop.setNum(1);
				shop.setId(i+1);
				shop.setCheck(false);
				shop3.add(shop);
			}
			shops.clear();
			shops.addAll(shop3);
			pushAdapter.notifyDataSetChanged();
		}
		if(index==4){
			for(int i=shop4.size();i<6;i++){
				Shop shop=new Shop();
				shop.setInfo("星辰汽服");
				shop.setMoney_now(100);
				shop.setName("星辰牌润化油");
				shop.setNum(1);
				shop.setId(i+1);
				shop.setCheck(false);
				shop4.add(shop);
			}
			shops.clear();
			shops.addAll(shop4);
			pushAdapter.notifyDataSetChanged();
		}
		if(index==5){
			for(int i=shop5.size();i<9;i++){
				Shop shop=new Shop();
				shop.setInfo("星辰汽服");
				shop.setMoney_now(100);
				shop.setName("星辰牌润化油");
				shop.setNum(1);
				shop.setId(i+1);
				shop.setCheck(false);
				shop5.add(shop);
			}
			shops.clear();
			shops.addAll(shop5);
			pushAdapter.notifyDataSetChanged();
		}
	}
	private void initView(){
		shops=new ArrayList<Shop>();
		shop1=new ArrayList<Shop>();
		shop2=new ArrayList<Shop>();
		shop3=new ArrayList<Shop>();
		shop4=new ArrayList<Shop>();
		shop5=new ArrayList<Shop>();
		tv_num=(TextView) findViewById(R.id.maintain_big_push_num);
		tv_num2=(TextView) findViewById(R.id.maintain_big_push_num2);
		tv_money=(TextView) findViewById(R.id.maintain_big_push_money);
		// Initial summary values; after the first pick, mHandler replaces the money text with the
		// double's default string form, such as 2200.0.
		tv_num.setText("0");
		tv_num2.setText("选好了(0)");
		tv_money.setText("0.000");
		
		layout01 = (LinearLayout) findViewById(R.id.maintain_big_push_layout1);
		layout02 = (LinearLayout) findViewById(R.id.maintain_big_push_layout2);
		layout03 = (LinearLayout) findViewById(R.id.maintain_big_push_layout3);
		layout04 = (LinearLayout) findViewById(R.id.maintain_big_push_layout4);
		layout05 = (LinearLayout) findViewById(R.id.maintain_big_push_layout5);
		layout01.setOnClickListener(this);
		layout02.setOnClickListener(this);
		layout03.setOnClickListener(this);
		layout04.setOnClickListener(this);
		layout05.setOnClickListener(this);
		
		tv1=(TextView) findViewById(R.id.maintain_big_push_tv1);
		tv2=(TextView) findViewById(R.id.maintain_big_push_tv2);
		tv3=(TextView) findViewById(R.id.maintain_big_push_tv3);
		tv4=(TextView) findViewById(R.id.maintain_big_push_tv4);
		tv5=(TextView) findViewById(R.id.maintain_big_push_tv5);
		
		// Tab 1 starts highlighted, matching the default shop_index and the loadData(1) call in
		// onCreate.
		layout01.setBackgroundColor(Color.parseColor("#FFFFFF"));
		tv1.setTextColor(getResources().getColor(R.color.global_color));
		
		xListView=(XListView) findViewById(R.id.big_push_xlistview);
		// The adapter receives shops, the list that loadData later refills, and this activity is
		// registered as its selection listener.
		pushAdapter=new MaintainBigPushAdapter(this, shops,xListView);
		xListView.setAdapter(pushAdapter);
		pushAdapter.setOnSelectItemListener(this);
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
	}
	/**
	 * Puts all five tabs in their unselected look; onClick calls it first so that only the tapped
	 * tab ends up highlighted.
	 */
	private void resetColor(){
		layout01.setBackgroundColor(Color.parseColor("#FEF9F6"));
		tv1.setTextColor(getResources().getColor(R.color.black));
		layout02.setBackgroundColor(Color.parseColor("#FEF9F6"));
		tv2.setTextColor(getResources().getColor(R.color.black));
		layout03.setBackgroundColor(Color.parseColor("#FEF9F6"));
		tv3.setTextColor(getResources().getColor(R.color.black));
		layout04.setBackgroundColor(Color.parseColor("#FEF9F6"));
		tv4.setTextColor(getResources().getColor(R.color.black));
		layout05.setBackgroundColor(Color.parseColor("#FEF9F6"));
		tv5.setTextColor(getResources().getColor(R.color.black));
	}

	@Override
	public void onClick(View arg0) {
		resetColor();
		switch (arg0.getId()) {
		case R.id.maintain_big_push_layout1:
			layout01.setBackgroundColor(Color.parseColor("#FFFFFF"));
			tv1.setTextColor(getResources().getColor(R.color.global_color));
			// loadData receives the tab number as an argument, so it does not depend on shop_index
			// being updated first.
			loadData(1);
			shop_index=1;
			break;
		case R.id.maintain_big_push_layout2:
			layout02.setBackgroundColor(Color.parseColor("#FFFFFF"));
			tv2.setTextColor(getResources().getColor(R.color.global_color));
			loadData(2);
			shop_index=2;
			break;
		case R.id.maintain_big_push_layout3:
			layout03.setBackgroundColor(Color.parseColor("#FFFFFF"));
			tv3.setTextColor(getResources().getColor(R.color.global_color));
			loadData(3);
			shop_index=3;
			break;
		case R.id.maintain_big_push_layout4:
			layout04.setBackgroundColor(Color.parseColor("#FFFFFF"));
			tv4.setTextColor(getResources().getColor(R.color.global_color));
			loadData(4);
			shop_index=4;
			break;
		case R.id.maintain_big_push_layout5:
			layout05.setBackgroundColor(Color.parseColor("#FFFFFF"));
			tv5.setTextColor(getResources().getColor(R.color.global_color));
			loadData(5);
			shop_index=5;
			break;

		default:
			break;
		}
	}
	/**
	 * Closes this screen with finish(); the View argument is not read.
	 */
	public void backActivity(View view) {
		finish();
	}
	/**
	 * Built with no Looper argument, so it is bound to the looper of the thread that creates the
	 * activity, and the TextView updates in case 0 run on that thread. Returning false lets the
	 * Handler's own handleMessage run as well.
	 */
	private Handler mHandler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message arg0) {
			switch (arg0.what) {
			case 0:
				tv_num.setText(""+shop_count);
				tv_num2.setText("选好了("+shop_count+")");
				tv_money.setText(""+shop_money);
				break;

			default:
				break;
			}
			return false;
		}
	});
	@Override
	public void selectItem(boolean isadd,int num, double money,int id) {
		if(isadd){
			setCheckByIndex(id,isadd);
			shop_count=shop_count+num;
			shop_money=DoubleUtil.sum(shop_money, DoubleUtil.mul(num, money));
		}else{
			setCheckByIndex(id, isadd);
			shop_count=shop_count-num;
			shop_money=DoubleUtil.sub(shop_money, DoubleUtil.mul(num, money));
		}
		// The display refresh goes through mHandler rather than setting the TextViews directly
		// here.
		mHandler.obtainMessage(0).sendToTarget();
	}
	/**
	 * Sets the check flag on every item with this id, but only in the list for shop_index. Because
	 * ids repeat across tabs, picking id 3 in tab 2 leaves the items with id 3 in other tabs
	 * untouched.
	 */
	private void setCheckByIndex(int id, boolean b){
		if(shop_index==1){
			for(int i=0;i<shop1.size();i++){
				if(shop1.get(i).getId()==id){
					shop1.get(i).setCheck(b);
				}
			}
		}else if(shop_index==2){
			for(int i=0;i<shop2.size();i++){
				if(shop2.get(i).getId()==id){
					shop2.get(i).setCheck(b);
				}
			}
		}else if(shop_index==3){
			for(int i=0;i<shop3.size();i++){
				if(shop3.get(i).getId()==id){
					shop3.get(i).setCheck(b);
				}
			}
		}else if(shop_index==4){
			for(int i=0;i<shop4.size();i++){
				if(shop4.get(i).getId()==id){
					shop4.get(i).setCheck(b);
				}
			}
		}else if(shop_index==5){
			for(int i=0;i<shop5.size();i++){
				if(shop5.get(i).getId()==id){
					shop5.get(i).setCheck(b);
				}
			}
		}
	}
}
