/*
 * Builds the home screen: a two-page pager with the map page at index 0 and the nearby-service
 * list at index 1, plus an auto-scrolling image carousel above them. onCreateView finds the pager,
 * then init() builds the pages and the address label, then initViewFlow() fills the carousel, and
 * only then does ViewUtils bind the @OnClick methods. The near button toggles between pages
 * through the isOpen flag. Showing the list page also posts the map's service list to a Handler
 * supplied by the host. Tapping the address opens a destination picker, and its result is passed
 * on to the map fragment.
 */
package com.quatetro.vehicleclient.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.component.activity.AppointDestinationActivity;
import com.quatetro.vehicleclient.component.activity.LoginActivity;
import com.quatetro.vehicleclient.component.activity.MainActivity;
import com.quatetro.vehicleclient.component.activity.MyTicketActivity;
import com.quatetro.vehicleclient.ui.base.BaseFragment;
import com.quatetro.vehicleclient.ui.widget.CircleFlowIndicator;
import com.quatetro.vehicleclient.ui.widget.CustomViewPager;
import com.quatetro.vehicleclient.ui.widget.ViewFlow;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.StringUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class IndexFragment extends BaseFragment  implements View.OnClickListener  {
	private MapViewFragment map;
	private View  view;
	public ViewPager content;
	private FragmentPagerAdapter pagerAdapter;
	private List<Fragment> mFragment;
	public TextView mView;
	private TextView tvCurrtAdd;
	
	 /**
	  * True only after goServiceList and false after goMapView; onNearClick reads it to decide
	  * which way to switch, and swiping the pager by hand does not change it.
	  */
	 private boolean isOpen=false;

	
	private ViewFlow viewFlow;
	private CircleFlowIndicator flowindicator;

	//轮播图测试用图片集合
	private ArrayList<String> picList;
	private MyAdapter adapter;
	/**
	 * Supplied by the host through setHandler; while it is null, goServiceList switches pages but
	 * sends no message.
	 */
	private Handler  handler;
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_intex, null);
		content = (CustomViewPager) view
				.findViewById(R.id.content_mapview_fgm);

		// init() reads both the view and content fields, so it must run after they are assigned
		// here.
		init();

		initViewFlow();

		// Injection runs last so the annotated click methods bind to views that already exist in
		// the inflated layout.
		ViewUtils.inject(this,view);
		
		return view;
	}

    public void resetSeekBar(){
    	// map is created in init(), so calls made before onCreateView do nothing rather than fail.
    	if (map!=null) {
    		map.resetSeekBar();
		}
    }
    public void stopMapService() {
    	if (map!=null) {
    		map.stopMapService();
		}
	}
    
    public void startMapService() {
    	if (map!=null) {
    		map.startMapService();
		}
	}
    
    // 查看地图
 	public void goMapView() {
 		content.setCurrentItem(0);
 		isOpen=false;
 	}
 	// 查看联网服务列表
 	public void goServiceList() {
 		content.setCurrentItem(1);
 		isOpen=true;
 		// The message has what=1 and carries the list from the static
 		// MapViewFragment.getServiceList(), so the host's Handler must recognise code 1.
 		Message msg=Message.obtain();
		 MapViewFragment mapFragment = (MapViewFragment) getMapFragment();
		msg.what=1;
		msg.obj = MapViewFragment.getServiceList();
		if (handler!=null) {
			handler.sendMessage(msg);
		}
 	}
	
	private void init() {
		mFragment = new ArrayList<Fragment>();

		map = new MapViewFragment();
		mFragment.add(map);
		Fragment nearListFragment=new NearServiceListFragment();
		mFragment.add(nearListFragment);

		// Page 0 is the map and page 1 is the list; this order must match the indices used by
		// goMapView and goServiceList.
		pagerAdapter = new FragmentPagerAdapter(getFragmentManager()) {

			@Override
			public int getCount() {
				return mFragment.size();
			}

			@Override
			public Fragment getItem(int i) {
				return mFragment.get(i);
			}
		};

		// Blank addresses are ignored, so the label keeps showing the last non-blank one.
		map.setListener(new MapViewFragment.AddressListener() {
			@Override
			public void setText(String address) {
				if (!StringUtils.isBlank(address)) {
					tvCurrtAdd.setText(address);
				}
			}
		});

		// With only two pages, an offscreen limit of 1 keeps both fragments alive, which keeps the
		// map service from being torn down on a swipe.
		content.setOffscreenPageLimit(1);// 不要错左右两边的fragement
		content.setAdapter(pagerAdapter);
		
		tvCurrtAdd = (TextView) view.findViewById(R.id.tv_main_cAddress);
		tvCurrtAdd.setOnClickListener(this);
		// Starts with the address saved under the "address" preference, or empty if there is none.
		tvCurrtAdd.setText(PreferenceUtils.getString("address",""));
		
	}
	private void initViewFlow() {
		picList = new ArrayList<String>();
		//设置控件
		viewFlow = (ViewFlow) view.findViewById(R.id.view_flow_index);
		flowindicator = (CircleFlowIndicator) view.findViewById(R.id.view_flowindic_index);
		//设置传入数据
		adapter = new MyAdapter(picList);
		
		viewFlow.setAdapter(adapter);
		//viewflow切换图片监听
		viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
			@Override
			public void onSwitched(View view, int position) {				
			}
			
		});
		//设置指示器
		viewFlow.setFlowIndicator(flowindicator);
		//设置轮播图时间
		viewFlow.setTimeSpan(2000);
		//开始自动轮播图切换
		viewFlow.startAutoFlowTimer();
		
		//测试数据
		picList.add("http://news.xinhuanet.com/fashion/2015-09/18/128236151_14423947201391n.jpg");
		picList.add("http://img5.duitang.com/uploads/item/201408/17/20140817003216_zaSjR.thumb.700_0.jpeg");
		picList.add("http://n.sinaimg.cn/transform/20151015/nY5B-fxivscc0063578.jpg");
		picList.add("http://www.tangedu.cn/data/attachment/portal/201509/09/211725w040c4o00e6d0yp3.jpg");

		// The carousel is set up while the list is still empty, so the side buffer and the notify
		// call come after the adds, and the count jumps from 0 to Integer.MAX_VALUE.
		viewFlow.setSideBuffer(picList.size());//设置轮播图片集合大小
		adapter.notifyDataSetChanged();
	}
	
	//自定义adapter
		class MyAdapter extends BaseAdapter{

			private List<String> list;
			
			public MyAdapter(List<String> list){
				this.list = list;
			}
			
			@Override
			public int getCount() {
				// An effectively endless count lets the carousel scroll forever; returning 0 for
				// an empty list keeps getView, and its modulo by list.size(), from ever running on
				// an empty list.
				return list.size()==0? 0: Integer.MAX_VALUE;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHode viewHode = null;

				if (convertView == null) {
					viewHode = new ViewHode();
					convertView = getActivity().getLayoutInflater().inflate(R.layout.viewflow_item, null);

					viewHode.img1= (ImageView) convertView.findViewById(R.id.viewflow_item_imageview);
					convertView.setTag(viewHode);
				} else {
					viewHode = (ViewHode) convertView.getTag();
				}
				// This maps the huge position onto a real image; for example, with 4 images,
				// position 9 gives (4+9)%4 = 1.
				final int p = (list.size() + position) % list.size();
				//加载网络图片
				BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
				bitmapUtils.display(viewHode.img1,list.get(p).toString());
				
				convertView.setClickable(true);
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				return convertView;
			}
			
			class ViewHode {
				public ImageView img1;

			}
			}

	@OnClick(R.id.bt_index_slide)
	void onSlideClick(View v) {
		((MainActivity) getActivity()).openDrawer();
	}
	@OnClick(R.id.bt_index_invitation)
	void onInvitaClick(View v) {
		// Depends on the "login" preference: a logged-in user goes to the ticket screen, and
		// anyone else goes to login first.
		boolean isLogin = PreferenceUtils.getBoolean("login", false);
		Intent intent = new Intent();
		if (isLogin) {
			intent.setClass(getActivity(), MyTicketActivity.class);
		} else {
			intent.setClass(getActivity(), LoginActivity.class);
		}
		startActivity(intent);
	}
	@OnClick(R.id.bt_index_near)
	void onNearClick(View v) {
		if (!isOpen) {
			goServiceList();
		}else {
			goMapView();
		}
	}
 	
 	
 	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		
	}
	public Fragment getMapFragment() {
		return this.map;
	}
 

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, including request code 0 from the address tap, is handed to the map
		// fragment to handle.
		map.onResult(requestCode,resultCode,data);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_cAddress:
			Intent intent = new Intent(getActivity(), AppointDestinationActivity.class);
			// When no location has been saved, lat and lng are sent as -1.
			intent.putExtra("lat",PreferenceUtils.getFloat("lat", -1));
			intent.putExtra("lng",PreferenceUtils.getFloat("lng", -1));
			intent.putExtra("address", PreferenceUtils.getString("address", ""));
			startActivityForResult(intent, 0);
			break;
		}
	}













}
