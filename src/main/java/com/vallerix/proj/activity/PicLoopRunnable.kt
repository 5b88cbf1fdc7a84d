/*
 * Loops for as long as the activity's bool flag stays true. On each pass where isContinue is set
 * and goodsBean has a non-empty picList, it posts the current atomicInteger value to viewHandler
 * and then calls atomicOption to change the index.
 */
package com.vallerix.proj.activity

/**
 * Description               商品轮播图片线程
 */
internal class PicLoopRunnable(private val activity: ShopGoodsDetailActivity) : Runnable {
    override fun run() {
        while (activity.bool) {

            if (activity.isContinue && activity.goodsBean!!.picList != null && activity.goodsBean!!.picList!!.size != 0) {
                // The index travels as the message's what field, and PagerHandler applies it as
                // the pager's current item.
                activity.viewHandler.sendEmptyMessage(activity.atomicInteger.get())
                activity.atomicOption()
            }
        }
    }

}
