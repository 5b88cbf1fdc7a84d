/*
 * When the image loader finishes downloading entry pos of the application's img_url list, this
 * saves the bitmap to a local file. It wraps the file in a FileBean with ids taken from that
 * entry, appends the bean to the activity's fileList and asks the activity to redraw its images.
 * Started, failed and cancelled events do nothing, so a failed download adds no entry.
 */
package com.vallerix.proj.activity

import android.graphics.Bitmap
import android.view.View
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.bean.FileBean
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PublicTools

class ImageFileCollectListener(private val activity: JoinApplyInputActivity,
                               private val pos: Int
) : ImageLoadingListener {

    override fun onLoadingStarted(imageUri: String?, view: View?) {

    }

    override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {

    }

    override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
        // The file name is "shop_" plus the entry's "id" under the image path, so the same entry
        // always maps to the same file name.
        val file = PublicTools.BitmapToFile(loadedImage, (PublicTools.getImagePath() + "shop_"
                + MapUtil.getString(activity.joinApplyBean!!.img_url!![pos] as Map<String, Any>, "id")))
        Logger.i("Litest", "图片下载成功  ")

        if (activity.fileList == null) {
            activity.fileList = ArrayList()
        }
        if (activity.fileList != null) {
            val fileBean = FileBean()
            fileBean.file = file
            // dataId comes from the entry's "partner_id" and imageId from its "id"; the delete
            // listeners later send imageId as "image_id".
            fileBean.dataId = MapUtil.getInt(activity.joinApplyBean!!.img_url!![pos] as Map<String, Any>, "partner_id")
            fileBean.imageId = MapUtil.getInt(activity.joinApplyBean!!.img_url!![pos] as Map<String, Any>, "id")
            // Beans are appended in the order downloads finish, not in pos order, so fileList
            // indexes need not match img_url indexes.
            activity.fileList!!.add(fileBean)
        }
        activity.setImgData()
    }

    override fun onLoadingCancelled(imageUri: String?, view: View?) {

    }
}
