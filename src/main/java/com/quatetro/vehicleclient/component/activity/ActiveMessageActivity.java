/*
 * Shows a two-tab pager screen with one pull-to-refresh list of promotions (page 0) and one of
 * notices (page 1), each filled page by page from a GET endpoint. A network callback stores the
 * fetched page in a temp field and sets a first/next flag, then posts what-codes to the handler.
 * The handler merges the page into the backing list, refreshes the adapter and toggles load-more.
 * Each list has its own page counter, which is reset to 0 on resume, tab tap or pull-refresh and
 * incremented on load-more. A cursor image under the tab labels slides between tabs as the page
 * changes.
 */
package com.quatetro.vehicleclient.component.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.control.manager.AppManager;
import com.quatetro.vehicleclient.model.database.ActiveFavourableInfo;
import com.quatetro.vehicleclient.model.database.ActiveNoticeInfo;
import com.quatetro.vehicleclient.model.database.Page;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.ApiResult;
import com.quatetro.vehicleclient.utils.DateFormatUtils;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.StringUtils;
import com.lidroid.xutils.BitmapUtils;
import com.litesuits.http.data.Json;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.maxwin.view.XListView;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Tab labels, pager pages and list rows all route back through this activity, which owns the
 * shared list fields that both adapters read.
 */
public class ActiveMessageActivity extends BaseActivity implements View.OnClickListener{
	private ViewPager vpViewPager = null;
	private List<View> views = null;
	/**
	 * Pager position the cursor currently sits at; onPageSelected uses it as the animation's start
	 * point.
	 */
	private int originalIndex = 0;
	private ImageView cursor = null;
	private Animation animation = null;
	private XListView noticeList = null;
	private XListView favourableList = null;
	private TextView tvAct,tvMsg;
	
	private ActiveNoticeAdapter adapter;
	private ActiveFavourableAdapter activeFavourableAdapter;
	/**
	 * Used only inside the XListView callbacks to delay reloads; it is assigned at the end of
	 * onCreate, before any user pull can fire those callbacks.
	 */
	private Handler mHandler;
	private BitmapUtils imageFetcher;
	private int width;
	private List<ActiveNoticeInfo> activeNoticeInfos;
	/**
	 * Holds the last fetched notice page between the network callback and the handler, which
	 * consumes it and sets it back to null.
	 */
	private List<ActiveNoticeInfo> tempNotice;
	/**
	 * 0 means the fetched page is the first page and replaces the list, and 1 means it is
	 * appended. The initial 2 matches neither branch, so nothing is merged until a response sets
	 * it.
	 */
	private int isFirstNotice = 2;
	/**
	 * Zero-based notice page index sent as the "page" parameter.
	 */
	private int start = 0;
	private int favourStart = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_message);
		// Must run before the cursor sizing below, because it fills width from the display
		// metrics.
		window();
		cursor = (ImageView) findViewById(R.id.ivCursor);
		ViewGroup.LayoutParams para;
		para = cursor.getLayoutParams();
		// The cursor view spans half the screen, one tab's width for the two tabs.
		para.width = width / 2;
		cursor.setLayoutParams(para);
		
		tvAct = (TextView) findViewById(R.id.tvTag1);
		tvAct.setOnClickListener(this);
		tvMsg = (TextView) findViewById(R.id.tvTag2);
		tvMsg.setOnClickListener(this);
		//初始化页卡
		views = new ArrayList<View>();
		// Both pages are inflated up front, so their child lists can be looked up below before the
		// pager ever instantiates them.
		views.add(LayoutInflater.from(this).inflate(R.layout.favourable_activity, null));
		views.add(LayoutInflater.from(this).inflate(R.layout.message_notice, null));
		
		//实例化ViewPager
		vpViewPager = (ViewPager)findViewById(R.id.viewpager);
		vpViewPager.setAdapter(new MyPagerAdapter(views));
		vpViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		initCursor(views.size());
		AppManager.getAppManager().addActivity(this);
		imageFetcher = new BitmapUtils(this);
		activeNoticeInfos = new LinkedList<>();
		activeFavourableInfos = new LinkedList<>();
		
		// getItemAtPosition reads straight from the view list, so index 0 is the promotion page
		// and index 1 the notice page, in the order added above.
		MyPagerAdapter vpAdapter = (MyPagerAdapter) vpViewPager.getAdapter();
		View favourableView = vpAdapter.getItemAtPosition(0);
		View messageView = vpAdapter.getItemAtPosition(1);
		//消息
		noticeList = (XListView)messageView.findViewById(R.id.message_notice_list);
		favourableList = (XListView)favourableView.findViewById(R.id.favourable_activity_list);
		activeFavourableAdapter = new ActiveFavourableAdapter(this);
		favourableList.setAdapter(activeFavourableAdapter);
		// Pull-refresh resets the promotion page counter to 0, so the response is marked first and
		// replaces the list; load-more advances the counter and the response is appended. Both
		// wait 2000 ms before requesting.
		favourableList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						favourStart = 0;
						farvourableOnload();
					}
				}, 2000);
			}

			@Override
			public void onLoadMore() {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						favourStart ++ ;
						farvourableOnload();
					}
				}, 2000);
			}
		});
		adapter = new ActiveNoticeAdapter(this);
		noticeList.setAdapter(adapter);
		noticeList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						start = 0;
						onload();					}
				}, 2000);
			}

			@Override
			public void onLoadMore() {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						start ++ ;
						onload();					}
				}, 2000);
			}
		});
		// Created on the UI thread, so the delayed reload runnables run there too.
		mHandler = new Handler();
	}
	/**
	 * 计算屏幕宽度
	 */
	private void window() {
		// Reads the current display's pixel width into the width field.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
	}
	
	private int cursorWidth;
	private int offset;
	/**
	 * 初始化图片的位移像素
	 * @param tageNum	ViewPager页卡总数
	 */
	public void initCursor(int tageNum) {
		// Measures the cursor drawable's intrinsic width, which sets how far the image must be
		// shifted to centre it in a tab.
		cursorWidth = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.cursor).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Centres the cursor in the first tab. For example, with a 1080 px screen, 2 tabs and a
		// 100 px drawable: (540 - 100) / 2 = 220 px.
		offset = (screenW / tageNum - cursorWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.setTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
	}
	/**
	 * 返回
	 */
	public void backAction(View view) {
		this.finish();
	}

	/**
	 * 消息
	 */
	private void onload() {
		// The saved phone number (empty if none) identifies the user to the notice endpoint.
		String phone = PreferenceUtils.getString("phone", "");
		String url = HttpSender.getTargetV1URL("queryNotice");
		List<NameValuePair> params = new LinkedList<>();
		params.add(new BasicNameValuePair("phone", phone));
		// Requests 10 items from page start, so page 2 covers items 20 to 29.
		params.add(new BasicNameValuePair("page", String.valueOf(start)));
		params.add(new BasicNameValuePair("limit", "10"));
		params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
		// Every outcome ends with a what-0 message, including a non-200 status, a nonzero result,
		// a parse exception or a transport exception. This keeps the list's refresh and load-more
		// indicators from spinning forever.
		HttpSender.me().httpGet(url, params, new HttpSender.HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				int statusCode = response.getStatusLine().getStatusCode();
				try {
					if (statusCode == 200) {
						String content = IoUtils.readInputStream(response
								.getEntity().getContent());
						ApiResult result = Json.get().toObject(
								content, ApiResult.class);
						// A result of 0 is the only case that stores a page; on any other value
						// tempNotice keeps its current value, normally null after the last merge.
						if (result.result == 0) {
							Page page = result.getNotice(Page.class);
							tempNotice = page.getContent(ActiveNoticeInfo.class);
							// The server's first flag decides replace versus append in the handler
							// rather than the local start counter.
							if (page.first) {
								isFirstNotice = 0;
							} else {
								isFirstNotice = 1;
							}
							// The load-more toggle is posted before message 0, so the handler
							// applies it before merging and stopping the spinners.
							if (page.last) {
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(2);
							}
							handler.sendEmptyMessage(0);
						}else {
							handler.sendEmptyMessage(0);
						}
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					// Any failure while reading or parsing the response still posts message 0 so
					// the list UI finishes its refresh.
					handler.sendEmptyMessage(0);
				}
			}

			@Override 
			public void onExcepiont(Exception ex) {
				handler.sendEmptyMessage(0);
			}
		});
	}
	/**
	 * Promotion counterparts of tempNotice, activeNoticeInfos and isFirstNotice, with the same
	 * meanings and the same initial value of 2.
	 */
	private List<ActiveFavourableInfo> tempFavour;
	private List<ActiveFavourableInfo> activeFavourableInfos;
	private int isFirstFavour = 2;
	private void farvourableOnload() {
		String phone = PreferenceUtils.getString("phone", "");
		String url = HttpSender.getTargetV1URL("queryActivity");
		List<NameValuePair> params = new LinkedList<>();
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("page", String.valueOf(favourStart)));
		params.add(new BasicNameValuePair("limit", "10"));
		params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
		HttpSender.me().httpGet(url, params, new HttpSender.HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				int statusCode = response.getStatusLine().getStatusCode();
				try {
					if (statusCode == 200) {
						String content = IoUtils.readInputStream(response
								.getEntity().getContent());
						ApiResult result = Json.get().toObject(
								content, ApiResult.class);
						if (result.result == 0) {
							// Same flow as onload, but the page is read with getActivities and
							// reported with messages 3, 4 and 5 instead of 0, 1 and 2.
							Page page = result.getActivities(Page.class);
							tempFavour = page.getContent(ActiveFavourableInfo.class);
							if (page.first) {
								isFirstFavour = 0;
							} else {
								isFirstFavour = 1;
							}
							if (page.last) {
								handler.sendEmptyMessage(4);
							} else {
								handler.sendEmptyMessage(5);
							}
							handler.sendEmptyMessage(3);
						}else {
							handler.sendEmptyMessage(3);
						}
					} else {
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(3);
				}
			}

			@Override 
			public void onExcepiont(Exception ex) {
				handler.sendEmptyMessage(3);
			}
		});
	}
	/**
	 * Built on the UI thread during construction, so all list mutations and view updates run on
	 * that thread whatever thread the HTTP callback uses. Codes 0 to 2 drive the notice list and 3
	 * to 5 the promotion list.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String date;
			switch (msg.what) {
			case 0:
				// A null temp list means the request failed or was already merged, and only the
				// adapter and refresh indicators are updated.
				if (tempNotice != null) {
					if (isFirstNotice == 0) {
						// Replaces the list object itself; the adapter reads the field on every
						// call, so it picks up the new list.
						activeNoticeInfos = tempNotice;
					} else if (isFirstNotice == 1) {
						activeNoticeInfos.addAll(tempNotice);
					}
					tempNotice = null;
				}
				// Always stops both the refresh and load-more indicators and stamps the refresh
				// time, because the list does not record which of the two started the request.
				adapter.notifyDataSetChanged();
				date = DateFormatUtils.format(System.currentTimeMillis(),
						"yyyy-MM-dd HH:mm");
				noticeList.stopRefresh();
				noticeList.stopLoadMore();
				noticeList.setRefreshTime(date);
				break;
			// 1 means the server reported the last page, so load-more is disabled; 2 re-enables
			// it.
			case 1:
				noticeList.setPullLoadEnable(false);
				break;
			case 2:
				noticeList.setPullLoadEnable(true);
				break;
			// Same merge-and-stop sequence as case 0, applied to the promotion list.
			case 3:
				if (tempFavour != null) {
					if (isFirstFavour == 0) {
						activeFavourableInfos = tempFavour;
					} else if (isFirstFavour == 1) {
						activeFavourableInfos.addAll(tempFavour);
					}
					tempFavour = null;
				}
				activeFavourableAdapter.notifyDataSetChanged();
				date = DateFormatUtils.format(System.currentTimeMillis(),
						"yyyy-MM-dd HH:mm");
				favourableList.stopRefresh();
				favourableList.stopLoadMore();
				favourableList.setRefreshTime(date);
				break;
			case 4:
				favourableList.setPullLoadEnable(false);
				break;
			case 5:
				favourableList.setPullLoadEnable(true);
			}
			return true;
		}
	});
	
	
	class MyOnPageChangeListener implements  android.support.v4.view.ViewPager.OnPageChangeListener{
		public void onPageSelected(int position) {
			// one is the width of one tab. With offset 220 and cursor 100, one = 540, the distance
			// from tab 0 to tab 1, and two = 1080. Case 2 can only come from the adapter's page
			// count, which is 2 here.
			int one = offset * 2 +cursorWidth;
			int two = one * 2;
			if (position == 0) {
				tvAct.setTextColor(getResources().getColor(R.color.global_color));
				tvMsg.setTextColor(Color.parseColor("#404040"));
			} else if (position == 1) {
				tvMsg.setTextColor(getResources().getColor(R.color.global_color));
				tvAct.setTextColor(Color.parseColor("#404040"));
			}
			// Picks the animation from the previous position to the new one. Both ends are
			// absolute x offsets, so the start must match where fillAfter last left the cursor.
			switch (originalIndex) {
			case 0:
				if(position == 1){
					animation = new TranslateAnimation(0, one, 0, 0);
				}
				if (position == 2) {
					animation = new TranslateAnimation(0, two, 0, 0);
				}
				break;
			case 1:
				if (position == 0) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				}
				if(position == 2){
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				break;
			case 2:
				if (position == 1) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				if (position == 0) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			}
			// fillAfter keeps the cursor at the end position after the 300 ms slide instead of
			// snapping back.
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
			// Recorded after animating so the next page change starts from this position.
			originalIndex = position;
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	}
	/**
	 * Serves a fixed list of pre-inflated views, adding one to the pager when it is instantiated
	 * and removing it when destroyed.
	 */
	class MyPagerAdapter extends PagerAdapter{
		private List<View> views;
		public MyPagerAdapter(List<View> views){
			this.views = views;
		}
		@Override
		public int getCount() {
			return views.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is the right key.
			return view == object;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(views.get(position));
		}
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(views.get(position));
			return views.get(position);
		}
		/**
		 * Direct lookup into the backing list, independent of whether the pager has attached that
		 * page yet.
		 */
		public View getItemAtPosition(int position){
			return views.get(position);
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
		// Every resume reloads page 0 of both lists, so returning from a detail screen shows fresh
		// first pages.
		favourStart = 0;
		start = 0;
		farvourableOnload();
		onload();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// The analytics page name here must match the one passed to onPageStart in onResume.
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
	
	
	@Override
	public void onClick(View v) {
		// Tapping a tab reloads its first page and switches the pager. The switch fires
		// onPageSelected, which recolors the labels and moves the cursor.
		switch (v.getId()) {
		case R.id.tvTag1://活动
			favourStart = 0;
			farvourableOnload();
			vpViewPager.setCurrentItem(0);
			break;
		case R.id.tvTag2://消息
			start = 0;
			onload();
			vpViewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Rows read activeNoticeInfos at call time, so the count and items follow whichever list
	 * object the handler last installed.
	 */
	class ActiveNoticeAdapter extends BaseAdapter{
		private LayoutInflater inflater;

		ActiveNoticeAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return activeNoticeInfos.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position, not the info object.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row and its ViewHolder tag when given one, and inflates only when
			// convertView is null.
			View v = convertView;
			ViewHolder holder;
			if (v == null) {
				v = inflater.inflate(R.layout.item_active_notice, null);
				holder = new ViewHolder();
				holder.notice_time = (TextView)v.findViewById(R.id.notice_data);
				holder.notice_content = (TextView)v.findViewById(R.id.notice_content);
				v.setTag(holder);
			}else {
				holder = (ViewHolder)v.getTag();
			}
			final ActiveNoticeInfo activeNoticeInfo = activeNoticeInfos.get(position);
			// Blank fields are set to an empty string explicitly; otherwise a recycled row would
			// keep the previous item's text.
			if (!StringUtils.isBlank(activeNoticeInfo.created)) {
				holder.notice_time.setText(activeNoticeInfo.created);
			}else {
				holder.notice_time.setText("");
			}
			if (!StringUtils.isBlank(activeNoticeInfo.content)) {
				holder.notice_content.setText(activeNoticeInfo.content);
			}else {
				holder.notice_content.setText("");
			}
			return v;
		}
		
	}
	
	
	/**
	 * Renders promotions from activeFavourableInfos. Each row opens a detail screen for its item's
	 * id.
	 */
	class ActiveFavourableAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		ActiveFavourableAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return activeFavourableInfos.size();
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
			View v = convertView;
			FavourableViewHolder holder;
			if(v == null){
				v = inflater.inflate(R.layout.item_favourable, null);
				holder = new FavourableViewHolder();
				holder.favourable_time = (TextView)v.findViewById(R.id.favourable_time);
				holder.favourable_content = (TextView)v.findViewById(R.id.favourable_content);
				holder.favourable_title = (TextView)v.findViewById(R.id.favourable_title);
				holder.favourable_statue = (TextView)v.findViewById(R.id.favourable_statue);
				holder.favourable_active = (ImageView)v.findViewById(R.id.favourable_active);
				v.setTag(holder);
			}else {
				holder = (FavourableViewHolder)v.getTag();
			}
			// A null entry leaves the row as it was, with its recycled contents and click
			// listener.
			final ActiveFavourableInfo activeFavourableInfo = activeFavourableInfos.get(position);
			if (activeFavourableInfo != null) {
				// The time line shows only when both start and end are present, as
				// "活动时间:start~end".
				if (StringUtils.isBlank(activeFavourableInfo.start)
						|| StringUtils.isBlank(activeFavourableInfo.end)) {
					holder.favourable_time.setText("");
				} else {
					holder.favourable_time.setText("活动时间" + ":"
							+ activeFavourableInfo.start + "~"
							+ activeFavourableInfo.end);
				}

				if (!StringUtils.isBlank(activeFavourableInfo.content)) {
					holder.favourable_content.setText(activeFavourableInfo.content);
				} else {
					holder.favourable_content.setText("");
				}
				
				if (!StringUtils.isBlank(activeFavourableInfo.title)) {
					holder.favourable_title.setText(activeFavourableInfo.title);
				} else {
					holder.favourable_title.setText("");
				}
				
				// Status 2 or 3 shows the ended label, 0 the upcoming label and 1 the ongoing
				// label. Any other value leaves the text and background from the recycled row.
				if(activeFavourableInfo.status == 3 || activeFavourableInfo.status == 2){
					holder.favourable_statue.setText("已结束");
					holder.favourable_statue.setBackgroundResource(R.drawable.item_favourable_end);
				}else if (activeFavourableInfo.status == 0) {
					holder.favourable_statue.setText("即将开始");
					holder.favourable_statue.setBackgroundResource(R.drawable.item_favourable_to_begin);
				}else if (activeFavourableInfo.status == 1) {
					holder.favourable_statue.setText("进行中");
					holder.favourable_statue.setBackgroundResource(R.drawable.item_favourable_ongoing);
				}
				// The placeholder is set first so a recycled row never shows another item's
				// picture. The remote image then replaces it only when a picture URL is present.
				holder.favourable_active.setImageResource(R.drawable.favourable_active_bg);
				if (!StringUtils.isBlank(activeFavourableInfo.picture)) {
					imageFetcher.display(holder.favourable_active, activeFavourableInfo.picture);

				}
				
				// The listener is replaced on every bind so it captures this row's item. The
				// detail activity receives the item's id under the "favourable" extra.
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent favourableIntent = new Intent();
						favourableIntent.setClass(ActiveMessageActivity.this, FavourableActiveActivity.class);
						favourableIntent.putExtra("favourable", activeFavourableInfo.id);
						startActivity(favourableIntent);
					}
				});
			}
			return v;
		}
	}
	/**
	 * Cached child views of one promotion row, stored as the row's tag.
	 */
	final class FavourableViewHolder{
		public TextView favourable_time,favourable_content,favourable_statue,favourable_title;
		public ImageView favourable_active;
	}
	
	final class ViewHolder{
		public TextView notice_time,notice_content;
	}
	
	/**
	 * Reloads the notice page at the current start index whenever a broadcast is received.
	 */
	class HomeRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			onload();
		}
	}

}
