/*
 * Shows one points record passed in through the launching intent. onCreate sets the layout, binds
 * the annotated TextView fields with xUtils injection, then init copies the record's fields into
 * them and colours the amount by record type.
 */
package com.quatetro.vehicleclient.component.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.model.database.Point;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MyJFDetailActivity extends BaseActivity {

    @ViewInject(R.id.tv_point_detail_number)
    private TextView tvPointID;
    @ViewInject(R.id.tv_point_detail_memo)
    private TextView tvPointMemo;
    @ViewInject(R.id.tv_point_detail_type)
    private TextView tvPointType;
    @ViewInject(R.id.tv_point_detail_balance)
    private TextView tvPointBalance;
    @ViewInject(R.id.tv_point_detail_time)
    private TextView tvPointTime;
    @ViewInject(R.id.tv_point_detail_amount)
    private TextView tvPointAmount;

    private Point point;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_jifen_detail);
        // Injection has to follow setContentView so the annotated ids can be found, and must come
        // before init, which uses the bound fields.
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        // Expects a serializable Point under the key "point"; if it is missing, point is null and
        // the next line throws.
        point = (Point) getIntent().getSerializableExtra("point");
        tvPointID.setText("" + point.id);
        tvPointType.setText(point.payType);
        tvPointBalance.setText(point.balance);
        tvPointTime.setText(point.created);
        tvPointMemo.setText(point.memo);
        // Type 0 always shows the plain amount in uneva colour. Type 1 adds a plus and dri_state
        // colour only when the amount is positive, so 5 gets a leading plus while -3 shows as is.
        // Any other type leaves the amount view untouched.
        if (point.recordType.intValue() == 0) {
            tvPointAmount.setText("" + point.amount);
            tvPointAmount.setTextColor(getResources().getColor(R.color.uneva));
        } else if (point.recordType.intValue() == 1) {
            if (point.amount > 0.0) {
                tvPointAmount.setText("+" + point.amount);
                tvPointAmount.setTextColor(getResources().getColor(R.color.dri_state));
            } else {
                tvPointAmount.setText("" + point.amount);
                tvPointAmount.setTextColor(getResources().getColor(R.color.uneva));
            }
        }
    }

    /**
     * Takes a View so it can serve as a click handler; finishing returns to the previous screen.
     */
    public void backAction(View view) {
        finish();
    }

}
