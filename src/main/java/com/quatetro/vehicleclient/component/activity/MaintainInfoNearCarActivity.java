/*
 * Shows nearby service personnel in a list and lets the user open an area filter popup. onCreate
 * runs initView, initPopu and loadData in that order. initView must come first because it creates
 * personList and the adapter that loadData fills and refreshes. The popup is built once, then
 * toggled open or closed under the title bar by the area button.
 */
package com.quatetro.vehicleclient.component.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.model.database.ServicePersonnel;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class MaintainInfoNearCarActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in initView and handed to the adapter; loadData appends to it.
     */
    private List<ServicePersonnel> personList;
    /**联系车主*/
    private RelativeLayout callLayout;
    private LinearLayout orderLayout;
    private XListView xListView;
    private MaintainCarPersonAdapter adapter;
    /**筛选附近车主*/
    private LinearLayout arealLayout;
    private PopupWindow popupWindow;
    /**
     * Popup content view, inflated only once and reused.
     */
    private View view;
    /**
     * Anchor view that the popup drops down beneath.
     */
    private View titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain_near_car);
        initView();
        initPopu();
        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData(){
        // Fills the list with five identical entries that differ only by name (测试0 to 测试4).
        for (int i = 0; i < 5; i++) {
            ServicePersonnel servicePersonnel = new ServicePersonnel();
            servicePersonnel.star=3.5;
            servicePersonnel.distance=20.0;
            servicePersonnel.sYear="1";
            servicePersonnel.sCount="44";
            servicePersonnel.workNo="1011211";
            servicePersonnel.status=0;
            servicePersonnel.name="测试"+i;
            personList.add(servicePersonnel);
        }
        // The adapter was built over personList, so this redraws the list with the new entries.
        adapter.notifyDataSetChanged();
    }

    /**
     * 初始化PopuWindow
     */
    private void initPopu(){
        DisplayMetrics dm=new DisplayMetrics();
        // Popup is full screen width and half screen height, e.g. 1080x1920 pixels gives 1080x960.
        MaintainInfoNearCarActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;              // 屏幕宽度（像素）
        int high = dm.heightPixels;

        // The null checks let repeated calls reuse the existing view and popup instead of
        // rebuilding them.
        if (view == null) {
            view = getLayoutInflater().inflate(R.layout.activity_maintain_car_area, null);
        }
        if (popupWindow==null){
            popupWindow=new PopupWindow(MaintainInfoNearCarActivity.this);
            popupWindow.setContentView(view);
            popupWindow.setWidth(width);
            popupWindow.setHeight(high/2);
        }

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Color 0 is a fully transparent background; with focusable and outside-touchable set,
        // touches outside the popup close it.
        ColorDrawable dw=new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        personList = new ArrayList<>();
        callLayout = (RelativeLayout) findViewById(R.id.near_car_call);
        orderLayout= (LinearLayout) findViewById(R.id.near_car_button);
        arealLayout= (LinearLayout) findViewById(R.id.difference_area);
        titleView= (RelativeLayout) findViewById(R.id.title_car);
        arealLayout.setOnClickListener(this);
        callLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        xListView = (XListView) findViewById(R.id.maintain_car_list);
        adapter=new MaintainCarPersonAdapter(this,personList);
        xListView.setAdapter(adapter);
        // Both pull gestures are off, so the list shows only what loadData adds.
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(false);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.difference_area:
                if (popupWindow == null) {
                    initPopu();
                }
                // Toggles the popup: shows it under the title if hidden, otherwise dismisses it.
                if (popupWindow != null && !popupWindow.isShowing()) {
                    //在哪个控件下方显示
                    popupWindow.showAsDropDown(titleView, 0, 0);
                } else if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.near_car_button:
                // Only shows a toast.
                ToastUtil.showMessage(MaintainInfoNearCarActivity.this, "下单成功");
                break;
            default:
                break;
        }
    }

    /**
     * 返回键
     */
    public void backAction(View view) {
        // Closes this activity and returns to the previous screen.
        finish();
    }
}
