/*
 * Binds a list of Shop entries to XListView rows, each showing info, name, count and current price
 * next to a check icon. Tapping a row's check area flips the selection, which is tracked in the
 * icon's content description ("select"/"unselect") rather than in the Shop. It then repaints the
 * visible row through updateViewByIndex and reports the change to the registered
 * onSelectItemListener. The XListView is passed in so the adapter can find the on-screen child for
 * a data index.
 */
package com.quatetro.vehicleclient.component.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.market.adapter.Shop;

import java.util.List;

import me.maxwin.view.XListView;

public class MaintainBigPushAdapter extends BaseAdapter {

	private Context context;
	private List<Shop> shops;
	private onSelectItemListener listener;
	/**
	 * Used only to map data positions to visible children; its header shifts those positions by
	 * one.
	 */
	private XListView xListView;
	
	public void setOnSelectItemListener(onSelectItemListener listener){
		this.listener=listener;
	}
	
	public MaintainBigPushAdapter(Context context,List<Shop> shop,XListView xListView) {
		this.context = context;
		this.shops = shop;
		this.xListView=xListView;
	}

	@Override
	public int getCount() {
		// shops must be non-null; an empty list gives zero rows.
		return shops.size();
	}

	@Override
	public Object getItem(int position) {
		return shops.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Made final so the click listener below can report this row's index and shop.
		final int index=position;
		final Shop shop = (Shop) getItem(position);
		ViewHolder holder = null;
		// Rows are recycled: a new row is inflated and its views are cached in a ViewHolder tag,
		// while a recycled row reuses the cached tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_maintain_big_push_item, null);
			
			holder.layout=(LinearLayout) convertView.findViewById(R.id.big_push_item_check_layout);
			holder.img=(ImageView) convertView.findViewById(R.id.big_push_item_check_img);
			holder.tv_company=(TextView) convertView.findViewById(R.id.big_push_item_company);
			holder.tv_count=(TextView) convertView.findViewById(R.id.big_push_item_count);
			holder.tv_money=(TextView) convertView.findViewById(R.id.big_push_item_money);
			holder.tv_name=(TextView) convertView.findViewById(R.id.big_push_item_name);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		holder.tv_company.setText(shop.getInfo());
		// Appending "" turns the number into text; passing an int straight to setText would be
		// taken as a resource id.
		holder.tv_count.setText(shop.getNum()+"");
		holder.tv_money.setText(shop.getMoney_now()+"");
		holder.tv_name.setText(shop.getName());
		
		// The starting icon and description come from shop.isCheck(); later taps change only the
		// description and icon, and do not write back to the Shop.
		if(shop.isCheck()){
			holder.img.setImageResource(R.drawable.maintain_check_img);
			holder.img.setContentDescription("select");
		}else{
			holder.img.setImageResource(R.drawable.maintain_uncheck_img);
			holder.img.setContentDescription("unselect");
		}
		
		// A new listener is attached on every bind, so a recycled row always reports the shop it
		// currently shows.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// v is the check layout itself, so this lookup finds the icon inside the same row.
				ImageView img=(ImageView) v.findViewById(R.id.big_push_item_check_img);
				if("select".equals(img.getContentDescription())){
					img.setContentDescription("unselect");
					// With no listener set, the description still flips, but the icon is not
					// repainted and nothing is reported.
					if(listener!=null){
						updateViewByIndex(index, false);
						listener.selectItem(false,shop.getNum(),shop.getMoney_now(),shop.getId());
					}
				}else if("unselect".equals(img.getContentDescription())){
					img.setContentDescription("select");
					if(listener!=null){
						updateViewByIndex(index, true);
						listener.selectItem(true,shop.getNum(),shop.getMoney_now(),shop.getId());
					}
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * 方法描述：更新xlistview中的选择/未选择
	 * @param index
	 * @param check
	 */
	private void updateViewByIndex(int index,boolean check){
		// Example: with the one-row header, data index 3 is list position 4; if the first visible
		// position is 2, the row is child 2 of the list.
		int first=xListView.getFirstVisiblePosition();
		int last=xListView.getLastVisiblePosition();
		// list positions are shifted by one for the XListView header
		int listPosition=index+1;
		if(index >=0 && listPosition>=first && listPosition<=last){
			View view=xListView.getChildAt(listPosition-first);
			// getChildAt can return null when that position has no laid-out child; then there is
			// nothing to repaint.
			if(view==null){
				return;
			}
			ViewHolder holder=(ViewHolder) view.getTag();
			if(check){
				holder.img.setImageResource(R.drawable.maintain_check_img);
			}else{
				holder.img.setImageResource(R.drawable.maintain_uncheck_img);
			}
		}
	}
	
	public interface onSelectItemListener {
		/**
		 * isadd is true for a new selection; num, money and id are taken from the tapped shop.
		 */
		public void selectItem(boolean isadd,int num, double money,int id);
	}
	
	class ViewHolder {
		LinearLayout layout;
		ImageView img;
		
		TextView tv_company;
		TextView tv_name;
		TextView tv_count;
		TextView tv_money;
	}
}
