/*
 * When a download finishes, this writes the bitmap to a file named after the application bean's id
 * in the image path and keeps that File as the tag of the business licence image view; other
 * loading events are ignored.
 */
package com.vallerix.proj.activity

import android.graphics.Bitmap
import android.view.View
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PublicTools

class ImageFileTagListener(private val activity: JoinApplyInputActivity) : ImageLoadingListener {
    override fun onLoadingStarted(imageUri: String?, view: View?) {
    }

    override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
    }

    override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
        val file = PublicTools.BitmapToFile(loadedImage, PublicTools.getImagePath() + activity.joinApplyBean!!.id)
        Logger.i("Litest", "图片下载成功  ")
        // No fileList entry is made, so the view's tag is the only place this File is kept.
        activity.businessLicenseImg!!.tag = file
    }

    override fun onLoadingCancelled(imageUri: String?, view: View?) {
    }
}
