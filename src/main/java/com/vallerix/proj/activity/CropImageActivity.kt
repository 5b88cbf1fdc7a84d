/*
 * Shows the image named by the PATH extra, decoded at reduced size and turned upright from its
 * EXIF orientation, and lets the user switch between a centred square crop and the whole image. On
 * confirm it writes the previewed bitmap as JPEG to a new file in the app's pictures directory;
 * when the image could not be decoded it copies the source bytes instead. The new path comes back
 * as PATH with RESULT_OK, while back, cancel and a missing source give RESULT_CANCELED.
 */
package com.vallerix.proj.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.vallerix.proj.R
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.view.ToastView

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 描述：图片裁剪。传入 "PATH" 为原图路径；默认取中间的正方形，可切换为原图；
 * 确定后在应用目录下保存一份副本（原图不改动），以 "PATH" 返回副本路径
 */
class CropImageActivity : BaseActivity() {

    private var backBtn: Button? = null
    private var title: TextView? = null
    private var cropImg: ImageView? = null
    private var cancelBtn: Button? = null
    private var modeBtn: Button? = null
    private var okBtn: Button? = null

    private var srcPath: String? = null
    private var srcBitmap: Bitmap? = null
    private var showBitmap: Bitmap? = null
    // true：裁剪为中间的正方形；false：保留原图
    private var squareMode = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crop_image)
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        title = findViewById<View>(R.id.title) as TextView
        title!!.text = "裁剪图片"
        backBtn = findViewById<View>(R.id.backBtn) as Button
        backBtn!!.visibility = View.VISIBLE
        cropImg = findViewById<View>(R.id.cropImg) as ImageView
        cancelBtn = findViewById<View>(R.id.cancelBtn) as Button
        modeBtn = findViewById<View>(R.id.modeBtn) as Button
        okBtn = findViewById<View>(R.id.okBtn) as Button
    }

    private fun initData() {
        srcPath = intent.getStringExtra("PATH")
        // A missing extra or a path that is not a regular file closes the screen at once with
        // RESULT_CANCELED.
        if (srcPath == null || !File(srcPath!!).isFile) {
            ToastView.ToastShow(this, "未找到这个图片", Toast.LENGTH_SHORT)
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        srcBitmap = decodeBitmap(srcPath!!)
        // When decoding fails, showBitmap stays null and the preview stays empty, so saveCropped
        // falls back to a byte copy of the source.
        if (srcBitmap == null) {
            // 无法解码时只能原样保存
            squareMode = false
            modeBtn!!.visibility = View.GONE
        }
        updatePreview()
    }

    private fun initMonitor() {
        backBtn!!.setOnClickListener(Click())
        cancelBtn!!.setOnClickListener(Click())
        modeBtn!!.setOnClickListener(Click())
        okBtn!!.setOnClickListener(Click())
    }

    private fun updatePreview() {
        val bitmap = srcBitmap
        if (bitmap != null) {
            // Each toggle crops srcBitmap again, and whole-image mode shows srcBitmap itself.
            showBitmap = if (squareMode) centerSquare(bitmap) else bitmap
            cropImg!!.setImageBitmap(showBitmap)
        }
        // The label names the mode the button switches to, not the current one.
        modeBtn!!.text = if (squareMode) "原图" else "方形"
    }

    /**
     * 读取图片：按长边不超过 MAX_SIZE 采样，并按照片的方向信息转正
     */
    private fun decodeBitmap(path: String): Bitmap? {
        // The first pass reads only the dimensions, so the sample size can be chosen before any
        // pixels are loaded.
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        var sample = 1
        // The sample doubles until both sides fit within MAX_SIZE. For example, 4000x3000 tries 1
        // and then 2 (2000 is still too wide), and stops at 4 (1000x750). If the bounds cannot be
        // read, the sizes are negative and the sample stays 1.
        while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
            sample *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sample
        val bitmap = BitmapFactory.decodeFile(path, options) ?: return null
        // Only the three rotation values are applied; an unreadable EXIF block and the mirrored
        // orientations leave the bitmap as decoded.
        val degrees = try {
            when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: IOException) {
            0
        }
        if (degrees == 0) {
            return bitmap
        }
        val matrix = Matrix()
        matrix.postRotate(degrees.toFloat())
        // A 90 or 270 degree turn swaps the width and height of the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    private fun centerSquare(bitmap: Bitmap): Bitmap {
        // The square uses the shorter side and is centred on the longer one; for example, 1280x960
        // gives a 960x960 square taken from x=160, y=0.
        val size = Math.min(bitmap.width, bitmap.height)
        // A bitmap that is already square, or has a zero side, is returned as is instead of being
        // copied.
        if (size <= 0 || (bitmap.width == size && bitmap.height == size)) {
            return bitmap
        }
        return Bitmap.createBitmap(bitmap, (bitmap.width - size) / 2, (bitmap.height - size) / 2, size, size)
    }

    /**
     * 保存显示中的图片到应用目录，返回保存的路径
     */
    @Throws(IOException::class)
    private fun saveCropped(): String {
        // Returns null when shared storage is unavailable; the fallback keeps the file in internal
        // storage.
        var dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        if (dir == null) {
            dir = File(filesDir, "pictures")
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw IOException("无法创建目录 " + dir.path)
        }
        // The timestamp gives each confirm its own file, so earlier crops are never overwritten.
        val outFile = File(dir, "crop_" + System.currentTimeMillis() + ".jpg")
        val bitmap = showBitmap
        if (bitmap != null) {
            // use closes the stream even when compression fails and throws.
            FileOutputStream(outFile).use { out ->
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    throw IOException("图片压缩失败")
                }
            }
        } else {
            // The copy keeps the source bytes and format even though the name ends in .jpg.
            File(srcPath!!).copyTo(outFile, true)
        }
        return outFile.absolutePath
    }

    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                // Back and cancel both report RESULT_CANCELED, so the caller cannot tell them
                // apart.
                R.id.backBtn, R.id.cancelBtn -> {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
                R.id.modeBtn -> {
                    squareMode = !squareMode
                    updatePreview()
                }
                R.id.okBtn -> {
                    try {
                        val path = saveCropped()
                        Logger.i("Litest", "裁剪图片保存为   $path")
                        setResult(Activity.RESULT_OK, Intent().putExtra("PATH", path))
                        finish()
                    } catch (e: IOException) {
                        ToastView.ToastShow(this@CropImageActivity, "图片保存失败", Toast.LENGTH_SHORT)
                    }
                }
            }
        }
    }

    companion object {
        // 图片长边的最大像素
        private const val MAX_SIZE = 1280
    }
}
