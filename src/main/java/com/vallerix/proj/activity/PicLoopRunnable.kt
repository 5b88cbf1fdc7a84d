package com.vallerix.proj.activity

/**
 * Description               商品轮播图片线程
 */
internal class PicLoopRunnable(private val activity: ShopGoodsDetailActivity) : Runnable {
    /**
     * Loops until the activity clears isRunning, pushing the current picture index to the pager on
     * each pass.
     */
    override fun run() {
        while (activity.isRunning) {

            // Nothing is sent while data is loading or the picture list is null or empty.
            if (activity.isDataReady && activity.goodsDetail.picList != null && activity.goodsDetail.picList.size != 0) {
                activity.picHandler.sendEmptyMessage(activity.picIndex.get())
                activity.advancePic()
            }
        }
    }

}
