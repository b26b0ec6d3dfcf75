/*
 * Keeps the application context in a static field for getCtx() and initializes the Baidu map SDK
 * at startup; getCtx() returns null until onCreate has run.
 */
package com.quatetro.vehicleclient;

import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.SDKInitializer;

public class ClientApp extends Application {
    private static Context ctx;

    @Override
    public void onCreate() {
        super.onCreate();
        ctx = getApplicationContext();
        // 百度地图SDK须在使用MapView之前初始化
        SDKInitializer.initialize(ctx);
    }

    public static Context getCtx() {
        return ctx;
    }
}
