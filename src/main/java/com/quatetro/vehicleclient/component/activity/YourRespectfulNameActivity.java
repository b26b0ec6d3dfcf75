/*
 * Lets the user set the name and title (先生 or 女士) on their member record. On creation it loads the
 * Member whose id is stored in preferences from the local database, then preselects the matching
 * title button and fills in the name. Tapping a title button swaps the backgrounds and updates
 * appellation. Save trims the name, rejects blank input with a dialog, and otherwise posts phone,
 * token, name and title. The screen closes when the server answers result 0.
 */
package com.quatetro.vehicleclient.component.activity;

import android.app.AlertDialog;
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
import com.lidroid.xutils.db.sqlite.Selector;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 设置用户称谓的界面
 */
public class YourRespectfulNameActivity extends BaseActivity implements View.OnClickListener {
    private Button save_respectful_name;
    private EditText respectful_name;
    /**
     * 先生 is the default. It is sent if the member's gender is neither 0 nor 1 and the user never
     * taps a title.
     */
    private String appellation = "先生";
    private ProgressDialog progressDialog;
    private Button mrButton;
    private Button msButton;
    private Member member;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_respectful_name);
        AppManager.getAppManager().addActivity(this);
        save_respectful_name = (Button) findViewById(R.id.save_respectful_name);
        save_respectful_name.setOnClickListener(this);
        respectful_name = (EditText) findViewById(R.id.respectful_name);
        mrButton = (Button) findViewById(R.id.personal_name_mr);
        mrButton.setOnClickListener(this);
        msButton = (Button) findViewById(R.id.personal_name_ms);
        msButton.setOnClickListener(this);

        // When no id is stored, the query uses 0. If no row matches, member stays null and the
        // defaults remain.
        final Long memberId = PreferenceUtils.getLong("memberID", 0L);
        // onCreate already runs on the UI thread, so this Runnable runs at once, before onCreate
        // returns.
        runOnUiThread(new Runnable() {
            public void run() {
                member = DBHelper.getInstance().findFirst(
                        Selector.from(Member.class).where("memberID", "=", memberId));
                if (member != null) {
                    if (member.gender == 0) {
                        backGround();
                        appellation = "先生";
                        mrButton.setBackgroundResource(R.drawable.mr_onclick);
                    } else if (member.gender == 1) {
                        backGround();
                        appellation = "女士";
                        msButton.setBackgroundResource(R.drawable.ms_onclick);
                    }
                    // Both a real null and the literal text "null" are skipped, so that word never
                    // appears in the field.
                    if (member.name != null && !"null".equals(member.name)) {
                        respectful_name.setText(member.name);
                    }
                }
            }
        });
    }

    /**
     * 退出
     *
     * @param view
     */
    public void backAction(View view) {
        finish();
    }

    /**
     * 发送信息到服务端
     */
    private void updateMessage() {
        String phoneNumber = PreferenceUtils.getString("phone", "");
        String name = respectful_name.getText().toString();
        // Trimming before the blank check makes whitespace-only input such as "  " become "",
        // which shows the prompt dialog.
        name = StringUtils.trimToEmpty(name);

        if (StringUtils.isBlank(name)) {
            new AlertDialog.Builder(YourRespectfulNameActivity.this).setTitle("提示").setMessage("请输入您的称谓")
                    .setPositiveButton("确定", null).show();
        } else {
            // The dialog is indeterminate and can't be cancelled, so the user waits for either
            // onResponse or onExcepiont.
            progressDialog = ProgressDialog.show(YourRespectfulNameActivity.this, "提示", "正在保存称谓", true, false);
            String url = HttpSender.getTargetV1URL("modifyNameGender");
            List<NameValuePair> params = new LinkedList<>();
            params.add(new BasicNameValuePair("phone", phoneNumber));
            params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
            // The token is computed while the list holds only phone and appKey, before name and
            // gender are added.
            String token = SecurityUtils.getToken(params);
            params.add(new BasicNameValuePair("token", token));
            params.add(new BasicNameValuePair("name", name));
            // Gender is sent as the title text, not as the numeric code read from Member.
            params.add(new BasicNameValuePair("gender",appellation));
            HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {
                @Override
                public void onResponse(HttpResponse response) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == 200) {
                        try {
                            String result = IoUtils.readInputStream(response.getEntity().getContent());
                            JSONObject jo = new JSONObject(result);
                            // optInt returns 0 when result is absent, so a 200 body without that
                            // field counts as success.
                            if (jo.optInt("result") == 0) {
                                Toast.makeText(YourRespectfulNameActivity.this, "称谓修改成功", Toast.LENGTH_SHORT).show();
                                // On any non-200 status or nonzero result, the dialog closes but
                                // the screen stays open with no message.
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }


                @Override
                public void onExcepiont(Exception ex) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            } );
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.save_respectful_name) {
            updateMessage();
        } else if (i == R.id.personal_name_mr) {
            // backGround resets both buttons first, so only the tapped one shows as selected.
            backGround();
            mrButton.setBackgroundResource(R.drawable.mr_onclick);
            appellation = "先生";
        } else if (i == R.id.personal_name_ms) {
            backGround();
            msButton.setBackgroundResource(R.drawable.ms_onclick);
            appellation = "女士";
        }
    }

    /**
     * 所有单选按钮的背景修改成未被点击的时候的状态
     */
    private void backGround() {
        msButton.setBackgroundResource(R.drawable.ms_unonclick);
        mrButton.setBackgroundResource(R.drawable.mr_unonclick);
    }

    public void onResume() {
        super.onResume();
        // This screen reports its page statistics under the name SplashScreen.
        MobclickAgent.onPageStart("SplashScreen"); // 统计页面
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
    }
}
