/*
 * Shows a map centred on the last saved position and puts a marker at the device location. It
 * fetches nearby service staff and draws their markers, filtered by the current service type. A
 * SeekBarFrameLayout picks one of three service types, or opens the group-purchase or market
 * screens; each pick updates the static type, the price panel built from stored MessagePayCash
 * rows, and the visible markers. A bottom panel slides between collapsed and expanded, and the map
 * controls move with it. Other classes read the static type, staff list and price rows, so their
 * state outlives any one fragment instance.
 */
package com.quatetro.vehicleclient.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.easymin.daijia.consumer.feimaxingclient.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.quatetro.vehicleclient.component.activity.AdvertActivity;
import com.quatetro.vehicleclient.component.activity.CarInsuranceGroupPurchaseActivity;
import com.quatetro.vehicleclient.component.activity.DialogActivity;
import com.quatetro.vehicleclient.component.activity.MainActivity;
import com.quatetro.vehicleclient.component.activity.TheDriverDetailActivity;
import com.quatetro.vehicleclient.control.helper.DBHelper;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.model.database.MessagePayCash;
import com.quatetro.vehicleclient.model.database.ServicePersonnel;
import com.quatetro.vehicleclient.model.map.MyOverlayOptions;
import com.quatetro.vehicleclient.ui.widget.MapServiceOverlay;
import com.quatetro.vehicleclient.ui.widget.SeekBarFrameLayout;
import com.quatetro.vehicleclient.utils.ApiResult;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.MapUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.StringUtils;
import com.quatetro.vehicleclient.wheelview.TouchListener;
import com.lidroid.xutils.exception.DbException;
import com.litesuits.http.data.Json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 主界面地图fragment
 *
 */

public class MapViewFragment extends Fragment implements View.OnClickListener {

    /**
     * Current service type. showDialogActivity and moveTo write it; onRefresh, the marker click
     * and getServiceList read it as a filter. The default wash type matches the changeMsg(1) call
     * made in initPayMsg.
     */
    public static String type = "上门洗车";

    /**
     * Kept so that onRefresh can put the location marker back after baiduMap.clear() wipes every
     * overlay.
     */
    private OverlayOptions option;
    private MapView mapView;
    private BaiduMap baiduMap;
    private LatLng latLng;
    /**
     * The device location marker; it is removed before each new one is added, so at most one is
     * shown.
     */
    private Marker locMarker;
    private ImageButton mapOut, mapIn, mapToCurrt, btnUnlock;
    private SeekBarFrameLayout frameLayout;
    private TextView tvWashCar;
    private BitmapDescriptor bitmap;
    private Intent intent;
    /**
     * Start position from preferences; on first launch both are -1 until a location fix is stored.
     */
    private double lat, lng;
    private MapServiceOverlay mapOverlay;

    /**
     * params belongs to the sliding panel, whose bottomMargin is 0 when expanded and -slideHeight
     * when collapsed; contParams belongs to the map control column.
     */
    private FrameLayout.LayoutParams params, contParams;
    /**
     * 70dp in pixels, the distance the panel slides.
     */
    private int slideHeight;
    private LinearLayout slidingLayout, layoutMapContrl, layoutPayCash;
    private View view;
    private FrameLayout flOriginalCost;
    private TextView tvPayCash, tvOriginalCost, tvCoupon, tvSaledCount, tvStandard;


    //底部
    private static List<ServicePersonnel> servicePersonnels;
    /**
     * Filled by changeMsgItem from database rows that match on sType; static, so the values
     * persist across fragment instances.
     */
    private static MessagePayCash msgDriver;
    private static MessagePayCash msgClaim;
    private static MessagePayCash msgWash;

    /**
     * Margin captured when chargeAnim starts; onAnimationEnd reads it to pick the final state,
     * because params is only changed at the end.
     */
    private float currentMargin;
    private MapUtils mapUtil;
    /**
     * Key under which a marker's extra info bundle holds its ServicePersonnel, read in the marker
     * click listener.
     */
    public static final String KEY_MARKER = "marker";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the container attaches the returned view.
        view = inflater.inflate(R.layout.fragment_mapview, null);

        mapUtil = new MapUtils();
        // initView must run first: it assigns baiduMap and bitmap, which MapServiceOverlay and
        // locToCurrent use just below.
        initView();

        initPayMsg();
        // The stored values are floats, so the saved coordinates carry float precision.
        lat = PreferenceUtils.getFloat("lat", -1);
        lng = PreferenceUtils.getFloat("lng", -1);
        latLng = new LatLng(lat, lng);
        mapOverlay = new MapServiceOverlay(getActivity(), baiduMap);

        locToCurrent();


        // Opens the advert screen only when the stored URL is non-blank and starts with "http".
        String url = PreferenceUtils.getString("advertUrl0", "");
        if (StringUtils.isNotBlank(url) && url.startsWith("http")) {
            Intent intent = new Intent(getActivity(), AdvertActivity.class);
            startActivity(intent);
        }

        return view;
    }

    /**
     * 初始化支付信息
     */
    private void initPayMsg() {
        flOriginalCost = (FrameLayout) view.findViewById(R.id.fl_mapview_originalCost);
        layoutPayCash = (LinearLayout) view.findViewById(R.id.ll_mapview_paycash);
        tvPayCash = (TextView) view.findViewById(R.id.tv_mapview_paycash);
        tvOriginalCost = (TextView) view.findViewById(R.id.tv_mapview_originalCost);
        tvCoupon = (TextView) view.findViewById(R.id.tv_mapview_coupon);
        tvSaledCount = (TextView) view.findViewById(R.id.tv_mapview_saledcount);
        tvStandard = (TextView) view.findViewById(R.id.tv_mapview_standard);

        // Rows must be loaded before changeMsg reads them; index 1 is wash, matching the default
        // type.
        changeMsgItem();
        changeMsg(1);
    }

    /**
     * 获取数据库内的三个订单的数据
     */
    public static void changeMsgItem() {
        try {
            // Reads every stored price row. When several rows share an sType, the last one wins;
            // rows with other sType values are ignored.
            List<MessagePayCash> list = DBHelper.getInstance().getmDbUtils().findAll(MessagePayCash.class);
            if (list != null) {

                for (int i = 0; i < list.size(); i++) {
                    if ("上门洗车".equals(list.get(i).sType)) {
                        msgWash = list.get(i);
                    } else if ("一键代驾".equals(list.get(i).sType)) {
                        msgDriver = list.get(i);
                    } else if ("一键理赔".equals(list.get(i).sType)) {
                        msgClaim = list.get(i);
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }


    /**
     * 加载当前定位的附近服务人员列表
     *
     * @param lat
     * @param lng
     */
    private void loadServicePerson(double lat, double lng) {
        String url;

        // Endpoint returning staff of every type near the given point; filtering by type happens
        // later on the client.
        url = HttpSender.getTargetV1URL("nearbyStaffWithAllType");

        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("latitude", String.valueOf(lat)));
        params.add(new BasicNameValuePair("longitude", String.valueOf(lng)));
        params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
        HttpSender.me().httpGet(url, params, new HttpSender.HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                int statuc_code = response.getStatusLine().getStatusCode();
                try {
                    // Only HTTP 200 with result == 0 is processed; any other response leaves the
                    // current staff list and map as they are.
                    if (statuc_code == 200) {
                        String msgStr = IoUtils.readInputStream(response.getEntity().getContent());
                        ApiResult result = Json.get().toObject(msgStr, ApiResult.class);
                        if (result.result == 0) {
                            JsonArray jsonArray = result.staffs.getAsJsonArray();
                            if (null == jsonArray || jsonArray.isJsonNull()) {
                                return;
                            }
                            // Replaces the shared static list, so getServiceList sees only this
                            // latest batch.
                            servicePersonnels = new ArrayList<>();
                            for (JsonElement je : jsonArray) {
                                ServicePersonnel servicePersonnel = Json.get().toObject(je.toString(), ServicePersonnel.class);
                                servicePersonnels.add(servicePersonnel);
                            }
                            // Redraws the markers once the whole batch is parsed.
                            createOverlayOptions();
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onExcepiont(Exception ex) {

            }
        });

    }

    /**
     * 刷新显示指定类型的Marker
     *
     * @param type
     */
    private void onRefresh(String type) {
        // Redraws the location marker plus the markers whose tags contain type. It uses the
        // previous batch (mLastOptions) if one exists, else the current batch (mOptions). For
        // example, with type "上门洗车" only options whose tags string contains "上门洗车" are added.
        List<MyOverlayOptions> lastOptions = mapOverlay.mLastOptions;
        if (lastOptions != null && lastOptions.size() > 0) {
            // clear() removes the location marker too, so it is re-added from option before the
            // staff markers.
            baiduMap.clear();
            if (option != null) {
                locMarker = (Marker) baiduMap.addOverlay(option);
            }
            for (MyOverlayOptions op : lastOptions) {
                if (op.getTags().toString().contains(type)) {
                    baiduMap.addOverlay(op.getOption());
                }
            }

        } else {
            baiduMap.clear();
            if (option != null) {
                locMarker = (Marker) baiduMap.addOverlay(option);
            }
            // No previous batch yet, so it filters the current one instead.
            lastOptions = mapOverlay.mOptions;
            if (lastOptions != null && lastOptions.size() > 0) {
                for (MyOverlayOptions op : lastOptions) {
                    if (op.getTags().toString().contains(type)) {
                        baiduMap.addOverlay(op.getOption());
                    }
                }
            }
        }
    }


    /**
     * 生成服务人员位置点覆盖物
     */
    private void createOverlayOptions() {
        // An empty or null list leaves the map untouched.
        if (null == servicePersonnels || servicePersonnels.size() <= 0) {
            return;
        }

        if (mapOverlay != null) {
            List<MyOverlayOptions> lastOptions = mapOverlay.mOptions;
            if (lastOptions != null && lastOptions.size() > 0) {
                // Saves the current overlay batch as the last one before setDrivers builds a new
                // one, so onRefresh has something to redraw.
                mapOverlay.mLastOptions = mapOverlay.mOptions;
            }
        }
        baiduMap.clear();
        // Draws the filtered previous batch; addToMap then adds the new batch on top.
        onRefresh(type);
        // Reverses the shared list in place, so getServiceList also returns staff in reversed
        // order. setDrivers gets a separate copy.
        Collections.reverse(servicePersonnels);
        List<ServicePersonnel> mSps = new ArrayList<ServicePersonnel>();
        mSps.addAll(servicePersonnels);
        mapOverlay.setDrivers(mSps);
        mapOverlay.addToMap();
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker mark) {
                ServicePersonnel driver = null;
                try {

                    if (mark != null) {
                        // The staff member comes from the marker's extra info under KEY_MARKER.
                        // The detail screen is still opened without a driver extra when none is
                        // stored.
                        driver = (ServicePersonnel) mark.getExtraInfo().get(KEY_MARKER);
                    }
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), TheDriverDetailActivity.class);
                    intent.putExtra("type", type);
                    if (driver != null) {
                        intent.putExtra("driver", driver);
                    }
                    intent.putExtra("isDialog", true);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    /**
     * 定位到当前位置
     */
    private void locToCurrent() {
        // Centres immediately on the saved position at zoom 13, before any fix arrives.
        MapStatus status = new MapStatus.Builder().target(latLng).zoom(13).build();
        MapStatusUpdate mapUpdate = MapStatusUpdateFactory.newMapStatus(status);
        baiduMap.setMapStatus(mapUpdate);
        mapUtil.startLocation(getActivity(), new MapUtils.LocAddListener() {

            @Override
            public void handLoc(BDLocation location, double la, double ln, String address) {
                // On each fix it reloads nearby staff, moves the location marker, saves the
                // coordinates for the next launch and passes the address to the listener. Unlike
                // the map_to_current handler, it does not move the camera.
                loadServicePerson(la, ln);
                if (locMarker != null)
                    locMarker.remove();

                latLng = new LatLng(la, ln);
                PreferenceUtils.putFloat("lat", (float) la);
                PreferenceUtils.putFloat("lng", (float) ln);
                option = new MarkerOptions().position(latLng).icon(bitmap);
                locMarker = (Marker) baiduMap.addOverlay(option);
                if (listener != null) {
                    listener.setText(address);
                }
            }
        });
    }


    private void initView() {
        frameLayout = (SeekBarFrameLayout) view.findViewById(R.id.main_activity_myseekbarlayout);

        // changeTo opens DialogActivity for the chosen type; its case FIVE opens the market.
        // moveTo only switches the price panel, type and markers, without a dialog. The changeMsg
        // indices are 0 for claim, 1 for wash and 2 for drive.
        frameLayout.setSeekBarChangedListener(new SeekBarFrameLayout.OnSeekChangedListener() {


            @Override
            public void changeTo(SeekBarFrameLayout.ChangeTo change) {
                switch (change) {
                    case TWO:
                        changeMsg(0);
                        showDialogActivity("一键理赔");
                        break;
                    case THREE:
                        changeMsg(1);
                        showDialogActivity("上门洗车");
                        break;
                    case FOUR:
                        changeMsg(2);
                        showDialogActivity("一键代驾");
                        break;
                    case FIVE:
                        // 跳转到商城
                        ((MainActivity) getActivity()).toMarket();
                        break;
                    default:
                        break;
                }
            }


            @Override
            public void moveTo(SeekBarFrameLayout.MoveTo move) {
                switch (move) {
                    case ONE:
                        //跳转到团购
                        Intent intent = new Intent(getActivity(), CarInsuranceGroupPurchaseActivity.class);
                        startActivity(intent);
                        // Opens the group-purchase screen, then after 500 ms asks MainActivity to
                        // go back home.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                ((MainActivity) getActivity()).backHome();
                            }
                        }, 500);
                        break;
                    case TWO:
                        changeMsg(0);
                        // The static type is set before onRefresh, so later marker clicks and
                        // getServiceList use the same type.
                        type = "一键理赔";
                        onRefresh("一键理赔");
                        break;
                    case THREE:
                        changeMsg(1);
                        type = "上门洗车";
                        onRefresh("上门洗车");
                        break;
                    case FOUR:
                        changeMsg(2);
                        type = "一键代驾";
                        onRefresh("一键代驾");
                        break;
                    default:
                        break;
                }
            }
        });
        slidingLayout = (LinearLayout) view.findViewById(R.id.sliding_layout);
        params = (FrameLayout.LayoutParams) slidingLayout.getLayoutParams();

        // Drag handle callbacks: changeHandlerImgUp runs changeView(0) (collapsed layout) and
        // changeHandlerImgDown runs changeView(1) (expanded layout).
        slidingLayout.setOnTouchListener(new TouchListener() {

            @Override
            public void changeHandlerImgUp() {
                super.changeHandlerImgUp();
                changeView(0);
            }

            @Override
            public void changeHandlerImgDown() {
                super.changeHandlerImgDown();
                changeView(1);
            }
        });

        btnUnlock = (ImageButton) view.findViewById(R.id.btn_touch_tounlock);
        btnUnlock.setOnClickListener(this);
        layoutMapContrl = (LinearLayout) view.findViewById(R.id.ll_map_contrl);
        contParams = (FrameLayout.LayoutParams) layoutMapContrl.getLayoutParams();

        tvWashCar = (TextView) view.findViewById(R.id.main_seekbar_shangmenxiche);

        //重新初始化，转换到dp
        slideHeight = (int) (70 * getResources().getDisplayMetrics().density);
        //向下偏移70dp
        params.bottomMargin = -slideHeight;

        mapView = (MapView) view.findViewById(R.id.driver_map);
        baiduMap = mapView.getMap();

        mapOut = (ImageButton) view.findViewById(R.id.map_to_out);
        mapIn = (ImageButton) view.findViewById(R.id.map_to_in);
        mapToCurrt = (ImageButton) view.findViewById(R.id.map_to_current);


        // Icon used for every location marker.
        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);

        // In onClick, map_to_out zooms in and map_to_in zooms out.
        mapOut.setOnClickListener(this);
        mapIn.setOnClickListener(this);
        mapToCurrt.setOnClickListener(this);
        tvWashCar.setOnClickListener(this);


    }

    protected void showDialogActivity(String type) {
        // The parameter shadows the static field, so the class name is needed to set it.
        MapViewFragment.type = type;
        intent = new Intent(getActivity(), DialogActivity.class);
        intent.putExtra("orderType", type);
        startActivity(intent);
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
        // Runs only with result data and RESULT_OK. It moves the marker and camera to the returned
        // point, which defaults to -1 if absent. Unlike handLoc, it does not save the point to
        // preferences.
        if (data != null && resultCode == Activity.RESULT_OK) {
            // Stops mapUtil's location updates before placing the marker at the chosen point.
            stopMapService();
            float mapLat = data.getFloatExtra("lat", -1);
            float mapLng = data.getFloatExtra("lng", -1);
            String mapAddress = data.getStringExtra("address");
            if (!StringUtils.isBlank(mapAddress) && listener != null) {
                listener.setText(mapAddress);
            }
            if (locMarker != null)
                locMarker.remove();
            loadServicePerson(mapLat, mapLng);
            // A local LatLng that shadows the field, so the field keeps the last device fix.
            LatLng latLng = new LatLng(mapLat, mapLng);
            option = new MarkerOptions().position(latLng).icon(bitmap);
            locMarker = (Marker) baiduMap.addOverlay(option);
            MapStatus status = new MapStatus.Builder().target(latLng).zoom(13).build();
            MapStatusUpdate mapUpdate = MapStatusUpdateFactory.newMapStatus(status);
            baiduMap.setMapStatus(mapUpdate);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.map_to_current:
                // Uses its own MapUtils instance, stopped in the callback after the first fix. The
                // shared mapUtil is left running.
                final MapUtils util = new MapUtils();
                final ProgressDialog proDialog = new ProgressDialog(getActivity());
                proDialog.setMessage("正在定位");
                proDialog.show();
                util.startLocation(getActivity(), new MapUtils.LocAddListener() {

                    @Override
                    public void handLoc(BDLocation location, double la, double ln, String address) {
                        if (locMarker != null) {
                            locMarker.remove();
                        }
                        loadServicePerson(la, ln);
                        latLng = new LatLng(la, ln);
                        PreferenceUtils.putFloat("lat", (float) la);
                        PreferenceUtils.putFloat("lng", (float) ln);
                        option = new MarkerOptions().position(latLng).icon(bitmap);
                        locMarker = (Marker) baiduMap.addOverlay(option);
                        if (listener != null) {
                            listener.setText(address);
                        }
                        util.stopLocation();
                        MapStatus status = new MapStatus.Builder().target(latLng).zoom(13).build();
                        MapStatusUpdate mapUpdate = MapStatusUpdateFactory.newMapStatus(status);
                        baiduMap.setMapStatus(mapUpdate);
                        Toast.makeText(getActivity(), "定位成功", Toast.LENGTH_SHORT).show();
                        if (proDialog.isShowing()) {
                            proDialog.dismiss();
                        }
                    }
                });

                // Closes the progress dialog after 2 s if no fix has closed it by then.
                Thread t = new Thread() {
                    public void run() {
                        try {
                            sleep(2000);
                            if (proDialog.isShowing()) {
                                proDialog.dismiss();
                            }
                        } catch (Exception e) {
                        }
                    }
                };
                t.start();
                // Restarts mapUtil location, which onResult may have stopped.
                startMapService();
                break;
            case R.id.map_to_out:
                baiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
                break;
            case R.id.map_to_in:
                baiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
                break;
            case R.id.btn_touch_tounlock:

                chargeAnim();

                break;
            default:
                break;
        }
    }


    /**
     * 动画
     */
    private void chargeAnim() {

        // There are three cases, shown here with slideHeight 140. Margin 0 (expanded) animates
        // down 140 and ends collapsed. Margin -140 animates up 140 and ends expanded. Any other
        // margin snaps without animation: at -90, 70 < 90 gives flag 1, which sets margin 0; at
        // -50, flag 0 sets margin -140.
        currentMargin = params.bottomMargin;

        int moveToY = 0;
        if (currentMargin == 0) {
            moveToY = slideHeight;
        } else if (currentMargin == -slideHeight) {

            moveToY = -slideHeight;

        } else {
            //0表示收起，1表示展开
            int flag = slideHeight / 2 < -currentMargin ? 1 : 0;

            if (0 == flag) {
                params.bottomMargin = -slideHeight;
                slidingLayout.setLayoutParams(params);
                changeView(0);
            } else {
                params.bottomMargin = 0;
                slidingLayout.setLayoutParams(params);
                changeView(1);
            }
            return;
        }

        // A TranslateAnimation only moves what is drawn, so the real margin is set in
        // onAnimationEnd.
        final TranslateAnimation anim = new TranslateAnimation(0, 0, 0, moveToY);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(390);
        slidingLayout.startAnimation(anim);


        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (currentMargin == 0) {

                    //向下偏移70dp
                    params.bottomMargin = -slideHeight;
                    changeView(0);
                } else {
                    params.bottomMargin = 0;
                    changeView(1);
                }
                // The animation is cleared before the new margin is applied, so the translated
                // drawing is dropped and the panel is laid out at its real position.
                slidingLayout.clearAnimation();
                slidingLayout.setLayoutParams(params);
            }
        });


    }

    /**
     * 跟随底部转动
     *
     * @param state <pre>0 : 折叠
     *              1 ：展开</pre>
     */
    private void changeView(int state) {
        //转换到dp
        if (state == 0) {
            // 100dp when collapsed and 170dp when expanded; the 70dp gap equals slideHeight, so
            // the controls stay the same distance above the panel. At density 2 that is 200 px
            // versus 340 px.
            contParams.bottomMargin = (int) (100 * getResources().getDisplayMetrics().density);
            btnUnlock.setImageDrawable(getResources().getDrawable(R.drawable.seek_bottom_expanded));
        } else {
            //转换到dp
            contParams.bottomMargin = (int) (170 * getResources().getDisplayMetrics().density);
            btnUnlock.setImageDrawable(getResources().getDrawable(R.drawable.seek_bottom_expanded_down));
        }
        layoutMapContrl.setLayoutParams(contParams);

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * 开启地图定位
     */
    public void startMapService() {
        // mapUtil is created in onCreateView, so a call before then does nothing.
        if (mapUtil != null) {
            mapUtil.startLocation();
        }
    }

    /**
     * 关闭地图定位
     */
    public void stopMapService() {
        if (mapUtil != null) {
            mapUtil.stopLocation();
        }
    }


    /**
     * 恢复滑动按钮
     */
    public void resetSeekBar() {
        // A call before the view exists is ignored.
        if (frameLayout != null) {
            frameLayout.resetSeekBar();
        }
    }


    /**
     * <pre>改变支付信息显示
     * 0:一键理赔；1：上门洗车；2：一键代驾</pre>
     *
     * @param index
     */
    public void changeMsg(int index) {
        // Logged-in users see shouldPay and others see payCash. Claim (0) and drive (2) hide the
        // price and show serviceStandard instead. An index outside 0 to 2, or a row that was not
        // loaded, leaves every view unchanged.
        boolean login = PreferenceUtils.getBoolean("login", false);

        if (index == 0 && msgClaim != null) {
            flOriginalCost.setVisibility(View.GONE);
            layoutPayCash.setVisibility(View.INVISIBLE);
            tvStandard.setVisibility(View.VISIBLE);
            tvStandard.setText(msgClaim.serviceStandard);

            if (!StringUtils.isBlank("" + msgClaim.coupon)) {
                // Shows the "返积分 " label followed by the coupon value.
                tvCoupon.setText("返积分 " + msgClaim.coupon);
            } else {
                tvCoupon.setText("返积分");
            }

            if (!StringUtils.isBlank("" + msgClaim.saledCount)) {
                tvSaledCount.setText("已售 " + msgClaim.saledCount);
            } else {
                tvSaledCount.setText("已售");
            }
        }
        if (index == 1 && msgWash != null) {
            flOriginalCost.setVisibility(View.VISIBLE);
            layoutPayCash.setVisibility(View.VISIBLE);
            tvStandard.setVisibility(View.GONE);
            tvOriginalCost.setText("" + msgWash.originalCost);

            if (login) {
                tvPayCash.setText("" + msgWash.shouldPay);
            } else {
                tvPayCash.setText("" + msgWash.payCash);
            }

            if (!StringUtils.isBlank("" + msgWash.coupon)) {
                tvCoupon.setText("返积分 " + msgWash.coupon);
            } else {
                tvCoupon.setText("返积分");
            }

            if (!StringUtils.isBlank("" + msgWash.saledCount)) {
                tvSaledCount.setText("已售 " + msgWash.saledCount);
            } else {
                tvSaledCount.setText("已售");
            }
        }

        if (index == 2 && msgDriver != null) {
            flOriginalCost.setVisibility(View.GONE);
            layoutPayCash.setVisibility(View.INVISIBLE);
            tvStandard.setVisibility(View.VISIBLE);
            tvStandard.setText(msgDriver.serviceStandard);

            if (!StringUtils.isBlank("" + msgDriver.coupon)) {
                tvCoupon.setText("返积分 " + msgDriver.coupon);
            } else {
                tvCoupon.setText("返积分");
            }

            if (!StringUtils.isBlank("" + msgDriver.saledCount)) {
                tvSaledCount.setText("已售 " + msgDriver.saledCount);
            } else {
                tvSaledCount.setText("已售");
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapUtil != null) {
            // Releases mapUtil; the separate util from map_to_current stops itself after its first
            // fix.
            mapUtil.distroyLocation();
        }
    }


    /**
     * Set by the host; each use is null-checked, so address updates are dropped until a listener
     * is set.
     */
    private AddressListener listener;

    public void setListener(AddressListener listener) {
        this.listener = listener;
    }

    /**
     * 设置地址显示的接口
     *
     */
    public interface AddressListener {
        public void setText(String address);
    }

    /**
     * 获取选中了的服务人员列表
     *
     * @return
     */
    public static List<ServicePersonnel> getServiceList() {
        // Returns null, not an empty list, when no staff are loaded. Otherwise it returns a new
        // list of the staff whose serviceTags contain the current type, in the reversed order left
        // by createOverlayOptions.
        List<ServicePersonnel> mList = null;
        if (servicePersonnels != null && servicePersonnels.size() != 0) {
            mList = new ArrayList<>();
            for (ServicePersonnel sp : servicePersonnels) {
                if (sp.serviceTags.contains(type)) {
                    mList.add(sp);
                }
            }
        }
        return mList;
    }


}
