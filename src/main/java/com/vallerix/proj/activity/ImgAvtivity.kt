/*
 * Displays one image, loaded from a relative path passed in the launching intent, in a square as
 * wide as the screen, and closes when the image or its layout is tapped. onCreate must call
 * initView before initData and initMonitor, because both use the views it looks up through !!.
 */
package com.vallerix.proj.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import com.vallerix.proj.NetConfig
import com.vallerix.proj.R

/**
 * 图片
 */
class ImgAvtivity : BaseActivity() {
    private var imgView: ImageView? = null
    private var rootLin: LinearLayout? = null
    /**
     * 图片加载设置
     */
    private var builder: DisplayImageOptions.Builder? = null
    /**
     * 图片地址
     */
    private var imgUrl: String? = ""

    /**
     * Callers put the image path under this extra key, and it is appended to NetConfig.RES_ROOT.
     */
    companion object {
        /**
         * 图片地址参数名
         */
        var IMG_TAG = "imgUrl"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_img)
        initView()
        initData()
        initMonitor()
    }

    /**
     * 初始化视图
     */
    private fun initView() {
        imgView = findViewById<View>(R.id.imgView) as ImageView
        //设置缩放类型
        imgView!!.scaleType = ImageView.ScaleType.CENTER_INSIDE
        //初始化父布局
        rootLin = findViewById<View>(R.id.rootLin) as LinearLayout
        //图片高度设为屏幕宽度
        val lParams = imgView!!.layoutParams as LinearLayout.LayoutParams
        // The height is set to the display width in pixels, so a 1080-pixel-wide screen gives a
        // 1080 by 1080 view, and CENTER_INSIDE fits the image inside it.
        val itemDim = windowManager.defaultDisplay.width
        lParams.height = itemDim
        lParams.setMargins(0, 0, 0, 0)
        imgView!!.layoutParams = lParams
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        if (intent != null && intent.extras != null) {
            // Without extras, imgUrl keeps its empty default, so the request goes to
            // NetConfig.RES_ROOT alone.
            imgUrl = intent.extras?.getString(IMG_TAG)
        }
        builder = DisplayImageOptions.Builder()
        // The image is cached on disk, and a corner radius of 0 shows the bitmap with square
        // corners.
        builder!!.cacheOnDisk(true)
        builder!!.displayer(RoundedBitmapDisplayer(0))
        //图片加载
        ImageLoader.getInstance().displayImage(NetConfig.RES_ROOT + imgUrl!!, imgView!!, builder!!.build())
    }

    /**
     * 监听
     */
    private fun initMonitor() {
        // Both listeners call finish, so a tap on the image or on the root layout closes the
        // screen.
        imgView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        rootLin!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }
}
