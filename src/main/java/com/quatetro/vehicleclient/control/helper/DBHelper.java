/*
 * Wraps one shared xUtils DbUtils handle on the app's local SQLite database and turns its checked
 * DbException into return values. getInstance builds the handle on first use, and each wrapper
 * forwards to that same handle. Callers reach the raw DbUtils through getmDbUtils for anything the
 * wrappers do not cover.
 */
package com.quatetro.vehicleclient.control.helper;

import com.quatetro.vehicleclient.ClientApp;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * APP数据库操作封装类
 */
public class DBHelper {

    private static DBHelper instance = null;
    private DbUtils mDbUtils;

    /**
     * Opens or creates vehicle.db at schema version 1 with the context from ClientApp; passing
     * null registers no upgrade listener.
     */
    private DBHelper() {
        this.mDbUtils = DbUtils.create(ClientApp.getCtx(), "vehicle.db", 1, null);
        mDbUtils.configAllowTransaction(true); // 配置允许事务
        mDbUtils.configDebug(true); // 开启调试
    }

    public static DBHelper getInstance() {
        // The first check skips locking once the instance exists; the second check inside the lock
        // stops a thread that waited there from building a second DbUtils.
        if (instance == null) {
            synchronized (DBHelper.class) {
                if (instance == null) {
                    instance = new DBHelper();
                }
            }
        }
        return instance;
    }

    public DbUtils getmDbUtils() {
        return mDbUtils;
    }

    /**
     * 删除数据库
     *
     * @return 是否成功
     */
    public boolean dropDb() {
        // Flips to false only when the library throws, so callers get a yes/no instead of handling
        // DbException.
        boolean isSuccess = true;
        try {
            mDbUtils.dropDb();
        } catch (DbException e) {
            isSuccess = false;
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * 删除entity对应的表
     *
     * @param entityType 实体类型
     * @return 是否成功
     */
    public boolean dropTable(Class<?> entityType) {
        boolean isSuccess = true;
        try {
            mDbUtils.dropTable(entityType);
        } catch (DbException e) {
            isSuccess = false;
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * 查询表中所有数据
     *
     * @param entityType 实体类型
     * @return 查询结果，出错时为null
     */
    public <T> List<T> findAll(Class<T> entityType) {
        // Stays null when the query throws, so callers must null-check before iterating.
        List<T> list = null;
        try {
            list = mDbUtils.findAll(entityType);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 查询表中第一条记录
     *
     * @param entityType 实体类型
     * @return 查询结果，出错时为null
     */
    public <T> T findFirst(Class<T> entityType) {
        T t = null;
        try {
            t = mDbUtils.findFirst(entityType);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * 查询表中第一条记录
     *
     * @param selector 查询条件
     * @return 查询结果，出错时为null
     */
    public <T> T findFirst(Selector selector) {
        // T is inferred from the caller's target type, so a selector for another entity fails with
        // ClassCastException at the caller, not here.
        T t = null;
        try {
            t = mDbUtils.findFirst(selector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return t;
    }
}
