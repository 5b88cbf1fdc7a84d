/*
 * Polls once a second until both isLoadAdvert and isLoadTop are true. It then clears isCycle so
 * the loop ends after that pass, and issues the category_all and dict commands once.
 */
package com.vallerix.proj.activity

import com.vallerix.proj.ZLApplication

class DataLoadRunnable(val activity: HomePageActivity) : Runnable {

    override fun run() {
        while (activity.isCycle!!) {
            if (activity.isLoadAdvert!! && activity.isLoadTop!!) {//数据都已加载完成时
                activity.isCycle = false
                ZLApplication.getInstance().doCommand("category_all")
                ZLApplication.getInstance().doCommand("dict")
            }
            try {
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

        }
    }

}
