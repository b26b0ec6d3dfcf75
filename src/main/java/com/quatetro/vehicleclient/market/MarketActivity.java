/*
 * Hosts the market screen: four tab labels over a ViewPager of four fragments, a sliding indicator
 * image and a cart badge. Tab taps and page swipes both recolor the labels, and page selection
 * also slides the indicator; on the last page it asks FragmentCar to load the cart. onResume fills
 * the badge from a preference, or through a GET whose callback reaches the handler when that
 * preference reads "0". The product fragments raise the badge through MyDiaListener, and
 * FragmentCar sets it through its own listener. onCreateView must run first, because all of these
 * paths use the views it finds.
 */
package com.quatetro.vehicleclient.market;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.app.Constants;
import com.quatetro.vehicleclient.component.activity.LoginActivity;
import com.quatetro.vehicleclient.control.helper.HttpHelper;
import com.quatetro.vehicleclient.market.activity.ShopCarActivity;
import com.quatetro.vehicleclient.model.bean.response.RetailPlanRes;
import com.quatetro.vehicleclient.ui.base.BaseFragment;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketActivity extends BaseFragment implements View.OnClickListener {
	private static final String TAG = MarketActivity.class.getSimpleName();
    private View view;
    private TextView textView;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    private TextView Shop_Car;
    private FrameLayout layout;
    private ViewPager viewPager;
    private ImageView imageView;
    /**
     * After InitImageview, screenW holds a quarter of the display width, one tab's width, rather
     * than the full width.
     */
    private int screenW,pic_length;
    private int offset;
    /**
     * Left position where the indicator's last animation ended; it is used as the start of the
     * next animation.
     */
    private int nowleft;
    private List<Fragment> listFragments;
    private RetailPlanRes mRetailPlan;
    private String shopNum;
    private FragmentCar fragmentCar;
    private static final int GET_CarNum_Su=4003;
    private static final int GET_CarNum_Fa=4004;
    /**
     * Receives the count from getCountCallBack: success shows it and stores it under "shopNum",
     * and failure shows "0".
     */
    private Handler handler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			switch (msg.what) {
			case GET_CarNum_Su:
				shopNum=msg.obj.toString();
				Shop_Car.setText(shopNum);
				PreferenceUtils.putString("shopNum", shopNum);
				
				break;
			case GET_CarNum_Fa:
				Shop_Car.setText("0");
			default:
				break;
			}
			return false;
		}
	});
    @Override
   	public void onCreate(Bundle savedInstanceState) {
   		super.onCreate(savedInstanceState);

   	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The views are found before InitFragment because the cart listener it registers writes to
    	// Shop_Car; the first tab starts highlighted.
    	view=inflater.inflate(R.layout.activity_main_shop, null);
        InitTextView();
        InitImageview();
    	InitFragment();
    	textView.setTextColor(getResources().getColor(R.color.global_color));
    	viewPager.setCurrentItem(0);
		return  view;
	}
    @Override
    public void onResume() {
    	super.onResume();  

    	// A "shopCarNum" preference other than "0" is shown as is and then reset to "0", so the
    	// next resume asks the server again; at "0" the count is fetched for the stored phone.
    	String phone=PreferenceUtils.getString("phone", "123456");
    	shopNum=PreferenceUtils.getString("shopCarNum", "0");
    	if(shopNum.equals("0"))
    	{
    		loadShopCount(phone);
    	}
    	else
    	{
	    	Shop_Car.setText(shopNum);
	    	PreferenceUtils.putString("shopCarNum", "0");
    	}
    }
    private void InitImageview()
    {
    	
    	imageView=(ImageView) view.findViewById(R.id.backcolor);
    	// On a display 1080 pixels wide, screenW becomes 270 and pic_length becomes 270/4*3 = 201
    	// with integer division. offset is then (270-201)/2 = 34, so the indicator is 201 wide and
    	// centered under the first tab by its left margin.
    	DisplayMetrics dm =new DisplayMetrics();
    	getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
    	screenW=dm.widthPixels;
    	screenW=screenW/4;
    	pic_length=screenW/4*3;
    	nowleft=offset;
        offset=(screenW-pic_length)/2;
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(pic_length, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin=offset;
        imageView.setLayoutParams(params);
    }
	/**
	 * The three product fragments each get a MyDiaListener, so adding to the cart from any list
	 * raises the same badge; FragmentCar instead reports a count that replaces the badge text.
	 */
	private void InitFragment()
{
	viewPager=(ViewPager) view.findViewById(R.id.viewpager_mark);
	listFragments=new ArrayList<Fragment>();
	FragmentSelection fragmentSelection=new FragmentSelection();
	fragmentSelection.setListener(new MyDiaListener());
	FragmentBeauty fragmentBeauty=new FragmentBeauty();
	fragmentBeauty.setListener(new MyDiaListener());
	FragmentMainTain fragmentMainTain=new FragmentMainTain();
	fragmentMainTain.setListener(new MyDiaListener());
	fragmentCar=new FragmentCar();
	listFragments.add(fragmentSelection);
	listFragments.add(fragmentBeauty);
	listFragments.add(fragmentMainTain);
	listFragments.add(fragmentCar);
	// Sets a scroll duration of 500 through ViewPagerScroller before the adapter is attached.
	ViewPagerScroller scroller=new ViewPagerScroller(getActivity());
	scroller.setScrollDuration(500);
	scroller.initViewPagerScroll(viewPager);
	StatePager adaper =new StatePager(getFragmentManager(), listFragments);
	viewPager.setAdapter(adaper);
	viewPager.setOnPageChangeListener(new PagerListener());
	fragmentCar.setOnMarketCarNumChangeListener(new FragmentCar.onMarketCarNumChangeListener() {
		
		@Override
		public void MarketCarNumChange(String num) {
		  Shop_Car.setText(num);			
		}
	});
}
   
    
	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected void init(Bundle savedInstanceState) {

	}
	private void InitTextView()
	{
		Shop_Car=(TextView) view.findViewById(R.id.shop_num);
		Shop_Car.setOnClickListener(this);
		layout=(FrameLayout) view.findViewById(R.id.shop_layout);
		layout.setOnClickListener(this);
    	textView=(TextView) view.findViewById(R.id.textView1);
    	textView2=(TextView) view.findViewById(R.id.textView2);
    	textView3=(TextView) view.findViewById(R.id.textView3);
    	textView4=(TextView) view.findViewById(R.id.textView4);
    	textView.setOnClickListener(this);
    	textView2.setOnClickListener(this);
    	textView3.setOnClickListener(this);
    	textView4.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		// Resets every label to black and then highlights the tapped one; when the page changes
		// here, onPageSelected also runs, recoloring again and moving the indicator.
		textView.setTextColor(Color.parseColor("#000000"));
		textView2.setTextColor(Color.parseColor("#000000"));
		textView3.setTextColor(Color.parseColor("#000000"));
		textView4.setTextColor(Color.parseColor("#000000"));
		String phone=PreferenceUtils.getString("phone", "123456");
		Intent intent;
		switch (v.getId()) {
		case R.id.textView1:
			textView.setTextColor(getResources().getColor(R.color.global_color));
			viewPager.setCurrentItem(0);
			break;
		case R.id.textView2:
			textView2.setTextColor(getResources().getColor(R.color.global_color));
			viewPager.setCurrentItem(1);
			break;
		case R.id.textView3:
			textView3.setTextColor(getResources().getColor(R.color.global_color));
			viewPager.setCurrentItem(2);
			break;
		case R.id.textView4:
			textView4.setTextColor(getResources().getColor(R.color.global_color));
			viewPager.setCurrentItem(3);
			break;
		// The frame and the badge both open the cart, or show a toast and open LoginActivity when
		// the login check does not pass.
		case R.id.shop_layout:
			if(phone!="123456")
			{
				intent=new Intent(getActivity(),ShopCarActivity.class);
				startActivity(intent);
			}
			else
			{
				ToastUtil.showMessage(getActivity(), "您还没有登录，请登录后在操作");
				intent=new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.shop_num:
			if(phone!="123456")
			{
				intent=new Intent(getActivity(),ShopCarActivity.class);
				startActivity(intent);
			}
			else
			{
				ToastUtil.showMessage(getActivity(), "您还没有登录，请登录后在操作");
				intent=new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			
		default:
			break;
		}
		
	}

     class MyDiaListener implements ListviewAdapter.DiaListener
     {

		@Override
		public void onConfirm() {
			
		}

		@Override
		public void onCancel(int num) {
			// Adds num to the number the badge shows, so "3" with num 1 becomes "4"; the badge
			// text must parse as an int or parseInt throws.
			shopNum=Shop_Car.getText().toString();
	        int sum=Integer.parseInt(shopNum);
	        shopNum=String.valueOf(sum+num);
	        Shop_Car.setText(shopNum);
		}
     }
     class PagerListener implements ViewPager.OnPageChangeListener
     {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		@Override
		public void onPageSelected(int position) {
			textView.setTextColor(Color.parseColor("#000000"));
			textView2.setTextColor(Color.parseColor("#000000"));
			textView3.setTextColor(Color.parseColor("#000000"));
			textView4.setTextColor(Color.parseColor("#000000"));
			if(position==0)
			{
				textView.setTextColor(getResources().getColor(R.color.global_color));
				
			}
			if(position==1)
			{
				textView2.setTextColor(getResources().getColor(R.color.global_color));
			}
			if(position==2)
			{
				textView3.setTextColor(getResources().getColor(R.color.global_color));
			}
			if(position==3)
			{
				textView4.setTextColor(getResources().getColor(R.color.global_color));
				// On the cart page, cart data is loaded for the stored phone every time the page
				// is selected.
				String phone=PreferenceUtils.getString("phone", "123");
				if(phone!="123")
				{
					fragmentCar.loadCarData(phone);
				}
			}
			// Slides the indicator from its previous end point to screenW*position, on top of its
			// margin offset; with screenW 270, selecting page 2 moves it to 540. setFillAfter
			// keeps it there, and nowleft records the end point for the next slide.
			Animation animation=new TranslateAnimation(nowleft, screenW*position, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(100);
			animation.setRepeatMode(Animation.REVERSE);
			imageView.startAnimation(animation);
			nowleft=screenW*position;
			
		}
     }
     class MyPageMoveListener
     {
    	 
     }
     /**
      * On a parse error, result keeps the raw body and count stays empty, so the failure message
      * is sent unless the body is exactly "0", which posts an empty count.
      */
     RequestCallBack<String> getCountCallBack=new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			
			Log.e("-->", msg);
			handler.obtainMessage(GET_CarNum_Fa).sendToTarget();
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			String result=response.result;
			String count="";
			try {
				JSONObject jsonObject=new JSONObject(result);
				result=jsonObject.get("result").toString();
				count=jsonObject.get("cartItemsCount").toString();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(result.equals("0"))
			{
				// Posting through the handler moves the badge update from the network callback
				// into handleMessage.
				handler.obtainMessage(GET_CarNum_Su, count).sendToTarget();
			}
			else
			{
			handler.obtainMessage(GET_CarNum_Fa).sendToTarget();
			}}};
      /**
       * Sends the phone with a GET through the shared HttpHelper; the reply is handled by
       * getCountCallBack.
       */
      private void loadShopCount(String phone)
      {
    	  HttpHelper helper=HttpHelper.getInstance();
    	  List<NameValuePair> mValuePairs=new ArrayList<NameValuePair>();
    	  mValuePairs.add(new BasicNameValuePair("phone",phone));
    	  helper.doGet(getCountCallBack, Constants.Url.URL_GETMarketCar_GetCount, mValuePairs);
    	 
      }

	/**
	 * Returns to the first page, and does nothing if onCreateView has not yet created the pager.
	 */
	public void resetViewPager() {
		if (null != viewPager)
			viewPager.setCurrentItem(0);
	}
    
}
