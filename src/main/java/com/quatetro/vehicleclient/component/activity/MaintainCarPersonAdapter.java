/*
 * Binds each service person to a nearby-driver row showing name, work number, service count and
 * years, status, star rating and distance. Recycled row views are accepted, and every field is set
 * on each call so reused rows show no stale data.
 */
package com.quatetro.vehicleclient.component.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.model.database.ServicePersonnel;

import java.util.List;

/**
 * 附近车主（服务人员）列表
 */
public class MaintainCarPersonAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The list is kept by reference, so the caller's changes appear after notifyDataSetChanged.
	 */
	private List<ServicePersonnel> persons;

	public MaintainCarPersonAdapter(Context context, List<ServicePersonnel> persons) {
		this.context = context;
		this.persons = persons;
	}

	@Override
	public int getCount() {
		return persons.size();
	}

	@Override
	public Object getItem(int position) {
		return persons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_near_driver, null);
		}
		ServicePersonnel p = persons.get(position);
		((TextView) convertView.findViewById(R.id.near_name)).setText(p.name);
		((TextView) convertView.findViewById(R.id.near_number)).setText("(" + p.workNo + ")");
		((TextView) convertView.findViewById(R.id.near_driver_message)).setText("服务次数:" + p.sCount + "次    服务年限:" + p.sYear + "年");
		TextView state = (TextView) convertView.findViewById(R.id.near_state);
		// Status 0 counts as idle, shown in orange; any other value counts as in service and uses
		// the eva_text color.
		state.setText(p.status == 0 ? "空闲" : "服务中");
		state.setTextColor(p.status == 0 ? Color.parseColor("#F26321") : context.getResources().getColor(R.color.eva_text));
		((RatingBar) convertView.findViewById(R.id.rb_maintain_serv_rating)).setRating((float) p.star);
		// A null distance is shown as 0 m. Below 1000 the raw double is printed, so 350 gives
		// "350.0m"; otherwise it shows kilometres to one decimal, so 2500 gives "2.5km".
		double d = p.distance == null ? 0 : p.distance;
		((TextView) convertView.findViewById(R.id.tv_service_list_distance)).setText(d < 1000 ? d + "m" : String.format("%.1fkm", d / 1000));
		return convertView;
	}
}
