/*
 * While activity.bool holds, repeatedly sends the current value of atomicInteger to viewHandler
 * and then calls atomicOption, but only when isContinue is set and advertList is non-empty.
 */
package com.vallerix.proj.activity

class BannerLoopRunnable(val activity: HomePageActivity) : Runnable {

    override fun run() {
        while (activity.bool) {
            if (activity.isContinue && activity.advertList != null && activity.advertList!!.size != 0) {
                activity.viewHandler.sendEmptyMessage(activity.atomicInteger.get())
                activity.atomicOption()
            }
        }
    }

}
