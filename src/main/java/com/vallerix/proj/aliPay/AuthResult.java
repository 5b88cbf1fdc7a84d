/*
 * Reads an Alipay authorization result map and takes result_code and auth_code out of its result
 * string. The constructor does all parsing once; the getters only return what it found, and any
 * missing part leaves the matching field null.
 */
package com.vallerix.proj.aliPay;

import java.util.Map;

/**
 * 支付宝授权结果：解析授权返回的 map（resultStatus、result、memo），
 * 再从 result（"key=value&key=value"）中取出 result_code（"200" 表示授权成功）和 auth_code
 */
public class AuthResult {

    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;
    private String authCode;

    /**
     * @param removeBrackets 为 true 时去掉 result 中各值外层的引号或括号
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        if (result == null) {
            return;
        }
        // Each '&'-separated pair is split at its first '=', so a value may itself contain '=';
        // pairs with no '=' or an empty key are skipped. Keys other than result_code and auth_code
        // are ignored, and a repeated key keeps its last value.
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if (removeBrackets) {
                value = removeBrackets(value);
            }
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            }
        }
    }

    /**
     * Strips one matching outer pair only: "200" in quotes becomes 200, while a value that opens
     * with a quote and ends with a brace is returned unchanged.
     */
    private static String removeBrackets(String value) {
        if (value.length() >= 2) {
            char first = value.charAt(0);
            char last = value.charAt(value.length() - 1);
            if ((first == '"' && last == '"') || (first == '{' && last == '}')
                    || (first == '[' && last == ']')) {
                return value.substring(1, value.length() - 1);
            }
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
