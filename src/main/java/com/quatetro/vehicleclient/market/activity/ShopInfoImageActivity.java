/*
 * Shows a list of picture URLs, passed in the "piclist" extra, as a swipeable gallery inside a
 * dialog-sized panel, opening on the page given by the "index" extra (default 0). onCreate reads
 * the extras, sizes the panel with initLayout and builds every ImageView up front in initImage.
 * Only then does it attach the pager adapter, which reads the ImageViewList array that initImage
 * fills. The adapter reports a near-endless page count and maps each page to a view by modulo, so
 * swiping wraps around the pictures.
 */
package com.quatetro.vehicleclient.market.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.ClientApp;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class ShopInfoImageActivity extends Activity implements View.OnClickListener{

	private ImageButton button;
	private ViewPager viewPager;
	private ArrayList<String> picList;
	private int index;
	/**
	 * Filled once by initImage; stays null when picList is empty, and the adapter then reports
	 * zero pages.
	 */
	private ImageView[] ImageViewList;

	private RelativeLayout relativeLayout;
	private FrameLayout.LayoutParams paramsR;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_shopinfo_image);

		picList = getIntent().getStringArrayListExtra("piclist");
		index = getIntent().getIntExtra("index", 0);

		button = (ImageButton) findViewById(R.id.shop_image_close);
		button.setOnClickListener(this);
		relativeLayout = (RelativeLayout) findViewById(R.id.shop_image_dialog);

		initLayout();
		
		initImage();
		viewPager = (ViewPager) findViewById(R.id.shop_imagepager);
		viewPager.setAdapter(new MyImagePagerAdapter());
		viewPager.setCurrentItem(index);
	}

	private void initLayout(){
		int width = getResources().getDisplayMetrics().widthPixels;
		// The panel is 85% of the screen width and 80% of the height left after the status bar; a
		// 1080x1920 screen with a 72px bar gives 918x1478.
		int height = getResources().getDisplayMetrics().heightPixels - getStatusBarHeight(0);

		paramsR =  (android.widget.FrameLayout.LayoutParams) relativeLayout.getLayoutParams();
		paramsR.width = (int) (width * 0.85);
		paramsR.height = (int) (height * 0.8);
		relativeLayout.setLayoutParams(paramsR);
	}
	/**
	 * Reads the status bar height by reflection on the platform's internal dimension class. A
	 * non-zero argument is returned without a lookup. If any step throws, the argument comes back
	 * unchanged, so a call with 0 yields 0 and the panel uses the full screen height.
	 */
	private int getStatusBarHeight(int statusBarHeight){
		if(statusBarHeight == 0){
			try {//获取状态栏高度
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int i = (Integer) field.get(o);
				statusBarHeight = ClientApp.getCtx().getResources().getDimensionPixelSize(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return statusBarHeight;
	}

	private void initImage(){
		if(picList.size() > 0){
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			// Example: 3 pictures give 12 views, and view i shows picture i % 3; 5 pictures give
			// exactly 5 views.
			ImageViewList = new ImageView[picList.size() < 4 ? picList.size() * 4 : picList.size()];// 少于4张时重复，翻页时同一控件不会同时在两页
			for(int i=0;i < ImageViewList.length;i++){
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// A copy already in the disk cache is decoded at once; otherwise BitmapUtils is
				// asked to load and display the URL into the view.
				File imageFile = bitmapUtils.getBitmapFileFromDiskCache(picList.get(i % picList.size()));
				if(imageFile != null && imageFile.exists()){
					imageView.setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath())); 
				}else{
					bitmapUtils.display(imageView, picList.get(i % picList.size()));
				}
				
				ImageViewList[i] = imageView;
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.shop_image_close:
			finish();
			break;
		}
	}

	class MyImagePagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			// Integer.MAX_VALUE gives an effectively endless pager; each position is reduced with
			// % ImageViewList.length, so with 12 views position 13 uses view 1.
			return ImageViewList == null ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(ImageViewList[position % ImageViewList.length]);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// The view is inserted at child index 0. Any exception from addView is only printed,
			// and the same view is still returned as the page key, which isViewFromObject compares
			// by identity.
			try{
				((ViewPager)container).addView(ImageViewList[position % ImageViewList.length], 0);
			}catch (Exception e) {
				e.printStackTrace();
			}

			return ImageViewList[position % ImageViewList.length];
		}
	}


}
