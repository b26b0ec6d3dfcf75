/*
 * Displays the shop_info_add layout as a plain Activity screen, with no listeners, fields or state
 * of its own.
 */
package com.quatetro.vehicleclient.market.activity;

import android.app.Activity;
import android.os.Bundle;

import com.easymin.daijia.consumer.feimaxingclient.R;

public class ShopInfoAdd extends Activity{
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.shop_info_add);
};
}
