/*
 * Shows a full-screen, dialog-style order form where the user picks a time, a location, a head
 * count from 1 to 5 and a contact phone, then either goes to payment or books an order. The
 * location starts from stored preferences and is replaced by the result of
 * AppointDestinationActivity through onActivityResult. On the pay button, a blank phone stops the
 * flow and a missing login sends the user to LoginActivity. For the 上门洗车 type the chosen time must
 * fall on today, and getShouldCashAndOrder finds the price and the nearest idle staff member
 * before opening ShopPayActivity, or falls back to handler message 0. Other types go through
 * toOrder, which posts the form to the server and on success sends handler message 1 to show the
 * success screen.
 */
package com.quatetro.vehicleclient.component.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.ClientApp;
import com.quatetro.vehicleclient.control.helper.DBHelper;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.market.activity.ShopPayActivity;
import com.quatetro.vehicleclient.market.activity.ShopPaySuccessActivity;
import com.quatetro.vehicleclient.model.database.MessagePayCash;
import com.quatetro.vehicleclient.model.database.ServicePersonnel;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.ui.fragment.MapViewFragment;
import com.quatetro.vehicleclient.ui.widget.TimePicker;
import com.quatetro.vehicleclient.utils.DateFormatUtils;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.StringUtils;
import com.quatetro.vehicleclient.utils.TimeUtil;
import com.quatetro.vehicleclient.utils.ToastUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.utils.Log;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every button and row, and as touch listener for the outer
 * layout so that a press on the backdrop closes it.
 */
public class DialogActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * The fields below are bound by xUtils ViewUtils.inject in onCreate, so they are null until
     * that call.
     */
    @ViewInject(R.id.ll_dialog_content)
    private LinearLayout llDialogContent;
    @ViewInject(R.id.fl_dialog)
    private RelativeLayout fl;
    @ViewInject(R.id.btn_dialog_dismiss)
    private ImageButton dismiss;
    @ViewInject(R.id.btn_dialog_topay)
    private Button toPay;
    @ViewInject(R.id.textview_dialog_title)
    private TextView textViewTitle;

    @ViewInject(R.id.fl_order_time)
    private FrameLayout flOrderTime;
    @ViewInject(R.id.fl_order_add)
    private FrameLayout flOrderAdd;
    @ViewInject(R.id.tv_order_time)
    private TextView tvOrderTime;
    @ViewInject(R.id.tv_order_address)
    private TextView tvOrderAdd;
    @ViewInject(R.id.btn_ordernum_add)
    private ImageButton orderNumAdd;
    @ViewInject(R.id.tv_order_num)
    private TextView orderNum;
    @ViewInject(R.id.btn_ordernum_sub)
    private ImageButton orderNumSub;
    @ViewInject(R.id.et_order_phone)
    private EditText orderPhone;

    /**
     * Layout params of fl, llDialogContent and dismiss, resized in initView relative to the screen
     * size.
     */
    private RelativeLayout.LayoutParams paramsR;
    private FrameLayout.LayoutParams params;
    private RelativeLayout.LayoutParams paramsDissImg;
    /**
     * Order type from the orderType extra; shown as the title, compared with 上门洗车, and sent as
     * sType or type to the server and the pay screens. Stays null when the extra is absent.
     */
    private String title;

    /**
     * Number of people requested, kept within 1..5 by the add and subtract buttons; it multiplies
     * the unit price in handler message 0 and is sent as staffNum.
     */
    private int num = 1;
    /**
     * Order coordinates; -1 means not known, which toOrder rejects.
     */
    private float lat, lng;
    private String address;
    /**
     * Unit price as a string; stays "0" unless a MessagePayCash row for the title is found.
     */
    private String shouldCash = "0";

    /**
     * Progress dialog shown while the booking request runs; dismissed by a timer thread, by the
     * error branches of the callback or by showDialog.
     */
    private ProgressDialog pDialog;
    private Intent intent;
    private String phoneNumber;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets a touch outside the window close the activity on newer platforms.
        if (Build.VERSION.SDK_INT > 11)
            setFinishOnTouchOutside(true);
        setContentView(R.layout.activity_main_dialog);
        // Fills the @ViewInject fields; initView uses them, so this call must come first.
        ViewUtils.inject(this);
        initView();
    }

    /**
     * Returns the given height unless it is 0, in which case it reads the platform's internal
     * status_bar_height dimension by reflection; if any step throws, the exception is printed and
     * 0 is returned.
     */
    private int getStatusBarHeight(int statusBarHeight) {
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = ClientApp.getCtx().getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    private void initView() {
        // Sizes the outer layout to the screen minus the status bar, the content box to 85% by 75%
        // of that area, and the close button's right margin to 7.5% of the width, half of the 15%
        // left beside the box. E.g. 1080x1920 with a 60 px bar gives 1080x1860 outer, 918x1395
        // content and an 81 px margin.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels - getStatusBarHeight(0);
        params = (FrameLayout.LayoutParams) fl.getLayoutParams();
        paramsR = (RelativeLayout.LayoutParams) llDialogContent.getLayoutParams();
        paramsDissImg = (RelativeLayout.LayoutParams) dismiss.getLayoutParams();
        params.width = width;
        params.height = height;
        paramsR.width = (int) (width * 0.85);
        paramsR.height = (int) (height * 0.75);
        paramsDissImg.rightMargin = (int) (width * 0.075);
        fl.setLayoutParams(params);
        llDialogContent.setLayoutParams(paramsR);
        dismiss.setLayoutParams(paramsDissImg);
        intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("orderType");
        }
        if (title != null) {
            textViewTitle.setText(title);
        }

        // Default order time is now, in the same yyyy-MM-dd HH:mm form that toOrder parses and the
        // same-day check slices.
        String date = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
        tvOrderTime.setText(date);
        // Position and address from preferences; -1 and null when none is stored.
        lat = PreferenceUtils.getFloat("lat", -1);
        lng = PreferenceUtils.getFloat("lng", -1);
        address = PreferenceUtils.getString("address", null);
        phoneNumber = PreferenceUtils.getString("phone", "");

        tvOrderAdd.setText(address);
        orderPhone.setText(phoneNumber);
        toPay.setOnClickListener(this);
        orderNumSub.setOnClickListener(this);
        orderNumAdd.setOnClickListener(this);
        flOrderTime.setOnClickListener(this);
        flOrderAdd.setOnClickListener(this);
        dismiss.setOnClickListener(this);
        // A touch on the backdrop finishes the activity; see onTouch.
        fl.setOnTouchListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result carrying data updates the location, so a cancelled pick keeps the
        // earlier one. requestCode is not checked; the only request started here uses code 0.
        if (data != null && resultCode == Activity.RESULT_OK) {
            lat = data.getFloatExtra("lat", -1);
            lng = data.getFloatExtra("lng", -1);
            address = data.getStringExtra("address");
            tvOrderAdd.setText(address);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_dialog_dismiss:
            finish();
            break;
        case R.id.btn_ordernum_sub:
            // Subtract stops at 1 and add stops at 5, so num and its label never leave 1..5.
            if (num > 1) {
                num--;
                orderNum.setText(String.valueOf(num) + "人");
            }
            break;

        case R.id.btn_ordernum_add:
            if (num < 5) {
                num++;
                orderNum.setText(String.valueOf(num) + "人");
            }
            break;
        case R.id.fl_order_time:
            // Only the label is updated; its text is what later steps read as the order time.
            TimePicker.show(this, new TimePicker.PickTimeListener() {

                @Override
                public void pickedTime(String date, long timetamp) {
                    tvOrderTime.setText(date);
                }
            });
            break;
        case R.id.fl_order_add:
            // Starts the picker from the stored preference location, not from a location picked
            // earlier in this dialog; the new pick comes back through onActivityResult.
            Intent intent = new Intent(this, AppointDestinationActivity.class);
            intent.putExtra("lat", PreferenceUtils.getFloat("lat", -1));
            intent.putExtra("lng", PreferenceUtils.getFloat("lng", -1));
            intent.putExtra("address", PreferenceUtils.getString("address", ""));
            startActivityForResult(intent, 0);
            break;
        case R.id.btn_dialog_topay: {
            // Checks run in order: blank phone, then login, then rules for the type. A user who is
            // not logged in is sent to LoginActivity with the typed phone, and this dialog stays
            // open.
            if ("".equals(orderPhone.getText().toString())) {
                new AlertDialog.Builder(this).setTitle("提示").setMessage("请输入手机号").setPositiveButton("确定", null).show();
                return;
            }

            boolean login = PreferenceUtils.getBoolean("login", false);
            if (!login) {
                String phoneNumber = orderPhone.getText().toString();
                Intent intent1 = new Intent(this, LoginActivity.class);
                intent1.putExtra("phoneNumber", phoneNumber);
                startActivity(intent1);
                return;
            }

            if ("上门洗车".equals(title)) {
                String date = tvOrderTime.getText().toString();
                String time = TimeUtil.getTime("yyyy-MM-dd", System.currentTimeMillis());
                // Compares today's yyyy-MM-dd with the first 10 characters of the time label,
                // which are the date part of its yyyy-MM-dd HH:mm form.
                if (time == null || date == null || !time.equals(date.subSequence(0, 10))) {
                    ToastUtil.showMessage(this, "上门洗车仅限当天预约,请调整预约时间!");
                    return;
                }
                getShouldCashAndOrder();
            } else {
                toOrder();
            }
            break;
        }
        }
    }

    // 要支付的钱，服务人员的Id
    private void getShouldCashAndOrder() {
        // Reads the unit price for this type from the local database, then picks among idle staff
        // (status 0) the one with the smallest distance field; on a tie the earlier entry stays.
        // If the list is empty, nobody is idle, or the chosen one is over 5000 from the order
        // point, it falls back to handler message 0; otherwise it opens ShopPayActivity with that
        // staff id and finishes. A database error leaves shouldCash unchanged.
        DbUtils mDbUtils = DBHelper.getInstance().getmDbUtils();

        try {
            MessagePayCash msg = mDbUtils.findFirst(Selector.from(MessagePayCash.class).where("sType", "=", title));
            if (msg != null) {
                shouldCash = msg.shouldPay + "";
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The staff list is held by MapViewFragment; a null or empty list means nobody can be
        // assigned.
        List<ServicePersonnel> lists = MapViewFragment.getServiceList();
        if (lists == null || lists.size() == 0) {
            handler.sendEmptyMessage(0);
            return;
        }

        ServicePersonnel sFinal = null;
        boolean canOrder = false;
        // E.g. statuses [1,0,0] with distances [50,300,120] pick the third entry: the first idle
        // entry sets sFinal at 300, then 120 is smaller.
        for (int i = 0; i < lists.size(); i++) {
            if (lists.get(i).status == 0) {
                if (sFinal == null) {
                    sFinal = lists.get(i);
                }
                canOrder = true;
                if (sFinal.distance > lists.get(i).distance) {
                    sFinal = lists.get(i);
                }
            }
        }


        // Straight-line distance in metres between the order point and the chosen staff member's
        // coordinates, from Baidu DistanceUtil.
        if (!canOrder || sFinal == null || DistanceUtil.getDistance(new LatLng(lat, lng), new LatLng(sFinal.latitude, sFinal.longitude)) > 5000) {

            handler.sendEmptyMessage(0);
            return;
        }
        // The price passed here is the unit price, not multiplied by num as in handler message 0.
        Intent intent = new Intent(DialogActivity.this, ShopPayActivity.class);
        intent.putExtra("payFrom", ShopPayActivity.PayFromOnLine);
        intent.putExtra("staffId", String.valueOf(sFinal.id));
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        intent.putExtra("shouldCash", shouldCash);
        intent.putExtra("sType", title);
        startActivity(intent);
        finish();
    }

    // 0：未找到上门洗车的人员，去支付；1：下单成功
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // The handler is created with the activity on the main thread, so toOrder's network
            // callback can post message 1 here to start the next screen.
            switch (msg.what) {
            case 0:
                // 去下单
                Intent intent = new Intent(DialogActivity.this, ShopPayActivity.class);
                // Message 0: no staff member could be assigned, so the whole form goes to
                // ShopPayActivity in one-key mode with the total price.
                intent.putExtra("payFrom", ShopPayActivity.PayFromOneKey);
                intent.putExtra("lat", lat);
                intent.putExtra("lng", lng);
                intent.putExtra("address", address);
                intent.putExtra("type", title);
                intent.putExtra("num", num);
                intent.putExtra("bookPhone", orderPhone.getText().toString());
                intent.putExtra("time", tvOrderTime.getText().toString());
                try {
                    // Total is the unit price times the head count, e.g. "35" with num 3 gives
                    // "105.0"; a non-numeric price throws, shows a toast and keeps the dialog
                    // open.
                    intent.putExtra("shouldCash", (Double.valueOf(shouldCash) * num) + "");
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    Toast.makeText(DialogActivity.this, "价格有误", Toast.LENGTH_SHORT).show();
                }

                break;
            case 1:
                // Message 1: the order was accepted; shows the success screen marked unpaid. This
                // dialog is not finished here.
                Intent intent1 = new Intent(DialogActivity.this, ShopPaySuccessActivity.class);
                intent1.putExtra("sType", title);
                intent1.putExtra("payType", "未付款");
                startActivity(intent1);
                break;
            default:
                break;
            }
            return false;
        }
    });


    // 下单
    private void toOrder() {
        // Checks login again, validates the location, then posts the one-key booking. A missing
        // location shows an alert whose button closes the dialog.
        boolean login = PreferenceUtils.getBoolean("login", false);
        if (!login) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            String loginPhoneNum = PreferenceUtils.getString("phone", "");
            String orderPhoneNum = orderPhone.getText().toString();
            String latitus = String.valueOf(lat);
            String lngtitus = String.valueOf(lng);
            String orderDriverNum = String.valueOf(num);
            String orderTime = tvOrderTime.getText().toString();

            // Turns the time label back into a timestamp with the same pattern it was written in.
            String bookTime = String.valueOf(TimeUtil.parseTime("yyyy-MM-dd HH:mm", orderTime));
            String orderAddress = tvOrderAdd.getText().toString();
            String url = HttpSender.getTargetV1URL("oneKeyBook");
            // Either coordinate at -1, the preference default, or a blank address stops the
            // booking.
            if (lat == -1 || lng == -1 || StringUtils.isBlank(orderAddress)) {
                new AlertDialog.Builder(DialogActivity.this).setTitle("提示").setMessage("未获取到位置信息").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
            } else {

                // Not cancelable; a background thread dismisses it after 2 seconds whether or not
                // a reply has arrived.
                pDialog = ProgressDialog.show(this, "", "预约中...", true, false);
                new Thread() {
                    public void run() {
                        try {
                            sleep(2000);
                            if (pDialog != null) {
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    };
                }.start();

                // Form fields for oneKeyBook; staffNum carries the head count.
                List<NameValuePair> params = new LinkedList<>();
                params.add(new BasicNameValuePair("phone", loginPhoneNum));
                params.add(new BasicNameValuePair("bookPhone", orderPhoneNum));
                params.add(new BasicNameValuePair("latitude", latitus));
                params.add(new BasicNameValuePair("longitude", lngtitus));
                params.add(new BasicNameValuePair("bookTime", bookTime));
                params.add(new BasicNameValuePair("bookAddr", orderAddress));
                params.add(new BasicNameValuePair("staffNum", orderDriverNum));
                params.add(new BasicNameValuePair("sType", title));
                params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
                HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        // Only HTTP 200 is parsed: result 0 means booked, -29 gets the
                        // no-nearby-staff dialog, and other codes do nothing. Any other status
                        // dismisses the progress dialog and shows a toast, but only while the
                        // dialog is still showing.
                        if (response.getStatusLine().getStatusCode() == 200) {
                            try {
                                String content = IoUtils.readInputStream(response.getEntity().getContent());
                                JSONObject jo = new JSONObject(content);
                                Log.d(getClass().getName() + "#onekeyorderonClick", "onekeyorderon jo.optInt(result)" + jo.optInt("result"));
                                int code = jo.optInt("result");
                                if (code == 0) {
                                    Toast.makeText(DialogActivity.this, "下单成功", Toast.LENGTH_SHORT).show();
                                    handler.sendEmptyMessage(1);
                                    Log.d(getClass().getName() + "#onekeyorderonClick", "onekeyorderonSuccess");
                                } else if (code == -29) {
                                    showDialog();
                                }
                            } catch (Exception e) {
                                Log.d(getClass().getName() + "#onekeyorderonClick", "onekeyorderonClickexception" + e.toString());
                                e.printStackTrace();
                            }
                        } else {
                            if (pDialog != null) {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                    Toast.makeText(DialogActivity.this, "数据填写有误", Toast.LENGTH_SHORT).show();
                                }
                            }

                        }
                    }

                    @Override
                    public void onExcepiont(Exception ex) {
                        if (pDialog != null) {
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Dismisses the booking progress dialog if it is still up, then tells the user that no one
     * nearby took the order; the alert's button only closes the alert.
     */
    private void showDialog() {
        if (pDialog != null) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("下单失败");
        builder.setMessage("对不起，附近没有车管家受理您的订单");
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // An ACTION_DOWN on the full-screen backdrop closes the activity; returning false leaves
        // the event to other handlers.
        if (view.getId() == R.id.fl_dialog) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                finish();
                return false;
            }
        }
        return false;
    }
}
