/*
 * Shows toasts through one shared Toast reference. Each new toast cancels the previous one, so
 * only one is visible at a time. Calls from any thread are moved to the main looper before the
 * toast is built.
 */
package com.vallerix.proj.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 统一的提示框：同一时间只显示一条，新的提示会替换还在显示的旧提示
 */
public class ToastView {

    /**
     * Touched only inside show(), which always runs on the main thread.
     */
    private static Toast mToast;

    /**
     * 显示提示
     *
     * @param context  上下文，为空时（如界面已关闭）不提示
     * @param text     提示内容
     * @param duration Toast.LENGTH_SHORT(0) 或 Toast.LENGTH_LONG(1)
     */
    public static void ToastShow(Context context, final String text, int duration) {
        if (context == null) {
            return;
        }
        // Falls back to the given context if getApplicationContext() returns null.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Any duration other than LENGTH_LONG becomes LENGTH_SHORT.
        final int length = duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        // 子线程里调用时转到主线程显示
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The Runnable captures only final values. The toast is built and shown later, on the
            // main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(appContext, text, length);
                }
            });
        } else {
            show(appContext, text, length);
        }
    }

    private static void show(Context context, String text, int duration) {
        if (mToast != null) {
            // Cancels the previous toast so the new one replaces it instead of waiting in the
            // queue behind it.
            mToast.cancel();
        }
        mToast = Toast.makeText(context, text == null ? "" : text, duration);
        mToast.show();
    }
}
