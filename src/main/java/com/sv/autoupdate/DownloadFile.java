/*
 * Downloads one URL to a local file on its own thread and reports to a VersionDownloadHandler by
 * message. It sends INCREASE_PROGRESS, with the whole percent in arg1, each time that percent
 * changes. After the streams and connection are closed it sends one of FINISHED_PROGRESS or
 * DOWNLODAD_FAIL. A failed or cancelled download deletes the partial file, and interrupting the
 * thread is how a caller cancels it.
 */
package com.sv.autoupdate;

import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 升级包下载线程：把url下载到fileName所指的文件（VersionDownloadHandler传入应用外部文件目录下的路径，完成后打开它），
 * 下载中发送INCREASE_PROGRESS（arg1为百分比），完成发送FINISHED_PROGRESS，失败或被中断发送DOWNLODAD_FAIL
 */
public class DownloadFile extends Thread {
    private static String TAG = DownloadFile.class.getSimpleName();

    private String                 url;
    private String                 fileName;
    private VersionDownloadHandler handler;

    public DownloadFile(String url, String fileName, VersionDownloadHandler handler) {
        this.url = url;
        this.fileName = fileName;
        this.handler = handler;
    }

    @Override
    public void run() {
        File file = new File(fileName);
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        boolean finished = false;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The connection gets 5 seconds to open, and any single read may stall for up to 20
            // seconds before it throws and the download counts as failed.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(20000);
            conn.connect();
            // A status other than 200 is thrown into the catch below, so it ends the same way as a
            // network error: the file is deleted and DOWNLODAD_FAIL is sent.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("下载失败，状态码：" + conn.getResponseCode());
            }
            // The length is -1 when the server sends none; then total > 0 is false and no progress
            // messages are sent, only the final result.
            long total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long count = 0;
            int lastPercent = -1;
            int len;
            while ((len = in.read(buffer)) != -1) {
                // The interrupt flag is checked only between reads, so a read that is blocked
                // still runs until data arrives or the read timeout fires.
                if (isInterrupted()) {
                    // 进度框被取消，停止下载
                    throw new InterruptedException("下载已取消");
                }
                out.write(buffer, 0, len);
                count += len;
                if (total > 0) {
                    // The multiplication is done in long, so large files cannot overflow int; for
                    // example, 4096 of 8192 bytes gives 50.
                    int percent = (int) (count * 100 / total);
                    // Only a change of percent posts a message, which caps the progress messages
                    // at about 101 whatever the chunk count.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        Message msg = handler.obtainMessage();
                        msg.what = VersionDownloadHandler.INCREASE_PROGRESS;
                        msg.arg1 = percent;
                        msg.sendToTarget();
                    }
                }
            }
            out.flush();
            // finished becomes true only after every byte has been written and flushed; any
            // earlier exception leaves it false.
            finished = true;
        } catch (Exception e) {
            Log.e(TAG, "下载升级包失败  " + e);
        } finally {
            // Close errors are swallowed so that they cannot change the outcome already decided by
            // finished.
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
            try {
                if (out != null) out.close();
            } catch (Exception e) {
            }
            if (conn != null) conn.disconnect();
        }

        // The result is posted after cleanup, so the handler never receives FINISHED_PROGRESS
        // while the file is still open for writing.
        if (finished) {
            handler.sendEmptyMessage(VersionDownloadHandler.FINISHED_PROGRESS);
        } else {
            if (file.exists()) {
                file.delete();
            }
            handler.sendEmptyMessage(VersionDownloadHandler.DOWNLODAD_FAIL);
        }
    }
}
