/*
 * Lets a member top up their account balance through one of three payment channels. Preset buttons
 * or the text field set the amount, the channel buttons set payType, and the recharge button
 * checks the amount (digits only, at least 100) before calling the matching recharge method. Each
 * channel asks for confirmation, posts phone, money and device type to a server to get an order
 * token, and hands that token to the channel's payment SDK. Member data is reloaded on every
 * resume. Both the profile and the Alipay result reach the UI as messages on mHandler, which reads
 * the same member and payMoney fields as the click handlers.
 */
package com.quatetro.vehicleclient.component.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.app.Constants;
import com.quatetro.vehicleclient.control.helper.GsonHelper;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.control.manager.UnionPayManager;
import com.quatetro.vehicleclient.control.manager.WxPayManager;
import com.quatetro.vehicleclient.model.database.Member;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.FileUtil;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.Result;
import com.quatetro.vehicleclient.utils.SecurityUtils;
import com.quatetro.vehicleclient.utils.StringUtils;
import com.quatetro.vehicleclient.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.unionpay.UPPayAssistEx;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值页
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    private TextView recharge_member_name, recharge_account, recharge_account_balance;
    private EditText recharge_money;
    private Button btnRecharge;
    private Button recharge_btn1, recharge_btn2, recharge_btn3, recharge_btn4;
    private Button btnChooseZFB, btnChooseWX, btnChooseYL;
    /**
     * Message code that the profile loader posts once member is filled. It is kept apart from 0,
     * which carries the Alipay result.
     */
    private static final int REFRESH = 3;
    private static final int PAY_BY_ZFB = 0;// 用支付宝支付
    private static final int PAY_BY_WX = 1;// 用微信支付
    private static final int PAY_BY_YL = 2;// 银联支付
    /**
     * Amount from the last Double.parseDouble that succeeded. The confirm dialogs, the request
     * bodies and the balance update all read it. It is assigned before the digit check, so it can
     * hold a value that the check then rejects.
     */
    private Double payMoney;
    /**
     * Defaults to Alipay, so the recharge button uses that channel when no channel button has been
     * tapped.
     */
    private int payType = PAY_BY_ZFB;
    /**
     * Profile from the last successful myprofile response. It is null until one arrives, and both
     * the REFRESH branch and the balance update check for that.
     */
    private Member member;
    /**
     * Created while the activity is being built, so it runs on the main thread. The Alipay worker
     * thread and the HTTP callbacks send their UI work here.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            // msg.obj is set only by the Alipay thread. REFRESH messages leave it null, and this
            // line still builds a Result from it.
            Result result = new Result((String) msg.obj);

            switch (msg.what) {
            case 0: {

                // Only status "9000" counts as success. It shows a dialog whose button closes the
                // activity, then adds the paid amount to the stored balance without waiting for
                // the server.
                if (result.resultStatus.equals("9000")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            RechargeActivity.this);
                    builder.setTitle("主人");
                    builder.setMessage("支付宝充值成功!");
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    finish();
                                }
                            });
                    builder.show();
                    if (null != member && null != member.balance
                            && null != payMoney) {
                        // Example: member.balance "250" plus payMoney 100.0 gives 350.0, stored as
                        // "350.0" under "balance".
                        Double d = Double.valueOf(member.balance) + payMoney;
                        PreferenceUtils.putString("balance", d + "");
                    } else {
                        // Without a loaded profile, the base is the balance stored earlier, or "0"
                        // if none was ever stored.
                        double b = Double.parseDouble(PreferenceUtils.getString("balance", "0"));// 余额
                        PreferenceUtils.putString("balance", String.valueOf(b + payMoney));
                    }

                    return;
                } else {
                    // 判断resultStatus 为非"9000"则代表可能支付失败
                    if (result.resultStatus.equals("4000")) {
                        // Each listed failure status maps to its own short toast. A status outside
                        // this list ends the branch with no feedback to the user.
                        Toast.makeText(RechargeActivity.this, "系统异常",
                                Toast.LENGTH_SHORT).show();
                    } else if (result.resultStatus.equals("4001")) {
                        Toast.makeText(RechargeActivity.this, "数据格式不正确",
                                Toast.LENGTH_SHORT).show();
                    } else if (result.resultStatus.equals("4003")) {
                        Toast.makeText(RechargeActivity.this,
                                "您绑定的支付宝账户被冻结或不允许支付", Toast.LENGTH_SHORT)
                                .show();
                    } else if (result.resultStatus.equals("4004")) {
                        Toast.makeText(RechargeActivity.this, "您已解除绑定",
                                Toast.LENGTH_SHORT).show();
                    } else if (result.resultStatus.equals("4005")) {
                        Toast.makeText(RechargeActivity.this, "绑定失败或没有绑定",
                                Toast.LENGTH_SHORT).show();
                    } else if (result.resultStatus.equals("4006")) {
                        Toast.makeText(RechargeActivity.this, "订单支付失败",
                                Toast.LENGTH_SHORT).show();
                    } else if (result.resultStatus.equals("4010")) {
                        Toast.makeText(RechargeActivity.this, "请重新绑定账户",
                                Toast.LENGTH_SHORT).show();
                    } else if (result.resultStatus.equals("6000")) {
                        Toast.makeText(RechargeActivity.this, "支付服务正在进行升级操作",
                                Toast.LENGTH_SHORT).show();
                    } else if (result.resultStatus.equals("6001")) {
                        Toast.makeText(RechargeActivity.this, "您取消了支付操作",
                                Toast.LENGTH_SHORT).show();
                    } else if (result.resultStatus.equals("7001")) {
                        Toast.makeText(RechargeActivity.this, "网页支付失败",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case REFRESH:
                // The account shown is the stored phone, not a field of member, so it appears even
                // when the profile failed to load.
                String memberAccount = PreferenceUtils.getString("phone", "");// 用户账号
                recharge_account.setText(memberAccount);// 用户账号的显示
                if (null != member) {
                    // A blank name shows the bare label. A blank balance shows "0 元", while a
                    // present balance is shown as the server sent it.
                    if (StringUtils.isBlank(member.name))
                        recharge_member_name.setText("姓名 :");// 用户姓名
                    else
                        recharge_member_name.setText("姓名 :" + member.name);// 用户姓名
                    if (StringUtils.isBlank(member.balance))
                        recharge_account_balance.setText("0 元");
                    else
                        recharge_account_balance.setText(String
                                .valueOf(member.balance) + "元");
                } else
                    Toast.makeText(RechargeActivity.this, "请检查您的网络",
                            Toast.LENGTH_SHORT).show();
            }

        };

    };

    /**
     * Only builds the views. Member info is loaded in onResume, which also runs right after
     * onCreate on first launch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        initView();
    }

    private void initView() {
        recharge_member_name = (TextView) findViewById(R.id.recharge_member_name);// 用户姓名
        recharge_account = (TextView) findViewById(R.id.recharge_account);// 用户账号
        recharge_account_balance = (TextView) findViewById(R.id.recharge_account_balance);// 用户余额
        recharge_money = (EditText) findViewById(R.id.recharge_money);

        // The starting text matches the first preset and the minimum that the recharge button
        // accepts.
        recharge_money.setText("100");

        btnRecharge = (Button) findViewById(R.id.recharge_btn);
        btnRecharge.setOnClickListener(this);

        recharge_btn1 = (Button) findViewById(R.id.recharge_btn1);
        recharge_btn1.setOnClickListener(this);

        recharge_btn2 = (Button) findViewById(R.id.recharge_btn2);
        recharge_btn2.setOnClickListener(this);

        recharge_btn3 = (Button) findViewById(R.id.recharge_btn3);
        recharge_btn3.setOnClickListener(this);

        recharge_btn4 = (Button) findViewById(R.id.recharge_btn4);
        recharge_btn4.setOnClickListener(this);

        btnChooseZFB = (Button) findViewById(R.id.recharge_choose_ZFB);
        btnChooseWX = (Button) findViewById(R.id.recharge_choose_WX);
        btnChooseYL = (Button) findViewById(R.id.recharge_choose_YL);
        btnChooseZFB.setOnClickListener(this);
        btnChooseWX.setOnClickListener(this);
        btnChooseYL.setOnClickListener(this);

    }

    /**
     * Handles three groups by comparing view identity: amount presets, channel choice and the
     * recharge button. A click matches one view, so only one block acts.
     */
    @Override
    public void onClick(View v) {
        // Each preset resets all four buttons to the unselected look, then highlights itself. It
        // also takes focus off the amount field before overwriting its text.
        if (v == recharge_btn1) {
            resetPayBtns();
            recharge_money.clearFocus();
            recharge_money.setText("100");
            recharge_btn1.setBackgroundResource(R.drawable.rechargefocus);
            recharge_btn1.setTextColor(getResources().getColor(R.color.edit_bg));
        } else if (v == recharge_btn2) {
            resetPayBtns();
            recharge_money.clearFocus();
            recharge_money.setText("300");
            recharge_btn2.setBackgroundResource(R.drawable.rechargefocus);
            recharge_btn2.setTextColor(getResources().getColor(R.color.edit_bg));
        } else if (v == recharge_btn3) {
            resetPayBtns();
            recharge_money.clearFocus();
            recharge_money.setText("500");
            recharge_btn3.setBackgroundResource(R.drawable.rechargefocus);
            recharge_btn3.setTextColor(getResources().getColor(R.color.edit_bg));

        } else if (v == recharge_btn4) {
            resetPayBtns();
            recharge_money.clearFocus();
            recharge_money.setText("1000");
            recharge_btn4.setBackgroundResource(R.drawable.rechargefocus);
            recharge_btn4.setTextColor(getResources().getColor(R.color.edit_bg));

        }

        // Channel buttons only change payType and the highlight. Nothing is sent until the
        // recharge button is pressed.
        if (v == btnChooseZFB) {
            resetChooseBtns();
            payType = PAY_BY_ZFB;
            btnChooseZFB.setBackgroundResource(R.drawable.rechargefocus_btn);
        } else if (v == btnChooseWX) {
            resetChooseBtns();
            payType = PAY_BY_WX;
            btnChooseWX.setBackgroundResource(R.drawable.rechargefocus_btn);
        } else if (v == btnChooseYL) {
            resetChooseBtns();
            payType = PAY_BY_YL;
            btnChooseYL.setBackgroundResource(R.drawable.rechargefocus_btn);
        }

        if (v == btnRecharge) {
            // Checks run in this order: empty text, Double.parseDouble, a digits-only pattern,
            // then the 100 minimum. "abc" throws NumberFormatException and is caught. "100.5"
            // parses but fails the pattern. "50" passes both but fails the minimum.
            String input = recharge_money.getText().toString();
            if ("".equals(input)) {
                Toast.makeText(this, "请选择或输入金额", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    payMoney = Double.parseDouble(input);
                    if (payMoney == null) {
                        Toast.makeText(this, "请选择或输入金额", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }

                    // The pattern rejects signs, spaces and decimal points even though parseDouble
                    // accepts them, so only whole amounts go on.
                    if (!input.matches("^\\d+$")) {
                        Toast.makeText(this, "充值的金额只能输入数字",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                } catch (NumberFormatException e) {
                    Toast.makeText(this, "充值的金额只能输入数字", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                // Only amounts of at least 100 reach a channel. payType picks one of the three
                // recharge methods.
                if (payMoney < 100.0) {
                    Toast.makeText(this, "最少需要充值100元", Toast.LENGTH_SHORT)
                            .show();
                } else if (payType == PAY_BY_ZFB) {
                    rechargeZFB();
                } else if (payType == PAY_BY_WX) {
                    rechargeWX();
                } else if (payType == PAY_BY_YL) {
                    rechargeYL();
                }
            }
        }

    }

    /**
     * Fetches the profile for the stored phone with a GET request. On HTTP 200 with result 0, the
     * "user" object is parsed into member and a REFRESH message updates the header. Other outcomes
     * are dropped without a message.
     */
    private void onLoadMemberInfo() {
        String phone = PreferenceUtils.getString("phone", "");
        // 获取个人信息
        String url = HttpSender.getTargetV1URL("myprofile");
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
        // The token is computed over the phone and appKey pairs already in the list, then appended
        // as the last parameter.
        String token = SecurityUtils.getToken(params);
        params.add(new BasicNameValuePair("token", token));
        HttpSender.me().httpGet(url, params, new HttpSender.HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                // A non-200 response, like the exception callback below, leaves member unchanged
                // and shows nothing.
                if (response.getStatusLine().getStatusCode() == 200) {
                    try {
                        String content = IoUtils.readInputStream(response
                                .getEntity().getContent());
                        JSONObject jo = new JSONObject(content);
                        if (jo.optInt("result") == 0) {
                            // If "user" is absent, optJSONObject returns null and data.toString()
                            // throws. The catch below then only prints the trace.
                            JSONObject data = jo.optJSONObject("user");
                            member = GsonHelper.jsonToObject(data.toString(),
                                    Member.class);

                            // member is assigned before the message is sent, so the REFRESH branch
                            // reads the new value.
                            Message message = mHandler.obtainMessage();
                            message.what = REFRESH;
                            message.sendToTarget();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onExcepiont(Exception ex) {

            }
        });
    }

    /**
     * Union pay path. After confirmation it posts to URL_RECHARGE_YL. A result of "0" gives the
     * "tn" token, which goes to UPPayAssistEx.startPay with "00" as the last argument. The code
     * that startPay returns decides whether setupUnionApk offers to install the payment component.
     */
    private void rechargeYL() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确认");
        builder.setMessage("你确认要使用银联支付：" + payMoney + "元吗?");
        builder.setNeutralButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The spinner cannot be cancelled and stays up until the request ends. Both
                // callbacks dismiss it first.
                final ProgressDialog dialog = ProgressDialog.show(
                        RechargeActivity.this, null, "支付中...", true, false);
                // Body pairs: stored phone, payMoney as text (for example "300.0") and the device
                // type.
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                pairs.add(new BasicNameValuePair("phone", PreferenceUtils
                        .getString("phone", "")));
                pairs.add(new BasicNameValuePair("money", String
                        .valueOf(payMoney)));
                pairs.add(new BasicNameValuePair("deviceType", "android"));
                RequestParams params = new RequestParams();
                params.addBodyParameter(pairs);
                HttpUtils utils = new HttpUtils();
                utils.send(HttpRequest.HttpMethod.POST, Constants.Url.URL_RECHARGE_YL,
                        params, new RequestCallBack<String>() {

                            @Override
                            public void onFailure(HttpException arg0,
                                    String arg1) {
                                dialog.dismiss();
                                ToastUtil.showMessage(RechargeActivity.this,
                                        "支付失败");
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> arg0) {

                                dialog.dismiss();

                                // result stays "" when the body is not JSON or has no "result".
                                // Such a body shows the error toast and then the failure toast.
                                String result = "";
                                String Content = arg0.result;
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(Content);
                                    result = jsonObject.get("result")
                                            .toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtil.showMessage(
                                            RechargeActivity.this, "支付过程出错");
                                }
                                // Only the text "0" continues. A numeric 0 in the JSON also gives
                                // "0" through toString.
                                if (result.equals("0")) {
                                    String orderInfo = "";
                                    try {
                                        orderInfo = jsonObject.get("tn")
                                                .toString();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ToastUtil.showMessage(
                                                RechargeActivity.this,
                                                "支付过程出错");
                                    }
                                    String order = orderInfo;
                                    int ret = UPPayAssistEx.startPay(
                                            RechargeActivity.this, null, null,
                                            order, "00");
                                    // setupUnionApk acts only on codes 2 and -1. Other return
                                    // values end this path silently.
                                    setupUnionApk(ret);
                                } else {
                                    ToastUtil.showMessage(RechargeActivity.this,
                                            "支付失败");
                                }
                            }
                        });

            }
        });
        builder.show();
    }

    /**
     * Same request flow as rechargeYL, sent to URL_RECHARGE_WX. On result "0", the "prepay_id"
     * value goes to WxPayManager. No outcome is sent to mHandler from this path, so the stored
     * balance is not changed here.
     */
    private void rechargeWX() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确认");
        builder.setMessage("你确认要使用微信支付：" + payMoney + "元吗?");
        builder.setNeutralButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                final ProgressDialog dialog = ProgressDialog.show(
                        RechargeActivity.this, null, "支付中...", true, false);
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                pairs.add(new BasicNameValuePair("phone", PreferenceUtils
                        .getString("phone", "")));
                pairs.add(new BasicNameValuePair("money", String
                        .valueOf(payMoney)));
                pairs.add(new BasicNameValuePair("deviceType", "android"));
                RequestParams params = new RequestParams();
                params.addBodyParameter(pairs);
                HttpUtils utils = new HttpUtils();
                utils.send(HttpRequest.HttpMethod.POST, Constants.Url.URL_RECHARGE_WX,
                        params, new RequestCallBack<String>() {

                            @Override
                            public void onFailure(HttpException arg0,
                                    String arg1) {
                                dialog.dismiss();
                                ToastUtil.showMessage(RechargeActivity.this,
                                        "支付失败");
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> arg0) {

                                dialog.dismiss();

                                // Same parsing as the union pay path: a body that is not JSON, or
                                // has no "result", shows two toasts and stops.
                                String result = "";
                                String Content = arg0.result;
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(Content);
                                    result = jsonObject.get("result")
                                            .toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtil.showMessage(
                                            RechargeActivity.this, "支付过程出错");
                                }
                                if (result.equals("0")) {
                                    String orderInfo = "";
                                    try {
                                        orderInfo = jsonObject.get("prepay_id")
                                                .toString();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ToastUtil.showMessage(
                                                RechargeActivity.this,
                                                "支付过程出错");
                                    }
                                    String order = orderInfo;

                                    // init is called on every payment, right before sendPayReq.
                                    WxPayManager.getInstance().init();
                                    WxPayManager.getInstance().sendPayReq(order);

                                } else {
                                    ToastUtil.showMessage(RechargeActivity.this,
                                            "支付失败");
                                }
                            }
                        });
            }
        });
        builder.show();
    }

    /**
     * First checks that the Alipay app is installed. If it is not, the user can open its store
     * page through an ACTION_VIEW intent. Otherwise, after confirmation, it posts to the v1
     * pay/alipay/prepay endpoint and takes the order string from "url". It then runs PayTask.pay
     * on a new thread, and the result comes back to mHandler as message 0.
     */
    private void rechargeZFB() {
        boolean b = FileUtil
                .checkApkExist(this, "com.eg.android.AlipayGphone");
        if (!b) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提醒");
            builder.setMessage("手机没有安装支付宝,去安装?");
            builder.setNeutralButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    Uri uri = Uri
                            .parse("http://android.myapp.com/myapp/detail.htm?apkName=com.eg.android.AlipayGphone");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
            builder.show();
        } else {
            // Read once when the dialog is built, and captured as final for the listener.
            final String phone = PreferenceUtils.getString("phone", "");// 用户账号
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("确认");
            builder.setMessage("你确认要使用支付宝支付：" + payMoney + "元吗?");
            builder.setNeutralButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    final ProgressDialog dialog = ProgressDialog.show(
                            RechargeActivity.this, null, "支付中...", true, false);
                    // Unlike the other two channels, this one goes through HttpSender with a v1
                    // URL, not xUtils with a Constants URL.
                    String url = HttpSender
                            .getTargetV1URL("pay/alipay/prepay");
                    List<NameValuePair> pairs = new LinkedList<NameValuePair>();
                    pairs.add(new BasicNameValuePair("phone", phone));
                    pairs.add(new BasicNameValuePair("deviceType", "android"));
                    pairs.add(new BasicNameValuePair("money", String
                            .valueOf(payMoney)));
                    HttpSender.me().httpPost(url, pairs,
                            new HttpSender.HttpCallback() {
                                @Override
                                public void onResponse(HttpResponse response) {
                                    // The spinner is dismissed before the status check. A non-200
                                    // response then ends with no toast.
                                    dialog.dismiss();
                                    if (response.getStatusLine()
                                            .getStatusCode() == 200) {
                                        InputStream inputStream = null;
                                        try {
                                            String content = IoUtils
                                                    .readInputStream(response
                                                            .getEntity()
                                                            .getContent());
                                            JSONObject jo = new JSONObject(
                                                    content);
                                            // Any non-zero result is logged and reported as a
                                            // failure. getString throws if "url" is missing, which
                                            // lands in the catch below.
                                            if (jo.optInt("result") == 0) {
                                                String orderInfo = jo
                                                        .getString("url");
                                                Log.d(getClass().getName()
                                                        + "#rechargeZFB",
                                                        "orderInfo:" + orderInfo);
                                                final String order = orderInfo;
                                                // PayTask.pay blocks until the user finishes in the
                                                // Alipay app, so it runs on its own thread instead
                                                // of the HTTP callback.
                                                Thread thread = new Thread() {
                                                    @Override
                                                    public void run() {
                                                        // 构造PayTask
                                                        // 对象
                                                        PayTask alipay = new PayTask(
                                                                RechargeActivity.this);
                                                        // 调用支付接口，获取支付结果
                                                        String result = alipay
                                                                .pay(order);
                                                        // what = 0 selects the Alipay branch of
                                                        // handleMessage, and obj carries the raw result
                                                        // string for Result to parse.
                                                        Message msg = new Message();
                                                        msg.what = 0;
                                                        msg.obj = result;
                                                        mHandler.sendMessage(msg);
                                                    }
                                                };
                                                thread.start();

                                            } else {
                                                Log.d(getClass().getName()
                                                        + "#rechargeZFB",
                                                        "jo.optInt(result) :"
                                                                + jo.optInt("result"));
                                                Toast.makeText(
                                                        RechargeActivity.this,
                                                        "支付失败",
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        } catch (Exception e) {
                                            Log.d(getClass().getName()
                                                    + "#rechargeZFB",
                                                    "exception:"
                                                            + e.toString());
                                            e.printStackTrace();
                                            Toast.makeText(
                                                    RechargeActivity.this,
                                                    "支付失败", Toast.LENGTH_SHORT)
                                                    .show();
                                        } finally {
                                            IoUtils.close(inputStream);
                                        }
                                    }
                                }

                                @Override
                                public void onExcepiont(Exception ex) {
                                    dialog.dismiss();
                                    Log.d(getClass().getName() + "#rechargeZFB",
                                            "onExcepiont:" + ex.toString());
                                    Toast.makeText(RechargeActivity.this,
                                            "支付失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            });
            builder.show();
        }

    }

    /**
     * Only return codes 2 and -1 from startPay show the prompt. "确定" is set as the negative button
     * and installs through UnionPayManager. "取消" is the positive button and only dismisses.
     */
    private void setupUnionApk(int ret) {
        if (ret == 2 || ret == -1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(RechargeActivity.this);
            builder.setTitle("提示");
            builder.setMessage("完成购买需要安装银联支付控件，是否安装？");

            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    UnionPayManager.installUnionApk(RechargeActivity.this);
                }
            });
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }
    }

    /**
     * Returns all three channel buttons to the unselected background. Callers then highlight the
     * chosen one.
     */
    private void resetChooseBtns() {
        btnChooseZFB.setBackgroundResource(R.drawable.recharge_btn);
        btnChooseWX.setBackgroundResource(R.drawable.recharge_btn);
        btnChooseYL.setBackgroundResource(R.drawable.recharge_btn);
    }

    /**
     * Restores the unselected look of the four presets, with the first using its own drawable.
     * runOnUiThread runs the block at once when called on the main thread, as onClick is. So the
     * highlight the caller applies afterwards stays visible.
     */
    private void resetPayBtns() {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                recharge_btn1
                        .setBackgroundResource(R.drawable.rechargeunfocus_01);
                recharge_btn1.setTextColor(getResources().getColor(
                        R.color.recharg_black));

                recharge_btn2.setBackgroundResource(R.drawable.rechargeunfocus);
                recharge_btn2.setTextColor(getResources().getColor(
                        R.color.recharg_black));

                recharge_btn3.setBackgroundResource(R.drawable.rechargeunfocus);
                recharge_btn3.setTextColor(getResources().getColor(
                        R.color.recharg_black));

                recharge_btn4.setBackgroundResource(R.drawable.rechargeunfocus);
                recharge_btn4.setTextColor(getResources().getColor(
                        R.color.recharg_black));
            }
        });
    }

    /**
     * Public and taking a View, the signature an XML onClick attribute needs. It closes the
     * screen.
     */
    public void backAction(View view) {
        finish();
    }

    /**
     * Reloads member data each time the screen comes back, for example when a payment app returns
     * control. The header then shows the balance the server reports.
     */
    @Override
    public void onResume() {
        super.onResume();
        onLoadMemberInfo();
    }
}
