/*
 * Interface that declares no methods.
 */
package com.vallerix.proj.wxapi;

public interface WXPayCore {
}
