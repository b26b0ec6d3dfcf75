/*
 * Runs the startup screen: on creation it clears the stored payment info and refetches it for each
 * service type, starts a one-shot location fix saved to preferences, schedules a delayed jump to
 * the main screen or to the service agreement, starts push, and creates a home-screen shortcut
 * once. Each resume also fetches app settings, replaces the stored phone list, and writes about,
 * share, ad and advert values into preferences. Navigation goes through MyHandler: a message sent
 * 3000 ms later calls go, which starts the target and finishes this activity. finish stops
 * location and closes the dialog, and onDestroy drops any pending message.
 */
package com.quatetro.vehicleclient.component.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.app.Constants;
import com.quatetro.vehicleclient.control.helper.DBHelper;
import com.quatetro.vehicleclient.control.helper.GsonHelper;
import com.quatetro.vehicleclient.control.helper.HttpHelper;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.model.bean.response.AppSettingBean;
import com.quatetro.vehicleclient.model.database.AppTelsInfo;
import com.quatetro.vehicleclient.model.database.MessagePayCash;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.AppUtil;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.MapUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 闪屏界面
 */
public class SplashActivity extends BaseActivity {
    /**************************** 全局常量 **********************************/

    /**
     * 闪屏屏幕停留时间
     */
    private static final long SPLASH_DELAY_MILLIS = 3000;
    /**
     * 前往首页
     */
    private static final int GO_HOME = 1000;
    /**
     * 前往引导页面
     */
    private static final int GO_GUIDE = 1001;
    /**
     * 前往服务协议
     */
    private static final int GO_AGREED = 1002;
    /**
     * 广告名称：头部
     */
    private static final String AD_TOP = "top";
    /**
     * 广告名称：底部
     */
    private static final String AD_FOOT = "foot";

    /**************************** 自定义变量 **********************************/

    /**
     * 主Handler
     */
    private Handler mHandler = new MyHandler(this);
    /**
     * 定位信息
     */
    private MapUtils mapUtil;

    /**
     * 加载动画
     */
    private ProgressDialog proDialog;

    /**************************** Activity方法 **********************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initPayCash();
        initLocation();
        initGo();
        initPush();
        createShortCut();
    }

    /**
     * Posts the stored phone and the service type to the should-pay endpoint. On HTTP 200 with
     * result 0, the whole JSON body is mapped to a MessagePayCash, tagged and saved. Any other
     * status, any parse or database error, and any transport exception are silently dropped, so
     * that service type gets no row.
     */
    private void getMsgLogin(final String s) {
        String url = HttpSender.getTargetV1URL("serviceShouldPay");

        List<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("phone", PreferenceUtils.getString("phone", "")));
        params.add(new BasicNameValuePair("sType", s));
        HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    try {
                        String result = IoUtils.readInputStream(response.getEntity().getContent());
                        JSONObject jo = new JSONObject(result);
                        if (jo.getInt("result") == 0) {
                            MessagePayCash msg = GsonHelper.jsonToObject(jo.toString(), MessagePayCash.class);
                            // The row is tagged with the requested type, taken from the captured
                            // parameter s, so the three saved rows can be told apart.
                            msg.sType = s;
                            DBHelper.getInstance().getmDbUtils().save(msg);
                        }
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onExcepiont(Exception ex) {

            }
        });

    }

    /**
     * Follows the same flow as getMsgLogin, but it sends only the service type to the standard-pay
     * endpoint, with no phone number.
     */
    private void getMsgNoLogin(final String s) {
        String url = HttpSender.getTargetV1URL("serviceStandardPay");
        List<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("sType", s));
        HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    try {
                        String result = IoUtils.readInputStream(response.getEntity().getContent());
                        JSONObject jo = new JSONObject(result);
                        if (jo.getInt("result") == 0) {
                            MessagePayCash msg = GsonHelper.jsonToObject(jo.toString(), MessagePayCash.class);
                            msg.sType = s;
                            DBHelper.getInstance().getmDbUtils().save(msg);
                        }
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onExcepiont(Exception ex) {

            }
        });

    }

    /**
     * Each entry triggers one request. Three requests therefore run at once, and their rows may be
     * saved in any order.
     */
    private String[] sType = { "一键理赔", "上门洗车", "一键代驾", };

    private void initPayCash() {
        try {
            // Clearing the table first means it holds only what this launch's requests save. If
            // the delete fails, it is logged and the requests still go out.
            DBHelper.getInstance().getmDbUtils().deleteAll(MessagePayCash.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The login flag chooses the endpoint for all three types. It defaults to false, so a
        // fresh install uses the standard-pay path.
        boolean isLogin = PreferenceUtils.getBoolean("login", false);
        if (isLogin) {
            for (int i = 0; i < sType.length; i++) {
                getMsgLogin(sType[i]);
            }
        } else {
            for (int i = 0; i < sType.length; i++) {
                getMsgNoLogin(sType[i]);
            }
        }

    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        // The dialog stays up until the first location callback dismisses it. If no fix ever
        // arrives, finish closes it when the splash leaves.
        proDialog = new ProgressDialog(this);
        proDialog.setMessage("正在定位");
        proDialog.show();

        mapUtil = new MapUtils();
        mapUtil.startLocation(this, new MapUtils.LocAddListener() {
            @Override
            public void handLoc(BDLocation bdLoc, double lat, double lng, String address) {
                // Coordinates are narrowed to float, which keeps about seven significant digits.
                // For example, 31.2304167 is stored as roughly 31.230417.
                PreferenceUtils.putFloat("lat", (float) lat);
                PreferenceUtils.putFloat("lng", (float) lng);
                PreferenceUtils.putString("address", address);
                // Stopping on the first callback makes this a single fix rather than continuous
                // tracking.
                mapUtil.stopLocation();
                proDialog.dismiss();
                Toast.makeText(SplashActivity.this, "定位成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("splash_activity");
        MobclickAgent.onResume(this);
        // getAppSetting runs on every resume, not only the first, so coming back to this screen
        // refetches the settings.
        getAppSetting();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("splash_activity");
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化个推
     */
    private void initPush() {
        PushManager.getInstance().initialize(this.getApplicationContext());
        PushManager.getInstance().setHeartbeatInterval(this.getApplicationContext(), 60);
    }

    /**
     * 判断服务协议是否同意，如未同意则弹出协议窗口
     */
    private void initGo() {
        // isAgreed defaults to false, so the first launch routes to the agreement. Both branches
        // wait the same 3000 ms.
        boolean isAgreed = PreferenceUtils.getBoolean("isAgreed", false);
        if (isAgreed) {
            mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
        } else {
            mHandler.sendEmptyMessageDelayed(GO_AGREED, SPLASH_DELAY_MILLIS);
        }
    }

    /**
     * 创建快捷方式
     */
    private void createShortCut() {
        // isFirst defaults to true and is cleared right after the shortcut is made, so the
        // shortcut is created only on the first launch.
        boolean isFirst = PreferenceUtils.getBoolean("isFirst", true);
        if (isFirst) {
            AppUtil.createShortCut(this);
            PreferenceUtils.putBoolean("isFirst", false);
        }
    }

    /**
     * Intent跳转
     *
     * @param clazz
     */
    private void go(Class<?> clazz) {
        Intent intent = new Intent(SplashActivity.this, clazz);
        startActivity(intent);
        // Finishing takes the splash off the back stack, so pressing back from the target does not
        // return here.
        finish();
    }

    @Override
    public void finish() {
        // go reaches this path as well. Stopping location here covers the case where no fix
        // arrived, and proDialog is set to null only when it was still showing.
        mapUtil.stopLocation();
        if (proDialog.isShowing()) {
            proDialog.dismiss();
            proDialog = null;
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Removing every pending message stops a delayed GO_HOME or GO_AGREED from starting an
        // activity after this one is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 获取设置界面网络数据
     */
    private void getAppSetting() {
        HttpHelper.getInstance().doGet(new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d("-->", msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                AppSettingBean appBean = GsonHelper.jsonToObject(result, AppSettingBean.class);
                // The discovery URL is stored before the null check. A response without a
                // discovery section leaves the old value in place.
                if (appBean != null && appBean.getDistovery() != null) {
                    String discoveryUrl = appBean.getDistovery().getUrl();
                    PreferenceUtils.putString("discoveryUrl", discoveryUrl);
                }
                if (appBean == null) {
                    return;
                }

                try {
                    // The phone list is replaced as a whole. If deleteAll throws, saveAll is
                    // skipped and the old list stays.
                    DBHelper.getInstance().getmDbUtils().deleteAll(AppTelsInfo.class);
                    DBHelper.getInstance().getmDbUtils().saveAll(appBean.getTels());
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // This runs even when the database step failed, because the catch above only logs
                // the error.
                savePreference(appBean);
            }
        }, Constants.Url.URL_GET_APP_SETTING);
    }

    /**
     * 保存到Preference
     *
     * @param appBean
     */
    private void savePreference(AppSettingBean appBean) {
        // 关于
        PreferenceUtils.putString("aboutImage", appBean.getAbout().getImage());
        PreferenceUtils.putString("aboutTel", appBean.getAbout().getTel());
        PreferenceUtils.putString("aboutWeb", appBean.getAbout().getWeb());

        // 分享
        PreferenceUtils.putString("shareImage", appBean.getShare().getContent());
        PreferenceUtils.putString("shareWeb", appBean.getShare().getImage());
        PreferenceUtils.putString("shareTel", appBean.getShare().getTitle());

        // 广告
        Map<String, AppSettingBean.Ad> map = appBean.getAds();
        // Ads are looked up under the keys top and foot. A missing entry leaves that slot's
        // earlier preference values unchanged.
        AppSettingBean.Ad adTop = map.get(AD_TOP);
        if (adTop != null) {
            PreferenceUtils.putString("headAdsImage", adTop.getImage());
            PreferenceUtils.putString("headAdsUrl", adTop.getUrl());
        }
        AppSettingBean.Ad adFoot = map.get(AD_FOOT);
        if (adFoot != null) {
            PreferenceUtils.putString("footAdsImage", adFoot.getImage());
            PreferenceUtils.putString("footAdsUrl", adFoot.getUrl());
        }

        // 广告页
        AppSettingBean.Advertisement ad = appBean.getAdvertisement();
        if (ad != null) {
            String[] urls = ad.getUrls();
            // URLs are saved only when there are at least three. Extra ones are ignored, and a
            // shorter array leaves the previous three values.
            if (urls != null && urls.length >= 3) {
                PreferenceUtils.putString("advertUrl0", urls[0]);
                PreferenceUtils.putString("advertUrl1", urls[1]);
                PreferenceUtils.putString("advertUrl2", urls[2]);
            }

            if (ad.getTitle() != null) {
                PreferenceUtils.putString("advertTitle", ad.getTitle());
            }
        }
    }

    /**************************** 主Handler **********************************/

    /**
     * 主Handler
     */
    class MyHandler extends Handler {

        private WeakReference<SplashActivity> mOuter;

        public MyHandler(SplashActivity activity) {
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any message other than GO_HOME or GO_AGREED falls through with no navigation.
            switch (msg.what) {
            case GO_HOME:
                go(MainActivity.class);
                break;
            case GO_AGREED:
                go(ServiceAgreementActivity.class);
                break;
            }
            super.handleMessage(msg);
        }
    }
}
