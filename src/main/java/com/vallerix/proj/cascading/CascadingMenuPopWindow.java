/*
 * Full-screen popup window over a translucent black backdrop that hosts a CascadingMenuView built
 * from a CategoryBean list and a title. The constructor calls init, which builds the view and
 * wires it up. A click on the view or the back key dismisses the window. An inner listener
 * forwards a chosen CategoryBean to the listener set through setMenuViewOnSelectListener, then
 * dismisses the window.
 */
package com.vallerix.proj.cascading;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.vallerix.proj.bean.CategoryBean;

import java.util.List;

/**
 * 自定义PopWindow
 */

public class CascadingMenuPopWindow extends PopupWindow {

    private Activity context;
    /**
     * Only init reads this, when it builds the view, so a later assignment reaches the view only
     * if init runs again.
     */
    private List<CategoryBean> areas = null;

    private CascadingMenuView cascadingMenuView;

    /**
     * May stay null. Selections are then not forwarded, and the window stays open.
     */
    private CascadingMenuViewOnSelectListener menuViewOnSelectListener;

    public CascadingMenuPopWindow(Activity context, List<CategoryBean> areas, String titleStr) {
        super(context);
        this.context = context;
        this.areas = areas;
        init(titleStr);
    }

    // 设置菜单数据
    public void setMenuItems(List<CategoryBean> areas) {
        this.areas = areas;
    }

    // 设置监听事件
    public void setMenuViewOnSelectListener(CascadingMenuViewOnSelectListener listener) {
        this.menuViewOnSelectListener = listener;
    }

    public void init(String titleStr) {
        cascadingMenuView = new CascadingMenuView(context, areas, titleStr);
        setContentView(cascadingMenuView);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(false);

        // ARGB value: black with alpha 0xaa (170 of 255), which dims the screen behind the menu.
        ColorDrawable dw = new ColorDrawable(0xaa000000);
        setBackgroundDrawable(dw);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        // Clicking the view itself closes the popup.
        cascadingMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        cascadingMenuView.setCascadingMenuViewOnSelectListener(new MCascadingMenuViewOnSelectListener());

        cascadingMenuView.setFocusable(true);
        cascadingMenuView.setFocusableInTouchMode(true);
        cascadingMenuView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key closes the popup. Returning false leaves the event unconsumed for
                // other handlers.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }

                return false;
            }
        });
    }

    /**
     * 设置手机屏幕背景的透明度 0.0~1.0
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0f为全透明,1.0f为全不透明
        // FLAG_DIM_BEHIND is added so that the window system applies the dim effect.
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    /**
     * 获取选取的值
     *
     */
    class MCascadingMenuViewOnSelectListener implements CascadingMenuViewOnSelectListener {
        @Override
        public void getValue(CategoryBean menuItem) {
            // Selection only dismisses the window when a listener is present, and the value goes
            // to that listener before dismiss runs.
            if (menuViewOnSelectListener != null) {
                menuViewOnSelectListener.getValue(menuItem);
                dismiss();
            }
        }
    }

}
