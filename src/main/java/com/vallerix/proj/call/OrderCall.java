/*
 * Callback for an order action, given a list position and an int type.
 */
package com.vallerix.proj.call;

/**
 * 订单相关操作
 *
 */
public interface OrderCall {
    public void orderOperation(int position, int type);
}
