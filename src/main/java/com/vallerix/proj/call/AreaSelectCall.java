/*
 * Callback that receives the AreaBean chosen in an area picker.
 */
package com.vallerix.proj.call;

import com.vallerix.proj.bean.AreaBean;

/**
 * 地区选择回调
 *
 */
public interface AreaSelectCall {
    public void areaCall(AreaBean bean);
}
