package com.vallerix.proj.activity

/**
 * Wraps updateView; run it on the UI thread because it touches views.
 */
internal class WSAsyncTaskRunnable : Runnable {
    private var activity: HrActivity? = null
    constructor(activity: HrActivity) { this.activity = activity }
    // Built from a QualificationActivity.WSAsyncTask, running this does nothing.
    constructor(wsAsyncTask: QualificationActivity.WSAsyncTask)
    override fun run() {
        activity?.updateView()
    }
}
