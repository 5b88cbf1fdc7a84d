/*
 * A Dialog built with the given theme whose layout is set inside the constructor, so its views can
 * be looked up as soon as it is constructed.
 */
package com.vallerix.proj.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 自定义布局的对话框：按给定主题创建，并立即设置给定布局，创建后即可 findViewById
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme, int layoutResId) {
        super(context, theme);
        setContentView(layoutResId);
    }
}
