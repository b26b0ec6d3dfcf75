/*
 * Shows the device's position on a Baidu map. The constructor keeps the MapView and its BaiduMap.
 * nowLocaLatLng turns on the location layer and starts a LocationClient. Its listener moves and
 * zooms the camera on the first fix only. The owning screen forwards pause, resume and destroy to
 * the MapView. onDestroy stops the client, so nowLocaLatLng must have run before it.
 */
package com.quatetro.vehicleclient.ui.widget;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.easymin.daijia.consumer.feimaxingclient.R;

public class MapCurrentLoaction {

	private MapView mapView;
	private BaiduMap baiduMap;
	/**
	 * Becomes true once the first fix has moved the camera, so later fixes change nothing.
	 */
	private boolean IsFirst = false;
	private Context context;
	private LocationClient client;
	public MapCurrentLoaction(MapView mapView, Context context) {
		super();
		this.mapView = mapView;
		this.baiduMap = mapView.getMap();
		this.context = context;
	}

	public void locateLatLng() {
	}
    /**
     * 采用监听的方式
     *void
     */
	public void nowLocaLatLng(){
		//定位图标
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
		baiduMap.setMyLocationEnabled(true);
		baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, bitmapDescriptor));
		if(client == null){
			client = new LocationClient(context);
		}
		client.registerLocationListener(new BDLocationListener() {
			
			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				// Skips empty callbacks rather than failing on a missing location or map.
				if (bdLocation == null || baiduMap == null){
					return;
				}
				
				// Only the first fix is drawn; later periodic fixes are ignored.
				if(!IsFirst){
					
					// The accuracy circle uses the fix's radius.
					MyLocationData mData = new MyLocationData.Builder().accuracy(bdLocation.getRadius())
												.direction(100)
												.latitude(bdLocation.getLatitude())
												.longitude(bdLocation.getLongitude())
												.build();			
					baiduMap.setMyLocationData(mData);
					
					baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude())));
					
					//定位中心缩放比例
					MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()), 16);
					baiduMap.setMapStatus(update);
					IsFirst = true;
				}
			}
		});
		
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Requests Baidu's BD-09 latitude/longitude so fixes line up with the map's coordinates.
		option.setCoorType("bd09ll");
		// Requests a fix every 5000 ms.
		option.setScanSpan(5000);
		client.setLocOption(option);
		client.start();
	}
	/**
	 * 需要管理生命周期
	 *void
	 */
	public void onPause() {
		mapView.onPause();
	}

	public void onResume() {
		mapView.onResume();
	}

	public void onDestroy() {
		
		client.stop();
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		// After this, onPause and onResume fail, so destroy must be the last call.
		mapView = null;
	}

}
