/*
 * Checks a remote JSON list for a newer build of one package and reports the outcome to a
 * VersionDownloadHandler by message. The constructor creates that handler on the calling thread,
 * and run() then executes on the worker thread. run() first applies a time throttle stored in
 * SharedPreferences. It then downloads and parses the server JSON, keeping only entries for
 * APK_NAME. If the package is absent it requests an immediate download; otherwise it compares
 * version codes and posts either an update prompt or an up-to-date notice.
 */
package com.sv.autoupdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be started with start() rather than run() so the HTTP request stays off the thread that
 * owns the handler.
 */
public class VersionCheck extends Thread {
    private static String                      TAG = VersionCheck.class.getSimpleName();

    /**
     * Package name that is looked up locally and also matched against each server entry's
     * "package" field.
     */
    private String                             APK_NAME;
    /**
     * Address of the JSON version list; it is passed to getDLUrls as its second argument.
     */
    private String                             URL_VERSIONCHECK;

    private VersionDownloadHandler             handler;
    private Context                            context;
    /**
     * Minimum milliseconds between checks; 0 lets every run() proceed past the throttle.
     */
    private long                               checkInterval = 0;

    /**
     * Handler subclasses bind to the Looper of the thread that constructs them, so this
     * constructor must run on a thread with a Looper, such as the UI thread, for the dialogs and
     * toasts to work.
     */
    public VersionCheck(Context context, String apk_name, String filename, String update_url, long checkInterval) {
        Log.i(TAG, "开始检测更新系统");

        this.handler = new VersionDownloadHandler(context, filename);
        this.context = context;
        this.APK_NAME = apk_name;
        this.URL_VERSIONCHECK = update_url;
        this.checkInterval = checkInterval;
    }

    /**
     * PackageManager throws NameNotFoundException for an unknown package, which is what turns into
     * false here.
     */
    private boolean isPackageInstalled() {
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(APK_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /** 获取版本号 */
    private int getVerCode() {
        // Stays -1 if the package lookup fails, so the caller sees a code lower than any
        // non-negative server code.
        int verCode = -1;

        try {
            verCode = context.getPackageManager().getPackageInfo(APK_NAME, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return verCode;
    }

    private String getVersionName() {
        String verName = "";

        try {
            verName = context.getPackageManager().getPackageInfo(APK_NAME, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return verName;
    }

    /**
     * Returns null when the download throws or the text is not a JSON array, and otherwise a
     * possibly empty list of AppInfo for APK_NAME only; the Context argument is not read.
     */
    private ArrayList getDLUrls(Context c, String pre_fix_filter) {
        ArrayList verList = new ArrayList();
        String newVerJSON = null;

        try {
            newVerJSON = getUpdataVerJSON(pre_fix_filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (newVerJSON == null) {
            return null;
        }

        verList = fromJSONArray(newVerJSON);
        return (verList == null) ? null : verList;
    }

    /**
     * Timeouts are 3 s to connect and 5 s between reads. A missing response entity yields an empty
     * string, which later fails JSON parsing and ends the check quietly.
     */
    private static String getUpdataVerJSON(String serverPath) throws Exception {
        Log.i(TAG, "开始下载json文件");

        StringBuilder newVerJSON = new StringBuilder();
        HttpClient client;
        HttpResponse response;
        HttpParams httpParams;
        HttpGet httpget;
        HttpEntity entity;

        client = new DefaultHttpClient();
        httpParams = client.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 3000); // 连接超时时间
        HttpConnectionParams.setSoTimeout(httpParams, 5000); // 响应超时时间

        httpget = new HttpGet(serverPath);
        try {
            response = client.execute(httpget);

            entity = response.getEntity();

            if (entity != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 8192);
                try {
                    String line = null;

                    while ((line = reader.readLine()) != null) {
                        // readLine strips line endings, so each line gets "\n" appended again;
                        // JSON parsing ignores that whitespace.
                        newVerJSON.append(line + "\n");
                    }
                } finally {
                    reader.close();
                }
            }
        } finally {
            // Runs even when execute or reading throws, so the client's connections are released
            // before the exception reaches getDLUrls.
            client.getConnectionManager().shutdown();
        }

        Log.i(TAG, "下载json文件完成  " + newVerJSON.toString());
        return newVerJSON.toString();
    }

    /**
     * Returns null only when the whole text is not a JSON array. An element that is not an object,
     * or that lacks any of the six fields, throws JSONException inside the loop and is skipped
     * alone.
     */
    private ArrayList fromJSONArray(String str) {
        ArrayList appList = new ArrayList();

        JSONArray aryJsonData = null;

        try {
            aryJsonData = new JSONArray(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (aryJsonData == null) {
            return null;
        }

        for (int i = 0; i < aryJsonData.length(); i++) {
            try {
                JSONObject oJsonData = aryJsonData.getJSONObject(i);

                // getString throws if "package" is absent, which drops the element through the
                // catch below.
                if (oJsonData.getString("package").equals(APK_NAME)) {
                    AppInfo tmpInfo = new AppInfo();

                    tmpInfo.setAppName(oJsonData.getString("name"));
                    tmpInfo.setPackageName(oJsonData.getString("package"));
                    tmpInfo.setVersionName(oJsonData.getString("version"));
                    tmpInfo.setVersionCode(oJsonData.getInt("versionCode"));
                    tmpInfo.setDlUrl(oJsonData.getString("dl_url"));
                    tmpInfo.setSize(oJsonData.getInt("size"));
                    appList.add(tmpInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return appList;

    }

    /**
     * Builds AppInfo entries, including label and icon, for every installed package whose name
     * begins with the given prefix; an empty prefix matches all packages.
     */
    private static ArrayList collectInstallInfo(Context c, String pre_fix_filter) {
        ArrayList appList = new ArrayList();

        List<PackageInfo> packages = c.getPackageManager().getInstalledPackages(0);

        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);

            if (packageInfo.packageName.startsWith(pre_fix_filter)) {
                // 过滤指定包名前缀
                AppInfo tmpInfo = new AppInfo();

                tmpInfo.setAppName(packageInfo.applicationInfo.loadLabel(c.getPackageManager()).toString());
                tmpInfo.setPackageName(packageInfo.packageName);
                tmpInfo.setVersionName(packageInfo.versionName);
                tmpInfo.setVersionCode(packageInfo.versionCode);
                tmpInfo.setAppIcon(packageInfo.applicationInfo.loadIcon(c.getPackageManager()));
                appList.add(tmpInfo);
            }
        }

        return appList;
    }

    /**
     * Each step that fails, such as the throttle, an empty server list or a non-numeric code, ends
     * the method without sending any message.
     */
    @Override
    public void run() {
        /* 是否已经检测过升级 */
        SharedPreferences prefer = context.getSharedPreferences("YD_CHECK_VERSION", 0);
        long lastCheckTime = prefer.getLong("versionCheckTime", 0);

        // With checkInterval 3600000 and a stored time of 1000, the check is skipped until the
        // clock passes 3601000. With 0, a stored time in the past never blocks.
        if (checkInterval + lastCheckTime > System.currentTimeMillis()) {
            return;
        }

        SharedPreferences.Editor editor = prefer.edit();

        // The time is stored before the network request, so a failed fetch still counts as a check
        // for the throttle.
        editor.putLong("versionCheckTime", System.currentTimeMillis());
        editor.commit();
        
        ArrayList pushInfoList = new ArrayList();
        if(!isPackageInstalled())//判断应用否有安装，如果没有则否取最新版本并去下载
        {
            pushInfoList = getDLUrls(null, URL_VERSIONCHECK);
            
            if ((pushInfoList == null) || (pushInfoList.size() == 0)) {
                return;
            }

            // fromJSONArray already keeps only APK_NAME entries, so every entry here matches and
            // each one posts its own NOT_INSTALLED download request.
            for (int i = 0; i < pushInfoList.size(); i++) {
                if (((AppInfo)pushInfoList.get(i)).getPackageName().equals(APK_NAME)) {
                    Message msg = this.handler.obtainMessage();

                    msg.what = VersionDownloadHandler.NOT_INSTALLED;
                    msg.obj = ((AppInfo)pushInfoList.get(i)).getDlUrl();
                    msg.sendToTarget();
                }
            }
        } else {
            pushInfoList = getDLUrls(null, URL_VERSIONCHECK);
            String serverCode = null;
            String urlDownload = null;
            String mustUpdate = "false";
            String serverVersionName = "";//服务器版本名称
            
            if ((pushInfoList == null) || (pushInfoList.size() == 0))
            {
                return;
            } else
            {
                // When the server lists APK_NAME more than once, the last entry's values are the
                // ones compared.
                for (int i = 0; i < pushInfoList.size(); i++)
                {
                    if (((AppInfo)pushInfoList.get(i)).getPackageName().equals(APK_NAME))
                    {
                        serverCode=((AppInfo)pushInfoList.get(i)).getVersionCode()+"";
                        serverVersionName = ((AppInfo)pushInfoList.get(i)).getVersionName()+"";
                        urlDownload = ((AppInfo)pushInfoList.get(i)).getDlUrl();
                    }
                }
                
            }
            int lCode = getVerCode();//本机版本号
            String lVersionName = getVersionName();//本机版本名
            int sCode = 0;//服务器版本号
            boolean mustUpdateFlag = false;
            try
            {
                // A null or non-numeric serverCode throws here and the check ends silently.
                sCode = Integer.parseInt(serverCode);
                if ("true".equalsIgnoreCase(mustUpdate))
                {
                    mustUpdateFlag = true;
                }
            } catch (Exception e) 
            {
                return;
            }

            
            Log.i("pushInfo", " sCode: "+ sCode + "," + "lCode"+lCode +","
                    + "mustUpdateFlag:"+mustUpdateFlag+",mustUpdate"+mustUpdate);
            // Only versionCode decides. Server 12 against local 11 prompts an update, while 11 or
            // 12 against local 12 falls to the up-to-date branch.
            if (sCode > lCode)
            {
                // 通知版本
                Message msg = this.handler.obtainMessage();
                msg.what = VersionDownloadHandler.HAS_NEWVERSION;
                // Layout read by the handler: local code, server code, local name, server name,
                // download URL. The handler rejects arrays whose length is not 5.
                String[] retrunobject = new String[5];
                retrunobject[0] = Integer.toString(lCode);
                retrunobject[1] = serverCode;
                retrunobject[2] = lVersionName;
                retrunobject[3] = serverVersionName;
                retrunobject[4] = urlDownload;
                msg.obj = retrunobject;
                if (mustUpdateFlag)
                {
                    msg.arg1 = 1;
                }else
                {
                    msg.arg1 = 0;
                }
                msg.sendToTarget();
                return;
            }
            else
            {
                 // 通知已是最新版本
                 Message msg = this.handler.obtainMessage();
                 // 0 is the handler's up-to-date case.
                 msg.what = 0;
                 String[] retrunobject = new String[5];
                 retrunobject[0] = Integer.toString(lCode);
                 retrunobject[1] = serverCode;
                 retrunobject[2] = lVersionName;
                 retrunobject[3] = serverVersionName;
                 retrunobject[4] = urlDownload;
                 msg.obj = retrunobject;
                 // arg1 = 1 makes the handler show an "already latest" toast, so the notice
                 // appears only when no interval was set.
                 if(checkInterval == 0)
                 {
                     msg.arg1 = 1;
                 }else
                 {
                     msg.arg1 = 0;
                 }
                 msg.sendToTarget();
                 return;
            }
        }
    }

}
