/*
 * Activity that only shows its layout and registers itself with the app-wide AppManager, holding
 * no state or logic of its own.
 */
package com.quatetro.vehicleclient.component.activity;

import android.os.Bundle;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.control.manager.AppManager;
import com.quatetro.vehicleclient.ui.base.BaseActivity;

public class WaitAcceptOrderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_accept_order);
        // This runs on every creation, including re-creation after a configuration change, so the
        // manager receives each new instance.
        AppManager.getAppManager().addActivity(this);
    }
}
