package com.vallerix.proj.activity

/**
 * 绑定 WSAsyncTask 的空任务
 *
 */
internal class WSAsyncTaskRunnable
/**
 * 构造
 *
 * @param wsAsyncTask AsyncTask
 */
(private val wsAsyncTask: QualificationActivity.WSAsyncTask) : Runnable {

    // Running this does nothing; the held task is never started.
    override fun run() {
    }
}
