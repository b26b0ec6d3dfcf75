/*
 * Draws service-personnel markers on a Baidu map, each icon rendered from an inflated layout
 * showing busy state, star rating, name, work number and a fetched head photo. setDrivers stores
 * the list, and getOverlayOptions rebuilds markers from it. Entries unchanged since the last run
 * are carried over, and the rest are rendered once their photo fetch ends. Each new marker is
 * added to the map only if its kept service tags contain MapViewFragment.type. mOptions collects
 * the current batch, and mLastOptions keeps the last completed batch for the next comparison.
 * getBounds separately computes a box centred on a point that covers every given person.
 */
package com.quatetro.vehicleclient.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.quatetro.vehicleclient.model.map.MyOverlayOptions;
import com.quatetro.vehicleclient.ui.fragment.MapViewFragment;
import com.quatetro.vehicleclient.utils.StringUtils;
import com.quatetro.vehicleclient.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.droidparts.net.image.ImageFetchListener;
import org.droidparts.net.image.ImageFetcher;

public class MapServiceOverlay extends OverlayManager {

	/**
	 * Set by setDrivers; getOverlayOptions removes reused entries from this same list.
	 */
	private List<ServicePersonnel> servicePersonnels;
	private LayoutInflater inflater;
	private ImageFetcher imageFetcher;
	//所有坐标点
	public List<MyOverlayOptions> mOptions = new ArrayList<MyOverlayOptions>();
	//前所有坐标点
	public List<MyOverlayOptions> mLastOptions = new ArrayList<MyOverlayOptions>();
	
	private BaiduMap baiduMap;
	public MapServiceOverlay(Context context,BaiduMap baiduMap) {
		super(baiduMap);
		inflater = LayoutInflater.from(context);
		this.baiduMap = baiduMap;
		imageFetcher = new ImageFetcher(context);
	}

	public void setDrivers(List<ServicePersonnel> servicePersonnels){
		this.servicePersonnels = servicePersonnels;
	}
	
	/**
	 * Returns true for every marker and takes no other action.
	 */
	@Override
	public boolean onMarkerClick(Marker arg0) {
		return true;
	}
	
	
	/**
	 * Adds markers to the map itself through baiduMap.addOverlay and returns null on every path
	 * instead of a list of options.
	 */
	@Override
	public List<OverlayOptions> getOverlayOptions() {
		if(servicePersonnels!=null){
			// Taken before reused entries are removed, so it counts the whole batch that the
			// completion check at the end expects.
			final int size = servicePersonnels.size();
			// 判断所有坐标点mOPtions是否为空
			if (mOptions != null && mOptions.size() > 0) {
				// 置空
				mOptions = new ArrayList<MyOverlayOptions>();
				// 拿上一批标注
				if (mLastOptions != null) {
					// Reached only when an earlier run left entries in mOptions; mOptions has just
					// been replaced by an empty list, while mLastOptions still holds the previous
					// batch.
					int lastSize = mLastOptions.size();
					if (lastSize > 0 && size > 0) {
						// 复用上一批中头像、状态和经度都未变的标注
						for (MyOverlayOptions op : mLastOptions) {
							Iterator<ServicePersonnel> it = servicePersonnels.iterator();
							while (it.hasNext()) {
								ServicePersonnel sp = it.next();
								// An old option is kept when the head image URL and status are
								// equal and the longitude is exactly equal. The person is then
								// removed from the list so the loop below does not render it
								// again. The kept option is not re-added to the map here.
								if (TextUtils.equals(op.getUrl(), sp.headImage) && op.getStatus() == sp.status
										&& (op.getLng() + 0.0 == sp.longitude + 0.0)) {
									mOptions.add(op);
									it.remove();
	
								}
							}
						}
					}
				}
			}
			// Counts only the people left after reuse.
			final int mSize = servicePersonnels.size();
			for (int i = 0; i < mSize; i++) {
				final ServicePersonnel servicePersonnel = servicePersonnels.get(i);
				final int index = i;
				// The callback may run at once when there is no photo, or later when the fetch
				// completes or fails, so mOptions fills in the order the fetches finish.
				createView(servicePersonnel, new OnImageFacher() {
					@Override
					public void facher(View view) {
						BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(getBitmapFromView(view));
						Bundle bun = new Bundle();
						bun.putSerializable("marker", servicePersonnel);
						// zIndex is the person's position in the remaining list, and the person is
						// stored under "marker" in the marker's extra info.
						OverlayOptions op = new MarkerOptions()
												.position(new LatLng(servicePersonnel.latitude, servicePersonnel.longitude))
												.icon(bitmap).zIndex(index)
												.extraInfo(bun);
						MyOverlayOptions mOp = new MyOverlayOptions();
						mOp.setOption(op);
						
						mOp.setLng(servicePersonnel.longitude);
						mOp.setUrl(servicePersonnel.headImage);
						mOp.setStatus(servicePersonnel.status);
						// Only tags equal to one of the four fixed strings are recorded; any other
						// tag is dropped.
						for(String tag :  servicePersonnel.serviceTags){
							if (tag.equals("车险团购")) {
								mOp.addTag(tag);
							}else if (tag.equals("一键理赔")) {
								mOp.addTag(tag);
							}else if (tag.equals("上门洗车")) {
								mOp.addTag(tag);
							}else if (tag.equals("一键代驾")) {
								mOp.addTag(tag);
							}
						}
						mOptions.add(mOp);
						// The tag list's string form is searched for MapViewFragment.type, so a
						// substring of a kept tag also matches.
						if (mOp.getTags().toString().contains(MapViewFragment.type)) {
							baiduMap.addOverlay(mOp.getOption());
						}
						// Example: with 5 people, 2 are reused and 3 are rendered; after the third
						// callback mOptions holds 5, equal to size, and becomes mLastOptions.
						if (size == mOptions.size()) {
							mLastOptions = mOptions;
						}
					}
				});
			}
		}
		return null;
	}
	
	public interface OnOptionCompleted{
		void option(OverlayOptions options);
	}
	
	/***
	 * 将view 转换成bitmap
	 * @param view
	 * @return
	 */
    public static Bitmap getBitmapFromView(View view){
        //清除view之前的drawingCache
        view.destroyDrawingCache();
        //测量view的大小
        view.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
        //发送位置和尺寸到view及其所有子view
        view.layout(0,0,view.getMeasuredWidth(),view.getMeasuredHeight());
        //设置drawingCache
        view.setDrawingCacheEnabled(true);
        //获取view的drawingCache
        return view.getDrawingCache(true);
    }
    /**
     * Builds a ViewHolder through the view's tag and fills it; the only caller passes a freshly
     * inflated view, so the holder is always built here.
     */
    private ViewHolder createView(ServicePersonnel servicePersonnel,View view) {
		if (view.getTag() == null) {
			ViewHolder viewHolder = new ViewHolder();
			// 司机信息
			viewHolder.realtiveLayout = (RelativeLayout) view.findViewById(R.id.near_map_maker);

			viewHolder.start01 = (ImageView) view.findViewById(R.id.map_overlay_start01);
			viewHolder.start02 = (ImageView) view.findViewById(R.id.map_overlay_start02);
			viewHolder.start03 = (ImageView) view.findViewById(R.id.map_overlay_start03);
			viewHolder.start04 = (ImageView) view.findViewById(R.id.map_overlay_start04);
			viewHolder.start05 = (ImageView) view.findViewById(R.id.map_overlay_start05);

			viewHolder.workIdTextView = (TextView) view.findViewById(R.id.map_drive_workid);
			viewHolder.nameTextView = (TextView) view.findViewById(R.id.map_drive_name);

			viewHolder.map_driver_photo = (ImageView) view.findViewById(R.id.map_driver_photo);
			view.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		// 空闲置灰
		if (servicePersonnel.status == 0) {
			// Status 0 gets the free background and any other status gets the busy one.
			viewHolder.realtiveLayout.setBackgroundResource(R.drawable.map__free_maker_bg);
		}else{
			viewHolder.realtiveLayout.setBackgroundResource(R.drawable.map__busy_maker_bg);
		}
		ImageView[] starts = { viewHolder.start01, viewHolder.start02, viewHolder.start03, viewHolder.start04,viewHolder.start05 };
		double starLevel =  servicePersonnel.star;
		// A rating of 0 lights all five stars.
		if (starLevel == 0) {
			viewHolder.start01.setImageResource(R.drawable.map_info_bright_star);
			viewHolder.start02.setImageResource(R.drawable.map_info_bright_star);
			viewHolder.start03.setImageResource(R.drawable.map_info_bright_star);
			viewHolder.start04.setImageResource(R.drawable.map_info_bright_star);
			viewHolder.start05.setImageResource(R.drawable.map_info_bright_star);
		}
		
		// The integer part lights that many stars, and a fraction of at least 0.5 adds a half star
		// in the next slot; 3.6 lights three stars and half-fills the fourth. Stars not set keep
		// the layout's images.
		int star = (int) starLevel;
		for (int i = 0; i < star; i++) {
			starts[i].setImageResource(R.drawable.map_info_bright_star);
		}
		if (starLevel - star >= 0.5) {
			starts[star].setImageResource(R.drawable.map_info_ban_star);
		}
		
		String name = servicePersonnel.name;
		// A blank name or work number leaves the layout's text in place.
		if (!StringUtils.isBlank(name)) {
			viewHolder.nameTextView.setText(servicePersonnel.name);
		}
		String sorkNo = servicePersonnel.workNo;
		if (!StringUtils.isBlank(sorkNo)) {
			viewHolder.workIdTextView.setText(servicePersonnel.workNo);
		}
		return viewHolder;
	}
	/**
	 * Renders one marker view and hands it to facher once the icon is ready: at once when there is
	 * no usable photo URL, otherwise after the fetch completes or fails.
	 */
	private void createView(final ServicePersonnel servicePersonnel,final OnImageFacher facher){
		final View view = inflater.inflate(R.layout.map_overlay, null);
		ViewHolder viewHolder = createView(servicePersonnel, view);
		// The literal string "null" counts as no photo.
		if (!StringUtils.isBlank(servicePersonnel.headImage)&& !(servicePersonnel.headImage.equals("null"))) {
			imageFetcher.attachImage(servicePersonnel.headImage,viewHolder.map_driver_photo, null, 0, new ImageFetchListener() {
				@Override
				public void onFetchAdded(ImageView imageView, String url) {}
				@Override
				public void onFetchFailed(ImageView imageView,String url, Exception e) {
					facher.facher(view);
				}
				@Override
				public void onFetchCompleted(ImageView imageView,String url, Bitmap bitmap) {
					if (bitmap != null) {
						// A fetched bitmap is shown as a round-cropped copy; with a null bitmap
						// the layout's default photo stays.
						imageView.setImageBitmap(Utils.getCroppedRoundBitmap(bitmap, 40));
					}
					facher.facher(view);
				}
				@Override
				public void onFetchProgressChanged(ImageView imageView, String url, int totkBs, int progress) {}
			});
		}else{
			facher.facher(view);
		}
	}

	public interface OnImageFacher{
		void facher(View view);
	}
	
	private class ViewHolder {
		RelativeLayout realtiveLayout;
		ImageView start01, start02, start03, start04, start05;
		TextView nameTextView;
		TextView workIdTextView;
		ImageView map_driver_photo;
	}
	@Override
	public void zoomToSpan() {
		super.zoomToSpan();
	}

	/***
	 * 获取周围最大范围的点
	 * @param servicePersonnels
	 * @param cl
	 * @return
	 */
	public static LatLngBounds getBounds(List<ServicePersonnel> servicePersonnels, LatLng cl) {
		// Returns null for a null or empty list.
		if (servicePersonnels != null && servicePersonnels.size() > 0) {
			ServicePersonnel nr = servicePersonnels.get(0);
			double maxLat = nr.latitude;
			double minLat = nr.latitude;
			double maxLon = nr.longitude;
			double minLon = nr.longitude;
			for (ServicePersonnel servicePersonnel : servicePersonnels) {
				if (servicePersonnel.latitude > maxLat) {
					maxLat = servicePersonnel.latitude;
				}
				if (servicePersonnel.latitude < minLat) {
					minLat = servicePersonnel.latitude;
				}
				if (servicePersonnel.longitude > maxLon) {
					maxLon = servicePersonnel.longitude;
				}
				if (servicePersonnel.longitude < minLon) {
					minLon = servicePersonnel.longitude;
				}
			}

			// Each half-span is the larger distance from cl to either extreme, so the box is
			// symmetric about cl. With cl at latitude 30.0 and people at 29.9 and 30.2, the
			// half-span is 0.2, giving a box from 29.8 to 30.2.
			double lat = Math.max(Math.abs(maxLat - cl.latitude), Math.abs(minLat - cl.latitude));
			double lon = Math.max(Math.abs(maxLon - cl.longitude), Math.abs(minLon - cl.longitude));

			// Top-left and bottom-right corners of that box.
			LatLng latLngLT = new LatLng(cl.latitude + lat, cl.longitude - lon);
			LatLng latLngRB = new LatLng(cl.latitude - lat, cl.longitude + lon);

			return new LatLngBounds.Builder().include(latLngLT).include(latLngRB).build();

		} else {
			return null;
		}
	}
}
