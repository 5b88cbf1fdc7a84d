/*
 * Stateless helpers shared across screens: request check values, dp and screen metrics,
 * connectivity and keyboard handling, a shake animation, image paths, JPEG saving and sampled
 * downscaling, relative time text, version lookup and logout cleanup. Several helpers read
 * resources through MyApplication.getContext() instead of a passed context. getimagePath decodes
 * and scales an image, then writes it through BitmapToFile.
 */
package com.vallerix.proj.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

import com.vallerix.proj.MyApplication;
import com.vallerix.proj.NetConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Date;

/**
 * 公共工具方法
 */
public class PublicTools {

    private static final String TAG = "PublicTools";

    /**
     * 版本检测地址（服务器返回版本列表JSON数组）
     */
    public static final String URL_CHECKVER = NetConfig.INSTANCE.getRES_ROOT() + "/update/version.json";

    /**
     * 退出登录时清除的用户数据（SharedPreFerencesTools中的用户相关项）
     */
    private static final String[] USER_DATA_KEYS = {
            "userId", "userName", "account", "passWord", "phoneNo", "userPhotoPath",
            "memberType", "isVip", "storeId", "queryVip", "hasPayPassWord", "memberLeftDays",
            "hasUserInfo", "cookieValue", "balanceConut", "gesturespass"
    };

    /**
     * 请求的校验值checkInfo：action与当天日期（yyyyMMdd）拼接后的MD5（32位小写十六进制）
     */
    public static String getChecKInfo(String action) {
        String day = DateUtil.INSTANCE.DateToString(new Date(), "yyyyMMdd");
        // The digest covers the UTF-8 bytes of the action followed by the eight-digit day, so the
        // same action yields a different value on each day.
        return md5(action + day);
    }

    private static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xFF maps the signed byte to 0..255. Byte -1 becomes 255 and prints
                // as ff. A value below 16, such as 10, prints as "a" and gets a leading 0, so the
                // result is always 32 characters.
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (Exception e) {
            // Checked exceptions from the digest lookup and the encoding are rethrown unchecked,
            // so callers need no try block.
            throw new RuntimeException(e);
        }
    }

    /**
     * dp转px（按当前屏幕密度，四舍五入）
     */
    public static int dip2px(int dp) {
        float density = MyApplication.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. At density 1.5, 3 dp is 4.5
        // and becomes 5. At density 2.75, 3 dp is 8.25 and becomes 8.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 屏幕尺寸（像素），x为宽，y为高
     */
    public static Point getDisplayMetrics() {
        DisplayMetrics dm = MyApplication.getContext().getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /**
     * 网络是否可用
     */
    public static boolean isConnect(Context context) {
        Context c = context != null ? context : MyApplication.getContext();
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that counts as not
        // connected.
        return info != null && info.isConnected();
    }

    /**
     * 关闭软键盘
     */
    public static void closeBoard(Context context, View view) {
        Context c = context != null ? context : MyApplication.getContext();
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View target = view;
        // Without a view, an Activity's focused view supplies the window token. With neither a
        // view nor an Activity, nothing is hidden.
        if (target == null && c instanceof Activity) {
            target = ((Activity) c).getCurrentFocus();
        }
        if (target != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    /**
     * 左右抖动控件（输入校验不通过时提示）
     */
    public static void Animshake(View view) {
        if (view == null) {
            return;
        }
        // CycleInterpolator(5) applies a sine over the run, so the view swings between -10 dp and
        // +10 dp five times in 500 ms and ends back at 0.
        TranslateAnimation shake = new TranslateAnimation(0, dip2px(10), 0, 0);
        shake.setInterpolator(new CycleInterpolator(5));
        shake.setDuration(500);
        view.startAnimation(shake);
    }

    /**
     * 图片缓存目录（以"/"结尾），优先使用外部缓存目录
     */
    public static String getImagePath() {
        Context c = MyApplication.getContext();
        File base = c.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache directory is used instead.
        if (base == null) {
            base = c.getCacheDir();
        }
        File dir = new File(base, "image");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    /**
     * 把图片保存为JPEG文件，返回该文件；图片为null或保存失败时返回null
     */
    public static File BitmapToFile(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return null;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)) {
                Logger.e(TAG, "保存图片失败");
                return null;
            }
            os.flush();
            return file;
        } catch (Exception e) {
            Logger.e(TAG, "保存图片失败  " + e);
            return null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 若图片宽或高超过maxW x maxH，按比例缩小后以JPEG写入targetPath，返回写入的路径；
     * 未超出（或无法读取）时不做处理，返回原路径
     */
    public static String getimagePath(String srcPath, float maxW, float maxH, String targetPath) {
        if (srcPath == null || targetPath == null) {
            return srcPath;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile reads only the header. It returns null but fills
        // outWidth and outHeight, which are -1 if the file cannot be decoded.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);
        int w = opts.outWidth;
        int h = opts.outHeight;
        if (w <= 0 || h <= 0 || (w <= maxW && h <= maxH)) {
            return srcPath;
        }
        // Example with a 4000 x 3000 source and a 1280 x 720 limit: scale is min(0.32, 0.24) =
        // 0.24, so the target is 960 x 720.
        float scale = Math.min(maxW / w, maxH / h);
        int sample = 1;
        // The sample doubles only while one more halving still reaches the target in both
        // dimensions. In the example, 2000 x 1500 and 1000 x 750 pass but 500 x 375 does not, so
        // sample ends at 4 and the roughly 1000 x 750 decode still covers 960 x 720.
        while (w / (sample * 2) >= w * scale && h / (sample * 2) >= h * scale) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap sampled = BitmapFactory.decodeFile(srcPath, opts);
        if (sampled == null) {
            return srcPath;
        }
        // The final size comes from the original dimensions, not the sampled ones, so the output
        // is exactly 960 x 720. Math.max keeps each side at least 1 pixel when one dimension is
        // very small.
        int dstW = Math.max(1, Math.round(w * scale));
        int dstH = Math.max(1, Math.round(h * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(sampled, dstW, dstH, true);
        File out = BitmapToFile(scaled, targetPath);
        // createScaledBitmap can return the same object when the size already matches. sampled is
        // therefore recycled only when it is a different bitmap, which avoids recycling it twice.
        if (scaled != sampled) {
            sampled.recycle();
        }
        scaled.recycle();
        return out != null ? targetPath : srcPath;
    }

    /**
     * 按采样率读取图片用于显示，最长边不超过屏幕长边；读取失败返回null
     */
    public static Bitmap compressImage(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        Point screen = getDisplayMetrics();
        // The floor of 1 stops the loop condition from holding for every sample if the screen size
        // is reported as 0.
        int maxSide = Math.max(Math.max(screen.x, screen.y), 1);
        int side = Math.max(opts.outWidth, opts.outHeight);
        int sample = 1;
        // The sample doubles while halving again would still leave the long side at or above the
        // screen's long side. An image already shorter than the screen keeps sample 1 and is
        // decoded at full size.
        while (side / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        // RGB_565 uses 2 bytes per pixel instead of the 4 used by ARGB_8888, and it drops
        // transparency.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * 以RGB_565读取资源图片，节省内存
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 相对时间：刚刚 / N分钟前 / N小时前 / N天前（30天内），更早或晚于当前时间时为yyyy-MM-dd
     */
    public static String getDateDays(long timeMillis) {
        long diff = System.currentTimeMillis() - timeMillis;
        if (diff < 0) {
            return DateUtil.INSTANCE.LongToString(timeMillis, "yyyy-MM-dd");
        }
        // Each unit is truncated, not rounded: 119 seconds is 1 minute, 150 minutes is 2 hours and
        // 47 hours is 1 day. At 30 days or more, the code falls through to the date format.
        long minutes = diff / (60 * 1000);
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return hours + "小时前";
        }
        long days = hours / 24;
        if (days < 30) {
            return days + "天前";
        }
        return DateUtil.INSTANCE.LongToString(timeMillis, "yyyy-MM-dd");
    }

    /**
     * 账单时间（yyyy-MM-dd HH:mm:ss）
     */
    public static String getBillTimeStr(long timeMillis) {
        return DateUtil.INSTANCE.LongToString(timeMillis, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 是否为非空的纯数字串
     */
    public static boolean isNumeric(String str) {
        // matches requires the whole string to be digits, so an empty string is false. Without the
        // UNICODE_CHARACTER_CLASS flag, \d matches only ASCII 0 to 9.
        return str != null && str.matches("\\d+");
    }

    /**
     * 当前应用的版本名，取不到时为""
     */
    public static String getVersion() {
        Context c = MyApplication.getContext();
        try {
            String name = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
            // versionName is null when the package defines none. That case, and any lookup
            // failure, turns into the empty string.
            return name == null ? "" : name;
        } catch (Exception e) {
            Logger.e(TAG, "获取版本号失败  " + e);
            return "";
        }
    }

    /**
     * 退出登录：清除保存的用户数据（账号、密码、用户信息、会员信息等），
     * 地区、字典/类目缓存时间等与用户无关的设置保留
     */
    public static void clearAllData() {
        SharedPreferences sp = MyApplication.getContext()
                .getSharedPreferences(SharedPreFerencesTools.preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        for (String key : USER_DATA_KEYS) {
            edit.remove(key);
        }
        // commit writes the removals to disk before clearAllData returns.
        edit.commit();
    }
}
