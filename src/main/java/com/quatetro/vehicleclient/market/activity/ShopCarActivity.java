/*
 * Shows the user's market shopping cart. It fetches the cart for the stored phone number, fills a
 * paging swipe list, keeps a running item count and total, and turns the cart into an order that
 * it hands to the payment screen. Network callbacks from HttpHelper and xUtils HttpUtils store
 * their results in fields such as retailPlanCats, placeOrder, Pay_Sum and Pay_Num, then post
 * message codes to the handler, which updates the list and labels. A successful load resets the
 * local list and totals, sums every cart item, then adds a first page of six. Pull-to-load-more
 * appends further pages of six from that same cached response, and the adapter reports quantity
 * changes back through payMoneySum.
 */
package com.quatetro.vehicleclient.market.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.app.Constants;
import com.quatetro.vehicleclient.control.helper.GsonHelper;
import com.quatetro.vehicleclient.control.helper.HttpHelper;
import com.quatetro.vehicleclient.model.bean.response.PlaceOrder;
import com.quatetro.vehicleclient.model.bean.response.RetailPlanCar;
import com.quatetro.vehicleclient.model.bean.response.RetailPlanCarS;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.DoubleUtil;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.ToastUtil;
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

import me.maxwin.view.MyXListView;
import me.maxwin.view.SwipeListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城购物车页面
 *
 */
public class ShopCarActivity extends BaseActivity implements View.OnClickListener,
        ShopCarAdapter.onPayMoneyTogetherListener {
    private SwipeListView listView;
    /**
     * Holds the loaded slice of the server's cart items and backs the adapter; loadMoreData
     * appends to it, and a successful load clears it first.
     */
    private List<RetailPlanCar> retailPlanCar;
    private ShopCarAdapter adapter;
    private Button payButton;
    /**
     * Latest full cart response. loadMoreData reads its pages from here, so a load must have set
     * it before any paging happens.
     */
    private RetailPlanCarS retailPlanCats;
    private final int Car_Info_RE = 4001;//购物车数据刷新完成
    /**
     * Posted after each load-more step to refresh the list and end the footer's loading state.
     */
    private final int Car_Info_MO = 4002;
    private final int Car_Clear_SC = 4003;//用于记录服务器返回来的成功与否的信息(清空一件商品)
    private final int Car_Money = 4004;//用于刷新商品的总额
    private final int Car_Money_Num = 4005;
    private final int Car_ClearAll_SC = 4006;//用于记录清空商品信息是否成功
    private final int Car_GetId_SC = 4007;//获取订单号成功，跳转到支付页面
    private final String TGA = "商品购物";
    private TextView Shop_Amount;        //显示商品总数量
    private TextView Shop_Money_Sum;    //显示商品总额sum
    private TextView Shop_Person_Name;
    /**
     * Used only to delay the refresh and load-more work by two seconds; result messages go to the
     * other handler below.
     */
    private Handler mHandler = new Handler();
    private List<String> orders;
    /**
     * Running cart total. It is rebuilt from zero on each successful load and adjusted in place by
     * payMoneySum.
     */
    private double Pay_Sum;
    private int Pay_Num;
    private String orderId;
    /**
     * Initial value that onResume overwrites with the stored phone, which is empty when none is
     * stored. onClick sends an order request only when the phone differs from this initial value.
     */
    private String phone = "123456";
    private String refereePhone = "";
    /**
     * Result of the most recent order request; the response callbacks set it, and the handler
     * reads it when Car_GetId_SC arrives.
     */
    private PlaceOrder placeOrder;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Car_Info_RE:
                    // The totals were already computed in the load callback; this case shows them,
                    // refreshes the list and stops the pull-to-refresh header, stamped with the
                    // current minute.
                    Shop_Money_Sum.setText("" + Pay_Sum);
                    Shop_Amount.setText("" + Pay_Num);
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
                    String currTime = df.format(System.currentTimeMillis());
                    adapter.notifyDataSetChanged();
                    listView.stopRefresh();
                    listView.setRefreshTime(currTime);
                    break;
                case Car_Info_MO:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        listView.stopLoadMore();
                    }
                    break;
                case Car_Clear_SC:
                    loadCarData(phone);
                    break;
                case Car_Money:
                    Shop_Money_Sum.setText("" + Pay_Sum);
                    Shop_Amount.setText("" + Pay_Num);
                    break;
                case Car_ClearAll_SC:
                    // The server confirmed the clear, so the local list and labels are reset
                    // without fetching the cart again.
                    retailPlanCar.clear();
                    adapter.notifyDataSetChanged();
                    Shop_Amount.setText("0");
                    Shop_Money_Sum.setText("0.0");
                    break;
                case Car_GetId_SC:
                    // Guards against the message arriving before an order response has been
                    // parsed.
                    if (placeOrder != null) {
                        orderId = String.valueOf(placeOrder.getId());
                        Intent payIntent = new Intent(ShopCarActivity.this, ShopPayActivity.class);
                        payIntent.putExtra("orderId", orderId);
                        // The amount to pay is read back from the label text, so it equals
                        // whatever total was last displayed; for example, "35.5" becomes 35.5.
                        payIntent.putExtra("shouldCash", Double.valueOf(Shop_Money_Sum.getText().toString()));
                        payIntent.putExtra("sType", TGA);
                        payIntent.putExtra("payFrom", ShopPayActivity.PayFromShop);
                        startActivity(payIntent);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView for the untitled window to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.shop_car);
        retailPlanCar = new ArrayList<>();
        orders = new ArrayList<>();
        placeOrder = null;
        Shop_Amount = (TextView) findViewById(R.id.shop_amount);
        Shop_Money_Sum = (TextView) findViewById(R.id.pay_money_sum);
        Shop_Person_Name = (TextView) findViewById(R.id.person_name);

        payButton = (Button) findViewById(R.id.button_pay);
        payButton.setOnClickListener(this);
        payButton.setFocusable(true);
        payButton.setFocusableInTouchMode(true);
        // Moves focus onto the pay button when the screen opens, including in touch mode.
        payButton.requestFocus();
        payButton.requestFocusFromTouch();
        listView = (SwipeListView) findViewById(R.id.listView1);
        adapter = new ShopCarAdapter(retailPlanCar, this);
        listView.setAdapter(adapter);
        // Load-more stays off until loadMoreData finds more items than fit in one page.
        listView.setPullLoadEnable(false);
        // The adapter calls payMoneySum whenever a quantity changes, which keeps the labels in
        // step with the rows.
        adapter.setonPayMoneyTogetherListener(this);
        XlistviewListener listener = new XlistviewListener();
        listView.setMyXListViewListener(listener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent iteminfoIntent = new Intent(ShopCarActivity.this, ShopInfoActivity.class);
                Bundle bundle = new Bundle();
                // Position is shifted by one before indexing, so list position 1 maps to
                // retailPlanCar index 0.
                bundle.putString("RetailPlanId", String.valueOf(retailPlanCar.get(position - 1).getRetailPlan().getId()));
                iteminfoIntent.putExtras(bundle);
                startActivity(iteminfoIntent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stored phone on every resume, so the cart is reloaded when returning from
        // the item or payment screens.
        phone = PreferenceUtils.getString("phone", "");
        if (phone != "123456") {
            loadCarData(phone);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_pay:
                // The referee phone is optional. An empty field skips the check, while a non-empty
                // one must be exactly 11 digits, or the click stops with a toast.
                if (Shop_Person_Name.getText().length() != 0) {
                    boolean check = checkNum(Shop_Person_Name.getText().toString());
                    if (!check) {
                        ToastUtil.showMessage(ShopCarActivity.this, "请输入有效的手机号");
                        break;
                    }
                }
                // An empty cart shows a prompt instead of requesting an order.
                if (Shop_Amount.getText().equals("0")) {
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                    builder2.setMessage("\n" + "主人，您还未选购，快去商城逛逛吧!");
                    builder2.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder2.show();
                    break;
                }
                // An order is requested only after onResume has replaced the initial phone value.
                if (!phone.equals("123456")) {
                    getPayCarOrderId(phone, Shop_Person_Name.getText().toString());
                }
                break;
        }

    }

    //获取订单
    public void getPayCarOrderId(String phone, String refereePhone) {

        // Posts the phone and referee phone as a form body. In the reply, result 0 hands off to
        // the handler, which opens the payment screen; -13 shows an order-not-found toast; any
        // other result is ignored.
        List<NameValuePair> mValuePairs = new ArrayList<>();
        mValuePairs.add(new BasicNameValuePair("phone", phone));
        mValuePairs.add(new BasicNameValuePair("refereePhone", refereePhone));

        RequestParams params = new RequestParams();
        params.addBodyParameter(mValuePairs);
        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, Constants.Url.URL_GETMarketCar_GetOrderId,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.e("-->", s);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The parsed order is kept in the field so that the handler, running later
                        // on the main thread, can read its id.
                        placeOrder = GsonHelper.jsonToObject(responseInfo.result, PlaceOrder.class);
                        if (placeOrder.getResult() == 0) {
                            handler.obtainMessage(Car_GetId_SC).sendToTarget();
                        }
                        if (placeOrder.getResult() == -13) {
                            ToastUtil.showMessage(ShopCarActivity.this, "订单不存在");
                        }
                    }

                });

    }

    /**
     * Handles an order reply the same way as the inline callback in getPayCarOrderId, but serves
     * GetCarMoneyOrderId instead.
     */
    RequestCallBack<String> paycallback = new RequestCallBack<String>() {
        @Override
        public void onFailure(HttpException e, String s) {
            Log.e("-->", s);
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            placeOrder = GsonHelper.jsonToObject(responseInfo.result, PlaceOrder.class);
            if (placeOrder.getResult() == 0) {
                handler.obtainMessage(Car_GetId_SC).sendToTarget();
            }
            if (placeOrder.getResult() == -13) {
                ToastUtil.showMessage(ShopCarActivity.this, "订单不存在");
            }
        }

    };


    //获取订单
    public void GetCarMoneyOrderId(String phone) {
        // Sends only the phone, as a GET through the shared HttpHelper; paycallback handles the
        // reply.
        HttpHelper httpHelper = HttpHelper.getInstance();
        List<NameValuePair> mValuePairs = new ArrayList<>();
        mValuePairs.add(new BasicNameValuePair("phone", phone));
        httpHelper.doGet(paycallback, Constants.Url.URL_GETMarketCar_GetOrderId, mValuePairs);
    }

    //清空购物车的全部商品
    public void clearCar(View view) {
        // Asks for confirmation first; only the positive button sends the clear request.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确认");
        builder.setMessage("你确认要清空购物车吗?");

        builder.setNeutralButton("取消", null);
        builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                /***获取本地存储的用户手机号*****/
                String phone = PreferenceUtils.getString("phone", "");

                // Reads the phone from preferences again rather than using the phone field.
                List<NameValuePair> mValuePairs = new ArrayList<>();
                mValuePairs.add(new BasicNameValuePair("phone", phone));

                RequestParams params = new RequestParams();
                params.addBodyParameter(mValuePairs);
                HttpUtils utils = new HttpUtils();
                utils.send(HttpRequest.HttpMethod.POST, Constants.Url.URL_GETMarketCar_ClearAll,
                        params, new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException e, String s) {
                                Log.e("-->", s);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                String reString = responseInfo.result;
                                //列出清空成功
                                String result = "";
                                // result stays empty when the body is not JSON or has no "result"
                                // key, so neither branch below matches and nothing is shown.
                                try {
                                    JSONObject jsonObject = new JSONObject(reString);
                                    result = jsonObject.getString("result");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // A reply of "0" resets the list locally through Car_ClearAll_SC,
                                // and "-4" shows a server-error toast.
                                if (result.equals("0")) {
                                    handler.obtainMessage(Car_ClearAll_SC).sendToTarget();
                                }
                                //列出清空失败
                                if (result.equals("-4")) {
                                    ToastUtil.showMessage(ShopCarActivity.this, "内部服务器错误");
                                }
                            }
                        });


            }
        });
        builder.show();
    }

    //删除购物车中的单件商品
    public void clearCarById(View view) {
        // Uses the same confirmation and reply handling as clearCar, but success posts
        // Car_Clear_SC, which reloads the whole cart from the server instead of editing rows
        // locally.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确认");
        builder.setMessage("你确认要清空购物车吗?");

        builder.setNeutralButton("取消", null);
        builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                /***获取本地存储的用户手机号*****/
                String phone = PreferenceUtils.getString("phone", "");

                List<NameValuePair> mValuePairs = new ArrayList<>();
                mValuePairs.add(new BasicNameValuePair("phone", phone));
                mValuePairs.add(new BasicNameValuePair("retailPlanId", "1169"));
                RequestParams params = new RequestParams();
                params.addBodyParameter(mValuePairs);

                HttpUtils utils = new HttpUtils();
                utils.send(HttpRequest.HttpMethod.POST, Constants.Url.URL_GETMarketCar_Clear,
                        params, new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException e, String s) {
                                Log.e("-->", s);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                String reString = responseInfo.result;
                                //列出清空成功
                                String result = "";
                                try {
                                    JSONObject jsonObject = new JSONObject(reString);
                                    result = jsonObject.getString("result");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (result.equals("0")) {
                                    handler.obtainMessage(Car_Clear_SC).sendToTarget();
                                }
                                //列出清空失败
                                if (result.equals("-4")) {
                                    ToastUtil.showMessage(ShopCarActivity.this, "内部服务器错误");
                                }
                            }
                        });


            }
        });
        builder.show();
    }

    /**
     * Fetches the cart by GET using the given phone; callBack handles the reply.
     */
    private void loadCarData(String phone) {
        HttpHelper httpHelper = HttpHelper.getInstance();
        List<NameValuePair> mValuePairs = new ArrayList<>();
        mValuePairs.add(new BasicNameValuePair("phone", phone));
        httpHelper.doGet(callBack, Constants.Url.URL_GETMarketCar_Get, mValuePairs);
    }

    /**
     * Result 0 rebuilds everything: it clears the list, zeroes the totals, sums all items, adds
     * the first page and then posts Car_Info_RE to show the result. Result -5 means the user is
     * unknown.
     */
    RequestCallBack<String> callBack = new RequestCallBack<String>() {
        @Override
        public void onFailure(HttpException e, String s) {
            Log.e("-->", s);
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {

            String reString = responseInfo.result;
            retailPlanCats = GsonHelper.jsonToObject(reString, RetailPlanCarS.class);
            if (retailPlanCats.getResult() == 0) {
                if (retailPlanCar.size() != 0) {
                    retailPlanCar.clear();
                }
                // The totals must be zeroed before getMoneySum, because it adds onto them; without
                // this step a reload would count every item twice.
                Pay_Sum = 0.0;
                Pay_Num = 0;
                //加载数据
                if (retailPlanCats.getCartItems() == null || retailPlanCats.getCartItems().size() == 0) {
                    Shop_Amount.setText("0");
                    Shop_Money_Sum.setText("0.0");
                } else {
                    getMoneySum(retailPlanCats);
                    loadMoreData(6);
                }
                handler.obtainMessage(Car_Info_RE).sendToTarget();
            }
            if (retailPlanCats.getResult() == -5) {
                ToastUtil.showMessage(ShopCarActivity.this, "用户不存在");
            }
        }

    };

    /***
     * 加载下一页数据
     *
     * @param num 每回加载数量
     */
    private void loadMoreData(int num) {
        // Copies the next slice of up to num items from the cached response, starting at the
        // list's current size. For example, with 14 items and 6 loaded, 6+6=12 is below 14, so
        // items 6 to 11 are added and load-more stays on. On the next call 12+6 is not below 14,
        // so items 12 and 13 are added and load-more turns off.
        int count;
        if (retailPlanCar == null) {
            count = 0;
        } else {
            count = retailPlanCar.size();
        }
        // retailPlanCats and its item list must be non-null here, which the load callback's else
        // branch ensures before the first call.
        int sum = retailPlanCats.getCartItems().size();
        //判断是否还有剩余的可加载，有则加下一页数据
        if (count + num < sum) {
            for (int i = count; i < count + num; i++) {
                RetailPlanCar plan = retailPlanCats.getCartItems().get(i);
                retailPlanCar.add(plan);
            }
            listView.setPullLoadEnable(true);
        }
        //否则加载剩余的数据
        else {
            for (int i = count; i < sum; i++) {
                RetailPlanCar plan = retailPlanCats.getCartItems().get(i);
                retailPlanCar.add(plan);
            }
            listView.setPullLoadEnable(false);

        }
    }

    /**
     * 判断一个字符串是否为11位且全部由数字组成
     *
     * @param data 字符串
     * @return 是否为11位纯数字
     */

    public boolean checkNum(String data) {
        char ch;
        boolean result = false;
        // Only an 11-character string can pass. The loop returns false at the first character
        // outside '0' to '9', so "12345678901" passes while "1234567890a" fails.
        if (data.length() == 11) {
            result = true;
            for (int i = 0; i < data.length(); i++) {
                ch = data.charAt(i);
                if (ch > '9' || ch < '0') {
                    result = false;
                    return result;
                }
            }
        }
        return result;
    }

    public void BackActivity(View view) {
        if (adapter != null) {
            // Saves the displayed item count under "shopCarNum" before closing the screen.
            PreferenceUtils.putString("shopCarNum", Shop_Amount.getText().toString());
        }
        finish();
    }

    /**
     * 用于计算购物车里面的商品总额
     *
     * @param num 用于记录是cartNum ==1 增加还是cartNum==-1减少
     */
    @Override
    public void payMoneySum(int num, double price) {
        // num 1 adds one unit of price. num -1 or lower subtracts that many units; for example,
        // Pay_Sum 30.0 with num -2 and price 5.0 gives 20.0, and the count drops by 2. num 0 or
        // above 1 leaves both totals unchanged.
        if (num == 1) {
            Pay_Sum = DoubleUtil.sum(Pay_Sum, price);
            Pay_Num++;
        } else if (num <= -1) {
            Pay_Sum = DoubleUtil.sum(Pay_Sum, num * price);
            Pay_Num += num;
        }
        // Car_Money redisplays both totals; the price attached as the message object is not read
        // by the handler.
        handler.obtainMessage(Car_Money, price).sendToTarget();
    }

    /**
     * Adds each item's count × cash price onto Pay_Sum and its count onto Pay_Num. For example,
     * items of 2 × 12.5 and 1 × 3.0 add 28.0 and 3. It relies on the caller zeroing the totals
     * first.
     */
    private void getMoneySum(RetailPlanCarS retailPlanCarS) {
        if (retailPlanCarS.getCartItems().size() != 0) {
            for (int i = 0; i < retailPlanCarS.getCartItems().size(); i++) {
                RetailPlanCar reCar = new RetailPlanCar();
                if (retailPlanCarS != null) {
                    reCar = retailPlanCarS.getCartItems().get(i);
                }
                // Null entries in the cart list are skipped, so they add nothing to either total.
                if (reCar != null) {
                    int count = reCar.getCount();
                    double price = reCar.getRetailPlan().getCashPrice();
                    Pay_Sum = DoubleUtil.sum(Pay_Sum, DoubleUtil.mul(count, price));
                    Pay_Num += count;
                }
            }
        }
    }

    /**
     * Connects the list's pull gestures to the data methods. Both actions run after a two-second
     * delay on mHandler.
     */
    class XlistviewListener implements MyXListView.MyIXListViewListener {

        @Override
        public void onRefresh() {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Refresh re-reads the phone from preferences and reloads the whole cart from
                    // the server, replacing the loaded pages.
                    String phone = PreferenceUtils.getString("phone", "123456");
                    if (phone != "123456") {
                        loadCarData(phone);

                    }
                }
            }, 2000);
        }

        @Override
        public void onLoadMore() {

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Appends the next page from the cached response without a network request,
                    // then posts Car_Info_MO to refresh the list and stop the footer.
                    loadMoreData(6);
                    Message message = handler.obtainMessage();
                    message.what = Car_Info_MO;
                    message.obj = "";
                    message.sendToTarget();
                }
            }, 2000);
        }

    }
}
