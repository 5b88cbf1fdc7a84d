/*
 * Keeps a static reference to the running service from onCreate until onDestroy, so other code can
 * reach it without binding. START_STICKY asks the system to restart the service after it is
 * killed.
 */
package com.vallerix.proj.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 后台常驻服务：启动页在服务未运行时启动它，getInstance()返回正在运行的实例，未运行时为null
 */
public class MyService extends Service {

    private static MyService instance;

    public static MyService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy, so getInstance stops returning a service that is being
        // destroyed.
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
