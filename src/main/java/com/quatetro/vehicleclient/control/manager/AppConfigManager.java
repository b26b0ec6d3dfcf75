/*
 * Keeps app settings as key/value pairs in a Properties file inside a private app directory
 * obtained from the Context. Each read loads the whole file afresh. Each set or remove reloads it,
 * changes that copy and rewrites the full file through setProps, so nothing is cached between
 * calls.
 */
package com.quatetro.vehicleclient.control.manager;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 配置文件管理类
 */
public class AppConfigManager {
    private static final String APP_CONFIG = ""; // 配置文件名称

    private Context mContext;
    private static AppConfigManager appConfig;

    private AppConfigManager() {}

    /**
     * Keeps the Context from the first call only; later calls return the same object and ignore
     * their argument.
     */
    public static AppConfigManager getAppConfig(Context context) {
        if (appConfig == null) {
            appConfig = new AppConfigManager();
            appConfig.mContext = context;
        }
        return appConfig;
    }

    public String get(String key) {
        Properties props = get();
        return props != null ? props.getProperty(key) : null;
    }

    /**
     * Returns the Properties even when opening or parsing fails, so a missing file reads as no
     * settings.
     */
    public Properties get() {
        FileInputStream fis = null;
        Properties props = new Properties();
        try {
            File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
            fis = new FileInputStream(dirConf.getPath() + File.separator + APP_CONFIG);
            props.load(fis);
        } catch (Exception e) {
            try {
                fis.close();
            } catch (Exception e2) {
                ;
            }
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
                ;
            }
        }
        return props;
    }

    /**
     * Read-modify-write: with a=1 stored, set("b","2") writes both a=1 and b=2 back.
     */
    public void set(String key, String value) {
        Properties props = get();
        props.setProperty(key, value);
        setProps(props);
    }

    /**
     * Keys not present are ignored; with no arguments the file is still rewritten unchanged.
     */
    public void remove(String... key) {
        Properties props = get();
        for (String k : key) {
            props.remove(k);
        }
        setProps(props);
    }

    private void setProps(Properties props) {
        FileOutputStream fos = null;
        try {
            File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
            File conf = new File(dirConf, APP_CONFIG);
            fos = new FileOutputStream(conf);
            // The null argument adds no caller comment text before the entries.
            props.store(fos, null);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
                ;
            }
        }
    }
}
