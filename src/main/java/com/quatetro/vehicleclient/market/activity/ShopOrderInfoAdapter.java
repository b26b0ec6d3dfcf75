/*
 * Binds each ShopOrderItemInfo of an order to a list row with a picture, price, description,
 * title, quantity and a tick box. Tapping the row opens the product page, and tapping the tick
 * area toggles it. A tick change sets the item's select flag, reports the item's quantity and unit
 * price to the registered onShopOrderPayListener, and redraws just that row's tick. The list is
 * the same instance the owning activity holds, so select flags set there show here after
 * notifyDataSetChanged.
 */
package com.quatetro.vehicleclient.market.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.app.Constants;
import com.quatetro.vehicleclient.model.bean.response.ShopOrderItemInfo;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.util.List;

import me.maxwin.view.XListView;

public class ShopOrderInfoAdapter extends BaseAdapter {

	private Context context;
	/**
	 * May be null; row ticks then still flip, but no totals are reported and updateViewByIndex is
	 * skipped.
	 */
	private onShopOrderPayListener payMoneyListener;
	private List<ShopOrderItemInfo> retailPlans;
	private XListView xListView;

	/**
	 * check is -1 when a row is unticked and 1 when ticked; num is the item's plan count and money
	 * its unit cash price.
	 */
	public interface onShopOrderPayListener {
		public void shopOrderPayMoney(int check, int num, double money);
	}
	
	public void setOnShopOrderPayListener(onShopOrderPayListener lsiListener) {
		this.payMoneyListener = lsiListener;
	}
	
	/**
	 * The list is kept as the same reference the caller passes; the XListView is held only for
	 * updateViewByIndex.
	 */
	public ShopOrderInfoAdapter(Context context, List<ShopOrderItemInfo> OrderItem,XListView xListView) {
		this.context = context;
		this.retailPlans=OrderItem;
		this.xListView=xListView;
	}

	@Override
	public int getCount() {
		return retailPlans.size();
	}

	@Override
	public Object getItem(int position) {
		return retailPlans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final ShopOrderItemInfo RetailItem = retailPlans.get(position);
		final int index=position;
		// Rows are inflated once and reused, with the holder kept in the tag. Every field below is
		// rebound on each call so a reused row shows its new item.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_market_shop_order_info, null);
			holder.ShopName = (TextView) convertView.findViewById(R.id.order_shop_name);
			holder.img = (ImageView) convertView.findViewById(R.id.order_shop_select_img);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.order_shop_select_layout);
			holder.layoutMain=(LinearLayout) convertView.findViewById(R.id.layout_order_main);
			holder.NumText=(TextView) convertView.findViewById(R.id.order_shop_num);
			holder.ShopPic=(ImageView) convertView.findViewById(R.id.order_shop_pic);
			holder.money_Now=(TextView) convertView.findViewById(R.id.order_shop_money_now);
			holder.Text_Dis=(TextView) convertView.findViewById(R.id.ordr_shop_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}



		// Items without an image path show the shop1 drawable. Otherwise the image is fetched from
		// COMMON_IMG_URL plus the path, capped at 85x105, falling back to shop1 if loading fails.
		if (RetailItem.getImgPath() == null) {
			holder.ShopPic.setImageResource(R.drawable.shop1);
		}else{
			Resources resources = context.getResources();
			Drawable drawable = resources.getDrawable(R.drawable.shop1);
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setBitmapMaxSize(new BitmapSize(85, 105));
			config.setLoadFailedDrawable(drawable);
			BitmapUtils utils = new BitmapUtils(context);
			utils.display(holder.ShopPic, Constants.Url.COMMON_IMG_URL+RetailItem.getImgPath(),config);
		}
		holder.money_Now.setText(RetailItem.getCashPrice().toString());
		holder.Text_Dis.setText(RetailItem.getDescription());
		holder.ShopName.setText(RetailItem.getTitle());
		holder.NumText.setText(RetailItem.getPlanCount()+"");
		// The listener captures this row's item and position, so it is replaced on each bind; the
		// clicked view is holder.layout, and the tick image is looked up inside it.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageView img = (ImageView) v.findViewById(R.id.order_shop_select_img);
				// Row tick state is read from the image's content description, like the activity's
				// header toggle.
				if ("select".equals(img.getContentDescription())) {
					img.setImageResource(R.drawable.activity_market_shop_order_info_uncheck);
					img.setContentDescription("unselect");
					RetailItem.setSelect(false);
					if (payMoneyListener != null) {
						payMoneyListener.shopOrderPayMoney(-1, RetailItem.getPlanCount(), RetailItem.getCashPrice().doubleValue());
						updateViewByIndex(index, false);
					}
				} else if ("unselect".equals(img.getContentDescription())) {
					img.setImageResource(R.drawable.activity_market_shop_order_info_check);
					img.setContentDescription("select");
					RetailItem.setSelect(true);
					if (payMoneyListener != null) {
						payMoneyListener.shopOrderPayMoney(1, RetailItem.getPlanCount(), RetailItem.getCashPrice().doubleValue());
						updateViewByIndex(index, true);
					}
				}
			}
		});
		// Opens ShopInfoActivity for this item, passing its id as the string extra "RetailPlanId".
		holder.layoutMain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,ShopInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("RetailPlanId", String.valueOf(retailPlans.get(index).getId()));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		// Drawing the tick from the item's select flag keeps recycled rows right after the
		// activity changes flags and calls notifyDataSetChanged.
		if (RetailItem.isSelect()) {
			holder.img.setImageResource(R.drawable.activity_market_shop_order_info_check);
			holder.img.setContentDescription("select");
		} else if (!RetailItem.isSelect()) {
			holder.img.setImageResource(R.drawable.activity_market_shop_order_info_uncheck);
			holder.img.setContentDescription("unselect");
		}
		return convertView;
	}

	// 局部刷新
	private void updateViewByIndex(int index, boolean check) {
		// 获取即将要更新的view
		int FirstPosi = xListView.getFirstVisiblePosition();
		// Only rows on screen are redrawn; an off-screen row takes its state from the select flag
		// when it is next bound.
		int LastPosi = xListView.getLastVisiblePosition();
		if (index >= FirstPosi && index <= LastPosi) {
			// The +1 assumes one header before the items: with first visible position 0 and index
			// 2, child 3 is taken.
			View view = xListView.getChildAt(index - FirstPosi + 1);// 减去listview上面的header和headerView
			ViewHolder holder = (ViewHolder) view.getTag();
			if (check) {
				holder.img.setImageResource(R.drawable.activity_market_shop_order_info_check);
			}
			if (!check) {
				holder.img.setImageResource(R.drawable.activity_market_shop_order_info_uncheck);
			}
		}
	}
	
	/**
	 * Caches one row's child views; stored as the row's tag and read back in getView and
	 * updateViewByIndex.
	 */
	class ViewHolder {
		TextView ShopName;
		TextView NumText;
		ImageView img;
		LinearLayout layout;
		LinearLayout layoutMain;
		ImageView ShopPic;
		TextView money_Now;
		TextView Text_Dis;
	}
}
