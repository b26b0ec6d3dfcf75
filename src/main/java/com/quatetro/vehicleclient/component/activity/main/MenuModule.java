/*
 * Shows a two-page tabbed screen: a ViewPager holds a notice list and a promotional-activity list,
 * and each list is a pull-to-refresh XListView filled by paged HTTP queries. onCreate injects the
 * views, builds the pager and selects the first tab. Each onResume resets both page counters and
 * fetches the first page of both lists. Each HTTP callback posts the list replacement or append to
 * the handler field, then sends what-codes that refresh the adapter, stop the spinners and toggle
 * load-more, so list changes and view updates run through one queue in order. Tab taps and page
 * swipes move the pager and slide the cursor image under the tabs.
 */
package com.quatetro.vehicleclient.component.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.component.activity.FavourableActiveActivity;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.model.database.ActiveFavourableInfo;
import com.quatetro.vehicleclient.model.database.ActiveNoticeInfo;
import com.quatetro.vehicleclient.model.database.Page;
import com.quatetro.vehicleclient.utils.ApiResult;
import com.quatetro.vehicleclient.utils.DateFormatUtils;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.litesuits.http.data.Json;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.maxwin.view.XListView;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MenuModule extends BaseModule implements View.OnClickListener {
    /**
     * 对应ViewPager的内容
     */
    private List<View> contentViews;
    /**
     * 下方下划线宽度
     */
    private int cursorWidth;
    /**
     * 消息Lv
     */
    private XListView msgLv;
    /**
     * 优惠活动Lv
     */
    private XListView actLv;

    /**
     * 数据适配器
     */
    private ActiveNoticeAdapter msgAdapter;
    /**
     * Adapter for the activity page. Like msgAdapter, it reads its backing list field on every
     * call, so replacing that list is enough to change what it shows.
     */
    private ActiveFavourableAdapter activeFavourableAdapter;
    /**
     * 模块UI
     */
    private MenuHolder menuHolder;
    /**
     * 公告数据
     */
    private List<ActiveNoticeInfo> activeNoticeInfos;
    /**
     * 优惠数据
     */
    private List<ActiveFavourableInfo> activeFavourableInfos;
    /**
     * Delays each refresh or load-more request by 2000 ms. The listeners read this field when they
     * fire, so they use the Handler assigned at the end of initViewPager.
     */
    private Handler mHandler = new Handler();
    /**
     * Pager index the cursor image currently sits under. onPageSelected animates from this index
     * and then stores the new one.
     */
    private int  originalIndex = 0;
    private Animation animation;
    /**
     * Page number sent as "page" for notices. It is 0 on refresh and in initFavour, and each
     * load-more adds 1 before fetching the next 10 items.
     */
    private int start = 0;
    /**
     * Same paging counter as start, but for the activity list.
     */
    private int actStart = 0;

    public MenuModule(Context context, View mView) {
        super(context, mView);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The module and then the holder are injected from moduleView. The holder must be filled
        // before initViewPager, which uses menuHolder.contentVp.
        ViewUtils.inject(this, moduleView);
        menuHolder = new MenuHolder();
        ViewUtils.inject(menuHolder, moduleView);
        // Both lists exist before the adapters are attached, because getCount dereferences them as
        // soon as a list view asks for its size.
        activeNoticeInfos = new LinkedList<>();
        activeFavourableInfos = new LinkedList<>();
        initViewPager();
        menuHolder.msgTV.setOnClickListener(this);
        menuHolder.actTv.setOnClickListener(this);
        // Runs onClick with the msgTv id, which highlights that tab and shows page 0.
        menuHolder.msgTV.performClick();
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        contentViews = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(moduleContext);
        // The page order is fixed: index 0 is the notice list and index 1 the activity list. The
        // findViewById calls below and onClick both rely on it.
        contentViews.add(inflater.inflate(R.layout.activity_event_item1, null));
        contentViews.add(inflater.inflate(R.layout.activity_event_item2, null));
        MyViewPagerAdapter adapter = new MyViewPagerAdapter(contentViews);
        menuHolder.contentVp.setAdapter(adapter);
        MyViewPagerListener listener = new MyViewPagerListener();
        menuHolder.contentVp.setOnPageChangeListener(listener);
        // The lists are looked up inside the inflated pages, not in moduleView, because they live
        // only in those page layouts.
        msgLv = (XListView) contentViews.get(0).findViewById(R.id.msgLv);

        actLv = (XListView) contentViews.get(1).findViewById(R.id.actLv);

        msgAdapter = new ActiveNoticeAdapter(moduleContext);
        activeFavourableAdapter = new ActiveFavourableAdapter(moduleContext);
        msgLv.setAdapter(msgAdapter);
        msgLv.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh waits 2000 ms, then asks again for the page with index 0. The
                // callback replaces the list when the response reports page.first.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        start = 0;
                        onload();

                    }
                }, 2000);

            }

            @Override
            public void onLoadMore() {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Load-more moves to the next page. The callback appends that page unless
                        // the response marks it as first.
                        start++;
                        onload();

                    }
                }, 2000);
            }
        });
        actLv.setAdapter(activeFavourableAdapter);
        actLv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actStart = 0;
                        farvourableOnload();

                    }
                }, 2000);
            }

            @Override
            public void onLoadMore() {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actStart++;
                        farvourableOnload();
                    }
                }, 2000);
            }
        });

        // The field is replaced after the listeners are set. They look it up at call time, so this
        // new Handler does the delaying.
        mHandler = new Handler();
    }

    /**
     * 加载数据
     */
    private void onload() {
        // The phone number comes from preferences and falls back to "" when none is stored.
        String phone = PreferenceUtils.getString("phone", "");
        String url = HttpSender.getTargetV1URL("queryNotice");
        List<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("page", String.valueOf(start)));
        // Each request asks for 10 items per page.
        params.add(new BasicNameValuePair("limit", "10"));
        params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
        HttpSender.me().httpGet(url, params, new HttpSender.HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                int code = response.getStatusLine().getStatusCode();
                try {
                    // Only status 200 with result 0 counts as success. Every other path, including
                    // exceptions, still sends message 0, so the refresh and load-more spinners
                    // always stop.
                    if (code == 200) {
                        String json = IoUtils.readInputStream(response.getEntity().getContent());
                        ApiResult apiResult = Json.get().toObject(json, ApiResult.class);
                        if (apiResult.result == 0) {
                            Page page = apiResult.getNotice(Page.class);
                            List<ActiveNoticeInfo> noticeInfos = page.getContent(ActiveNoticeInfo.class);
                            // The list change is posted to the same handler before messages 1 or 2
                            // and 0. The queue runs them in order, so notifyDataSetChanged always
                            // sees the updated list.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 列表数据只在主线程中修改
                                    if (page.first) {
                                        activeNoticeInfos = noticeInfos;
                                    } else {
                                        activeNoticeInfos.addAll(noticeInfos);
                                    }
                                }
                            });
                            // When this is the last page, message 1 turns pull-to-load-more off;
                            // otherwise message 2 turns it back on.
                            if (page.last) {
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(0);
                }

            }

            @Override
            public void onExcepiont(Exception e) {
                // A transport failure also sends message 0, so the list view leaves its loading
                // state.
                handler.sendEmptyMessage(0);
            }
        });


    }

    /**
     * Mirrors onload for the activity list. It uses actStart, the queryActivity endpoint,
     * getActivities and the message codes 3 to 5 instead of 0 to 2.
     */
    private void farvourableOnload() {
        String phone = PreferenceUtils.getString("phone", "");
        final String url = HttpSender.getTargetV1URL("queryActivity");
        List<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("page", String.valueOf(actStart)));
        params.add(new BasicNameValuePair("limit", "10"));
        params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
        HttpSender.me().httpGet(url, params, new HttpSender.HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                int code = response.getStatusLine().getStatusCode();
                try {
                    if (code == 200) {
                        String json = IoUtils.readInputStream(response.getEntity().getContent());
                        ApiResult apiResult = Json.get().toObject(json, ApiResult.class);
                        if (apiResult.result == 0) {
                            // Activity pages come from getActivities, while notices come from
                            // getNotice. Both are parsed into the same Page type.
                            Page page = apiResult.getActivities(Page.class);
                            List<ActiveFavourableInfo> favourableInfos = page.getContent(ActiveFavourableInfo.class);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 列表数据只在主线程中修改
                                    if (page.first) {
                                        activeFavourableInfos = favourableInfos;
                                    } else {
                                        activeFavourableInfos.addAll(favourableInfos);
                                    }
                                }
                            });
                            if (page.last) {
                                handler.sendEmptyMessage(4);
                            } else {
                                handler.sendEmptyMessage(5);
                            }
                            handler.sendEmptyMessage(3);
                        } else {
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
            public void onExcepiont(Exception e) {
                handler.sendEmptyMessage(3);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads both lists from their first page.
        initFavour();
    }

    /**
     * 初始化
     */
    public void initFavour() {
        // Both counters reset first, so the responses report a first page and replace the old
        // lists rather than appending to them.
        start = 0;
        actStart = 0;
        farvourableOnload();
        onload();
        // The cursor image's current width becomes the step size that onPageSelected uses for each
        // tab.
        cursorWidth = menuHolder.backIv.getWidth();
    }

    @Override
    public void onClick(View v) {
        // Both tabs return to black before the tapped one is highlighted. The msgTv id maps to
        // page 0 and the notTv id to page 1; any other view changes only the colors.
        menuHolder.msgTV.setTextColor(Color.parseColor("#000000"));
        menuHolder.actTv.setTextColor(Color.parseColor("#000000"));
        switch (v.getId()) {
            case R.id.msgTv:
                menuHolder.msgTV.setTextColor(Color.parseColor("#FF6C0D"));
                menuHolder.contentVp.setCurrentItem(0);
                break;
            case R.id.notTv:
                menuHolder.actTv.setTextColor(Color.parseColor("#FF6C0D"));
                menuHolder.contentVp.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * 模块UI holder类
     */
    private class MenuHolder {
        /**
         * ViewUtils fills these fields from the annotated view ids in moduleView.
         */
        @ViewInject(R.id.msgTv)
        TextView msgTV;
        @ViewInject(R.id.notTv)
        TextView actTv;
        @ViewInject(R.id.contentVp)
        ViewPager contentVp;
        @ViewInject(R.id.cursorImg)
        ImageView backIv;
    }

    /**
     * viewPager适配器类
     */
    class MyViewPagerAdapter extends PagerAdapter {
        /**
         * Holds the prebuilt page views. The adapter adds and removes these same instances instead
         * of inflating new ones.
         */
        private List<View> views;

        /**
         * 构造方法
         *
         * @param viewlist 各页的View
         */
        public MyViewPagerAdapter(List<View> viewlist) {
            views = viewlist;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is its View, because instantiateItem returns the view itself.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ViewPager viewPager = (ViewPager) container;
            // Only takes the page out of the pager; the view stays in the list and is added again
            // later.
            viewPager.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            // The returned view serves as the key that isViewFromObject compares against.
            return views.get(position);
        }

        /**
         * 通过索引获得其值
         *
         * @param index 索引
         * @return 对应的View
         */
        public View getItemAtPosition(int index) {
            return views.get(index);
        }
    }

    /**
     * viewPager监听类
     */
    class MyViewPagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // The offsets are multiples of cursorWidth. For example, with cursorWidth 180, moving
            // from page 0 to page 1 builds TranslateAnimation(0, 180, 0, 0), and moving back
            // builds (180, 0, 0, 0).
            int width = cursorWidth;
            int twoWidth = cursorWidth * 2;
            switch (originalIndex) {
                case 0:
                    if (arg0 == 1) {
                        animation = new TranslateAnimation(0, width, 0, 0);
                    }
                    if (arg0 == 2) {
                        animation = new TranslateAnimation(0, twoWidth, 0, 0);
                    }
                    break;
                case 1:
                    if (arg0 == 0) {
                        animation = new TranslateAnimation(width, 0, 0, 0);
                    }
                    if (arg0 == 2) {
                        animation = new TranslateAnimation(width, twoWidth, 0, 0);
                    }
                    break;
                case 2:
                    if (arg0 == 1) {
                        animation = new TranslateAnimation(twoWidth, width, 0, 0);
                    }
                    if (arg0 == 0) {
                        animation = new TranslateAnimation(twoWidth, 0, 0, 0);
                    }

                    break;
                default:
                    break;
            }
            // The animation does not move the view's layout position, so fillAfter keeps the
            // cursor at the end offset after the 300 ms slide. The next animation starts from
            // originalIndex times width, measured from that same layout position.
            animation.setFillAfter(true);
            animation.setDuration(300);
            menuHolder.backIv.startAnimation(animation);
            // Stores the new page so the next selection animates from here.
            originalIndex = arg0;
        }
    }

    /**
     * 刷新列表
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Codes 0 to 2 drive the notice list and 3 to 5 the activity list. Codes 0 and 3
            // refresh the adapter, stop both spinners and stamp the refresh time as year-month-day
            // hour:minute. Codes 1 and 4 disable load-more, and codes 2 and 5 enable it.
            switch (msg.what) {
                case 0: {
                    msgAdapter.notifyDataSetChanged();
                    String time = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
                    msgLv.stopRefresh();
                    msgLv.stopLoadMore();
                    msgLv.setRefreshTime(time);
                    break;
                }
                case 1: {
                    msgLv.setPullLoadEnable(false);
                    break;
                }
                case 2: {
                    msgLv.setPullLoadEnable(true);
                    break;
                }
                case 3: {
                    activeFavourableAdapter.notifyDataSetChanged();
                    String time = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
                    actLv.stopRefresh();
                    actLv.stopLoadMore();
                    actLv.setRefreshTime(time);
                    break;
                }
                case 4: {
                    actLv.setPullLoadEnable(false);
                    break;
                }
                case 5: {
                    actLv.setPullLoadEnable(true);
                    break;
                }
            }
            // Returning true marks the message as handled, so Handler's own handleMessage is not
            // called.
            return true;
        }
    });

    /**
     * Caches the two text views of a notice row, so recycled rows skip findViewById.
     */
    final class ViewHolder {
        public TextView notice_time;
        public TextView notice_content;
    }

    class ActiveNoticeAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        ActiveNoticeAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return activeNoticeInfos.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the ActiveNoticeInfo, so callers of getItem get an
            // Integer.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered. Its holder is stored as the
            // tag and read back on reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_active_notice, null);
                holder = new ViewHolder();
                holder.notice_time = (TextView) convertView.findViewById(R.id.notice_data);
                holder.notice_content = (TextView) convertView.findViewById(R.id.notice_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Reads the current list field, so rows reflect a list that a first-page response has
            // just swapped in.
            ActiveNoticeInfo activeNoticeInfo = activeNoticeInfos.get(i);
            /*
            时间
             */
            if (!TextUtils.isEmpty(activeNoticeInfo.created)) {
                holder.notice_time.setText(activeNoticeInfo.created);
            } else {

                holder.notice_time.setText("");
            }
            /*
            内容
             */
            if (!TextUtils.isEmpty(activeNoticeInfo.content)) {
                holder.notice_content.setText(activeNoticeInfo.content);
            } else {
                holder.notice_content.setText("");
            }
            return convertView;
        }
    }

    /**
     * 优惠活动界面
     */
    final class FavourableViewHolder {
        public TextView favourable_time;
        public TextView favourable_content;
        public TextView favourable_title;
        public TextView favourable_statue;
        public ImageView favourable_active;
    }

    /**
     * Binds activity rows. Each row shows a time range, title, content and status label, and opens
     * the activity's detail screen on tap.
     */
    class ActiveFavourableAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        ActiveFavourableAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return activeFavourableInfos.size();
        }

        @Override
        public Object getItem(int i) {
            // Like the notice adapter, this returns the position rather than the info object.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            FavourableViewHolder favourableViewHolder;
            // Same view-holder reuse as the notice adapter, here with five views per row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_favourable, null);
                favourableViewHolder = new FavourableViewHolder();
                favourableViewHolder.favourable_time = (TextView) convertView.findViewById(R.id.favourable_time);
                favourableViewHolder.favourable_content = (TextView) convertView.findViewById(R.id.favourable_content);
                favourableViewHolder.favourable_title = (TextView) convertView.findViewById(R.id.favourable_title);
                favourableViewHolder.favourable_statue = (TextView) convertView.findViewById(R.id.favourable_statue);
                favourableViewHolder.favourable_active = (ImageView) convertView.findViewById(R.id.favourable_active);
                convertView.setTag(favourableViewHolder);

            } else {
                favourableViewHolder = (FavourableViewHolder) convertView.getTag();
            }
            final ActiveFavourableInfo activeFavourableInfo = activeFavourableInfos.get(i);
            // The time text appears only when both start and end are non-empty. It is written as
            // the fixed prefix followed by start~end; otherwise it is cleared.
            if (!TextUtils.isEmpty(activeFavourableInfo.start) && !TextUtils.isEmpty(activeFavourableInfo.end)) {
                favourableViewHolder.favourable_time.setText("活动时间:" + activeFavourableInfo.start + "~" + activeFavourableInfo.end);
            } else {
                favourableViewHolder.favourable_time.setText("");
            }
            if (!TextUtils.isEmpty(activeFavourableInfo.content)) {
                favourableViewHolder.favourable_content.setText(activeFavourableInfo.content);
            } else {
                favourableViewHolder.favourable_content.setText("");
            }
            if (!TextUtils.isEmpty(activeFavourableInfo.title)) {
                favourableViewHolder.favourable_title.setText(activeFavourableInfo.title);
            } else {
                favourableViewHolder.favourable_title.setText("");
            }
            // Status 2 and 3 both show the ended label. Status 0 shows the upcoming label and
            // status 1 the ongoing label, each with its own background. Any other status leaves
            // the label and background as the reused row had them.
            if (activeFavourableInfo.status == 3 || activeFavourableInfo.status == 2) {
                favourableViewHolder.favourable_statue.setText("已结束");
                favourableViewHolder.favourable_statue.setBackgroundResource(R.drawable.item_favourable_end);

            } else if (activeFavourableInfo.status == 0) {
                favourableViewHolder.favourable_statue.setText("即将开始");
                favourableViewHolder.favourable_statue.setBackgroundResource(R.drawable.item_favourable_to_begin);

            } else if (activeFavourableInfo.status == 1) {
                favourableViewHolder.favourable_statue.setText("进行中");
                favourableViewHolder.favourable_statue.setBackgroundResource(R.drawable.item_favourable_ongoing);
            }
            favourableViewHolder.favourable_active.setImageResource(R.drawable.favourable_active_bg);

            // The listener is set on every bind, so a recycled row opens the item now bound to it
            // through the captured final info.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent favourableIntent = new Intent();
                    favourableIntent.setClass(moduleContext, FavourableActiveActivity.class);
                    // Only the activity id is passed, under the extra key "favourable".
                    favourableIntent.putExtra("favourable", activeFavourableInfo.id);
                    moduleContext.startActivity(favourableIntent);

                }
            });
            return convertView;
        }
    }

}
