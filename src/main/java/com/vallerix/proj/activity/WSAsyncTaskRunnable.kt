package com.vallerix.proj.activity

/**
 * Wraps updateView; run it on the UI thread because it touches views.
 */
internal class WSAsyncTaskRunnable(private val activity: HrActivity) : Runnable {
    override fun run() {
        activity.updateView()
    }
}
