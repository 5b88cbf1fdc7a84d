/*
 * Keeps app-wide values in one private SharedPreferences file named by preferencesName, through
 * paired static getter and setter methods that share no other state. Each method looks the file up
 * again from MyApplication.getContext(), so the application context must be ready before any call.
 * Every setter opens an Editor, puts one value and calls commit(), ignoring its boolean result.
 * Getters return a fixed default when a key is absent, so a read before any write yields 0, 0L,
 * 0.0, an empty string, false, or -1 for memberLeftDays. A pair only round-trips when getter and
 * setter use the identical key string and the same value type.
 */
package com.vallerix.proj.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.vallerix.proj.MyApplication;

/**
 * 全局数据的读取与设置
 */
public class SharedPreFerencesTools {

    /**
     * Name of the preferences file shared by every accessor here. It is public, so other code can
     * open the same file. Changing it makes all previously saved values unreachable, because reads
     * then go to a new, empty file.
     */
    public static final String preferencesName = "PublicData";//SP保存文件名称

    /**
     * Log tag passed to Logger.i, used only by setAddressId and setAddressName.
     */
    private static final String TAG = "SharePre";

    /**
     * 服务器返回的用户ID
     */
    public static int getUserId() {
        // Context.getSharedPreferences returns the same cached instance for the same name within a
        // process, so re-fetching it on every call reads in-memory values rather than reparsing
        // the file each time.
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        // Returns 0 when no user ID was ever saved, so callers cannot tell an unset ID from a
        // stored 0.
        return sp.getInt("userId", 0);
    }

    public static void setUserId(int userId) {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putInt("userId", userId);
        // commit() writes synchronously and blocks until the file is updated; every setter in this
        // class does the same, so calling any of them on the main thread performs file I/O there.
        edit.commit();
    }

    public static int getAddressId() {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sp.getInt("addressId", 0);
    }

    public static void setAddressId(int userId) {
        // The userId argument is stored under the addressId key, not under userId; it is passed to
        // Logger.i with TAG before saving.
        Logger.i(TAG, "设置地区ID " + userId);
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putInt("addressId", userId);
        edit.commit();
    }

    /**
     * 服务器返回的城市名称
     */
    public static String getAddressName() {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        // Empty string is the default for an absent key, and setAddressName also stores an empty
        // string for the literal text null, so both cases read back as "".
        return sp.getString("addressName", "");
    }

    public static void setAddressName(String userName) {

        // Runs before the null-text replacement below, so the logged text is the argument exactly
        // as passed in.
        Logger.i(TAG, "设置城市   " + userName);

        // Example: setAddressName("null") stores "", so getAddressName() returns "". A real null
        // argument throws NullPointerException here, because equals is called on it, and nothing
        // is written.
        if (userName.equals("null")) {
            userName = "";
        }

        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("addressName", userName);
        edit.commit();
    }

    public static String getUserName() {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sp.getString("userName", "");
    }

    public static void setUserName(String userName) {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("userName", userName);
        edit.commit();
    }

    /**
     * 会员等级
     */
    public static int getMemberType() {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sp.getInt("memberType", 0);
    }

    public static void setMemberType(int type) {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putInt("memberType", type);
        edit.commit();
    }

    public static int getIsVip() {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sp.getInt("isVip", 0);
    }

    public static void setIsVip(int type) {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putInt("isVip", type);
        edit.commit();
    }

    /**
     * 店铺ID
     */
    public static int getStoreId() {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sp.getInt("storeId", 0);
    }

    public static void setStoreId(int storeId) {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putInt("storeId", storeId);
        edit.commit();
    }

    public static int getRemainQueryVip() {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        // Returns 0 when nothing has been stored under queryVip, the key shared with
        // setRemainQueryVip.
        return sp.getInt("queryVip", 0);
    }

    public static void setRemainQueryVip(int type) {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putInt("queryVip", type);
        edit.commit();
    }

    public static int getHasPayPassWord() {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sp.getInt("hasPayPassWord", 0);
    }

    public static void setHasPayPassWord(int hasPayPassWord) {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putInt("hasPayPassWord", hasPayPassWord);
        edit.commit();
    }

    public static int getMemberLeftDays() {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        // Unlike the other int getters, the default here is -1, which separates a never-saved
        // value from a saved 0 days.
        return sp.getInt("memberLeftDays", -1);
    }

    public static void setMemberLeftDays(int memberLeftDays) {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putInt("memberLeftDays", memberLeftDays);
        edit.commit();
    }

    public static String getUserPhotoPath() {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sp.getString("userPhotoPath", "");
    }

    public static void setUserPhotoPath(String userPhotoPath) {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("userPhotoPath", userPhotoPath);
        edit.commit();
    }

    //判断是否设置了个人信息
    public static Boolean getHasUserInfo() {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        // Defaults to false. The Boolean result is boxed from the primitive getBoolean returns, so
        // it is never null.
        return sp.getBoolean("hasUserInfo", false);
    }

    public static void setHasUserInfo(Boolean hasUserInfo) {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        // putBoolean takes a primitive, so a null hasUserInfo is unboxed and throws
        // NullPointerException before anything is written.
        edit.putBoolean("hasUserInfo", hasUserInfo);
        edit.commit();
    }

    public static String getPhoneNo() {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sp.getString("phoneNo", "");
    }

    public static void setPhoneNo(String phoneNo) {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("phoneNo", phoneNo);
        edit.commit();
    }

    public static String getAccount() {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sp.getString("account", "");
    }

    public static void setAccount(String account) {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("account", account);
        edit.commit();
    }

    public static String getPass() {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sp.getString("passWord", "");
    }

    public static void setPass(String passStr) {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("passWord", passStr);
        edit.commit();
    }

    /**
     * COOKIE值
     */
    public static String getCookieValue() {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sp.getString("cookieValue", "");
    }

    public static void setCookieValue(String cookieValue) {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("cookieValue", cookieValue);
        edit.commit();
    }

    /*
        加载时间记录
     */
    public static void setBusinessTemlateTime(long BusinessTemlateTime) {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        // Stored with putLong, so the key must be read back with getLong; reading it with getInt
        // throws ClassCastException.
        edit.putLong("BusinessTemlateTime", BusinessTemlateTime);
        edit.commit();
    }

    public static long getBusinessTemlateTime() {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        // Returns 0L when the time was never recorded; getDictUpdateTime, getCategoryUpdateTime,
        // getDictCodeTime and getDictTypeTime use the same default.
        return sp.getLong("BusinessTemlateTime", 0);
    }

    /*
    字典缓存信息保存
 */
    public static void setDictUpdateTime(long dictUpdateTime) {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putLong("dictUpdateTime", dictUpdateTime);
        edit.commit();
    }

    public static long getDictUpdateTime() {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sp.getLong("dictUpdateTime", 0);
    }

    /*
    类目缓存信息保存
 */
    public static void setCategoryUpdateTime(long categoryUpdateTime) {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putLong("categoryUpdateTime", categoryUpdateTime);
        edit.commit();
    }

    public static long getCategoryUpdateTime() {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sp.getLong("categoryUpdateTime", 0);
    }

    /*
   余额存储
*/
    public static void setBalance(float balanceCount) {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        // The balance is kept as a float under the key "balanceConut", and getBalance must read it
        // with the identical string. Any double value the caller holds is narrowed to float before
        // it reaches this method.
        edit.putFloat("balanceConut", balanceCount);
        edit.commit();
    }

    public static double getBalance() {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        // Widening the float directly would expose binary error: 0.1f becomes 0.10000000149011612.
        // Going through Float.toString yields "0.1", so parseDouble returns 0.1. An absent key
        // gives 0.0.
        return Double.parseDouble(Float.toString(sp.getFloat("balanceConut", 0)));
    }

    /*
 字典缓存信息保存
*/
    public static void setDictCodeTime(long DictCodeTime) {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        // The dictUpdateTime, DictCodeTime and DictTypeTime keys are separate entries. Key lookup
        // is case sensitive, so each getter must use exactly the capitalization its setter used.
        edit.putLong("DictCodeTime", DictCodeTime);
        edit.commit();
    }

    public static long getDictCodeTime() {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sp.getLong("DictCodeTime", 0);
    }

    /*
    字典缓存信息保存
 */
    public static void setDictTypeTime(long DictTypeTime) {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putLong("DictTypeTime", DictTypeTime);
        edit.commit();
    }

    public static long getDictTypeTime() {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sp.getLong("DictTypeTime", 0);
    }

    //所在城市
    public static String getCityName() {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sp.getString("cityName", "");
    }

    public static void setCityName(String cityName) {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("cityName", cityName);
        edit.commit();
    }

    //城市代码
    public static String getCityCode() {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sp.getString("cityCode", "");
    }

    public static void setCityCode(String cityCode) {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("cityCode", cityCode);
        edit.commit();
    }

    //代表是第一次进入App
    public static Boolean getIsFirstInter() {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        // Defaults to false, so this reports false until setIsFirstInter has stored a value.
        return sp.getBoolean("isFirstInter", false);
    }

    public static void setIsFirstInter(Boolean isFirstInter) {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        // As with setHasUserInfo, a null argument throws NullPointerException when unboxed for
        // putBoolean, and nothing is saved.
        edit.putBoolean("isFirstInter", isFirstInter);
        edit.commit();
    }

    /**
     * 设置手势密码
     */
    public static void setGesturesPass(String gesturespass) {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        // The string is written exactly as given; getGesturesPass returns it unchanged, or an
        // empty string if the gesturespass key was never set.
        edit.putString("gesturespass", gesturespass);
        edit.commit();
    }

    public static String getGesturesPass() {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sp.getString("gesturespass", "");
    }

    /**
     * 设置百度推送
     */
    public static void setBaiduChannelId(String channelId) {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        // Stored under the key channelId, which getBaiduChannelId reads. An empty result from the
        // getter means either nothing was saved or an empty string was.
        edit.putString("channelId", channelId);
        edit.commit();
    }

    public static String getBaiduChannelId() {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sp.getString("channelId", "");
    }

}
