// Stand-in for the Alipay SDK (a billing service): checks the order string and always answers NOT paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Pays an order string ("key=urlencoded value&...&sign=...") and answers with a map of
 * resultStatus, memo and result. There is no payment service behind it: an order that lacks a
 * field a payment needs answers "4000" (order payment failed); a well-formed order gets the
 * billing answer, which is "6001" (user cancelled): never paid.
 */
public class PayTask {

    /** Order payment failed. */
    private static final String STATUS_FAILED = "4000";
    /** The user left the payment: not paid. */
    private static final String STATUS_CANCELLED = "6001";

    /** Fields an order string must carry for a payment to be tried. */
    private static final String[] REQUIRED_FIELDS = {"app_id", "method", "biz_content", "sign"};

    /**
     * The billing answer for a well-formed order; the one place the answer is decided. Nothing in
     * the app changes it, so every payment answers not paid.
     */
    private static String sBillingAnswer = STATUS_CANCELLED;

    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    /**
     * Pays the order (blocking; call it off the main thread). showLoading has no effect: nothing
     * is shown.
     */
    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> order = parse(orderInfo);
        String status;
        String memo;
        String missing = firstMissing(order);
        if (mActivity == null || missing != null) {
            status = STATUS_FAILED;
            memo = mActivity == null ? "no activity to pay from" : "order lacks " + missing;
        } else {
            status = sBillingAnswer;
            memo = STATUS_CANCELLED.equals(status) ? "user cancelled" : "";
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status);
        result.put("memo", memo);
        result.put("result", "");
        return result;
    }

    private static String firstMissing(Map<String, String> order) {
        for (String field : REQUIRED_FIELDS) {
            String value = order.get(field);
            if (value == null || value.trim().length() == 0) {
                return field;
            }
        }
        return null;
    }

    private static Map<String, String> parse(String orderInfo) {
        Map<String, String> order = new HashMap<String, String>();
        if (orderInfo == null) {
            return order;
        }
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // left as it came
            }
            order.put(pair.substring(0, eq), value);
        }
        return order;
    }
}
