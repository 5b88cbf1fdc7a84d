/*
 * Sends asynchronous form POSTs and GETs through one lazily created OkHttpClient with 20-second
 * connect, read and write timeouts. Callers get the shared manager from getInstance and pass a
 * Callback. OkHttp calls that Callback once per request, when the request completes or fails. The
 * manager keeps no state besides the client.
 */
package com.vallerix.proj.net;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 网络框架管理器：共用一个OkHttpClient的异步请求，回调在OkHttp的工作线程上执行，
 * 调用方需自行切回主线程更新界面
 */
public class OkHttpManager {

    /**
     * Created on the first getInstance call and never cleared in this class, so every caller
     * shares the same client.
     */
    private static OkHttpManager instance;

    private final OkHttpClient client;

    private OkHttpManager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Declared synchronized so that two threads calling at the same moment cannot each build a
     * client.
     */
    public static synchronized OkHttpManager getInstance() {
        if (instance == null) {
            instance = new OkHttpManager();
        }
        return instance;
    }

    /**
     * 异步表单POST（application/x-www-form-urlencoded），值为null的参数不提交
     */
    public void postKeyValuePaires(String url, Map<String, String> params, Callback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key are dropped as well. A null or empty map gives an empty
                // form body.
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
        }
        Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();
        // enqueue returns at once, and the Callback later receives either onResponse or onFailure.
        client.newCall(request).enqueue(callback);
    }

    /**
     * 异步GET请求
     */
    public void getData(String url, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        client.newCall(request).enqueue(callback);
    }
}
