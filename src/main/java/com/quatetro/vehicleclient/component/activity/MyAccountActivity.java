/*
 * Shows the user's balance and a paged list of account records fetched from the server, with
 * pull-to-refresh and pull-up load-more. onLoad sends a signed GET for page start with 10 rows.
 * Its callback stores the parsed page in temp, sets isFirst, and posts messages to handler: 1 or 2
 * turns load-more off or on depending on whether the page is the last, and 0 merges temp into
 * records and updates the list. The adapter reads records directly, and tapping a row opens a
 * detail screen for that record. The balance is read from preferences on every resume.
 */
package com.quatetro.vehicleclient.component.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.control.manager.AppManager;
import com.quatetro.vehicleclient.model.database.AccountRecord;
import com.quatetro.vehicleclient.model.database.Page;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.ApiResult;
import com.quatetro.vehicleclient.utils.DateFormatUtils;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.SecurityUtils;
import com.litesuits.http.data.Json;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.maxwin.view.XListView;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyAccountActivity extends BaseActivity implements XListView.IXListViewListener {
    private LinearLayout llNoDate;
    private TextView tvBalance;
    /**
     * The list the adapter renders; a first page replaces it with the fetched rows and any later
     * page is appended.
     */
    private List<AccountRecord> records = new ArrayList<AccountRecord>();
    private String balance;
    private AccountRecordAdapter adapter;
    private XListView accountList;
    /**
     * Holds the rows of the latest response; it is set to null before each request so the handler
     * can tell a failed request (null) from an empty page.
     */
    private List<AccountRecord> temp;
    private Handler mHandler = new Handler();
    /**
     * Page index sent as "page": the initial load and every refresh send 0, and load-more raises
     * it before the request.
     */
    private int start = 0;//当前页数
    /**
     * Starts at 2, which the handler treats as neither replace nor append; a successful response
     * overwrites it before message 0 is sent.
     */
    private int isFirst = 2;//0代表刷新,1代表加载更多

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        AppManager.getAppManager().addActivity(this);
        accountList = (XListView) findViewById(R.id.item_account_detail);
        llNoDate = (LinearLayout) findViewById(R.id.ll_myaccount_nodate);
        tvBalance = (TextView) findViewById(R.id.tv_account_balance);
        adapter = new AccountRecordAdapter(this);
        accountList.setAdapter(adapter);
        accountList.setXListViewListener(this);
        // Load-more stays off until a response reports a page that is not the last.
        accountList.setPullLoadEnable(false);
        // Initial load of the first page.
        onLoad();
    }

    /**
     * 返回键
     */
    public void backAction(View view) {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Built during construction, so its messages are handled on the main thread, where the views
     * may be changed.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //ui界面刷新显示
                case 0:
                    // Only a non-empty page changes records; an empty or failed load just stops
                    // the indicators.
                    if (temp != null && temp.size() > 0) {
                        if (isFirst == 0) {
                            // The refresh path swaps the reference, and since the adapter reads
                            // the field on every call it renders the new list.
                            records = temp;
                        } else if (isFirst == 1) {
                            records.addAll(temp);
                        }
                        llNoDate.setVisibility(View.GONE);
                        accountList.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        String time = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
                        accountList.stopRefresh();
                        accountList.stopLoadMore();
                        accountList.setRefreshTime(time);
                    } else {
                        // A null temp means the request or parsing failed, so a failed load-more
                        // undoes its increment; for example, start 2 failing goes back to 1, and
                        // the next load-more asks for page 2 again.
                        if (temp == null && start > 0) {
                            start--;
                        }
                        accountList.stopRefresh();
                        accountList.stopLoadMore();
                        // The "no data" view appears only when nothing has been loaded at all, so
                        // a failed load-more keeps the rows already shown.
                        if (records.isEmpty()) {
                            llNoDate.setVisibility(View.VISIBLE);
                            accountList.setVisibility(View.GONE);
                        }
                    }
                    break;
                //已是最后一页,关闭上拉加载更多
                case 1:
                    accountList.setPullLoadEnable(false);
                    break;
                //再次开启上拉加载更多
                case 2:
                    accountList.setPullLoadEnable(true);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * 加载数据,如果网络异常或json解析异常,发送消息停止刷新,没有记录时界面显示"暂无信息"
     * 反之,正确发送handler显示界面
     */
    private void onLoad() {
        //获取用与访问服务端的参数
        String phone = PreferenceUtils.getString("phone", "");//获取用户手机号
        String url = HttpSender.getTargetV1URL("queryPayment");//要访问的服务器地址
        List<NameValuePair> params = new LinkedList<NameValuePair>();//请求参数
        params.add(new BasicNameValuePair("phone", phone));//获取用户手机号
        params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
        // The token is computed from phone and appKey alone, before page and limit are added, so
        // paging does not change it.
        String token = SecurityUtils.getToken(params);//根据参数生成token
        params.add(new BasicNameValuePair("token", token));//token
        params.add(new BasicNameValuePair("page", String.valueOf(start)));//页数
        params.add(new BasicNameValuePair("limit", "10"));//每一页10条数据
        temp = null;
        HttpSender.me().httpGet(url, params, new HttpSender.HttpCallback() {

            @Override
            public void onResponse(HttpResponse response) {
                // Every failure path still sends message 0, so the refresh and load-more
                // indicators always stop.
                if (response.getStatusLine().getStatusCode() == 200) {
                    try {
                        String result = IoUtils.readInputStream(response.getEntity().getContent());
                        ApiResult apiResult = Json.get().toObject(result, ApiResult.class);
                        if (apiResult.result == 0) {
                            Page page = apiResult.getPayments(Page.class);
                            temp = page.getContent(AccountRecord.class);
                            //判断当时加载的数据是否是最后一页,可以控制上拉加载的使用
                            if (page.last) {
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                            //判断是加载更多数据,还是重新刷新数据
                            if (page.first) {
                                isFirst = 0;
                            } else {
                                isFirst = 1;
                            }
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(0);
                    }
                } else {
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
     * 刷新
     */
    @Override
    public void onRefresh() {
        // Waits 2 seconds, then resets start so the request asks for the first page again.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                start = 0;
                onLoad();
            }
        }, 2000);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Raised before the request; the handler lowers it again if the request fails.
                start++;
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, showing "0.0" when nothing is stored; the list response here never
        // updates it.
        balance = PreferenceUtils.getString("balance", "0.0");
        tvBalance.setText(balance);
        MobclickAgent.onPageStart("SplashScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
    }

    /**
     * 去充值
     */
    public void goRecharge(View view) {
        Intent intent = new Intent(this, RechargeActivity.class);
        startActivity(intent);
    }

    /**
     * 去兑换
     */
    public void goChange(View view) {
        Toast.makeText(this, "暂时不能兑换", Toast.LENGTH_SHORT).show();
    }

    /**
     * 返回
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * 条目
     */
    final class ViewHolder {
        public TextView account_timeTextView;
        public TextView account_typeTextView;
        public TextView account_amountTextView;
        public TextView account_balanceTextView;
    }

    /**
     * 记录
     */
    class AccountRecordAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        AccountRecordAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public boolean isEnabled(int position) {
            // Disables the list's own item clicks; each row gets its own click listener in getView
            // instead.
            return false;
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int i) {
            return records.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Inflates only when there is no recycled view, and caches the child lookups in the
            // holder tag.
            if (view == null) {
                view = inflater.inflate(R.layout.item_my_account, null);
                ViewHolder holder = new ViewHolder();
                holder.account_timeTextView = (TextView) view.findViewById(R.id.item_account_time);
                holder.account_typeTextView = (TextView) view.findViewById(R.id.item_account_operation);
                holder.account_amountTextView = (TextView) view.findViewById(R.id.item_account_amount);
                holder.account_balanceTextView = (TextView) view.findViewById(R.id.item_account_balance);
                view.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            final AccountRecord record = records.get(i);
            // Every field is set, including empty text, because recycled rows still hold the
            // previous record's text.
            if (!TextUtils.isEmpty(record.payType)) {
                holder.account_typeTextView.setText(record.payType);
            } else {
                holder.account_typeTextView.setText("");
            }
            // recordType 0 shows the amount as is in the uneva colour; type 1 with a positive
            // amount, such as 20, gets a leading "+" and orange, and zero or negative amounts use
            // the uneva colour.
            if (record.recordType == 0) {
                holder.account_amountTextView.setText(record.money + "");
                holder.account_amountTextView.setTextColor(getResources().getColor(R.color.uneva));
            } else if (record.recordType == 1) {
                if (record.money > 0) {
                    holder.account_amountTextView.setText("+" + record.money);
                    holder.account_amountTextView.setTextColor(Color.parseColor("#FBB51F"));
                } else {
                    holder.account_amountTextView.setText(record.money + "");
                    holder.account_amountTextView.setTextColor(getResources().getColor(R.color.uneva));
                }
            }

            if (!TextUtils.isEmpty(record.balance)) {
                holder.account_balanceTextView.setText("余额：" + record.balance);
            } else {
                holder.account_balanceTextView.setText("余额：");
            }

            if (!TextUtils.isEmpty(record.created)) {
                holder.account_timeTextView.setText(record.created);
            } else {
                holder.account_timeTextView.setText("");
            }

            // The listener is replaced on every bind, so it captures the record now at this
            // position; putting it in the intent requires AccountRecord to be Serializable or
            // Parcelable.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent currentOrderIntent = new Intent();
                    currentOrderIntent.putExtra("record", record);
                    currentOrderIntent.setClass(MyAccountActivity.this, MyAccountDetailActivity.class);
                    startActivity(currentOrderIntent);

                }
            });

            return view;
        }
    }
}
