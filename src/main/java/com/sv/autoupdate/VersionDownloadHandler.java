/*
 * Runs on the Looper thread that created it and turns update messages into UI. A NOT_INSTALLED
 * message starts a download at once, while HAS_NEWVERSION first shows a confirmation dialog.
 * startDownload shows a progress dialog and starts a DownloadFile thread that is given this
 * handler. Progress, failure and finish messages update that dialog, and a finished download is
 * opened with the package installer. urlDownload is shared state: it must be set before
 * startDownload runs.
 */
package com.sv.autoupdate;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;

public class VersionDownloadHandler extends Handler
{
    private Context          context;
    /**
     * Created once and reused for later downloads.
     */
    private ProgressDialog   versionPd;
    /**
     * Name of the APK inside the app's external files directory; downloading and installing both
     * resolve it the same way.
     */
    private String           fileName;

    protected VersionDownloadHandler(Context context, String fileName)
    {
        this.context = context;
        this.fileName = fileName;
    }

    /**
     * Values placed in Message.what; 0 is also handled below as the up-to-date case.
     */
    public static final int NOT_INSTALLED = 100;
    public static final int HAS_NEWVERSION = 200;
    public static final int DOWNLODAD_FAIL = 300;
    public static final int INCREASE_PROGRESS = 400;
    public static final int FINISHED_PROGRESS = 500;

    private DownloadFile downloadthread;//热更新下载
    private String       urlDownload;/* 下载地址 */

    private void startDownload()
    {
        if(null==versionPd)
            versionPd = new ProgressDialog(context);

        versionPd.setCanceledOnTouchOutside(false);
        versionPd.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface arg0)
            {
                // Cancelling the dialog, including the programmatic cancel() on finish, interrupts
                // the download thread.
                if(null!= downloadthread)downloadthread.interrupt();

            }
        });

        versionPd.setTitle("升级安装");
        versionPd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        versionPd.setMessage("下载中...");
        versionPd.setProgress(0);
        versionPd.show();

        // Interrupts any earlier download so that only one thread writes to the target file.
        if(null != downloadthread)downloadthread.interrupt();
        downloadthread = new DownloadFile(urlDownload,new File(context.getExternalFilesDir(null), fileName).getPath(),this);
        downloadthread.start();

    }

    private void openFile(File f)
    {
        Intent intent = new Intent();
        // Required when the context is not an Activity; startActivity from a non-Activity context
        // otherwise fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case NOT_INSTALLED:
                urlDownload = (String) msg.obj;
                startDownload();
                break;

            case HAS_NEWVERSION:
            {
                // The array comes from VersionCheck.run; malformed payloads are ignored without
                // showing anything.
                String[] tmp = (String[])msg.obj;
                if(tmp==null){return;}
                if(tmp.length!=5){return;}

                urlDownload = tmp[4];
                String tip = "应用发现最新版本，现版本号为："+tmp[2]+",最新版本号为："+tmp[3]+"，是否更新？";
                String buttonText = "更新";
                // arg1 == 1 marks a forced update: the text changes and the cancel button is
                // omitted below.
                if(msg.arg1==1){
                	tip = "应用发现最新版本，现版本号为："+tmp[2]+",最新版本号为："+tmp[3]+"，必须更新，否则系统无法继续使用！";
                }
                AlertDialog.Builder updataDialog = new AlertDialog.Builder(context);
                updataDialog.setMessage(tip);
                // With no back-key cancel, the dialog closes only through its buttons.
                updataDialog.setCancelable(false);
                updataDialog.setPositiveButton(buttonText,new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {

                        startDownload();
                        dialog.dismiss();
                    }
                });
                if(msg.arg1!=1){
                	updataDialog.setNegativeButton("取消",
 	                    new DialogInterface.OnClickListener()
 	                    {
 	                        public void onClick(DialogInterface dialog, int whichButton)
 	                        {
 	                        }
 	                    });
                }


                updataDialog.show();
                break;
            }

            case DOWNLODAD_FAIL:
                if(versionPd!=null)versionPd.dismiss();
                Toast.makeText(context, "由于网络错误，软件更新失败", Toast.LENGTH_SHORT).show();
                break;

            case INCREASE_PROGRESS:
                // arg1 carries the new progress value on the dialog's default 0–100 scale.
                if(null!= versionPd)
                    versionPd.setProgress(msg.arg1);
                break;

            case FINISHED_PROGRESS:
                // cancel() also fires the OnCancelListener, which interrupts the finished download
                // thread.
                if(null!= versionPd){versionPd.setProgress(100);versionPd.cancel();}
                File myTempFile = new File(context.getExternalFilesDir(null), fileName);
                openFile(myTempFile);
                break;
            case 0://最新版本
            	// arg1 is 1 only when VersionCheck was given an interval of 0.
            	if(msg.arg1 == 1)//手动检测更新
                	Toast.makeText(context, "已经是最新版本,无需更新", Toast.LENGTH_SHORT)
                    .show();
            	break;
            default:
                break;
        }
    }
}
