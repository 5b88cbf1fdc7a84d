/*
 * Builds the pieces of an Alipay app-pay order string. buildOrderParamMap fills the request fields
 * and a JSON biz_content; buildOrderParam and getSign both walk the same map in sorted key order,
 * the first URL-encoding values for sending and the second signing the raw values. Both must be
 * given the same unmodified map, or the signature covers different content than the parameters.
 */
package com.vallerix.proj.aliPay;

import android.content.Context;
import android.util.Base64;

import com.vallerix.proj.tools.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 支付宝 APP 支付订单串工具：组装订单参数、生成订单串和签名。
 * 订单串为 "buildOrderParam(params)&getSign(params, key, rsa2)"。
 */
public class OrderInfoUtil2_0 {

    /**
     * Used both as the charset parameter value and to turn the signed content into bytes.
     */
    private static final String CHARSET = "utf-8";

    /**
     * 组装 APP 支付的订单参数
     *
     * @param context  调用方（保留参数，未使用）
     * @param price    订单金额（元），保留两位小数
     * @param orderId  商户订单号 out_trade_no
     * @param goodName 商品名称 subject
     * @param goodDesc 商品描述 body
     * @param appId    支付宝 APPID
     * @param rsa2     true 用 RSA2（SHA256withRSA）签名，false 用 RSA（SHA1withRSA）
     */
    public static Map<String, String> buildOrderParamMap(Context context, double price, String orderId,
            String goodName, String goodDesc, String appId, boolean rsa2) {
        Map<String, String> keyValues = new HashMap<String, String>();
        keyValues.put("app_id", nonNull(appId));

        JSONObject biz = new JSONObject();
        try {
            biz.put("timeout_express", "30m");
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            // Locale.US fixes '.' as the decimal separator and %.2f rounds to cents: 12.5 becomes
            // 12.50.
            biz.put("total_amount", String.format(Locale.US, "%.2f", price));
            biz.put("subject", nonNull(goodName));
            biz.put("body", nonNull(goodDesc));
            biz.put("out_trade_no", nonNull(orderId));
        } catch (JSONException e) {
            // On failure the fields added so far are kept and the map is still returned.
            Logger.e("OrderInfoUtil2_0", "biz_content: " + e);
        }
        keyValues.put("biz_content", biz.toString());
        keyValues.put("charset", CHARSET);
        keyValues.put("method", "alipay.trade.app.pay");
        keyValues.put("sign_type", rsa2 ? "RSA2" : "RSA");
        // The timestamp uses the device's default time zone.
        keyValues.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        keyValues.put("version", "1.0");
        return keyValues;
    }

    /**
     * 订单参数串：按 key 排序，"key=URL编码后的value" 以 & 连接
     */
    public static String buildOrderParam(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (String key : sortedKeys(map)) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value is sent as an empty string.
            sb.append(key).append('=').append(encode(map.get(key)));
        }
        return sb.toString();
    }

    /**
     * 对订单参数签名：按 key 排序的 "key=value&..."（不含 sign）用私钥（PKCS8，Base64）签名，
     * 返回 "sign=URL编码后的签名"；私钥无效时签名为空
     */
    public static String getSign(Map<String, String> map, String privateKey, boolean rsa2) {
        StringBuilder content = new StringBuilder();
        for (String key : sortedKeys(map)) {
            // sign is left out so a map that already carries a signature gives the same signed
            // content.
            if ("sign".equals(key)) {
                continue;
            }
            if (content.length() > 0) {
                content.append('&');
            }
            // Signed content uses the raw values, not the URL-encoded ones from buildOrderParam.
            content.append(key).append('=').append(nonNull(map.get(key)));
        }
        String sign = "";
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(nonNull(privateKey), Base64.DEFAULT)));
            Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            signature.initSign(key);
            signature.update(content.toString().getBytes(CHARSET));
            // NO_WRAP keeps the Base64 text on one line, so no line breaks end up in the encoded
            // sign value.
            sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException | IllegalArgumentException | UnsupportedEncodingException e) {
            // Any failure, such as a key that cannot be decoded, leaves sign empty, and the result
            // is just sign=.
            Logger.e("OrderInfoUtil2_0", "签名失败: " + e);
        }
        return "sign=" + encode(sign);
    }

    private static List<String> sortedKeys(Map<String, String> map) {
        List<String> keys = new ArrayList<String>(map.keySet());
        // Natural String order compares character codes, so uppercase keys sort before lowercase
        // ones.
        Collections.sort(keys);
        return keys;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(nonNull(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on the platform, so this unencoded fallback is not reached
            // in practice.
            return nonNull(value);
        }
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
