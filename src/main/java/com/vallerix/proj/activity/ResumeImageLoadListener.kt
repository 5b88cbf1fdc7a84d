/*
 * Receives Universal Image Loader callbacks for the resume image at index pos of rBean.img_url,
 * and only completion does any work. The bitmap is written to a file named from that entry's
 * image_id, then wrapped in a FileBean with its resume_id and image_id. The FileBean is appended
 * to fileList and shown through setImgData.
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

import java.util.ArrayList

class ResumeImageLoadListener(private val activity: JobResumePerfectActivity, private val pos: Int) : ImageLoadingListener {

    override fun onLoadingStarted(imageUri: String?, view: View?) {
    }

    override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
    }

    // Saves the downloaded image locally and adds it to the resume's image list
    override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
        // The path is the image directory plus "resume_" and the image_id, so with image_id 42 the
        // file name ends in resume_42.
        val file = PublicTools.BitmapToFile(loadedImage,
                PublicTools.getImagePath() + "resume_"
                        + MapUtil.getString(activity.rBean!!.img_url!![pos] as Map<String, Any>, "image_id"))
        Logger.i("Litest", "图片下载成功  ")
        if (activity.fileList == null) {
            activity.fileList = ArrayList()
        }

        // Entries are appended, so fileList follows the order in which loads complete, not pos.
        if (activity.fileList != null) {
            val fileBean = FileBean()
            fileBean.file = file
            fileBean.dataId = MapUtil.getInt(activity.rBean!!.img_url!![pos] as Map<String, Any>, "resume_id")
            fileBean.imageId = MapUtil.getInt(activity.rBean!!.img_url!![pos] as Map<String, Any>, "image_id")
            activity.fileList!!.add(fileBean)
        }
        activity.setImgData()
    }

    override fun onLoadingCancelled(imageUri: String?, view: View?) {

    }
}
