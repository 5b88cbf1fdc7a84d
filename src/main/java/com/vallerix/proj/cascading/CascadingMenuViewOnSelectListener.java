package com.vallerix.proj.cascading;

import com.vallerix.proj.bean.CategoryBean;

/**
 *  级联菜单接口回调
 */

public interface CascadingMenuViewOnSelectListener {
    /**
     * Receives the CategoryBean that was picked in the cascading menu.
     */
    public abstract void getValue(CategoryBean menuItem);
}
