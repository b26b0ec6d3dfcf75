/*
 * Shows the user's coupons and gift cards as two pages of a ViewPager, each page holding an
 * XListView with pull-to-refresh and load-more. loadMyCoupons and loadCards each send a GET with
 * the saved phone number, a page index and a limit of 10, then replace or append adapter rows
 * according to the returned page's first flag. The callback Handler turns what codes 0 to 5 into
 * list changes: codes 0 and 3 end the refresh or load-more animation and toggle the empty-list
 * tip, while 1/2 and 4/5 switch load-more off or on. Switching pages updates binStatus, which the
 * add button passes to the binding screen.
 */
package com.quatetro.vehicleclient.component.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.component.activity.main.adapter.MyCardPackageAdapter;
import com.quatetro.vehicleclient.component.activity.main.adapter.MyCouponAdapter;
import com.quatetro.vehicleclient.component.activity.main.adapter.MyPagerAdapter;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.model.database.MyCardPackage;
import com.quatetro.vehicleclient.model.database.MyCoupon;
import com.quatetro.vehicleclient.model.database.Page;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.ApiResult;
import com.quatetro.vehicleclient.utils.DateFormatUtils;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.wheelview.MyOnPageChangeListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.litesuits.http.data.Json;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.maxwin.view.XListView;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicNameValuePair;

public class MyTicketActivity extends BaseActivity {
    /**
     * 优惠券和洗车卡的文字提示控件
     */
    @ViewInject(R.id.btn_ticket_addticket)
    private Button btnAddTicket;
    @ViewInject(R.id.tv_ticket_wash)
    private TextView tvCard;
    @ViewInject(R.id.tv_ticket_coupon)
    private TextView tvCoupon;
    /**
     * cursor画线的背景<br>
     * Viewpager容器中的view
     */
    @ViewInject(R.id.img_ticket_cursor)
    private ImageView cursor;
    @ViewInject(R.id.viewpager_my_ticket)
    private ViewPager viewPage;
    /**
     * The two inflated page layouts, index 0 for coupons and 1 for cards; initView reads each
     * page's widgets by these indexes, and onClick uses the same indexes with setCurrentItem.
     */
    private List<View> views;
    /**
     * Viewpager适配器
     */
    private MyPagerAdapter pagerAdapter;
    /**
     * 优惠券和洗车卡的listview控件
     */
    private XListView lvCoupon;
    private XListView lvCard;
    /**
     * listview适配器
     */
    private MyCouponAdapter couponAdapter; // 优惠券的适配器
    private MyCardPackageAdapter cardAdapter; // 洗车卡的适配器

    /**
     * Receives the page count and the cursor and tab views; its callbacks keep binStatus and the
     * add button label in step with the visible page.
     */
    private MyOnPageChangeListener pageListener;

    private List<MyCoupon> dataMyCoupon;

    private List<MyCardPackage> dataCardPackage; // 洗车卡数据

    private String phoneNumber; // 手机号码

    /**
     * Set only by the page-change callbacks and sent as the binStatus extra when opening
     * BindingCouponActivity; it starts at 0 because the pager opens on page 0.
     */
    private int binStatus = 0; // 绑定状态 0代表绑定优惠券 1代表绑定洗车卡

    /**
     * Plain Handler with no callback, used only to delay refresh and load-more requests by 2000
     * ms; UI updates go through handler instead.
     */
    private Handler mHandler;

    /**
     * Sent as the page parameter; a refresh sets it back to 0 and each load-more adds 1, so the
     * third load-more after a refresh requests page 3.
     */
    private int start = 0; // 优惠券的开始条数
    private int startCard = 0; // 洗车卡的开始条数

    private LinearLayout llCouponTip; // 优惠券提示
    private LinearLayout llCardTip; // 洗车卡提示

    /**
     * Built in a field initializer, so it is bound to the looper of the thread that constructs the
     * activity, the main thread; the loaders' timer threads and HTTP callbacks reach the lists
     * only by sending it what codes.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String time;
            switch (msg.what) {
                case 0:
                    // For example, a response with no coupons leaves getCount() at 0, so the empty
                    // tip is shown; one or more rows hide it.
                    if (couponAdapter.getCount() > 0) {
                        llCouponTip.setVisibility(View.GONE);
                    } else {
                        llCouponTip.setVisibility(View.VISIBLE);
                    }
                    // Stamps the list header with the time of this stop, formatted as
                    // year-month-day hour:minute.
                    time = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
                    lvCoupon.stopRefresh();
                    lvCoupon.stopLoadMore();
                    lvCoupon.setRefreshTime(time);
                    break;
                case 1:
                    // Sent when the server marks the loaded coupon page as last, so the list
                    // offers no further load-more.
                    lvCoupon.setPullLoadEnable(false);
                    break;
                case 2:
                    lvCoupon.setPullLoadEnable(true);
                    break;
                case 3:
                    // Same handling as case 0, applied to the card page's list and tip.
                    if (cardAdapter.getCount() > 0) {
                        llCardTip.setVisibility(View.GONE);
                    } else {
                        llCardTip.setVisibility(View.VISIBLE);
                    }
                    time = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
                    lvCard.stopRefresh();
                    lvCard.stopLoadMore();
                    lvCard.setRefreshTime(time);
                    break;
                case 4:
                    lvCard.setPullLoadEnable(false);
                    break;
                case 5:
                    lvCard.setPullLoadEnable(true);
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ticket);
        // Fills the @ViewInject fields; it must run after setContentView and before initView,
        // which uses btnAddTicket, tvCoupon, tvCard and viewPage.
        ViewUtils.inject(this);
        initView();
        // Both lists load at once on entry, each from page 0.
        loadMyCoupons();
        loadCards();
    }

    private void initView() {
        dataMyCoupon = new ArrayList<>();
        dataCardPackage = new ArrayList<>();
        // The phone number saved in preferences keys both queries; if none is saved an empty
        // string is sent.
        phoneNumber = PreferenceUtils.getString("phone", "");

        cursor = (ImageView) findViewById(R.id.img_ticket_cursor);
        ViewGroup.LayoutParams params = cursor.getLayoutParams();
        // The cursor spans half the screen width, one half per tab; on a 1080-pixel-wide screen it
        // is 540 pixels.
        params.width = getResources().getDisplayMetrics().widthPixels / 2;
        cursor.setLayoutParams(params);
        mHandler = new Handler();
        views = new ArrayList<>();
        // Order matters: the coupon page must be added first and the card page second, since every
        // later lookup uses indexes 0 and 1.
        views.add(LayoutInflater.from(this).inflate(R.layout.viewpager_item_coupon, null));
        views.add(LayoutInflater.from(this).inflate(R.layout.viewpager_item_wash, null));

        pageListener = new MyOnPageChangeListener(MyTicketActivity.this, views.size(), cursor, tvCoupon,
                tvCard, new MyOnPageChangeListener.PageChangeListener() {
            @Override
            public void changeToLeft() {
                binStatus = 0;
                btnAddTicket.setText("添加优惠券");
            }

            @Override
            public void changeToRight() {
                binStatus = 1;
                btnAddTicket.setText("添加礼品券");
            }
        });

        pagerAdapter = new MyPagerAdapter(views);
        viewPage.setOnPageChangeListener(pageListener);
        viewPage.setAdapter(pagerAdapter);
        viewPage.setCurrentItem(0);

        View viewCoupon = views.get(0);
        View viewCard = views.get(1);
        // The tips and lists live inside the inflated page views, so they are found there and not
        // in the activity layout.
        llCouponTip = (LinearLayout) viewCoupon.findViewById(R.id.ll_item_coupon_tip);
        llCardTip = (LinearLayout) viewCard.findViewById(R.id.ll_item_card_tip);

        lvCoupon = (XListView) viewCoupon.findViewById(R.id.lv_viewpager_coupon);
        lvCard = (XListView) viewCard.findViewById(R.id.lv_viewpager_wash);
        couponAdapter = new MyCouponAdapter(this);
        cardAdapter = new MyCardPackageAdapter(this);
        // After a card is bound from within the list, the card list reloads with the current
        // startCard value.
        cardAdapter.setBindSuccessListener(new MyCardPackageAdapter.BindSuccessListener() {
            @Override
            public void bindCallBack() {
                loadCards();
            }
        });
        lvCard.setAdapter(cardAdapter);
        lvCoupon.setAdapter(couponAdapter); // 绑定适配器
        lvCoupon.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() { // 下拉刷新
                // The request runs 2 seconds after the gesture; start is reset inside the Runnable
                // so the reset and the load happen together.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        start = 0;
                        loadMyCoupons();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore() { // 加载更多
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Load-more advances the page index before loading; the returned page's
                        // first flag then makes the adapter append.
                        start += 1;
                        loadMyCoupons();
                    }
                }, 2000);
            }
        });
        lvCard.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() { // 下拉刷新
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startCard = 0;
                        loadCards();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore() { // 加载更多
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startCard += 1;
                        loadCards();
                    }
                }, 2000);
            }
        });
    }

    /**
     * 加载我的优惠券
     */
    private void loadMyCoupons() {
        // Starts a thread that sends code 0 after 2 seconds whatever the HTTP outcome; the
        // response path also sends code 0 when it finishes, and both lead to the same stop
        // handling.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    handler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        String url = HttpSender.getTargetV1URL("queryCoupons");
        List<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("phone", phoneNumber));
        params.add(new BasicNameValuePair("page", String.valueOf(start)));
        params.add(new BasicNameValuePair("limit", "10"));
        params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
        HttpSender.me().httpGet(url, params, new HttpSender.HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                StatusLine sl = response.getStatusLine();
                int statusCode = sl.getStatusCode();
                try {
                    // Only a 200 status is read; any other status sends nothing from here, leaving
                    // the 2-second thread to stop the refresh.
                    if (statusCode == 200) {
                        String content = IoUtils.readInputStream(response.getEntity()
                                .getContent());
                        ApiResult result = Json.get().toObject(content, ApiResult.class);
                        // A result of 0 marks success; any other value skips the adapter update
                        // but still sends code 0 below.
                        if (result.result == 0) {
                            Page page = result.getCoupons(Page.class);
                            dataMyCoupon = page.getContent(MyCoupon.class);
                            // The server's first flag, not start, decides between replacing and
                            // appending rows: after a refresh start is 0, and the page returned as
                            // first replaces every row.
                            if (page.first) {
                                couponAdapter.setData(dataMyCoupon);
                            } else {
                                couponAdapter.addData(dataMyCoupon);
                            }
                            // A last page sends code 1 to turn load-more off; otherwise code 2
                            // turns it on, so a list that later gains pages offers load-more
                            // again.
                            if (page.last) {
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        }
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    // Reading or parsing failures still end the refresh through code 0.
                    handler.sendEmptyMessage(0);
                    e.printStackTrace();
                }
            }

            @Override
            public void onExcepiont(Exception ex) {
                // Transport errors also end the refresh; the page index is left as it was.
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * 加载洗车卡数据
     */
    private void loadCards() {
        // Mirrors loadMyCoupons, using codes 3, 4 and 5, the startCard index and the queryCards
        // endpoint.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    handler.sendEmptyMessage(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        String url = HttpSender.getTargetV1URL("queryCards");
        List<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("phone", phoneNumber));
        params.add(new BasicNameValuePair("page", String.valueOf(startCard)));
        params.add(new BasicNameValuePair("limit", "10"));
        params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
        HttpSender.me().httpGet(url, params, new HttpSender.HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                StatusLine sl = response.getStatusLine();
                int statusCode = sl.getStatusCode();
                try {
                    if (statusCode == 200) {
                        String content = IoUtils.readInputStream(response.getEntity()
                                .getContent());
                        ApiResult result = Json.get().toObject(content, ApiResult.class);
                        if (result.result == 0) {
                            // Cards arrive under a different key of the result and are read with
                            // getCards.
                            Page pageCard = result.getCards(Page.class);
                            dataCardPackage = pageCard.getContent(MyCardPackage.class);
                            if (pageCard.first) {
                                cardAdapter.setData(dataCardPackage);
                            } else {
                                cardAdapter.addData(dataCardPackage);
                            }
                            if (pageCard.last) {
                                handler.sendEmptyMessage(4);
                            } else {
                                handler.sendEmptyMessage(5);
                            }
                        }
                        handler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(3);
                    e.printStackTrace();
                }
            }

            @Override
            public void onExcepiont(Exception ex) {
                handler.sendEmptyMessage(3);
            }
        });
    }

    public void backAction(View v) {
        finish();
    }

    /**
     * Routes clicks by view: the tab labels switch pages, the share button opens
     * RecommendFriendsActivity, and the add button and both bind buttons open
     * BindingCouponActivity.
     */
    public void onClick(View v) {
        if (v == tvCoupon) {
            viewPage.setCurrentItem(0);
        } else if (v == tvCard) {
            viewPage.setCurrentItem(1);
        } else if (v.getId() == R.id.btn_coupon_share) { // 分享
            Intent toShare = new Intent(MyTicketActivity.this, RecommendFriendsActivity.class);
            startActivity(toShare);
        } else if (v == btnAddTicket || v.getId() == R.id.btn_coupon_bind
                || v.getId() == R.id.btn_gift_bind) { // 加号绑定优惠券
            // binStatus reflects the page visible at the click, so the target screen binds coupons
            // from page 0 and gift cards from page 1.
            Intent toAddTicket = new Intent(MyTicketActivity.this, BindingCouponActivity.class);
            toAddTicket.putExtra("binStatus", binStatus);
            startActivity(toAddTicket);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SplashScreen"); // 统计页面(仅有Activity的应用中SDK自动调用，不需要单独写)
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen"); // 保证 onPageEnd 在onPause 之前调用
        MobclickAgent.onPause(this);
    }
}
