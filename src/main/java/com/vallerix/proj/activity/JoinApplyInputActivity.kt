/*
 * Collects and submits a partner application form: company details, area, category, a licence
 * photo and a grid of company photos. onCreate runs initView, initData and initMonitor in that
 * order. initData registers four named commands with ZLApplication, and each command's callback
 * object returns one of this activity's map fields through getMap, so each map is filled just
 * before the matching doCommand. An existing JoinApplyBean passed as the joinBean extra drives
 * updateView, which fills the fields, locks or unlocks them by status and downloads the stored
 * images. fileList is the shared state behind the photo grid: each add, delete or finished
 * download changes it and then calls setImgData, which rebuilds the grid from scratch.
 */
package com.vallerix.proj.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.NetConfig
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.adapter.PopupListAdapter
import com.vallerix.proj.adapter.SimpleTreeAdapter
import com.vallerix.proj.bean.AreaBean
import com.vallerix.proj.bean.BusinessTypeBean
import com.vallerix.proj.bean.CategoryBean
import com.vallerix.proj.bean.FileBean
import com.vallerix.proj.bean.JoinApplyBean
import com.vallerix.proj.bll.command.detail.PartnerApplyCommand
import com.vallerix.proj.bll.command.detail.PartnerPicAddCommand
import com.vallerix.proj.bll.command.detail.PartnerPicDelCommand
import com.vallerix.proj.bll.command.detail.PartnerTypeCommand
import com.vallerix.proj.bll.core.PartnerApplyCore
import com.vallerix.proj.bll.core.PartnerPicAddCore
import com.vallerix.proj.bll.core.PartnerPicDelCore
import com.vallerix.proj.bll.core.PartnerTypeCore
import com.vallerix.proj.call.AddImgCall
import com.vallerix.proj.data.SQLiteDBAreaInfo
import com.vallerix.proj.data.SQLiteDBCategoryInfo
import com.vallerix.proj.data.SQLiteDBHelper
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.tree.Node
import com.vallerix.proj.tree.TreeListViewAdapter
import com.vallerix.proj.view.ReviewDialog
import com.vallerix.proj.view.ToastView

import java.io.File

/**
 * 申请加盟输入
 */
class JoinApplyInputActivity : BaseActivity() {

    /** 返回按钮*/
    private var backBtn: Button? = null
    /** 标题*/
    private var title: TextView? = null
    /** 提交按钮*/
    private var submmitBtn: Button? = null
    /** 营业执照图片*/
    internal var businessLicenseImg: ImageView? = null
    /** 公司名称输入框*/
    private var companyNameEdt: EditText? = null
    /** 公司地址*/
    private var addressEdt: EditText? = null
    /** 所在区域*/
    internal var areaNameEdt: TextView? = null
    /** 电话号码*/
    private var phoneEdt: EditText?= null
    /** 营业执照编号*/
    private var businessLicenseEdt : EditText? = null
    /** 营业执照描述*/
    private var licenseDescTv: EditText? = null
    /** 业务类型*/
    internal var businessTypeTv: TextView? = null
    /** 类型布局*/
    private var businessTypeRel: RelativeLayout? = null
    /** 屏幕宽度*/
    private var screenWidth: Int = 0
    /** 图片布局*/
    private var addImgLin: LinearLayout? = null
    /** 图片显示配置*/
    private var builder: DisplayImageOptions.Builder? = null
    /** 地区布局*/
    private var areaRel: RelativeLayout? = null
    /** 文件列表*/
    internal var fileList: MutableList<FileBean>? = null
    /** 图片操作*/
    private var opList: MutableList<String>? = null
    /** 删除图片Map*/
    internal var picDelMap: MutableMap<String, Any>? = null
    /** 上传图片ＭＡＰ*/
    private var picAddMap: MutableMap<String, Any>? = null
    /** 申请加盟校验Map*/
    private var applyMap: MutableMap<String, Any>? = null
    /** 地区集合*/
    private var areaList: List<AreaBean>? = null
    /** 加盟商信息*/
    internal var joinApplyBean: JoinApplyBean? = null
    /** 获取业务类型Map*/
    private var typeMap: MutableMap<String, Any>? = null
    /** 联系人*/
    private var contactEdt: EditText? = null
    /** 加盟申请提示*/
    private var applyTipLin: LinearLayout? = null
    /** 提示内容*/
    private var applyTipTv: TextView? = null
    /** 申请类别集合*/
    private var categoryList: List<CategoryBean>? = null

    /**
     * Order matters: initData reads the views bound by initView and calls updateView on them, and
     * initMonitor attaches click handlers only once those views exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_join_input)
        initView()
        initData()
        initMonitor()
    }

    /**
     * 初始化View
     */
    private fun initView() {
        title = findViewById(R.id.title) as TextView
        title!!.text = "申请加盟"
        backBtn = findViewById(R.id.backBtn) as Button
        backBtn!!.visibility = View.VISIBLE
        submmitBtn = findViewById(R.id.submmitBtn) as Button
        businessLicenseImg = findViewById(R.id.businessLicenseImg) as ImageView
        companyNameEdt = findViewById(R.id.companyNameEdt) as EditText
        addressEdt = findViewById(R.id.addressEdt) as EditText
        areaNameEdt = findViewById(R.id.areaNameEdt) as TextView
        phoneEdt = findViewById(R.id.phoneEdt) as EditText
        businessLicenseEdt = findViewById(R.id.businessLicenseEdt) as EditText
        businessTypeTv = findViewById(R.id.businessTypeTv) as TextView
        businessTypeRel = findViewById(R.id.businessTypeRel) as RelativeLayout
        licenseDescTv = findViewById(R.id.licenseDescTv) as EditText
        addImgLin = findViewById(R.id.addImgLin) as LinearLayout
        areaRel = findViewById(R.id.areaRel) as RelativeLayout
        contactEdt = findViewById(R.id.contactEdt) as EditText
        applyTipLin = findViewById(R.id.applyTipLin) as LinearLayout
        // Kept hidden until updateView finds a status-1 or status-2 record.
        applyTipLin!!.visibility = View.GONE
        applyTipTv = findViewById(R.id.applyTipTv) as TextView
        // This is the display width in raw pixels; initData reads it again, and every thumbnail
        // size in this class is derived from it.
        screenWidth = windowManager.defaultDisplay.width
        // Four thumbnails fill a row after a 20 dp margin is taken off. On a 1080 px screen where
        // dip2px(20) gives 60, each side is (1080 - 60) / 4 = 255 px. The licence image is made
        // square at that size so it lines up with the photo grid.
        val width = (screenWidth - PublicTools.dip2px(20)) / 4
        val lParams = businessLicenseImg!!.layoutParams as LinearLayout.LayoutParams
        lParams.width = width
        lParams.height = width
        businessLicenseImg!!.layoutParams = lParams

    }

    /**
     * 检查更新View
     */
    private fun updateView() {
        // Three states come from status. 1 shows the tip and locks every input. 2 shows the
        // reason and unlocks everything for resubmission. Any other value locks everything and
        // hides the tip. Field values are filled in all three cases.
        if (joinApplyBean != null) {
            if (joinApplyBean!!.status == 1) {
                // bo_res falls back to the default pending text both when it is empty and when it
                // holds the literal string "null".
                val boRes = if (joinApplyBean!!.bo_res != "") {
                    if (joinApplyBean!!.bo_res != "null")
                        joinApplyBean!!.bo_res
                    else
                        "您的资料正在审核中，大概两个工作日内回复"
                } else
                    "您的资料正在审核中，大概两个工作日内回复"
                applyTipTv!!.text = boRes
                applyTipLin!!.visibility = View.VISIBLE
                // The disabled-looking button background is set only in this branch; the status-2
                // and other branches leave the background as it was.
                submmitBtn!!.setBackgroundResource(R.drawable.btn_login_bg_enable)
                companyNameEdt!!.isEnabled = false
                addressEdt!!.isEnabled = false
                applyTipLin!!.visibility = View.VISIBLE
                areaRel!!.isEnabled = false
                phoneEdt!!.isEnabled = false
                contactEdt!!.isEnabled = false
                businessLicenseEdt!!.isEnabled = false
                businessLicenseImg!!.isEnabled = false
                businessTypeRel!!.isEnabled = false
                licenseDescTv!!.isEnabled = false
                submmitBtn!!.isEnabled = false
            } else if (joinApplyBean!!.status == 2) {
                // This uses the same fallback rule as the pending branch, but with the
                // resubmission text.
                val boRes = if (joinApplyBean!!.bo_res != "") {
                    if (joinApplyBean!!.bo_res != "null")
                        joinApplyBean!!.bo_res
                    else
                        "您的申请因资料不完善，请重新提交申请"
                } else
                    "您的申请因资料不完善，请重新提交申请"
                applyTipTv!!.text = boRes
                applyTipLin!!.visibility = View.VISIBLE
                // Every control locked by the other branches is re-enabled so the user can edit
                // and resubmit; the submit handler then sends dotype edit whenever the bean's id
                // is non-zero.
                companyNameEdt!!.isEnabled = true
                addressEdt!!.isEnabled = true
                areaRel!!.isEnabled = true
                phoneEdt!!.isEnabled = true
                contactEdt!!.isEnabled = true
                businessLicenseEdt!!.isEnabled = true
                businessLicenseImg!!.isEnabled = true
                businessTypeRel!!.isEnabled = true
                licenseDescTv!!.isEnabled = true
                submmitBtn!!.isEnabled = true
            } else {
                companyNameEdt!!.isEnabled = false
                addressEdt!!.isEnabled = false
                areaRel!!.isEnabled = false
                phoneEdt!!.isEnabled = false
                contactEdt!!.isEnabled = false
                businessLicenseEdt!!.isEnabled = false
                businessLicenseImg!!.isEnabled = false

                businessTypeRel!!.isEnabled = false
                licenseDescTv!!.isEnabled = false
                submmitBtn!!.isEnabled = false
                applyTipLin!!.visibility = View.GONE
            }
            companyNameEdt!!.setText(joinApplyBean!!.name)
            addressEdt!!.setText(joinApplyBean!!.address)
            areaNameEdt!!.text = joinApplyBean!!.areaName
            // The tags carry the ids that the submit handler reads. The area tag must be an Int
            // because it is cast with as Int when the form is sent, and cate_id falls back to 0
            // only when its tag is null.
            areaNameEdt!!.tag = joinApplyBean!!.area
            phoneEdt!!.setText(joinApplyBean!!.mobile)
            contactEdt!!.setText(joinApplyBean!!.contact)
            businessLicenseEdt!!.setText(joinApplyBean!!.licence)
            businessTypeTv!!.text = joinApplyBean!!.cateName
            businessTypeTv!!.tag = joinApplyBean!!.cate_id
            licenseDescTv!!.setText(joinApplyBean!!.desc)
            // The licence thumbnail is downloaded and, on success, written to a local file under
            // the image path named after the bean's id. That File becomes the image's tag, which
            // the submit handler requires to exist before it sends anything.
            ImageLoader.getInstance().displayImage(NetConfig.RES_ROOT + joinApplyBean!!.licence_thumb, businessLicenseImg, builder!!.build(), object : ImageLoadingListener {
                public override fun onLoadingStarted(imageUri: String, view: View) {}
                public override fun onLoadingFailed(imageUri: String, view: View, failReason: FailReason) {}
                public override fun onLoadingComplete(imageUri: String, view: View, loadedImage: Bitmap) {
                    val file = PublicTools.BitmapToFile(loadedImage, PublicTools.getImagePath() + joinApplyBean!!.id)
                    Logger.i("Litest", "图片下载成功  ")
                    businessLicenseImg!!.tag = file
                }

                public override fun onLoadingCancelled(imageUri: String, view: View) {}
            })
            // Each updateView call empties the photo list before loadImageData's downloads refill
            // it, so a repeated call (as from MyPartner.onFinish) starts the list from nothing.
            fileList?.clear()
            loadImageData()
        }

    }


    /**
     * 初始化数据
     */
    private fun initData() {
        // These are the entries for the long-press menu in showImgOpDialog; whichever entry is
        // tapped, the pressed photo is deleted.
        if (opList == null) {
            opList = ArrayList<String>()
        } else {
            opList!!.clear()
        }
        opList!!.add("\u522a\u9664")

        // These image options (disk caching, corners rounded by 10) are shared and reused by every
        // displayImage call through builder.build().
        builder = DisplayImageOptions.Builder()
        builder!!.cacheOnDisk(true)
        builder!!.displayer(RoundedBitmapDisplayer(10))
        screenWidth = windowManager.defaultDisplay.width
        // fileList is created before the first setImgData call because that method dereferences it
        // with !! when logging its size.
        fileList = ArrayList<FileBean>()
        // With an empty list this draws a single row holding only the add tile: round(1 / 4 + 0.5)
        // = round(0.75) = 1 row.
        setImgData()
        // When extras exist, joinBean must be present and be a JoinApplyBean, because the value is
        // cast with a plain as.
        if (intent.extras != null) {
            val o = intent.extras!!.get("joinBean")
            joinApplyBean = o as JoinApplyBean
        }
        // Runs before updateView, so the stored phone and user name only prefill a new
        // application; a saved one shows its own mobile and contact.
        phoneEdt!!.setText(SharedPreFerencesTools.getPhoneNo())
        contactEdt!!.setText(SharedPreFerencesTools.getUserName())
        updateView()
        initImageView(this.businessLicenseImg!!, false, true, false)
        // Each command is registered under the name that the handlers later pass to doCommand. The
        // object given to it answers getMap with one of this activity's map fields and reports
        // results through onFinish or onError.
        ZLApplication.getInstance().addCommand("partner_apply", PartnerApplyCommand(MyPartner()))
        ZLApplication.getInstance().addCommand("partner_pic_add", PartnerPicAddCommand(PartnerPicAdd()))
        ZLApplication.getInstance().addCommand("partner_type", PartnerTypeCommand(PatnerType()))
        ZLApplication.getInstance().addCommand("partner_pic_del", PartnerPicDelCommand(PicDel()))
        if (typeMap == null) {
            typeMap = HashMap<String, Any>()
        } else {
            typeMap!!.clear()
        }
        // pid 0 is the only parameter in the type request; a successful reply preselects the first
        // returned business type.
        typeMap!!["pid"] = 0
        if (applyMap == null) {
            applyMap = HashMap<String, Any>()
        } else {
            applyMap!!.clear()
        }
        // gain is the fetch mode. MyPartner checks for it to decide whether a reply only refreshes
        // the form and whether an error gets a toast. The submit handler later replaces this map's
        // contents with an add or edit request.
        applyMap!!["dotype"] = "gain"
        applyMap!!["id"] = SharedPreFerencesTools.getUserId()
        // Both lists come from the local SQLite database. The category query is filtered by the
        // same title string that the businessTypeRel click passes to CategoryListActivity as
        // categoryType.
        areaList = SQLiteDBAreaInfo.getAreaAllList(SQLiteDBHelper.getInstance(), "")
        categoryList = SQLiteDBCategoryInfo.getDictList(SQLiteDBHelper.getInstance(), " where title='加盟商分类'")
    }

    /**
     * 初始化监听器
     */
    private fun initMonitor() {
        // A new Click is made for each view; the class holds no fields, so every instance behaves
        // the same.
        backBtn!!.setOnClickListener(Click())
        submmitBtn!!.setOnClickListener(Click())
        businessTypeRel!!.setOnClickListener(Click())
        areaRel!!.setOnClickListener(Click())
    }


    /**
     * 加载图片数据
     */
    private fun loadImageData() {
        // The views built here are placeholders. Each finished download calls setImgData, which
        // clears this layout again and rebuilds it from fileList.
        addImgLin!!.removeAllViews()
        // img_url holds one map per stored photo, read below with the keys thumb, id and
        // partner_id.
        if (joinApplyBean!!.img_url != null && joinApplyBean!!.img_url!!.size != 0) {
            //一行显示的个数
            val horizontalCount = 4
            val rechargeCardParam = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            //行数
            val count = Math.round(joinApplyBean!!.img_url!!.size.toDouble() / horizontalCount + 0.5).toInt()
            for (i in 0..count - 1) {
                val linear = LinearLayout(this)
                linear.orientation = LinearLayout.HORIZONTAL
                linear.gravity = Gravity.LEFT
                for (j in i * horizontalCount..i * horizontalCount + horizontalCount - 1) {
                    if (j >= joinApplyBean!!.img_url!!.size) {
                        break
                    }
                    val rechargeLin = LayoutInflater.from(this).inflate(R.layout.view_imageview, null) as RelativeLayout
                    val picImg = rechargeLin.findViewById(R.id.picImg) as ImageView
                    if (j < joinApplyBean!!.img_url!!.size) {
                        val pos = j
                        ImageLoader.getInstance().displayImage(NetConfig.RES_ROOT + MapUtil.getString(joinApplyBean!!.img_url!![j], "thumb"), picImg, builder!!.build(), object : ImageLoadingListener {
                            public override fun onLoadingStarted(imageUri: String, view: View) {}
                            public override fun onLoadingFailed(imageUri: String, view: View, failReason: FailReason) {}
                            public override fun onLoadingComplete(imageUri: String, view: View, loadedImage: Bitmap) {
                                // The downloaded bitmap is saved as shop_ plus the photo's id
                                // under the image path. A FileBean keeps that file with partner_id
                                // as dataId and id as imageId, and imageId is what a later delete
                                // sends as image_id.
                                val file = PublicTools.BitmapToFile(loadedImage, PublicTools.getImagePath() + "shop_" + MapUtil.getString(joinApplyBean!!.img_url!![pos], "id"))
                                Logger.i("Litest", "图片下载成功  ")
                                // ImageLoader completes asynchronously, so fileList order follows
                                // download completion rather than img_url order.
                                if (fileList == null) {
                                    fileList = ArrayList<FileBean>()
                                }
                                if (fileList != null) {
                                    val fileBean = FileBean()
                                    fileBean!!.file = file
                                    fileBean!!.dataId = MapUtil.getInt(joinApplyBean!!.img_url!![pos], "partner_id")
                                    fileBean!!.imageId = MapUtil.getInt(joinApplyBean!!.img_url!![pos], "id")
                                    fileList!!.add(fileBean)
                                }
                                setImgData()
                            }

                            public override fun onLoadingCancelled(imageUri: String, view: View) {}
                        })
                    }
                    linear.addView(rechargeLin)
                    val lParams = rechargeLin.layoutParams as LinearLayout.LayoutParams
                    val width = (screenWidth - PublicTools.dip2px(20)) / horizontalCount
                    lParams.width = width
                    lParams.height = width
                    rechargeLin.layoutParams = lParams
                } //往LinearLayout中添加View
                this.addImgLin!!.addView(linear, rechargeCardParam)
            }
        } else {
            setImgData()
        }
    }

    /**
     * 设置图片
     */
    @SuppressLint("ResourceAsColor")
    internal fun setImgData() {
        Logger.i("Litest", "文件大小为   ${fileList!!.size}")
        // The whole grid is rebuilt on every call; callers change fileList first and then call
        // this.
        addImgLin!!.removeAllViews()
        if (fileList != null) {
            //一行显示的个数
            val horizontalCount = 4
            val rechargeCardParam = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            //行数（含添加按钮）
            val count = Math.round((fileList!!.size + 1).toDouble() / horizontalCount + 0.5).toInt()
            for (i in 0..count - 1) {
                val linear = LinearLayout(this)
                linear.orientation = LinearLayout.HORIZONTAL
                linear.gravity = Gravity.LEFT
                for (j in i * horizontalCount..i * horizontalCount + horizontalCount - 1) {
                    // Index fileList.size is the add tile, and any index past it ends the row.
                    if (j >= fileList!!.size + 1) {
                        break
                    }
                    val rechargeLin = LayoutInflater.from(this).inflate(R.layout.view_imageview, null) as RelativeLayout
                    val picImg = rechargeLin.findViewById(R.id.picImg) as ImageView
                    val delPicTv = rechargeLin.findViewById(R.id.delPicTv) as TextView
                    // Indices below the list size are photos, drawn from their local files.
                    if (j < fileList!!.size) {
                        val url = fileList!![j].file!!.absolutePath
                        // getimagePath gets the same path as its first and last argument, with 600
                        // and 400, and compressImage then produces the bitmap that is shown.
                        PublicTools.getimagePath(url, 600f, 400f, fileList!![j].file!!.absolutePath)
                        val bitmap = PublicTools.compressImage(fileList!![j].file!!.absolutePath)
                        picImg.setImageBitmap(bitmap)
                        picImg.setBackgroundColor(resources.getColor(R.color.transparent))
                        // pos fixes this tile's index for its listeners. Every delete rebuilds the
                        // grid, so the pos held by a visible tile matches the list it was drawn
                        // from.
                        val pos = j
                        delPicTv.setOnClickListener() {
                            showDelPicDialog(pos)
                        }
                        picImg.setOnClickListener(ImagePreviewClickListener(this, pos))
                        picImg.setOnLongClickListener() {
                            showImgOpDialog(pos)
                            true
                        }
                        // A pending application (status 1) disables the photo and hides its delete
                        // label; with no bean, or with any other status, both stay usable.
                        if (joinApplyBean != null) {
                            if (joinApplyBean!!.status == 1) {
                                picImg.isEnabled = false
                                delPicTv.visibility = View.GONE
                            } else {
                                picImg.isEnabled = true
                                delPicTv.visibility = View.VISIBLE
                            }
                        } else {
                            picImg.isEnabled = true
                            delPicTv.visibility = View.VISIBLE
                        }

                    } else {
                        // The add tile has no delete label. It is handed to initImageView together
                        // with an AddFileCall, whose returnFile appends a file and rebuilds the
                        // grid.
                        delPicTv.visibility = View.GONE
                        picImg.setImageResource(R.drawable.icon_image_add)
                        initImageView(picImg, true, true, false, AddFileCall())
                        if (joinApplyBean != null) {
                            if (joinApplyBean!!.status == 1) {
                                picImg.isEnabled = false
                            }
                        }
                    }
                    // Under status 1 only photo tiles are placed in the row, so the add tile built
                    // above is dropped and no photo can be added. Otherwise every tile is added,
                    // sized like the licence image.
                    if (joinApplyBean != null) {
                        if (joinApplyBean!!.status == 1) {
                            if (j < fileList!!.size) {
                                linear.addView(rechargeLin)
                                val lParams = rechargeLin.layoutParams as LinearLayout.LayoutParams
                                val width = (screenWidth - PublicTools.dip2px(20)) / horizontalCount
                                lParams.width = width
                                lParams.height = width
                                rechargeLin.layoutParams = lParams
                            }
                        } else {
                            linear.addView(rechargeLin)
                            val lParams = rechargeLin.layoutParams as LinearLayout.LayoutParams
                            val width = (screenWidth - PublicTools.dip2px(20)) / horizontalCount
                            lParams.width = width
                            lParams.height = width
                            rechargeLin.layoutParams = lParams
                        }
                    } else {
                        linear.addView(rechargeLin)
                        val lParams = rechargeLin.layoutParams as LinearLayout.LayoutParams
                        val width = (screenWidth - PublicTools.dip2px(20)) / horizontalCount
                        lParams.width = width
                        lParams.height = width
                        rechargeLin.layoutParams = lParams
                    }
                } //往LinearLayout中添加View
                this.addImgLin!!.addView(linear, rechargeCardParam)
            }
        }
    }

    /**
     * 显示地区选项
     */
    private fun showAreaDialog() {
        // The area list is read once in initData; if it is missing or empty, the user gets a toast
        // instead of a dialog.
        if (areaList != null && areaList!!.size != 0) {
            val dialog = ReviewDialog.getListViewDialog(this@JoinApplyInputActivity, "请选择")
            val listView = dialog.findViewById(R.id.listView_dialog) as ListView
            var mAdapter: TreeListViewAdapter<*>? = null
            try {
                // If the SimpleTreeAdapter constructor throws either of the two exceptions caught
                // below, the exception is printed and the list view receives a null adapter.
                mAdapter = SimpleTreeAdapter(listView, this@JoinApplyInputActivity, areaList, 0)
                (mAdapter as SimpleTreeAdapter<*>).setOnTreeNodeClickListener(object : TreeListViewAdapter.OnTreeNodeClickListener {
                    public override fun onClick(node: Node, position: Int) {
                        // Only leaves are selectable. The label joins the grandparent, parent and
                        // leaf names with no separator, so A, B and C read ABC, and the tag takes
                        // the leaf's id.
                        if (node.isLeaf) {

                            var valueStr = ""
                            if (node.parent != null) {
                                if (node.parent.parent != null)
                                    valueStr += node.parent.parent.name
                                valueStr += node.parent.name
                            }

                            valueStr += node.name
                            areaNameEdt!!.text = valueStr
                            areaNameEdt!!.tag = node.id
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
        } else {
            ToastView.ToastShow(this@JoinApplyInputActivity, "暂无信息可选", 0)
        }
    }


    /**
     * 显示图片操作
     */
    internal fun showImgOpDialog(pos: Int) {
        // pos comes from the tile that was long-pressed; tapping any menu item deletes that photo.
        if (opList != null && opList!!.size != 0) {
            val dialog = ReviewDialog.getListViewDialog(this@JoinApplyInputActivity, "请选择")
            val listView = dialog.findViewById(R.id.listView_dialog) as ListView
            val adapter = PopupListAdapter(this@JoinApplyInputActivity)
            adapter.setData(opList)
            listView.adapter = adapter
            listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                if (fileList != null && fileList!!.size > pos) {
                    // Deletion removes the local file, sends partner_pic_del with the user id, the
                    // photo's imageId and model_id 2, then drops the list entry and redraws the
                    // grid.
                    if (fileList!![pos].file!!.exists()) {
                        fileList!![pos].file!!.delete()
                    }
                    if (picDelMap == null) {
                        picDelMap = HashMap<String, Any>()
                    } else {
                        picDelMap!!.clear()
                    }
                    picDelMap!!["id"] = SharedPreFerencesTools.getUserId()
                    picDelMap!!["image_id"] = fileList!![pos].imageId
                    picDelMap!!["model_id"] = 2
                    // picDelMap is filled before this call because PicDel.getMap returns that
                    // field itself. PicDel ignores the reply, so the photo leaves the grid
                    // whatever the server answers.
                    ZLApplication.getInstance().doCommand("partner_pic_del")
                    fileList!!.removeAt(pos)
                    setImgData()
                }
                dialog.dismiss()
            }
            dialog.show()
        } else {
            ToastView.ToastShow(this@JoinApplyInputActivity, "暂无信息可选", 0)
        }
    }

    /**
     * 预览图片
     */
    internal fun previewImage(pos: Int) {
        // This shows the full-size local file in a full-screen dialog, and a tap on the image
        // closes it; an out-of-range pos does nothing.
        if (fileList != null && fileList!!.size > pos) {
            val dialog = Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
            val img = ImageView(this)
            img.setImageBitmap(BitmapFactory.decodeFile(fileList!![pos].file!!.absolutePath))
            img.setOnClickListener { dialog.dismiss() }
            dialog.setContentView(img)
            dialog.show()
        }
    }

    /**
     * 显示删除图片对话框
     */
    private fun showDelPicDialog(pos: Int) {
        // These are the same delete steps as the long-press menu, run only after the user taps the
        // ok button.
        val dialog = ReviewDialog.getTwoBtnDialog(this@JoinApplyInputActivity, "提示", resources.getString(R.string.pic_tip_del))
        val okBtn = dialog.findViewById(R.id.ok) as Button
        okBtn.setOnClickListener {
            if (fileList != null && fileList!!.size > pos) {
                if (fileList!![pos].file!!.exists()) {
                    fileList!![pos].file!!.delete()
                }
                if (picDelMap == null) {
                    picDelMap = HashMap<String, Any>()
                } else {
                    picDelMap!!.clear()
                }
                picDelMap!!["id"] = SharedPreFerencesTools.getUserId()
                picDelMap!!["image_id"] = fileList!![pos].imageId
                picDelMap!!["model_id"] = 2
                ZLApplication.getInstance().doCommand("partner_pic_del")
                fileList!!.removeAt(pos)
                setImgData()
            }
            dialog.dismiss()
        }
        dialog.show()
    }


    /**
     * 显示分类集合
     */
    private fun showCategoryDialog() {
        // This is the same tree dialog as showAreaDialog, but over the category list, and it
        // writes to the business-type field instead.
        if (categoryList != null && categoryList!!.size != 0) {
            val dialog = ReviewDialog.getListViewDialog(this@JoinApplyInputActivity, "请选择")
            val listView = dialog.findViewById(R.id.listView_dialog) as ListView
            var mAdapter: TreeListViewAdapter<*>? = null
            try {
                mAdapter = SimpleTreeAdapter(listView, this@JoinApplyInputActivity, categoryList, 0)
                (mAdapter as SimpleTreeAdapter<*>).setOnTreeNodeClickListener(object : TreeListViewAdapter.OnTreeNodeClickListener {
                    public override fun onClick(node: Node, position: Int) {
                        if (node.isLeaf) {
                            var valueStr = ""
                            if (node.parent != null) {
                                if (node.parent.parent != null) {
                                    valueStr += node.parent.parent.name
                                }
                                valueStr += node.parent.name
                            }
                            valueStr += node.name
                            businessTypeTv!!.text = valueStr
                            businessTypeTv!!.tag = node.id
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
        } else {
            ToastView.ToastShow(this@JoinApplyInputActivity, "暂无信息可选", 0)
        }
    }


    /**
     * The request codes match the Click handler: 1001 returns areaName and areaId from
     * AreaAllActivity, and 1002 returns categoryName and categoryId from CategoryListActivity. The
     * ids are stored as Int tags, the type the submit handler casts to; cancelled results or
     * results without extras leave the fields as they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, mIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, mIntent)
        if (resultCode == Activity.RESULT_OK && mIntent != null && mIntent.extras != null) {
            val bundle = mIntent.extras
            if (requestCode == 1001) {
                val areaName = bundle!!.getString("areaName")
                val areaId = bundle!!.getInt("areaId")
                areaNameEdt!!.text = areaName
                areaNameEdt!!.tag = areaId
                Logger.i("Litest", "获取到地区  " + areaName + "  " + areaId)
            } else if (requestCode == 1002) {
                val categoryName = bundle!!.getString("categoryName")
                val categoryId = bundle!!.getInt("categoryId")
                businessTypeTv!!.text = categoryName
                businessTypeTv!!.tag = categoryId
                Logger.i("Litest", "获取到类别  " + categoryName + "  " + categoryId)

            }
        }
    }


    /**
     * One handler serves all four clickable views, dispatched by view id, and it closes the soft
     * keyboard first on every click.
     */
    private inner class Click : View.OnClickListener {
        public override fun onClick(v: View) {
            PublicTools.closeBoard(this@JoinApplyInputActivity, v)
            when (v.id) {
                R.id.backBtn -> {
                    this@JoinApplyInputActivity.finish()
                }
                R.id.submmitBtn -> {
                    // trim { it <= ' ' } strips leading and trailing spaces and control
                    // characters, so input made only of whitespace counts as empty.
                    val companyNameStr = companyNameEdt!!.text.toString().trim { it <= ' ' }
                    val addressStr = addressEdt!!.text.toString().trim { it <= ' ' }
                    val areaNameStr = areaNameEdt!!.text.toString().trim { it <= ' ' }
                    val contactStr = contactEdt!!.text.toString().trim { it <= ' ' }
                    val phoneStr = phoneEdt!!.text.toString().trim { it <= ' ' }
                    val businessLicenseStr = businessLicenseEdt!!.text.toString().trim { it <= ' ' }
                    val licenseDescStr = licenseDescTv!!.text.toString().trim { it <= ' ' }
                    // The checks run in this order and stop at the first failure, shaking the
                    // offending view: name, area text, address, address length, phone, licence
                    // number, licence file, at least one photo, area id. Contact and description
                    // may be left empty.
                    if (TextUtils.isEmpty(companyNameStr)) {
                        ToastView.ToastShow(this@JoinApplyInputActivity, "公司名称不能为空", 0)
                        PublicTools.Animshake(companyNameEdt)
                        return
                    }
                    if (TextUtils.isEmpty(areaNameStr)) {
                        ToastView.ToastShow(this@JoinApplyInputActivity, "所在区域不能为空", 0)
                        PublicTools.Animshake(areaNameEdt)
                        return
                    }
                    if (TextUtils.isEmpty(addressStr)) {
                        ToastView.ToastShow(this@JoinApplyInputActivity, "地址不能为空", 0)
                        PublicTools.Animshake(addressEdt)
                        return
                    }

                    // An address of 5 characters is rejected, while one of 6 passes.
                    if (addressStr.length < 6) {
                        ToastView.ToastShow(this@JoinApplyInputActivity, "地址输入错误", 0)
                        PublicTools.Animshake(addressEdt)
                        return
                    }
                    if (TextUtils.isEmpty(phoneStr)) {
                        ToastView.ToastShow(this@JoinApplyInputActivity, "电话不能为空", 0)
                        PublicTools.Animshake(phoneEdt)
                        return
                    }

                    if (TextUtils.isEmpty(businessLicenseStr)) {
                        ToastView.ToastShow(this@JoinApplyInputActivity, "营业执照编号不能为空", 0)
                        PublicTools.Animshake(businessLicenseEdt)
                        return
                    }
                    // The licence image's tag must hold an existing File; as? turns any other tag
                    // into null, which fails the check below.
                    val bFile = this@JoinApplyInputActivity.businessLicenseImg!!.tag as? File

                    if (bFile == null || !bFile.exists()) {
                        ToastView.ToastShow(this@JoinApplyInputActivity, "营业执照图片不能为空", 0)
                        PublicTools.Animshake(businessLicenseImg)
                        return
                    }

                    if (fileList == null || fileList!!.size == 0) {
                        ToastView.ToastShow(this@JoinApplyInputActivity, "企业图片不能为空", 0)
                        return
                    }
                    // The area text alone is not enough: the tag holding the area id must also be
                    // set, as the area picker, onActivityResult or updateView do.
                    if (areaNameEdt!!.tag == null) {
                        ToastView.ToastShow(this@JoinApplyInputActivity, "请选择所在区域", 0)
                        PublicTools.Animshake(areaRel)
                        return
                    }
                    if (applyMap == null) {
                        applyMap = HashMap<String, Any>()
                    } else {
                        applyMap!!.clear()
                    }
                    // A missing bean or an id of 0 sends add; any other id sends edit.
                    val joinId = if (joinApplyBean == null) 0 else joinApplyBean!!.id
                    applyMap!!["id"] = SharedPreFerencesTools.getUserId()
                    applyMap!!["dotype"] = if (joinId == 0) "add" else "edit"
                    applyMap!!["name"] = companyNameStr
                    applyMap!!["address"] = addressStr
                    // The area tag must be an Int here, or the cast throws.
                    applyMap!!["area"] = areaNameEdt!!.tag as Int
                    applyMap!!["licence"] = businessLicenseStr
                    applyMap!!["contact"] = contactStr
                    applyMap!!["mobile"] = phoneStr
                    applyMap!!["desc"] = licenseDescStr
                    applyMap!!["cate_id"] = if (businessTypeTv!!.tag == null) 0 else businessTypeTv!!.tag as Int
                    // The licence File object itself goes into the map, not its path.
                    applyMap!!.put("licence_thumb", bFile)
                    if (picAddMap == null) {
                        picAddMap = HashMap<String, Any>()
                    } else {
                        picAddMap!!.clear()
                    }
                    // The photos travel in a separate partner_pic_add request with the user id,
                    // keyed image_url0, image_url1 and so on, which is issued before
                    // partner_apply.
                    if (fileList != null && fileList!!.size != 0) {
                        picAddMap!!["id"] = SharedPreFerencesTools.getUserId()
                        for (i in 0..fileList!!.size - 1) {
                            picAddMap!!.put("image_url" + i, fileList!![i].file!!)
                        }
                        ZLApplication.getInstance().doCommand("partner_pic_add")
                    }
                    // The loading dialog shown here is closed by MyPartner in both onFinish and
                    // onError.
                    this@JoinApplyInputActivity.showLoadingDialog(this@JoinApplyInputActivity.resources.getString(R.string.sub_data_tip))
                    ZLApplication.getInstance().doCommand("partner_apply")
                }
                R.id.areaRel -> {
                    val intent = Intent().setClass(this@JoinApplyInputActivity, AreaAllActivity::class.java)
                    intent.putExtra("type", 0)
                    this@JoinApplyInputActivity.startActivityForResult(intent, 1001)
                }
                R.id.businessTypeRel -> {
                    val intent1 = Intent().setClass(this@JoinApplyInputActivity, CategoryListActivity::class.java)
                    intent1.putExtra("categoryType", "加盟商分类")
                    this@JoinApplyInputActivity.startActivityForResult(intent1, 1002)
                }
            }
        }
    }
    /**
     * Non-success codes and errors reach the user, as a toast. Success is silent.
     */
    private inner class PartnerPicAdd : PartnerPicAddCore {

        public override fun onStart(reqMap: Map<String, Any>) {}

        public override fun getMap(): MutableMap<String, Any>? {
            // This returns the map field that the submit handler filled just before issuing the
            // command.
            return picAddMap
        }

        public override fun onFinish(code: Int, message: String) {
            if (code != 1) {
                ToastView.ToastShow(this@JoinApplyInputActivity, message, 0)
            }
        }

        public override fun onError(e: Exception) {
            ToastView.ToastShow(this@JoinApplyInputActivity, "图片上传失败", 0)
        }
    }

    /**
     * This callback serves photo deletes: it supplies picDelMap and does nothing on start, result
     * or error.
     */
    private inner class PicDel : PartnerPicDelCore {
        public override fun onStart(reqMap: Map<String, Any>) {

        }

        public override fun getMap(): MutableMap<String, Any>? {
            return picDelMap
        }

        public override fun onFinish(code: Int, message: String) {

        }

        public override fun onError(e: Exception) {

        }
    }
    /**
     * It handles both the fetch (dotype gain) and the add or edit submit. The mode is read back
     * from applyMap's dotype, so applyMap must still hold the request's values when the reply
     * arrives.
     */
    private inner class MyPartner : PartnerApplyCore {

        public override fun onStart(reqMap: Map<String, Any>) {}

        public override fun getMap(): MutableMap<String, Any>? {
            return applyMap
        }

        public override fun onFinish(code: Int, message: String, joinBean: JoinApplyBean) {
            this@JoinApplyInputActivity.dismissLoadingDialog()
            if (code == 1) {
                ToastView.ToastShow(this@JoinApplyInputActivity, message, 0)
                // Both branches store the returned bean. After a submit, a null bean finishes the
                // activity; otherwise updateView redraws the form for the new status.
                if (MapUtil.getString(applyMap!!, "dotype") == "gain") {
                    //回显示数据
                    this@JoinApplyInputActivity.joinApplyBean = joinBean
                } else {
                    this@JoinApplyInputActivity.joinApplyBean = joinBean
                    if (this@JoinApplyInputActivity.joinApplyBean == null) {
                        this@JoinApplyInputActivity.finish()
                    }
                }
                // updateView locks or unlocks the form from the returned status and restarts the
                // photo downloads.
                updateView()
            } else {
                // A non-success code shows the server message and leaves the form as it was.
                ToastView.ToastShow(this@JoinApplyInputActivity, message, 0)
            }
        }

        /**
         * Errors dismiss the loading dialog and leave the form as it was; a failed submit says so.
         */
        public override fun onError(e: Exception) {
            this@JoinApplyInputActivity.dismissLoadingDialog()
            if (MapUtil.getString(applyMap!!, "dotype") != "gain") {
                ToastView.ToastShow(this@JoinApplyInputActivity, "提交失败，请稍后重试", 0)
            }
        }
    }


    /**
     * It supplies typeMap and, on success with a non-empty list, preselects the first returned
     * business type; a failure code shows the message, and errors are ignored.
     */
    private inner class PatnerType : PartnerTypeCore {

        public override fun onStart(reqMap: Map<String, Any>) {
        }

        public override fun getMap(): MutableMap<String, Any>? {
            return typeMap
        }

        public override fun onFinish(code: Int, message: String, list: List<BusinessTypeBean>?) {
            if (code == 1) {
                if (list != null && list!!.size != 0) {
                    this@JoinApplyInputActivity.businessTypeTv!!.text = list!![0].name
                    this@JoinApplyInputActivity.businessTypeTv!!.tag = list!![0].id
                }
            } else {
                ToastView.ToastShow(this@JoinApplyInputActivity, message, 0)
            }
        }

        public override fun onError(e: Exception) {
        }
    }
    /**
     * It receives a newly chosen photo file and appends it with FileBean's default ids, then
     * rebuilds the grid; the type argument is not used.
     */
    private inner class AddFileCall : AddImgCall {

        public override fun returnFile(type: Int, file: File) {
            if (fileList == null) {
                fileList = ArrayList<FileBean>()
            }

            val fileBean = FileBean()
            fileBean!!.file = file
            fileList!!.add(fileBean)
            setImgData()
        }
    }
}
