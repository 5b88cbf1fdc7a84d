package com.vallerix.proj.activity

class BannerLoopRunnable(val activity: HomePageActivity) : Runnable {

    override fun run() {
        while (activity.isBannerLoopRunning) {
            if (activity.isBannerShowing && activity.advertList != null && activity.advertList!!.size != 0) {
                // Posts the current index as the message code; SwitchHandler turns it into the
                // shown page.
                activity.advertHandler!!.sendEmptyMessage(activity.advertIndex.get())
                activity.nextAdvert()
            }
        }
    }

}
