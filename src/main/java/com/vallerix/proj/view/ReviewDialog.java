/*
 * Static factories for dialogs in the custom_dialog_dim_enabled style. Each one has its own layout
 * and is 85% of the screen width. Each factory calls createDialog first, because the layout must
 * be set before findViewById can fill the title and message views or wire a cancel button to
 * dismiss. Caller-specific controls, such as R.id.ok or the list, are left for the caller to set
 * up before show().
 */
package com.vallerix.proj.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.vallerix.proj.R;

/**
 * 通用提示/选择对话框。返回的对话框已设置好布局，调用方可直接 findViewById(R.id.ok / R.id.listView_dialog)
 * 设置监听后 show()
 */
public class ReviewDialog {

    /**
     * 列表选择对话框：标题 + 列表(R.id.listView_dialog) + 取消
     */
    public static Dialog getListViewDialog(Context context, String title) {
        // The title is set and the cancel button closes the dialog. The list view's adapter and
        // item clicks are up to the caller.
        final Dialog dialog = createDialog(context, R.layout.dialog_review_list);
        setText(dialog, R.id.dialogTitleTv, title);
        setDismissButton(dialog, R.id.cancel);
        return dialog;
    }

    /**
     * 两个按钮的确认对话框：取消（关闭对话框）+ 确定(R.id.ok，由调用方设置监听)
     */
    public static Dialog getTwoBtnDialog(Context context, String title, String message) {
        final Dialog dialog = createDialog(context, R.layout.dialog_review_two_btn);
        setText(dialog, R.id.dialogTitleTv, title);
        setText(dialog, R.id.dialogMessageTv, message);
        setDismissButton(dialog, R.id.cancel);
        return dialog;
    }

    /**
     * 单按钮的提示对话框：提示内容 + 确定(R.id.ok，由调用方设置文字与监听)，返回键或点击外部关闭
     */
    public static Dialog getGoDialog(Context context, String message) {
        // This layout has no cancel wiring, so the dialog closes through back, a touch outside, or
        // whatever the caller attaches to R.id.ok.
        final Dialog dialog = createDialog(context, R.layout.dialog_review_go);
        setText(dialog, R.id.dialogMessageTv, message);
        return dialog;
    }

    private static Dialog createDialog(Context context, int layoutResId) {
        Dialog dialog = new Dialog(context, R.style.custom_dialog_dim_enabled);
        dialog.setContentView(layoutResId);
        // Back and touches outside close every dialog built here.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // 宽度为屏幕的 85%
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // setLayout is applied after setContentView so the window size is not overridden by
            // the layout. For example, a 1080 px wide screen gives (int)(1080 * 0.85) = 918 px.
            window.setLayout((int) (dm.widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private static void setText(Dialog dialog, int id, String text) {
        // findViewById returns null when the layout has no view with this id, and the text is then
        // skipped without error.
        TextView tv = (TextView) dialog.findViewById(id);
        if (tv != null) {
            // A null text shows as empty instead of passing null to the view.
            tv.setText(text == null ? "" : text);
        }
    }

    private static void setDismissButton(final Dialog dialog, int id) {
        // The listener captures the dialog, which is why the parameter is final. A layout without
        // this id gets no dismiss button.
        View btn = dialog.findViewById(id);
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }
}
