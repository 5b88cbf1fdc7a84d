/*
 * Runs when a remote demand image finishes downloading. It saves the bitmap under a name built
 * from image_id, appends a FileBean holding that file, supply_id and image_id to fileList, then
 * redraws the images. Failure and cancel add nothing.
 */
package com.vallerix.proj.activity

import android.graphics.Bitmap
import android.view.View
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.bean.FileBean

// 图片加载监听
internal class ReleaseDemandImageLoadingListener(
        private val activity: ReleaseDemandActivity,
        private val pos: Int) : ImageLoadingListener {

    override fun onLoadingStarted(imageUri: String?, view: View?) {}

    override fun onLoadingFailed(imageUri: String?, view: View?,
                                 failReason: FailReason?) {
    }

    override fun onLoadingComplete(imageUri: String?, view: View?,
                                   loadedImage: Bitmap?) {

        // pos indexes demandBean.img_url, whose items are cast to maps; an image_id of 7 gives the
        // file name "demand_7" under the image path.
        val file = PublicTools.BitmapToFile(loadedImage, PublicTools.getImagePath() + "demand_" + MapUtil.getString(activity.demandBean!!.img_url!!.get(pos) as Map<String, Any>, "image_id"))
        Logger.e("Litest", "图片下载成功  ")
        if (activity.fileList == null) {
            activity.fileList = ArrayList<FileBean>()
        }
        if (activity.fileList != null) {
            // 添加到关联文件里
            val fileBean = FileBean()
            fileBean.file = file
            fileBean.dataId = MapUtil.getInt(activity.demandBean!!.img_url!!.get(pos) as Map<String, Any>, "supply_id")
            fileBean.imageId = MapUtil.getInt(activity.demandBean!!.img_url!!.get(pos) as Map<String, Any>, "image_id")
            // Beans are appended in completion order, so fileList order can differ from img_url
            // order when downloads finish out of turn.
            activity.fileList!!.add(fileBean)
        }
        activity.setImgData()
    }

    override fun onLoadingCancelled(imageUri: String?, view: View?) {}


}
