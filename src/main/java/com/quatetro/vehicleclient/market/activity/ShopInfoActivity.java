/*
 * Shows one retail item's detail screen, identified by the "RetailPlanId" intent extra, with
 * prices, attributes, an image carousel, an optional web description and a two-tab pager for
 * comments and service text. onCreate finds the views and starts two GET requests, one for the
 * item and one for its comments. Each callback stores its parsed result in a field and posts a
 * message to `handler`, and `handler` does all view updates from those results. Comments are
 * parsed in full, then copied six at a time into `feedbacks`, the list the adapter reads. The buy
 * button POSTs to a cart endpoint and shows a dialog when the server answers "0".
 */
package com.quatetro.vehicleclient.market.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.app.Constants;
import com.quatetro.vehicleclient.component.activity.LoginActivity;
import com.quatetro.vehicleclient.control.helper.GsonHelper;
import com.quatetro.vehicleclient.control.helper.HttpHelper;
import com.quatetro.vehicleclient.model.bean.response.RetailPlan;
import com.quatetro.vehicleclient.model.bean.response.RetailPlanComment;
import com.quatetro.vehicleclient.model.bean.response.RetailPlanFeedbacks;
import com.quatetro.vehicleclient.ui.widget.CustomViewPager;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.ToastUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.maxwin.view.MyWebCView;
import me.maxwin.view.MyXListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopInfoActivity extends Activity implements View.OnClickListener{
	private MyWebCView wb_info;
	private FrameLayout ShopCar;
	private Button shop_Buy;
	private TextView shop_num;
	private TextView market_sale;
	private TextView market_dis;
	private TextView market_count;
	private TextView market_title;  //标题
	private TextView matket_text_nav; //购买须知导航
	private TextView market_text_con; //购买内容
	private TextView market_info;  //商品详情导航
	private TextView market_info_con; //商品详情内容
	private TextView shop_info_comment;
	private TextView shop_info_serve;
	private TextView shop_money_old;  //原价
	private TextView shop_money_now;  //现价
	private TextView ServerTextView;  //服务承诺内容
	private ImageView backcolor_comment;
	private ViewPager viewPager;
	private MyXListView CommentListview;
	private CommentAdapter comment_adapter;
	private List<RetailPlanFeedbacks> feedbacks;
	private RetailPlanComment comment;
	private List<View> viewlist;
	private LinearLayout layout_webview;

	private ScrollView scrollView;
	private List<RetailPlan.PlanAttr> planAttrs;
	/**
	 * Read from the launching intent and sent as "retailPlanId" in the item, comment and
	 * add-to-cart requests.
	 */
	private String RetailPlanId; //传递商品id
	private int ShopAmount;
	private ProgressDialog progressDialog;
    /**
     * Message codes dispatched by `handler`; code 0 is used separately to dismiss the progress
     * dialog.
     */
    private final int LoadComment_Data_Refresh = 2002;
	private final int LoadComment_Data_More = 2001;
	private final int LoadServer_Data_More = 2004;
	private final int LoadData_SC = 2005;                 //判断商品页面数据是否请求到
    /**
     * Used only for delayed runnables; `handler` below handles the message codes.
     */
    private Handler mHandler=new Handler();
	private RetailPlan retailPlan;
	private LinearLayout layout_image;
	private CustomViewPager imagePager;  //ViewPager 广告图
	private List<String> imagePathList;  //广告位图片路径集合
	private ImageView[] ImageViewList;   //广告位图片集合
	/**
	 * Raw pager position, which can be far larger than the image count; it is reduced modulo the
	 * image count where it is used.
	 */
	private int currentImgIndex; // 当前显示广告图片索引
	private LinearLayout linearLayout;  //点容器
	private TextView[] textDots;
	/**
	 * After InitBackColor this holds half the screen width, the width of one tab, not the full
	 * width.
	 */
	private int screenW;// 屏幕宽度
	private int pic_length;// 条的长度
	private int offset;// 条移动的偏移量
	private int nowleft;// 现在的位置
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.item_info);
		// The launching intent must carry extras, because getExtras() is dereferenced directly.
		RetailPlanId = getIntent().getExtras().getString("RetailPlanId");
		// initView must come first: it fills `viewlist` for initViewPager and finds the views the
		// async callbacks write into.
		initView();
		loadRetailPlanData();      //初始化主界面数据
		initViewPager();
		// Sets `backcolor_comment` and `screenW`, which the tab listener in initViewPager needs
		// when a page is selected.
		InitBackColor();
		loadCommentData();   
		// Posted rather than run at once, so the scroll takes effect after the first layout pass.
		scrollTopOnShow();
	}

	private void initView() {
		// The CommentAdapter below receives this same list object, so later add and clear calls
		// change what the list shows once the adapter is notified.
		feedbacks = new ArrayList<RetailPlanFeedbacks>();
		viewlist = new ArrayList<View>();
		imagePathList = new ArrayList<>();
		layout_webview = (LinearLayout) findViewById(R.id.layout_webview);
		// Kept hidden until initValue finds a non-empty "detailDescUrl" attribute.
		layout_webview.setVisibility(View.GONE);
		wb_info = (MyWebCView) findViewById(R.id.wb_shop_info);
		WebSettings webSettings = wb_info.getSettings();
		webSettings.setUseWideViewPort(true);  //适配手机屏幕
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);  //支持缩放
		webSettings.setBuiltInZoomControls(true);  //显示放大缩小
		wb_info.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false makes the WebView load followed links itself instead of passing
				// them to another app.
				return false;
			}

		});
		shop_money_old = (TextView)findViewById(R.id.shop_money_old);
		shop_money_now = (TextView)findViewById(R.id.shop_money_now);
		ShopCar = (FrameLayout)findViewById(R.id.shop_car_layout);
		ShopCar.setOnClickListener(this);
		shop_Buy = (Button)findViewById(R.id.shop_buy);
		shop_Buy.setOnClickListener(this);
		scrollView = (ScrollView)findViewById(R.id.scrollview);
		shop_num = (TextView)findViewById(R.id.shop_num);
		shop_num.setVisibility(View.GONE);
		market_sale = (TextView)findViewById(R.id.market_sale);
		market_dis = (TextView)findViewById(R.id.market_dic);
		market_count = (TextView)findViewById(R.id.market_count);
		market_title = (TextView)findViewById(R.id.market_title);
		matket_text_nav = (TextView)findViewById(R.id.matket_text_nav);
		market_text_con = (TextView)findViewById(R.id.market_text_con);
		market_info = (TextView)findViewById(R.id.market_info);
		market_info_con = (TextView)findViewById(R.id.market_info_con);
		shop_info_comment = (TextView)findViewById(R.id.shop_info_comment);
		shop_info_comment.setOnClickListener(this);
		shop_info_serve = (TextView)findViewById(R.id.shop_info_serve);
		shop_info_serve.setOnClickListener(this);
		// Page order matters: index 0 is the comment list and index 1 is the service text,
		// matching the tab cases in onPageSelected and onClick.
		View viewOne = getLayoutInflater().inflate(R.layout.item_pic_info_fr1, null);
		viewlist.add(viewOne);
		View viewTwo = getLayoutInflater().inflate(R.layout.item_pic_info_fr2, null);
		viewlist.add(viewTwo);
		CommentListview = (MyXListView) viewOne.findViewById(R.id.mylistView); 
		comment_adapter = new CommentAdapter(feedbacks);
		CommentListview.setAdapter(comment_adapter);
		CommentListview.setPullRefreshEnable(true);
		// Load-more starts off; loadMoreData turns it on only when unshown comments remain.
		CommentListview.setPullLoadEnable(false);
		MyXlistviewListener listener = new MyXlistviewListener();
		CommentListview.setMyXListViewListener(listener);
		ServerTextView = (TextView)viewTwo.findViewById(R.id.server_content);	
	}
	/**
	 * Called only from the LoadData_SC branch with a non-null `retailPlan`. It walks the attribute
	 * key/value pairs once. Some keys are matched with equals and others with contains, so keys
	 * such as "previewImage1" and "previewImage2" all add to the carousel list, in attribute
	 * order.
	 */
	private void initValue() {
		// 设置价格
		shop_money_now.setText(retailPlan.getCashPrice().toString());
		shop_money_old.setText(retailPlan.getOriginalPrice().toString());
		// Must follow setText, because setSolid rebuilds the span from the text currently in the
		// view.
		setSolid(shop_money_old);
			
		if (retailPlan.getDescription()!=null) {
			market_title.setText(retailPlan.getTitle());
		}
		if (retailPlan.isOnSale()) {
			market_sale.setText("有货");
		}else {
			market_sale.setText("缺货");
		}
		// A null or empty attribute list becomes an empty list, so the loop below is skipped.
		if (retailPlan.getPlanAttrs() != null && retailPlan.getPlanAttrs().size() != 0) {
			planAttrs = retailPlan.getPlanAttrs();
		}else {
			planAttrs = new ArrayList<>();
		}
		
		if (planAttrs.size() != 0) {
			for(int i = 0;i<planAttrs.size();i++){
				if(planAttrs.get(i).getK().equals("creditDesc")){
					if (!"".equals(planAttrs.get(i).getV()) && planAttrs.get(i).getV()!= null) {
						market_dis.setText(planAttrs.get(i).getV());
					}else {
						// An empty or null credit description is shown as two full-width spaces,
						// not as blank.
						market_dis.setText("　　");
					}
				}
				
				if(planAttrs.get(i).getK().equals("purchaseHintTitle")){
					if (!"".equals(planAttrs.get(i).getV()) && planAttrs.get(i).getV()!= null) {
						matket_text_nav.setText("　　"+planAttrs.get(i).getV());
					}else {
						// The purchase-hint heading is hidden when its value is empty or null.
						matket_text_nav.setVisibility(View.GONE);
					}
				}
				
				if(planAttrs.get(i).getK().equals("purchaseHint")){
					market_text_con.setText("　　"+planAttrs.get(i).getV());
				}
				if(planAttrs.get(i).getK().equals("detailDescTitle")){
					market_info.setText("　　"+planAttrs.get(i).getV());
				}
				
				if(planAttrs.get(i).getK().equals("detailDesc")){
					market_info_con.setText("　　"+planAttrs.get(i).getV());
				}
				
				if(planAttrs.get(i).getK().equals("serviceCommitment")){
					ServerTextView.setText(planAttrs.get(i).getV());
				}
				if(planAttrs.get(i).getK().contains("previewImage")){
					// initImagePager reads this list after initValue returns, so values collected
					// here decide the carousel content.
					imagePathList.add(planAttrs.get(i).getV());
				}
				if(planAttrs.get(i).getK().contains("detailDescUrl")){
					if(!"".equals(planAttrs.get(i).getV()) && planAttrs.get(i).getV() != null){
						layout_webview.setVisibility(View.VISIBLE);
						wb_info.loadUrl(planAttrs.get(i).getV());
					}
				}	
				// The value is parsed as a pixel height. A null or non-numeric value throws inside
				// Integer.valueOf and falls back to 400, while "600" gives a 600-pixel WebView.
				if(planAttrs.get(i).getK().contains("detailDescHeight")){ //详情wb的高度
					int height;
					try {
						height = Integer.valueOf(planAttrs.get(i).getV());
					} catch (Exception e) {
						height = 400; //失败或为空设置高度400
					}
					LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
					wb_info.setLayoutParams(params);
				}	
				// A "serviceCommitment" key matches both this contains check and the equals check
				// above; this branch runs second, so the indented text is what stays.
				if(planAttrs.get(i).getK().contains("serviceCommitment")){   //详情服务内容
					ServerTextView.setText("　　"+planAttrs.get(i).getV());
				}	
			}			
		}
	}
	public void scrollTopOnShow(){
		if (scrollView!=null) {
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.scrollTo(0, 0);
				}
			});
		}
	}
	/**
	 * The page listener resets both tab labels to black, highlights the selected one, and slides
	 * the underline bar to that tab.
	 */
	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		ViewPagerAdaper adaper = new ViewPagerAdaper(viewlist);
		viewPager.setAdapter(adaper);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				shop_info_comment.setTextColor(Color.parseColor("#000000"));
				shop_info_serve.setTextColor(Color.parseColor("#000000"));
				switch (position) {
				case 0:
					shop_info_comment.setTextColor(getResources().getColor(R.color.global_color));
					viewPager.setCurrentItem(0);
					break;
				case 1:
					shop_info_serve.setTextColor(getResources().getColor(R.color.global_color));
					viewPager.setCurrentItem(1);
					break;

				default:
					break;
				}
				// Moves from `nowleft` to `screenW * position`. On a 1080-pixel-wide screen
				// `screenW` is 540, so selecting page 1 animates to x 540 and page 0 back to 0.
				// setFillAfter keeps the bar at the end point, and `nowleft` records it as the
				// next start.
				Animation animation = new TranslateAnimation(nowleft, screenW* position, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(100);
				animation.setRepeatMode(Animation.REVERSE);
				backcolor_comment.startAnimation(animation);
				nowleft = screenW * position; 
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});

	}
	public void BackActivity(View view){
		finish();
	}
	// 添加中划线
	private void setSolid(TextView text) {
		String data = text.getText().toString();
		data = " " +data+ " ";
		SpannableString msp = new SpannableString(data);
		msp.setSpan(new StrikethroughSpan(), 0, data.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setText(msp);
	}
	@Override
	public void onClick(View v) {
		shop_info_comment.setTextColor(Color.parseColor("#000000"));
		shop_info_serve.setTextColor(Color.parseColor("#000000"));
		// The default "123456" is what the two branches below compare against to choose between
		// the cart flow and the login screen.
		String phone = PreferenceUtils.getString("phone", "123456");
		switch (v.getId()) {
		case R.id.shop_car_layout:
			if (phone != "123456") {
				Intent intent = new Intent(this, ShopCarActivity.class);
				startActivity(intent);
			}
			else {
				ToastUtil.showMessage(this, "您还没有登录，请登录后在操作");
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			}
			break;
		case R.id.shop_buy:
			if (phone != "123456") {
				// Adds this item to the cart on the server; the result dialog is shown from the
				// response callback.
				marketCarNumUp(phone);
			}
			else {
				ToastUtil.showMessage(this, "您还没有登录，请登录后在操作");
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			}
			break;
			
		case R.id.shop_info_comment:
			shop_info_comment.setTextColor(getResources().getColor(R.color.global_color));
			viewPager.setCurrentItem(0);
			break;
		case R.id.shop_info_serve:
			shop_info_serve.setTextColor(getResources().getColor(R.color.global_color));
			viewPager.setCurrentItem(1);
		default:
			break;
		}
	}

	/**
	 * Binds comment rows from the list it is given, which is the activity's `feedbacks`, and
	 * reuses row views through a tag-held holder.
	 */
	class CommentAdapter extends BaseAdapter {
		private List<RetailPlanFeedbacks> list;
		public CommentAdapter(List<RetailPlanFeedbacks> list) {
			this.list = list;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RetailPlanFeedbacks feedback = (RetailPlanFeedbacks) getItem(position);
			ViewHodle hodle;
			if (convertView == null) {
				hodle = new ViewHodle();
				convertView = getLayoutInflater().inflate(R.layout.item_pic_info_fr1_list, null);
				hodle.textContent = (TextView)convertView.findViewById(R.id.content);
				hodle.textTime = (TextView)convertView.findViewById(R.id.comment_time);
				hodle.textName = (TextView)convertView.findViewById(R.id.comment_name);
				convertView.setTag(hodle);
			}else {
				hodle = (ViewHodle) convertView.getTag();
			}
			hodle.textContent.setText(feedback.getComment());
			hodle.textName.setText(feedback.getMemberName());
			// Calls the adapter's own setSolid, not the activity's. It must follow setText because
			// it prefixes the text already set; "点评:" is 3 characters, so the span 0..3 colours
			// exactly that prefix.
			setSolid(hodle.textContent);
			hodle.textTime.setText(feedback.getPublished());
			return convertView;
		}
		
		private void setSolid(TextView text) {
			SpannableString msp = new SpannableString("点评:"+text.getText());
			msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.global_color)), 0, 3,
					   Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setText(msp);
		}
		class ViewHodle{
			TextView textName;
			TextView textContent;
			TextView textTime;
		}
	}
  
    /**
     * Copies the next `num` comments from the full parsed list into `feedbacks`, starting at the
     * current shown count. With 10 comments and num 6, the first call copies 0..5 and enables
     * load-more. The next call sees 6+6=12 ≥ 10, copies 6..9 and disables it. An equal sum also
     * takes the second branch. It does not notify the adapter; callers post a message for that.
     */
    private void loadMoreData(int num) {
    	int sum = comment.getRetailPlanFeedbacks().size();
    	// With zero parsed comments nothing is copied and load-more keeps its current setting.
    	if (sum != 0) {
			int count;
			if (feedbacks == null) {
				count = 0;
			}else {
				count = feedbacks.size();
			}
			if ((count + num) < sum) {    //还有剩余评论
				for(int i = count; i < count + num; i++){
					RetailPlanFeedbacks plan = comment.getRetailPlanFeedbacks().get(i);
					feedbacks.add(plan);
				}
				CommentListview.setPullLoadEnable(true);			
			}
			else {
				for(int i = count; i < sum; i++){
					RetailPlanFeedbacks plan = comment.getRetailPlanFeedbacks().get(i);
					feedbacks.add(plan);
				}
				CommentListview.setPullLoadEnable(false);			
			}
		}   
	}
     /**
      * Requests the full comment list for this item; the result arrives in `callBack`. It runs
      * from onCreate and from pull-to-refresh.
      */
     private void loadCommentData() {
    	 HttpHelper helper = HttpHelper.getInstance();
    	 List<NameValuePair> mValuePairs = new ArrayList<NameValuePair>();
    	 mValuePairs.add(new BasicNameValuePair("retailPlanId", RetailPlanId));
    	 helper.doGet(callBack, Constants.Url.URL_RETAIL_Feed, mValuePairs);
    }
     
     /**
      * On failure it only logs. On success it replaces the shown comments with the first six of
      * the fresh response.
      */
     RequestCallBack<String> callBack = new  RequestCallBack<String>(){
		
		@Override
		public void onFailure(HttpException error, String msg) {
			Log.e("-->", msg);
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			comment =  GsonHelper.jsonToObject(response.result, RetailPlanComment.class);
			if(comment!=null){
				// 清除集合中的元素 用于区分刷新
				if(feedbacks.size()!=0){
					feedbacks.clear();
				}
				loadMoreData(6);
				// List and count updates go through `handler` rather than running here.
				handler.obtainMessage(LoadComment_Data_Refresh).sendToTarget();	
			}
		}
		
	};
	/**
	 * Shows a progress dialog each time the activity starts and dismisses it through message 0
	 * after a fixed 2 seconds, whether or not the requests have finished.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		progressDialog = ProgressDialog.show(this, "提示", "正在加载,请稍后...");
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				handler.obtainMessage(0).sendToTarget();
			}
		}, 2000);
	}
	/**
	 * Created during activity construction without an explicit Looper, so it binds to the main
	 * thread and runs all the view updates posted by the callbacks.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:     //关闭之进度条
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();			
				}
				break;
			case LoadComment_Data_Refresh:
				if(comment==null){
					market_count.setText("(0)");
					shop_info_comment.setText("用户评论(0)");
				}else {
					// The counts use the size of the full parsed list, not the number of comments
					// currently shown.
					market_count.setText("("+comment.getRetailPlanFeedbacks().size()+")");
					shop_info_comment.setText("用户评论("+comment.getRetailPlanFeedbacks().size()+")");
				}
				// Stamps the pull-to-refresh header with the current time in "yyyy-MM-dd HH:mm"
				// form.
				long currentTime = System.currentTimeMillis();
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
				String sdate = format.format(currentTime);
				comment_adapter.notifyDataSetChanged();
				CommentListview.stopRefresh();
				CommentListview.setRefreshTime(sdate);
				break;
			// Both codes share this branch: redraw the list and end the load-more indicator.
			case LoadComment_Data_More:	// 加载更多后同样刷新列表
			case LoadServer_Data_More:	
				if (comment_adapter!=null) {
					comment_adapter.notifyDataSetChanged();
					CommentListview.stopLoadMore();					
				}
				break;
			case LoadData_SC:
				if (retailPlan!=null) {
					// initValue must run before initImagePager because it fills `imagePathList`,
					// which the carousel is built from.
					initValue();
					initImagePager();
				}else {
					// Reached when the item response could not be parsed, because `doget` posts
					// this message even when `retailPlan` is null.
					ToastUtil.showMessage(ShopInfoActivity.this, "不存在该商品");
				}
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * Both actions wait 2 seconds. Refresh fetches the comments again from the server; load-more
	 * only reveals the next six of the list already fetched.
	 */
	class MyXlistviewListener implements MyXListView.MyIXListViewListener{

		@Override
		public void onRefresh() {
			  mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadCommentData();
				}
			}, 2000);
		}
		@Override
		public void onLoadMore() {		
			  mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadMoreData(6);
					Message message = handler.obtainMessage();
					message.what = LoadComment_Data_More;
					message.obj = "";
					message.sendToTarget();
				}
			}, 2000);
		}	
	}
	
	/**
	 * Serves the fixed list of two tab pages; instantiateItem returns the page view itself, so
	 * isViewFromObject can compare by identity.
	 */
	class ViewPagerAdaper extends PagerAdapter{
		private List<View> views;
		public ViewPagerAdaper(List<View> viewlist){
			views = viewlist;
		}
		@Override
		public int getCount() {
			return views.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(views.get(position));//添加当前页卡
			return views.get(position);
		}
		
		public View getItemAtPosition(int position) {
			return views.get(position);
		}
	}
	/**
	 * Hides the carousel when no preview images were found and locks swiping when there is exactly
	 * one. The dots and image views are built by initDoc before this check.
	 */
	private void initImagePager() {
		imagePager = (CustomViewPager) this.findViewById(R.id.imagePager);
		linearLayout = (LinearLayout) findViewById(R.id.dotGroup);
		layout_image = (LinearLayout)findViewById(R.id.layout_image);
		initDoc();  // 初始化点容器
		if (imagePathList.size() == 0) {
			layout_image.setVisibility(View.GONE);
		}else {
			imagePager.setAdapter(new MyImagePagerAdapter());   //广告位Viewpager
			if (imagePathList.size() == 1) {
				imagePager.setScanScroll(false);   //不可滑动
			}
			if (imagePathList.size() > 1) {
				imagePager.setScanScroll(true);   //可以滑动
			}
			imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					currentImgIndex = position;
					// Highlights the dot at position modulo image count and resets the others;
					// with 3 images, position 7 lights dot 1.
					for (int i = 0; i < imagePathList.size(); i++) {
						if (i == currentImgIndex % imagePathList.size()) {
							textDots[i].setBackgroundColor(Color.parseColor("#FF0076"));
						} else {
							textDots[i].setBackgroundColor(getResources().getColor(R.color.global_color));
						}
					}
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		}
	}
	private void initDoc() {
		BitmapUtils bitmapUtils=new BitmapUtils(this);
		// 图片展示控件初始化
		ImageViewList = new ImageView[imagePathList.size() < 4 ? imagePathList.size() * 4 : imagePathList.size()]; // 初始化图片展示控件，少于4张时重复，翻页时同一控件不会同时在两页
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		for (int i = 0; i < ImageViewList.length; i++) {
			// 图片点击显示
			ImageView tempImg = new ImageView(this);
			tempImg.setLayoutParams(params);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.shop_info);
			// View i shows image i modulo the image count, which is how the repeated views reuse
			// the same few paths.
			bitmapUtils.display(tempImg,imagePathList.get(i % imagePathList.size()));
			ImageViewList[i] = tempImg;
		}
		// 小点初始化，初始化点容器
		textDots = new TextView[imagePathList.size()]; // 初始化小点
		for (int i = 0; i < imagePathList.size(); i++) {
			TextView dot = new TextView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					20, 6);
			layoutParams.leftMargin = 10;
			dot.setLayoutParams(layoutParams);
			dot.setBackgroundColor(getResources().getColor(R.color.global_color));
			if (i == 0) {                                                     // 设置默认选中索引
				dot.setBackgroundColor(Color.parseColor("#B18697"));
			}
			textDots[i] = dot;
			linearLayout.addView(dot);
		}		
	}
	/**
	 * Reports Integer.MAX_VALUE pages so the carousel can keep swiping in one direction. Each page
	 * position maps to an image view modulo the view array length. With 2 images and 8 views,
	 * position 5 uses view 5, and a tap opens the image viewer at index 5 % 2 = 1.
	 */
	class MyImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(ImageViewList[position
					% ImageViewList.length]);
		}
		@Override
		public Object instantiateItem(View container, final int position) {
			try {
				ImageViewList[position % ImageViewList.length]
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int index = position % imagePathList.size();
								Intent intent = new Intent(ShopInfoActivity.this,ShopInfoImageActivity.class);
								intent.putStringArrayListExtra("piclist", (ArrayList<String>) imagePathList);
								intent.putExtra("index", index);
								startActivity(intent);
							}
						});
				((ViewPager) container).addView(
						ImageViewList[position % ImageViewList.length], 0); // 对ViewPager页号求模获得当前图片控件
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ImageViewList[position % ImageViewList.length];
		}
	}
	/**
	 * With a 1080-pixel screen, `screenW` becomes 540, `pic_length` becomes 540 / 4 * 3 = 405 in
	 * integer steps, and `offset` becomes (540 - 405) / 2 = 67. The bar is 405 pixels wide and
	 * centred in the first tab by that margin.
	 */
	private void InitBackColor() {  // 初始化移动条长度
		backcolor_comment = (ImageView) findViewById(R.id.backcolor_comment);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		screenW = screenW/2;
		pic_length = screenW / 4 *3;   //移动条长度
		// This reads `offset` before the next line assigns it, so on the first call `nowleft` is
		// 0, the field default.
		nowleft = offset;
		offset = (screenW - pic_length) / 2;
		LayoutParams params = new LayoutParams(pic_length,
				LayoutParams.WRAP_CONTENT);
		params.leftMargin = offset;
		backcolor_comment.setLayoutParams(params);
	}
	
	/**
	 * Parses the item response and always posts LoadData_SC; the handler decides between filling
	 * the screen and showing the missing-item message.
	 */
	RequestCallBack<String> doget = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException error, String msg) {
			Log.e("-->", msg);
		}
		@Override
		public void onSuccess(ResponseInfo<String> response) {
			retailPlan = GsonHelper.jsonToObject(response.result, RetailPlan.class);		
				handler.obtainMessage(LoadData_SC,retailPlan).sendToTarget();		
		}
	};
	/**
	 * Sends the phone and item id as POST body parameters. The JSON "result" field decides the
	 * outcome: "0" opens the added-to-cart dialog, "-4" shows a server-error toast, and any other
	 * value shows nothing. If the body is not valid JSON, `result` stays "" and nothing is shown.
	 */
	private void marketCarNumUp(String phone) {
		List<NameValuePair> mValuePairs = new ArrayList<NameValuePair>();
		mValuePairs.add(new BasicNameValuePair("phone", phone));
		mValuePairs.add(new BasicNameValuePair("retailPlanId",RetailPlanId));
		RequestParams params = new RequestParams();
		params.addBodyParameter(mValuePairs);
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, Constants.Url.URL_GETMarketCar_Up, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("-->", msg);
					}
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String reString = response.result;
						String result = "";
						try {
							result = new JSONObject(reString).getString("result");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (result.equals("0")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(ShopInfoActivity.this);
							builder.setMessage("\n主人,您的商品加入购物车啦!\n");
							builder.setPositiveButton("查看购物车",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(ShopInfoActivity.this, ShopCarActivity.class);
									startActivity(intent);
									// Both dialog buttons close this screen; the positive one
									// opens the cart first.
									finish();
								}
							});
							builder.setNegativeButton("返回",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
							builder.show();
						}
						if(result.equals("-4")){
							ToastUtil.showMessage(ShopInfoActivity.this, "内部服务器错误");
						}
					}
				});
	}
	/**
	 * Uses "" as the phone default here, unlike onClick, and always sends location "sh" and
	 * needDetail "true" along with the item id.
	 */
	private void loadRetailPlanData() {
		String ph = PreferenceUtils.getString("phone", "");
		HttpHelper helper = HttpHelper.getInstance();
		List<NameValuePair> mValuePairs = new ArrayList<NameValuePair>();
		mValuePairs.add(new BasicNameValuePair("phone", ph));
		mValuePairs.add(new BasicNameValuePair("location", "sh"));
		mValuePairs.add(new BasicNameValuePair("retailPlanId", RetailPlanId));
		mValuePairs.add(new BasicNameValuePair("needDetail", "true"));
		helper.doGet(doget, Constants.Url.URL_RETAIL_PLAN, mValuePairs);
	}
}
