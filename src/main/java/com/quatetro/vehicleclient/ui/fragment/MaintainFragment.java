/*
 * Shows the maintenance screen: an endless image carousel and a grid of service tiles. Each
 * onResume sends a GET request with type "mrby". On success the callback posts message 0 to
 * mHandler, which refills picList, resizes the carousel's side buffer and notifies the adapter.
 * MyImageAdapter reads picList directly, so the list's contents drive what the carousel shows. A
 * tile click either opens a detail or big-maintenance activity with a "type" extra or shows a
 * toast.
 */
package com.quatetro.vehicleclient.ui.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.app.Constants;
import com.quatetro.vehicleclient.component.activity.MaintainBigActivity;
import com.quatetro.vehicleclient.component.activity.MaintainDetailActivity;
import com.quatetro.vehicleclient.control.helper.HttpHelper;
import com.quatetro.vehicleclient.ui.widget.CircleFlowIndicator;
import com.quatetro.vehicleclient.ui.widget.ViewFlow;
import com.quatetro.vehicleclient.utils.ToastUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MaintainFragment extends Fragment implements View.OnClickListener{
	
	private ViewFlow viewFlow;
	private CircleFlowIndicator cIndicator;
	private MyImageAdapter imageAdapter;
	
	/**
	 * This list is shared by the adapter and the handler; the handler changes it, and the notify
	 * call that follows is what makes the carousel pick up the change.
	 */
	private List<String> picList ;
	private LinearLayout layout_polish;
	private LinearLayout layout_coating;
	private LinearLayout layout_battery;
	private LinearLayout layout_tyre;
	private LinearLayout layout_wash;
	private LinearLayout layout_paint;
	private LinearLayout layout_maintain_big;
	private LinearLayout layout_maintain_small;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_beauty,null);
		initView(view);
		return view;
	}
	
	
	
	private void initView(View view) {
		picList = new ArrayList<String>();

		viewFlow = (ViewFlow) view.findViewById(R.id.viewflow_maintain);
		cIndicator = (CircleFlowIndicator) view.findViewById(R.id.circleindicator_maintain);

		// The list is still empty here, so the adapter reports 0 items until the first successful
		// response.
		imageAdapter = new MyImageAdapter();
		viewFlow.setAdapter(imageAdapter);
		viewFlow.setFlowIndicator(cIndicator);
		
		layout_polish = (LinearLayout) view.findViewById(R.id.layout_polish);
		layout_polish.setOnClickListener(this);
		layout_coating = (LinearLayout) view.findViewById(R.id.layout_coating);
		layout_coating.setOnClickListener(this);
		layout_battery = (LinearLayout) view.findViewById(R.id.layout_battery);
		layout_battery.setOnClickListener(this);
		layout_tyre = (LinearLayout) view.findViewById(R.id.layout_tyre);
		layout_tyre.setOnClickListener(this);
		layout_wash = (LinearLayout) view.findViewById(R.id.layout_wash);
		layout_wash.setOnClickListener(this);
		layout_paint = (LinearLayout) view.findViewById(R.id.layout_paint);
		layout_paint.setOnClickListener(this);
		layout_maintain_big = (LinearLayout) view.findViewById(R.id.layout_maintain_big);
		layout_maintain_big.setOnClickListener(this);
		layout_maintain_small = (LinearLayout) view.findViewById(R.id.layout_maintain_small);
		layout_maintain_small.setOnClickListener(this);
		
		
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
		// The data is reloaded on every resume; the handler clears the list before adding to it,
		// so repeated resumes do not make it grow.
		loadData();
	}



	private void loadData() {
		HttpHelper helper = HttpHelper.getInstance();
		List<NameValuePair> mValuePairs = new ArrayList<NameValuePair>();
		mValuePairs.add(new BasicNameValuePair("type", "mrby"));
		helper.doGet(callback, Constants.Url.URL_GETMainTain_Image, mValuePairs);
	}
	
	RequestCallBack<String> callback = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {

		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			 String result = response.result;
			 // The carousel is not touched from this callback; the update is handed to mHandler,
			 // which runs on its own looper's thread.
			 mHandler .obtainMessage(0).sendToTarget();

		}
	};
	
	/**
	 * It is created when the fragment is constructed, so it binds to the looper of the
	 * constructing thread.
	 */
	private Handler mHandler =new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
					picList.clear();
					picList.add("http://e.hiphotos.baidu.com/baike/s%3D220/sign=892ac2a29a25bc312f5d069a6ede8de7/738b4710b912c8fc6711e1a1ff039245d78821ff.jpg");
					picList.add("http://c.hiphotos.baidu.com/baike/s%3D220/sign=31d22d3df11fbe09185ec4165b610c30/0df431adcbef7609012f8bd42ddda3cc7cd99e50.jpg");
			
				viewFlow.setSideBuffer(picList.size()); // 按图片数量设置缓冲视图
				imageAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
			// Returning false marks the message as not consumed, so the Handler's own
			// handleMessage still runs afterwards.
			return false;
		}
	});

	
	
	class MyImageAdapter extends BaseAdapter{

		public MyImageAdapter() {
			super();
		}

		@Override
		public int getCount() {
			// The count is effectively unbounded for endless scrolling, but it is 0 when the list
			// is empty, so the modulo in getItem and getView never divides by zero.
			return picList.size() == 0 ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			int p = (position + picList.size())% picList.size();
			return picList.get(p);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView( int position, View view, ViewGroup parent) {

			// Reducing twice is harmless because p is already in range; with 2 images, position 7
			// gives p = 1, and getItem(1) gives (1+2)%2 = 1 again.
			final int p = (position + picList.size())% picList.size();
			final String path = getItem(p).toString();
			
			ViewHodler hodler = null;

			if (view == null) {
				hodler = new ViewHodler();
				view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_beauty_image, null);
				hodler.img = (ImageView) view.findViewById(R.id.beauty_image_show);
				// One BitmapUtils is created per inflated view and kept in the holder, so recycled
				// views reuse it.
				hodler.bitmapUtils = new BitmapUtils(getActivity());
				view.setTag(hodler);
			}else {
				hodler = (ViewHodler) view.getTag();
			}
			BitmapUtils utils = hodler.bitmapUtils;
			/****判断sd卡缓存里面是否是存在图片**/		
			File file = utils.getBitmapFileFromDiskCache(path);
			if(file != null && file.exists()){
			// 已经缓存过
				hodler.img.setImageBitmap((BitmapFactory.decodeFile(file.getPath())));
			}else {
			//就加载新图片
				utils.display(hodler.img, path);
			}		
			return view;
		}

		class ViewHodler{
			BitmapUtils bitmapUtils;
			ImageView img;
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Polish and interior wash open the detail screen with a label; coating, battery, tyre and
		// paint show an unavailable toast; the two maintenance tiles open MaintainBigActivity.
		case R.id.layout_polish://手工打蜡
			startDetailActivity("手工打蜡");
			break;
		case R.id.layout_coating://镀晶
			ToastUtil.showMessage(getActivity(), "此功能暂时不可用");
			break;
		case R.id.layout_battery://换电池
			ToastUtil.showMessage(getActivity(), "此功能暂时不可用");
			break;
		case R.id.layout_tyre://换轮胎
			ToastUtil.showMessage(getActivity(), "此功能暂时不可用");
			break;
		case R.id.layout_wash://车内清洗
			startDetailActivity("车内精洗");
			break;
		case R.id.layout_paint://补漆
			ToastUtil.showMessage(getActivity(), "此功能暂时不可用");
			break;
		case R.id.layout_maintain_big://大保养
			Intent intent = new Intent(getActivity(),MaintainBigActivity.class);
			intent.putExtra("type", "大保养");
			startActivity(intent);
			break;
		case R.id.layout_maintain_small://小保养
			Intent intent1 = new Intent(getActivity(),MaintainBigActivity.class);
			intent1.putExtra("type", "小保养");
			startActivity(intent1);
			break;

		default:
			break;
		}
	}
	
	/**
	 * The detail activity receives the given label as its "type" extra.
	 */
	public void startDetailActivity(String type) {
		Intent intent = new Intent(getActivity(),MaintainDetailActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
	}
	

	public void BackActivity(View v) {
	}




}
