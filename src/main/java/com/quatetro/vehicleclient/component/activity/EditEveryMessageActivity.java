/*
 * Lets the user edit the car plate number: the current value is loaded from the local Member row
 * for the stored memberID, and saving posts the trimmed text to the modifyCarNo endpoint. Input
 * must be exactly 7 characters after trimming. The screen closes only when the server replies 200
 * with result 0. It also reports page start, page end and session time to Umeng analytics in
 * onResume and onPause.
 */
package com.quatetro.vehicleclient.component.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.control.helper.DBHelper;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.control.manager.AppManager;
import com.quatetro.vehicleclient.model.database.Member;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.SecurityUtils;
import com.quatetro.vehicleclient.utils.StringUtils;
import com.quatetro.vehicleclient.utils.ToastUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EditEveryMessageActivity extends BaseActivity implements View.OnClickListener {
    private Button saveBtn;
    private EditText edit_the_information;
    private Member member;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_every_message);
        AppManager.getAppManager().addActivity(this);
        edit_the_information = (EditText) findViewById(R.id.edit_the_information);
        saveBtn = (Button) findViewById(R.id.save_message_btn);
        saveBtn.setOnClickListener(this);
        // memberID defaults to 0 when none is stored; a null row leaves the field empty, and the
        // literal text "null" is treated the same as no plate.
        Long memberId = PreferenceUtils.getLong("memberID", 0L);
        member = DBHelper.getInstance().findFirst(Selector.from(Member.class).where("memberID", "=", memberId));
        if (member != null) {
            if (member.carNo != null && !"null".equals(member.carNo)) {
                // onCreate already runs on the UI thread, so this runnable runs at once.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        edit_the_information.setText(member.carNo);
                    }
                });
            }

        }

    }

    /**
     * Closes the screen; public with a View parameter so it fits an onClick handler.
     */
    public void backAction(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.save_message_btn:
            carNumber();
            break;

        default:
            break;
        }
    }

    // 修改车牌号
    private void carNumber() {
        String information = edit_the_information.getText().toString();
        information = StringUtils.trimToEmpty(information);
        // E.g. "  ABC1234 " trims to 7 characters and passes; any other length gets a toast and no
        // request.
        if (information.length() != 7) {
            ToastUtil.showMessage(this, "请输入正确的车牌号");
        } else {
            String phone = PreferenceUtils.getString("phone", "");
            progressDialog = ProgressDialog.show(this, "提示", "正在保存车牌号", true, false);
            String url = HttpSender.getTargetV1URL("modifyCarNo");
            List<NameValuePair> params = new LinkedList<>();
            params.add(new BasicNameValuePair("phone", phone));
            params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
            // SecurityUtils.getToken receives only phone and appKey at this point; adding
            // parameters before this call would change what it receives.
            String token = SecurityUtils.getToken(params);
            params.add(new BasicNameValuePair("token", token));
            params.add(new BasicNameValuePair("carNumber", information));
            HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {

                @Override
                public void onResponse(HttpResponse response) {
                    // The progress dialog is dismissed first on every response; a non-200 status
                    // or a non-zero result leaves the screen open with no message.
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    if (response.getStatusLine().getStatusCode() == 200) {
                        try {
                            String content = IoUtils.readInputStream(response.getEntity().getContent());
                            JSONObject jo = new JSONObject(content);
                            int code = jo.optInt("result");
                            if (code == 0) {
                                Toast.makeText(EditEveryMessageActivity.this, "车牌号保存成功", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onExcepiont(Exception ex) {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            });
        }

    }

    /*
     * 友盟统计
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SplashScreen"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen"); // 保证 onPageEnd 在 onPause 之前调用
        MobclickAgent.onPause(this);
    }
}
