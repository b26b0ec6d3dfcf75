/*
 * Builds Baidu map markers for a list of service personnel, each drawn from an inflated layout
 * rendered to a bitmap. setDrivers stores the list, and getOverlayOptions creates one marker per
 * entry at its coordinates, with a status background, star rating, name, work number and photo.
 * Photos load through Volley's ImageLoader with a bitmap cache, and a photo that arrives late
 * triggers addToMap. getBounds separately computes a box centered on a given point that covers
 * every entry.
 */
package com.quatetro.vehicleclient.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.model.database.ServicePersonnel;
import com.quatetro.vehicleclient.utils.BitmapCache;
import com.quatetro.vehicleclient.utils.StringUtils;
import com.quatetro.vehicleclient.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ServiceOverlay extends OverlayManager {
	private LayoutInflater inflater;
	private List<ServicePersonnel> servicePersonnels;
	private ImageLoader imageLoader;
	/**
	 * Holds the last view inflated by createView; each call overwrites it.
	 */
	private View view;
	

	public ServiceOverlay(Context context, BaiduMap baiduMap) {
		super(baiduMap);
		inflater = LayoutInflater.from(context);
		// Each overlay instance creates its own request queue.
		RequestQueue requestQueue = Volley.newRequestQueue(context);
		imageLoader = new ImageLoader(requestQueue, new BitmapCache());
	}

	public void setDrivers(List<ServicePersonnel> servicePersonnels) {
		this.servicePersonnels = servicePersonnels;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {

		// Returns true for every marker click, marking it handled without taking any action.
		return true;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {

		List<OverlayOptions> ops = new ArrayList<OverlayOptions>();

		// With no list set, no markers are produced.
		if (servicePersonnels == null)
			return ops;

		int size = servicePersonnels.size();
		for (int i = 0; i < size; i++) {
			ServicePersonnel servicePersonnel = servicePersonnels.get(i);
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(getBitmapFromView(createView(servicePersonnel)));
			// zIndex follows list order, so later entries are stacked above earlier ones.
			OverlayOptions op = new MarkerOptions()
					.position(new LatLng(servicePersonnel.latitude, servicePersonnel.longitude)).icon(bitmap)
					.zIndex(i);

			ops.add(op);
		}
		return ops;
	}
	
	public static Bitmap getBitmapFromView(View view){
		// Drops any earlier cache first so the returned bitmap reflects the view's current
		// content.
		view.destroyDrawingCache();
		// UNSPECIFIED specs let the detached view take its natural size. Laying it out at the
		// origin then gives it real bounds before it is drawn into the cache.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),  
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));  
        view.layout(0,0,view.getMeasuredWidth(),view.getMeasuredHeight());  
        view.setDrawingCacheEnabled(true);  
	    return view.getDrawingCache(true);
	}
	
	private View createView(ServicePersonnel servicePersonnel){
		try{
		view = inflater.inflate(R.layout.map_overlay, null);
		RelativeLayout realtiveLayout = (RelativeLayout) view.findViewById(R.id.near_map_maker);
		// Status 0 gets the free background; any other value gets the busy one.
		if(servicePersonnel.status == 0)
		{
			realtiveLayout.setBackgroundResource(R.drawable.map__free_maker_bg);
		}else
		{
			realtiveLayout.setBackgroundResource(R.drawable.map__busy_maker_bg);
		}
		ImageView start01 = (ImageView) view.findViewById (R.id.map_overlay_start01);
		ImageView start02 = (ImageView) view.findViewById (R.id.map_overlay_start02);
		ImageView start03 = (ImageView) view.findViewById (R.id.map_overlay_start03);
		ImageView start04 = (ImageView) view.findViewById (R.id.map_overlay_start04);
		ImageView start05 = (ImageView) view.findViewById (R.id.map_overlay_start05);
		ImageView[] starts = {start01, start02, start03, start04,start05};
		
		double starLevel = servicePersonnel.star;
		if(starLevel==0)
		{
			start01.setImageResource(R.drawable.map_info_bright_star);
			start02.setImageResource(R.drawable.map_info_bright_star);
			start03.setImageResource(R.drawable.map_info_bright_star);
			start04.setImageResource(R.drawable.map_info_bright_star);
			start05.setImageResource(R.drawable.map_info_bright_star);
		}
		// The integer part lights that many stars, and a fraction of at least 0.5 puts a half star
		// in the next slot; e.g. 3.6 gives three bright stars and a half star at index 3.
		int star = (int) starLevel;
	
		for(int i = 0; i < star; i++){
			starts[i].setImageResource(R.drawable.map_info_bright_star);
		}
		if(starLevel - star >= 0.5){
			starts[star].setImageResource(R.drawable.map_info_ban_star);
		}
		
		TextView workIdTextView = (TextView) view.findViewById(R.id.map_drive_workid);
		TextView nameTextView = (TextView) view.findViewById(R.id.map_drive_name);
		nameTextView.setText(servicePersonnel.name);
		workIdTextView.setText(servicePersonnel.workNo);
		final ImageView map_driver_photo = (ImageView) view.findViewById(R.id.map_driver_photo);
		// Skips the image request when the URL is blank or is the literal text "null".
		if(!(StringUtils.isBlank(servicePersonnel.headImage) || servicePersonnel.headImage.equals("null"))){
			imageLoader.get(servicePersonnel.headImage, new ImageLoader.ImageListener() {
				
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					Bitmap bitmap = response.getBitmap();
					if(bitmap != null){
						bitmap =Utils.getCroppedRoundBitmap(bitmap, 40) ;
						map_driver_photo.setImageBitmap(bitmap);
						// 头像在标注生成后才到达时，重新生成标注
						if (!isImmediate) addToMap();
					}else{
						// A null bitmap and a failed request both fall back to the bundled photo
						// drawable.
						map_driver_photo.setImageResource(R.drawable.map_driver_photo);
					}
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
					map_driver_photo.setImageResource(R.drawable.map_driver_photo);
				}
			});
		}
		return view;
		}catch(Exception e){
			// Any exception while filling the view returns a fresh, unfilled copy of the layout
			// instead, so the entry still gets a marker.
			return inflater.inflate(R.layout.map_overlay, null);
		}
	}

	@Override
	public void zoomToSpan() {
		super.zoomToSpan();
	}

	
	/**
	 * Builds a box centered on center whose half-height and half-width are the largest distances
	 * from center to the extreme coordinates. For example, center latitude 30 with entries at 30.1
	 * and 29.95 spans 29.9 to 30.1. Returns null for a null or empty list.
	 */
	public static LatLngBounds getBounds(List<ServicePersonnel> servicePersonnels, LatLng center){
		if(servicePersonnels != null && servicePersonnels.size() >0){
			ServicePersonnel first = servicePersonnels.get(0);
			double maxLat = first.latitude;
			double minLat = first.latitude;
			double maxLng = first.longitude;
			double minLng = first.longitude;
			for(ServicePersonnel servicePersonnel : servicePersonnels){
				if(servicePersonnel.latitude > maxLat )
					maxLat = servicePersonnel.latitude;
				if(servicePersonnel.latitude < minLat)
					minLat = servicePersonnel.latitude;
				if(servicePersonnel.longitude > maxLng)
					maxLng = servicePersonnel.longitude;
				if(servicePersonnel.longitude < minLng)
					minLng = servicePersonnel.longitude;
			}
			double maxDiffLat = Math.max(Math.abs(maxLat - center.latitude), Math.abs(minLat - center.latitude));
			
			double maxDiffLng = Math.max(Math.abs(maxLng - center.longitude), Math.abs(minLng - center.longitude));
			// The top-left corner takes the larger latitude and smaller longitude, and
			// bottom-right the opposite; the builder needs only these two corners.
			LatLng leftTopLatLng = new LatLng(center.latitude+ maxDiffLat, center.longitude - maxDiffLng);
			LatLng rightBottomLatLng = new LatLng(center.latitude - maxDiffLat, center.longitude + maxDiffLng);
			return new LatLngBounds.Builder().include(leftTopLatLng).include(rightBottomLatLng).build();
		}
		return null;
	}
}
