/*
 * Shows the user's points balance and a paged list of points records fetched from the server, ten
 * per page. load() sends a signed GET for page `start`. Its callback stores the parsed rows in
 * `temp`, sets `isFirst` and posts messages to `handler`. On the main thread, the handler then
 * replaces or extends `points`, toggles pull-to-load, and switches between the list and the empty
 * view. Pull-to-refresh resets `start` to 0 and load-more increments it, each after a two-second
 * delay, while MyAdapter renders `points` and opens a detail screen when a row is tapped.
 */
package com.quatetro.vehicleclient.component.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.control.helper.GsonHelper;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.model.database.Point;
import com.quatetro.vehicleclient.model.database.PointsPage;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.DateFormatUtils;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.SecurityUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.maxwin.view.XListView;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyJFActivity extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Backing list that MyAdapter reads on every call; a first page replaces it wholesale, so the
     * adapter must always read this field rather than keep its own reference.
     */
    private List<Point> points;
    /**
     * Rows of the latest response, written by the HTTP callback and consumed by handler message 0;
     * null means the request failed or the server returned a non-zero result.
     */
    private List<Point> temp;
    private Handler myHandler;
    /**
     * Zero-based page index sent as the "page" parameter.
     */
    private int start = 0;
    private XListView listView;
    private MyAdapter adapter;
    private TextView tvJF;
    private LinearLayout llNoDate;

    /**
     * Set to 0 when the latest response was the first page and 1 for a later page; the starting
     * value 2 matches neither branch of message 0.
     */
    private int isFirst = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_jf);
        initView();
        load();
    }

    private void initView() {
        myHandler = new Handler();
        listView = (XListView) findViewById(R.id.lv_acount_jifen);
        llNoDate = (LinearLayout) findViewById(R.id.ll_mypoint_nodate);
        tvJF = (TextView) findViewById(R.id.tv_account_jf);
        // Shows the cached "myPoint" balance, defaulting to "0"; the records response does not
        // update it.
        tvJF.setText(PreferenceUtils.getString("myPoint", "0"));
        points = new ArrayList<Point>();
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        // Pull-to-load stays off until a response reports a page that is not the last (message 2).
        listView.setPullLoadEnable(false);
    }

    private void load() {

        String phoneNumber = PreferenceUtils.getString("phone", "");
        String url = HttpSender.getTargetV1URL("queryPointsRecords");

        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("phone", phoneNumber));
        params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
        // The token is computed from phone and appKey only, so it is taken before page and limit
        // are added.
        String token = SecurityUtils.getToken(params);
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("page", String.valueOf(start)));
        params.add(new BasicNameValuePair("limit", "10"));
        // Reset before each request so that a failure leaves temp null, which message 0 uses to
        // roll back start.
        temp = null;

        HttpSender.me().httpGet(url, params, new HttpSender.HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                int statusCode = response.getStatusLine().getStatusCode();
                try {
                    if (statusCode == 200) {
                        String content = IoUtils.readInputStream(response.getEntity()
                                .getContent());
                        JSONObject jo = new JSONObject(content);
                        int result = jo.getInt("result");
                        if (result == 0) {
                            PointsPage page = GsonHelper.jsonToObject(jo.getJSONObject("records")
                                    .toString(), PointsPage.class);
                            temp = page.getContent(Point.class);
                            // Message 1 or 2 is queued before message 0, so the pull-to-load state
                            // is updated before the list is redrawn.
                            if (page.last) {
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                            if (page.first) {
                                isFirst = 0;
                            } else {
                                isFirst = 1;
                            }
                            // Message 0 is sent on every outcome, success or failure, so the
                            // refresh and load-more indicators are always stopped.
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    // Parse errors, such as a missing "result" or "records" key, take the same
                    // path as a failed request.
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
     * Created on the main thread, so handleMessage runs there and may touch views; message 0
     * applies temp, message 1 disables pull-to-load and message 2 enables it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (temp != null && temp.size() > 0) {

                        if (isFirst == 0) {
                            // A first page replaces the list, so a refresh drops the older pages
                            // instead of appending duplicates.
                            points = temp;
                        } else if (isFirst == 1) {
                            points.addAll(temp);
                        }

                        llNoDate.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();

                        // Refresh time label uses minute precision.
                        String date = DateFormatUtils.format(System.currentTimeMillis(),
                                "yyyy-MM-dd HH:mm");
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        listView.setRefreshTime(date);
                        
                    } else {
                        // Only a failed request (temp null) rolls back the page. With start at 2,
                        // load-more sets it to 3; a failure returns it to 2, so the next load-more
                        // asks for page 3 again. A successful but empty page leaves start
                        // unchanged.
                        if (temp == null && start > 0) {
                            start--;
                        }
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        // The empty view appears only when no rows have loaded; an empty later
                        // page keeps the existing rows visible.
                        if (points.isEmpty()) {
                            llNoDate.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    }
                    
                    break;
                case 1:
                    listView.setPullLoadEnable(false);
                    break;
                case 2:
                    listView.setPullLoadEnable(true);
                    break;
            }
        }
    };

    public void goBack(View view) {
        finish();
    }

    @Override
    public void onRefresh() {
        // Refresh and load-more both wait 2000 ms on myHandler before sending the request.
        myHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                start = 0;
                load();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                start = start + 1;
                load();
            }
        }, 2000);
    }

    /**
     * Renders points into item_my_account rows, keeping a ViewHolder in each row view's tag.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public boolean isEnabled(int position) {
            // Every row reports itself disabled, so the list does not treat rows as selectable;
            // taps are handled by the listener set on each row view.
            return false;
        }

        @Override
        public int getCount() {
            return points.size();
        }

        @Override
        public Object getItem(int position) {
            return points.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates and looks up the four TextViews only for new views; recycled views reuse
            // the holder already stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(MyJFActivity.this).inflate(
                        R.layout.item_my_account,
                        null);
                ViewHolder holder = new ViewHolder();
                holder.account_timeTextView = (TextView) convertView
                        .findViewById(R.id.item_account_time);
                holder.account_typeTextView = (TextView) convertView
                        .findViewById(R.id.item_account_operation);
                holder.account_amountTextView = (TextView) convertView
                        .findViewById(R.id.item_account_amount);
                holder.account_balanceTextView = (TextView) convertView
                        .findViewById(R.id.item_account_balance);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();

            final Point point = points.get(position);

            // 类型
            if (!TextUtils.isEmpty(point.payType)) {
                holder.account_typeTextView.setText(point.payType);
            } else {
                holder.account_typeTextView.setText("");
            }

            // 判断数值颜色
            if (point.recordType.intValue() == 0) {
                holder.account_amountTextView.setText("" + point.amount);
                holder.account_amountTextView.setTextColor(getResources().getColor(R.color.uneva));
            } else if (point.recordType.intValue() == 1) {
                if (point.amount > 0.0) {
                    holder.account_amountTextView.setText("+" + point.amount);
                    holder.account_amountTextView.setTextColor(Color.parseColor("#FBB51F"));
                } else {
                    holder.account_amountTextView.setText("" + point.amount);
                    holder.account_amountTextView.setTextColor(getResources().getColor(
                            R.color.uneva));
                }
            }

            // 剩余积分
            if (!TextUtils.isEmpty(point.balance)) {
                holder.account_balanceTextView.setText("剩余积分：" + point.balance);
            } else {
                holder.account_balanceTextView.setText("剩余积分：");
            }

            // 时间
            if (!TextUtils.isEmpty(point.created)) {
                holder.account_timeTextView.setText(point.created);
            } else {
                holder.account_timeTextView.setText("");
            }

            // The listener is reset on every bind so that a recycled view opens the detail for the
            // point it now shows; putExtra requires Point to be Serializable or Parcelable.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent currentOrderIntent = new Intent();
                    currentOrderIntent.putExtra("point", point);
                    currentOrderIntent.setClass(MyJFActivity.this, MyJFDetailActivity.class);
                    startActivity(currentOrderIntent);
                }
            });

            return convertView;
        }
    }

    /**
     * Holds the four row TextViews, looked up once per inflated view.
     */
    final class ViewHolder {
        public TextView account_typeTextView;
        public TextView account_timeTextView;
        public TextView account_amountTextView;
        public TextView account_balanceTextView;
    }
}
