package com.vallerix.proj.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.NetConfig
import com.vallerix.proj.R
import com.vallerix.proj.adapter.SimpleTreeAdapter
import com.vallerix.proj.bean.AreaBean
import com.vallerix.proj.bean.FileBean
import com.vallerix.proj.bean.ResumeBean
import com.vallerix.proj.call.AddImgCall
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tree.Node
import com.vallerix.proj.tree.TreeListViewAdapter
import com.vallerix.proj.view.ReviewDialog
import com.vallerix.proj.view.ToastView
import java.io.File

class JobResumePerfectActivity : BaseActivity() {
    private var screenWidth: Int = 0
    private var addImgLin: LinearLayout? = null
    private var builder: DisplayImageOptions.Builder? = null
    private var fileList: MutableList<FileBean>? = null
    private var rBean: ResumeBean? = null
    private var areaList: List<AreaBean>? = null
    private var nativePlaceEdt: TextView? = null

    private inner class AddFileCall : AddImgCall {

        /**
         * type1 is not used; every returned file is treated the same way.
         */
        override fun returnFile(type1: Int, file: File) {
            if (fileList == null) {
                fileList = ArrayList<FileBean>()
            }
            val bean = FileBean()
            bean.file = file
            fileList!!.add(bean)
            setImgData()
        }

    }

    private fun loadImageData() {
        addImgLin!!.removeAllViews()
        // With no remote images, this falls through to setImgData. That only clears the grid while
        // fileList is still null.
        if (rBean!!.img_url == null || rBean!!.img_url!!.size == 0) {
            setImgData()
            return
        }
        val totalCards = 4
        val rechargeCardParam = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val cardTypes = rBean!!.img_url!!
        var j = 0
        // Math.round on n/4 + 0.5 sets the row count. With 5 images, 5/4 + 0.5 = 1.75, which
        // rounds to 2 rows of up to 4 cells.
        val size4 = Math.round(cardTypes.size.toDouble() / totalCards.toDouble() + 0.5).toInt()
        for (i in 0..size4 - 1) {
            val rechargeCard = LinearLayout(this)
            rechargeCard.orientation = LinearLayout.HORIZONTAL
            rechargeCard.gravity = Gravity.LEFT
            j = i * totalCards
            while (j < i * totalCards + totalCards) {
                if (j >= cardTypes.size)
                    break

                val rechargeLin = LayoutInflater.from(this).inflate(R.layout.view_imageview, null) as RelativeLayout
                // The loading listener runs later, after j has moved on. pos pins the index this
                // cell was created for.
                val pos = j
                val picImg = rechargeLin.findViewById(R.id.picImg) as ImageView
                if (pos < cardTypes.size) {
                    ImageLoader.getInstance().displayImage(
                            NetConfig.RES_ROOT + MapUtil.getString(cardTypes[j], "image_url"),
                            picImg, builder!!.build(),
                            object : ImageLoadingListener {

                                override fun onLoadingStarted(imageUri: String, view: View) {

                                }

                                override fun onLoadingFailed(imageUri: String, view: View,
                                                             failReason: FailReason) {

                                }

                                // Each finished download appends to fileList and rebuilds the
                                // whole grid. setImgData clears addImgLin, so these placeholder
                                // rows are replaced. fileList order follows completion order, not
                                // img_url order.
                                override fun onLoadingComplete(imageUri: String, view: View, loadedImage: Bitmap) {
                                    // The local file name is built from image_id, so loading the
                                    // same image again writes to the same path.
                                    val f = PublicTools.BitmapToFile(loadedImage, PublicTools.getImagePath() + "resume_" + MapUtil.getString(rBean!!.img_url!![pos], "image_id"))
                                    Logger.i("Litest","图片下载成功  ")
                                    if (fileList == null) {
                                        fileList = ArrayList<FileBean>()
                                    }
                                    if(fileList!=null){
                                        val bean = FileBean()
                                        bean.file = f
                                        // dataId and imageId tie the file to its server record.
                                        // Files added through AddFileCall leave them unset.
                                        bean.dataId = MapUtil.getInt(rBean!!.img_url!![pos], "resume_id")
                                        bean.imageId= MapUtil.getInt(rBean!!.img_url!![pos], "image_id")
                                        fileList!!.add(bean)
                                    }

                                    setImgData()
                                }

                                override fun onLoadingCancelled(imageUri: String, view: View) {

                                }
                            })
                }
                rechargeCard.addView(rechargeLin)
                val rechargeCardParamOrder = rechargeLin.layoutParams as LinearLayout.LayoutParams
                // Same sizing as setImgData, so cells keep their size when the grid is rebuilt
                // after a download.
                val paddingDp = PublicTools.dip2px(20)
                val contentWidth = screenWidth - paddingDp
                val picWidth = contentWidth / totalCards
                rechargeCardParamOrder.width = picWidth
                rechargeCardParamOrder.height = picWidth
                rechargeLin.layoutParams = rechargeCardParamOrder
                j++
            }
            addImgLin!!.addView(rechargeCard, rechargeCardParam)
        }
    }

    @SuppressLint("ResourceAsColor")
    private fun setImgData() {
        Logger.i("Litest","文件大小为   " + fileList?.size)
        addImgLin!!.removeAllViews()
        if (fileList != null) {

            val totalCards = 4
            val rechargeCardParam = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            val cardTypes = fileList!!
            // one extra cell holds the add-picture button
            val size4 = Math.round((cardTypes.size + 1).toDouble() / totalCards.toDouble() + 0.5).toInt()
            // The add-picture cell counts as one item. With 5 files there are 6 cells: 6/4 + 0.5 =
            // 2.0, giving 2 rows.
            for (i in 0..size4 - 1) {
                val rechargeCard = LinearLayout(this)
                rechargeCard.orientation = LinearLayout.HORIZONTAL
                rechargeCard.gravity = Gravity.LEFT
                for (j in i * totalCards..i * totalCards + totalCards - 1) {
                    // Index cardTypes.size is the add-picture cell; anything past it is skipped.
                    if (j >= cardTypes.size + 1)
                        break
                    val rechargeLin = LayoutInflater.from(this).inflate(R.layout.view_imageview, null) as RelativeLayout
                    val picImg = rechargeLin.findViewById(R.id.picImg) as ImageView
                    // pos is the index into fileList as of this redraw. Every redraw rebinds the
                    // delete and long-press handlers with fresh indices.
                    val pos: Int = j
                    val delPicTv = rechargeLin.findViewById(R.id.delPicTv) as TextView
                    if (j < cardTypes.size) {
                        val picFile = fileList!![j].file!!

                        PublicTools.getimagePath(picFile.absolutePath,
                                600.0f, 400.0f, fileList!![j].file!!.absolutePath)
                        val photoBitmap = PublicTools
                                .compressImage(fileList!![j].file!!.absolutePath)

                        picImg.setImageBitmap(photoBitmap)
                        picImg.setBackgroundColor(R.color.transparent)

                        delPicTv.visibility = View.VISIBLE
                        delPicTv.setOnClickListener { v -> showDelPicDialog(pos) }
                        picImg.setOnLongClickListener { v ->
                            showImgOpDialog(pos)
                            true
                        }
                    } else {
                        picImg.setImageResource(R.drawable.icon_image_add)
                        delPicTv.visibility = View.GONE
                        // Picking a file through AddFileCall appends to fileList and redraws,
                        // which moves this add cell one position along.
                        initImageView(picImg, true, true, false,
                                AddFileCall())
                    }
                    rechargeCard.addView(rechargeLin)
                    val rechargeCardParamOrder = rechargeLin.getLayoutParams() as LinearLayout.LayoutParams
                    // Cells are square, each a quarter of the screen width minus 20dp. On a 1080px
                    // screen at 3x density, (1080 - 60) / 4 = 255px.
                    val contentWidth = screenWidth - PublicTools.dip2px(20)
                    val picWidth = contentWidth / totalCards
                    rechargeCardParamOrder.width = picWidth
                    rechargeCardParamOrder.height = picWidth
                    rechargeLin.layoutParams = rechargeCardParamOrder
                }
                addImgLin!!.addView(rechargeCard, rechargeCardParam)
            }
        }
    }

    private fun showAreaDialog() {
        // A null or empty area list shows a toast and no dialog.
        if (areaList == null || areaList!!.size == 0) {
            ToastView.ToastShow(this, "暂无信息可选", Toast.LENGTH_SHORT)
            return
        }
        val dialog = ReviewDialog.getListViewDialog(this, "请选择")
        val listView = dialog.findViewById(R.id.listView_dialog) as ListView
        var mAdapter: TreeListViewAdapter<*>? = null
        // If the adapter constructor throws, mAdapter stays null and the dialog still opens with
        // no adapter.
        try {
            mAdapter = SimpleTreeAdapter<AreaBean>(listView, this, areaList, 0)
            mAdapter.setOnTreeNodeClickListener(object : TreeListViewAdapter.OnTreeNodeClickListener {
                override fun onClick(node: Node, position: Int) {
                    if (node.isLeaf) {
                        // Only leaf nodes set the field. The text joins grandparent, parent and
                        // leaf names with no separator. The tag carries the leaf id, not the text.
                        var area = ""
                        if (node.parent != null) {
                            if (node.parent.parent != null)
                                area = node.parent.parent.name
                            area += node.parent.name
                        }
                        area += node.name
                        nativePlaceEdt!!.text = area
                        nativePlaceEdt!!.tag = node.id
                        dialog.dismiss()
                    }
                }
            })
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        listView.adapter = mAdapter
        dialog.show()
    }

}
