/*
 * Lets the user rate an order: three rows of five stars (logistics, description, service), a text
 * review of at least six characters, and any number of picked images shown in a grid. onCreate
 * binds the views, builds the image grid, reads the order from the intent and registers a
 * "comment_add" command with the application object, then attaches the click listener. Star taps
 * only change the three score fields and repaint their row. Submitting fills dataMap and runs the
 * command by its key; the command reads that map through CommentAdd.getMap and reports back
 * through onFinish or onError. AddFileCall appends each returned image to fileList and rebuilds
 * the grid.
 */
package com.vallerix.proj.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.bean.OrderBean
import com.vallerix.proj.bll.command.detail.CommentAddCommand
import com.vallerix.proj.bll.core.CommentAddCore
import com.vallerix.proj.call.AddImgCall
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ToastView
import java.io.File
import java.util.ArrayList
import java.util.HashMap

/**
 * 发布评论界面
 */
class ReleaseEvaluationActivity : BaseActivity() {

    private lateinit var titleTv: TextView
    private lateinit var backBtn: Button

    /**
     * Click repaints each five-image group as a unit: images 1 to n get the down drawable and the
     * rest the up drawable, where n is the score stored in the matching field below.
     */
    private lateinit var logisticsStarImg1: ImageView //物流五星
    private lateinit var logisticsStarImg2: ImageView
    private lateinit var logisticsStarImg3: ImageView
    private lateinit var logisticsStarImg4: ImageView
    private lateinit var logisticsStarImg5: ImageView

    private lateinit var descStarImg1: ImageView //描述五星
    private lateinit var descStarImg2: ImageView
    private lateinit var descStarImg3: ImageView
    private lateinit var descStarImg4: ImageView
    private lateinit var descStarImg5: ImageView

    private lateinit var serverStarImg1: ImageView //服务五星
    private lateinit var serverStarImg2: ImageView
    private lateinit var serverStarImg3: ImageView
    private lateinit var serverStarImg4: ImageView
    private lateinit var serverStarImg5: ImageView

    private lateinit var addImgLin: LinearLayout
    private lateinit var submmitBtn: Button
    private lateinit var classDescTv: TextView
    /**
     * All three scores start at 5, so a submit made without touching any star sends 5 for each of
     * them.
     */
    private var logisticsStar = 5 //物流 5
    private var descStar = 5  //描述 5
    private var serviceStar = 5//服务 5

    /**
     * Created at the first submit and reused after that. It is the same object CommentAdd.getMap
     * returns, so its contents when doCommand runs are what the command receives.
     */
    private var dataMap: MutableMap<String, Any>? = null
    /**
     * Display width in pixels, read once in initData. It sets the side of each square image tile.
     */
    private var screenWidth: Int = 0
    /**
     * Images in the order they were returned. A file's index becomes the numeric suffix of its
     * image_url key on submit.
     */
    private lateinit var fileList: MutableList<File>
    /**
     * Taken from the intent extras. It stays null when the intent has no extras, and then both ids
     * are sent as 0.
     */
    private var orderBean: OrderBean? = null


    /**
     * initView must run first because setImgData in initData uses addImgLin. initMonitor comes
     * last so that every view it wires is already bound.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_release_evaluation)
        initView()
        initData()
        initMonitor()
    }

    // 初始化view
    private fun initView() {
        titleTv = findViewById(R.id.title)
        titleTv.text = "评价"
        backBtn = findViewById(R.id.backBtn)
        backBtn.visibility = View.VISIBLE
        logisticsStarImg1 = findViewById(R.id.logisticsStarImg1)
        logisticsStarImg2 = findViewById(R.id.logisticsStarImg2)
        logisticsStarImg3 = findViewById(R.id.logisticsStarImg3)
        logisticsStarImg4 = findViewById(R.id.logisticsStarImg4)
        logisticsStarImg5 = findViewById(R.id.logisticsStarImg5)
        descStarImg1 = findViewById(R.id.descStarImg1)
        descStarImg2 = findViewById(R.id.descStarImg2)
        descStarImg3 = findViewById(R.id.descStarImg3)
        descStarImg4 = findViewById(R.id.descStarImg4)
        descStarImg5 = findViewById(R.id.descStarImg5)
        serverStarImg1 = findViewById(R.id.serverStarImg1)
        serverStarImg2 = findViewById(R.id.serverStarImg2)
        serverStarImg3 = findViewById(R.id.serverStarImg3)
        serverStarImg4 = findViewById(R.id.serverStarImg4)
        serverStarImg5 = findViewById(R.id.serverStarImg5)
        addImgLin = findViewById(R.id.addImgLin)
        submmitBtn = findViewById(R.id.submmitBtn)
        classDescTv = findViewById(R.id.classDescTv)
    }

    // 初始化data
    private fun initData() {
        screenWidth = windowManager.defaultDisplay.width
        // fileList has to be assigned before setImgData reads fileList.size, since reading an
        // unassigned lateinit property throws UninitializedPropertyAccessException.
        fileList = ArrayList()
        // With the list still empty, this draws a single row that holds only the add tile.
        setImgData()
        val bundle = intent.extras
        bundle?.let {
            // Runs only when extras exist. The cast is to a non-null OrderBean, so the extras are
            // expected to carry one under this key.
            orderBean = bundle.get("orderBean") as OrderBean
        }
        // The key "comment_add" here must match the one passed to doCommand in the submit branch.
        // CommentAdd is the callback object that command is built with.
        ZLApplication.getInstance().addCommand("comment_add", CommentAddCommand(CommentAdd()))
    }

    //初始化监听器
    private fun initMonitor() {
        // Each view gets its own Click instance. Click keeps no state and dispatches only on the
        // view id, so the instances behave the same.
        backBtn.setOnClickListener(Click())
        logisticsStarImg1.setOnClickListener(Click())
        logisticsStarImg2.setOnClickListener(Click())
        logisticsStarImg3.setOnClickListener(Click())
        logisticsStarImg4.setOnClickListener(Click())
        logisticsStarImg5.setOnClickListener(Click())
        descStarImg1.setOnClickListener(Click())
        descStarImg2.setOnClickListener(Click())
        descStarImg3.setOnClickListener(Click())
        descStarImg4.setOnClickListener(Click())
        descStarImg5.setOnClickListener(Click())
        serverStarImg1.setOnClickListener(Click())
        serverStarImg2.setOnClickListener(Click())
        serverStarImg3.setOnClickListener(Click())
        serverStarImg4.setOnClickListener(Click())
        serverStarImg5.setOnClickListener(Click())
        submmitBtn.setOnClickListener(Click())
    }

    /**
     * 动态显示照片
     */
    @SuppressLint("ResourceAsColor")
    private fun setImgData() {
        Logger.i("Litest", "文件大小为   " + fileList.size)
        // The whole grid is rebuilt from fileList on every call. That is why AddFileCall can
        // simply call this again after each new file.
        addImgLin.removeAllViews()
        if (fileList != null) {
            val everyLineCount = 4
            val layoutParam = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // The tile count is fileList.size + 1, counting the add tile, and rows hold 4 tiles.
            // With 0 files, round(1/4 + 0.5) = round(0.75) = 1 row. With 5 files, round(6/4 + 0.5)
            // = round(2.0) = 2 rows.
            val count = Math.round(((fileList.size + 1).toDouble() / everyLineCount + 0.5)).toInt()// 总行数
            for (i in 0 until count) {
                val lin = LinearLayout(this)
                lin.orientation = LinearLayout.HORIZONTAL
                lin.gravity = Gravity.LEFT
                // j walks this row's slots, from i*4 to i*4+3. The loop stops once j passes
                // fileList.size, the index of the last tile.
                for (j in i * everyLineCount until i * everyLineCount + everyLineCount) {
                    if (j >= fileList.size + 1) {
                        break
                    } else {
                        val rechargeLin =
                            LayoutInflater.from(this).inflate(R.layout.view_imageview, null) as RelativeLayout
                        val picImg = rechargeLin.findViewById(R.id.picImg) as ImageView
                        // Indices below fileList.size are picture tiles. Index fileList.size is
                        // the trailing add tile.
                        if (j < fileList.size) {
                            val path = fileList[j].absolutePath
                            // The file's absolute path is given as both the first and last
                            // argument, with 600 and 400 as the float arguments. The return value
                            // is not kept.
                            PublicTools.getimagePath(
                                path,
                                600f,
                                400f,
                                fileList[j].absolutePath
                            )
                            // The displayed bitmap comes from compressImage on the same path, read
                            // after the getimagePath call above.
                            val bitmap = PublicTools.compressImage(fileList[j].absolutePath)
                            picImg.setImageBitmap(bitmap)
                            picImg.setBackgroundColor(resources.getColor(R.color.transparent))
                        } else {
                            picImg.setImageResource(R.drawable.icon_image_add)
                            // Only the add tile is wired through initImageView, and it uses
                            // AddFileCall, so a picked image comes back through returnFile.
                            initImageView(picImg, true, true, false, AddFileCall())
                        }
                        lin.addView(rechargeLin)
                        // The tile is inflated with a null root and so has no layout params of its
                        // own. Adding it to the horizontal LinearLayout first gives it
                        // LinearLayout.LayoutParams, which is what makes this cast succeed.
                        val lParams = rechargeLin.layoutParams as LinearLayout.LayoutParams
                        val margin = PublicTools.dip2px(20)
                        // Square side = (screenWidth - dip2px(20)) / 4. For example, if dip2px(20)
                        // returns 60 on a 1080-pixel-wide screen, each tile is (1080 - 60) / 4 =
                        // 255 pixels.
                        lParams.width = (screenWidth - margin) / 4
                        lParams.height = (screenWidth - margin) / 4
                        rechargeLin.layoutParams = lParams
                    }
                }
                // Each row is added with MATCH_PARENT width and WRAP_CONTENT height, so rows stack
                // vertically in addImgLin.
                addImgLin.addView(lin, layoutParam)
            }
        }
    }

    /**
     * The type argument is ignored. Every returned file is appended and the grid is redrawn, so
     * the new picture appears just before the add tile.
     */
    private inner class AddFileCall : AddImgCall {
        override fun returnFile(type: Int, file: File) {
            if (fileList == null) {
                fileList = ArrayList()
            }
            fileList.add(file)
            setImgData()
        }
    }

    /**
     * A single handler for the back button, all fifteen stars and submit, chosen by view id.
     */
    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            // Runs before the id branch on every click, including star taps and the back button.
            PublicTools.closeBoard(this@ReleaseEvaluationActivity, v)
            when (v.id) {
                R.id.backBtn -> finish()
                // Every star branch follows one rule: tapping star k of a group sets stars 1 to k
                // to the down drawable and the rest to the up drawable, and stores k. For example,
                // tapping logisticsStarImg3 shows 1 to 3 down and 4 to 5 up, and sets
                // logisticsStar to 3.
                R.id.logisticsStarImg1 -> {//物流评价
                    logisticsStarImg1.setImageResource(R.drawable.icon_eva_star_down)
                    logisticsStarImg2.setImageResource(R.drawable.icon_eva_star_up)
                    logisticsStarImg3.setImageResource(R.drawable.icon_eva_star_up)
                    logisticsStarImg4.setImageResource(R.drawable.icon_eva_star_up)
                    logisticsStarImg5.setImageResource(R.drawable.icon_eva_star_up)
                    logisticsStar = 1
                }
                R.id.logisticsStarImg2 -> {
                    logisticsStarImg1.setImageResource(R.drawable.icon_eva_star_down)
                    logisticsStarImg2.setImageResource(R.drawable.icon_eva_star_down)
                    logisticsStarImg3.setImageResource(R.drawable.icon_eva_star_up)
                    logisticsStarImg4.setImageResource(R.drawable.icon_eva_star_up)
                    logisticsStarImg5.setImageResource(R.drawable.icon_eva_star_up)
                    logisticsStar = 2
                }
                R.id.logisticsStarImg3 -> {
                    logisticsStarImg1.setImageResource(R.drawable.icon_eva_star_down)
                    logisticsStarImg2.setImageResource(R.drawable.icon_eva_star_down)
                    logisticsStarImg3.setImageResource(R.drawable.icon_eva_star_down)
                    logisticsStarImg4.setImageResource(R.drawable.icon_eva_star_up)
                    logisticsStarImg5.setImageResource(R.drawable.icon_eva_star_up)
                    logisticsStar = 3
                }
                R.id.logisticsStarImg4 -> {
                    logisticsStarImg1.setImageResource(R.drawable.icon_eva_star_down)
                    logisticsStarImg2.setImageResource(R.drawable.icon_eva_star_down)
                    logisticsStarImg3.setImageResource(R.drawable.icon_eva_star_down)
                    logisticsStarImg4.setImageResource(R.drawable.icon_eva_star_down)
                    logisticsStarImg5.setImageResource(R.drawable.icon_eva_star_up)
                    logisticsStar = 4
                }
                R.id.logisticsStarImg5 -> {
                    logisticsStarImg1.setImageResource(R.drawable.icon_eva_star_down)
                    logisticsStarImg2.setImageResource(R.drawable.icon_eva_star_down)
                    logisticsStarImg3.setImageResource(R.drawable.icon_eva_star_down)
                    logisticsStarImg4.setImageResource(R.drawable.icon_eva_star_down)
                    logisticsStarImg5.setImageResource(R.drawable.icon_eva_star_down)
                    logisticsStar = 5
                }
                // Same rule as the logistics row, applied to the description images and descStar.
                R.id.descStarImg1 -> {//描述评价
                    descStarImg1.setImageResource(R.drawable.icon_eva_star_down)
                    descStarImg2.setImageResource(R.drawable.icon_eva_star_up)
                    descStarImg3.setImageResource(R.drawable.icon_eva_star_up)
                    descStarImg4.setImageResource(R.drawable.icon_eva_star_up)
                    descStarImg5.setImageResource(R.drawable.icon_eva_star_up)
                    descStar = 1
                }
                R.id.descStarImg2 -> {
                    descStarImg1.setImageResource(R.drawable.icon_eva_star_down)
                    descStarImg2.setImageResource(R.drawable.icon_eva_star_down)
                    descStarImg3.setImageResource(R.drawable.icon_eva_star_up)
                    descStarImg4.setImageResource(R.drawable.icon_eva_star_up)
                    descStarImg5.setImageResource(R.drawable.icon_eva_star_up)
                    descStar = 2
                }
                R.id.descStarImg3 -> {
                    descStarImg1.setImageResource(R.drawable.icon_eva_star_down)
                    descStarImg2.setImageResource(R.drawable.icon_eva_star_down)
                    descStarImg3.setImageResource(R.drawable.icon_eva_star_down)
                    descStarImg4.setImageResource(R.drawable.icon_eva_star_up)
                    descStarImg5.setImageResource(R.drawable.icon_eva_star_up)
                    descStar = 3
                }
                R.id.descStarImg4 -> {
                    descStarImg1.setImageResource(R.drawable.icon_eva_star_down)
                    descStarImg2.setImageResource(R.drawable.icon_eva_star_down)
                    descStarImg3.setImageResource(R.drawable.icon_eva_star_down)
                    descStarImg4.setImageResource(R.drawable.icon_eva_star_down)
                    descStarImg5.setImageResource(R.drawable.icon_eva_star_up)
                    descStar = 4
                }
                R.id.descStarImg5 -> {
                    descStarImg1.setImageResource(R.drawable.icon_eva_star_down)
                    descStarImg2.setImageResource(R.drawable.icon_eva_star_down)
                    descStarImg3.setImageResource(R.drawable.icon_eva_star_down)
                    descStarImg4.setImageResource(R.drawable.icon_eva_star_down)
                    descStarImg5.setImageResource(R.drawable.icon_eva_star_down)
                    descStar = 5
                }
                // Same rule again, applied to the service images and serviceStar.
                R.id.serverStarImg1 -> {//服务评价
                    serverStarImg1.setImageResource(R.drawable.icon_eva_star_down)
                    serverStarImg2.setImageResource(R.drawable.icon_eva_star_up)
                    serverStarImg3.setImageResource(R.drawable.icon_eva_star_up)
                    serverStarImg4.setImageResource(R.drawable.icon_eva_star_up)
                    serverStarImg5.setImageResource(R.drawable.icon_eva_star_up)
                    serviceStar = 1
                }
                R.id.serverStarImg2 -> {
                    serverStarImg1.setImageResource(R.drawable.icon_eva_star_down)
                    serverStarImg2.setImageResource(R.drawable.icon_eva_star_down)
                    serverStarImg3.setImageResource(R.drawable.icon_eva_star_up)
                    serverStarImg4.setImageResource(R.drawable.icon_eva_star_up)
                    serverStarImg5.setImageResource(R.drawable.icon_eva_star_up)
                    serviceStar = 2
                }
                R.id.serverStarImg3 -> {
                    serverStarImg1.setImageResource(R.drawable.icon_eva_star_down)
                    serverStarImg2.setImageResource(R.drawable.icon_eva_star_down)
                    serverStarImg3.setImageResource(R.drawable.icon_eva_star_down)
                    serverStarImg4.setImageResource(R.drawable.icon_eva_star_up)
                    serverStarImg5.setImageResource(R.drawable.icon_eva_star_up)
                    serviceStar = 3
                }
                R.id.serverStarImg4 -> {
                    serverStarImg1.setImageResource(R.drawable.icon_eva_star_down)
                    serverStarImg2.setImageResource(R.drawable.icon_eva_star_down)
                    serverStarImg3.setImageResource(R.drawable.icon_eva_star_down)
                    serverStarImg4.setImageResource(R.drawable.icon_eva_star_down)
                    serverStarImg5.setImageResource(R.drawable.icon_eva_star_up)
                    serviceStar = 4
                }
                R.id.serverStarImg5 -> {
                    serverStarImg1.setImageResource(R.drawable.icon_eva_star_down)
                    serverStarImg2.setImageResource(R.drawable.icon_eva_star_down)
                    serverStarImg3.setImageResource(R.drawable.icon_eva_star_down)
                    serverStarImg4.setImageResource(R.drawable.icon_eva_star_down)
                    serverStarImg5.setImageResource(R.drawable.icon_eva_star_down)
                    serviceStar = 5
                }
                R.id.submmitBtn -> {//提交评价
                    // The predicate drops every leading and trailing char at or below the space
                    // character, so control characters go as well as spaces.
                    val classDesc = classDescTv.text.toString().trim { it <= ' ' }
                    if (TextUtils.isEmpty(classDesc)) {
                        ToastView.ToastShow(this@ReleaseEvaluationActivity, "请输入正确的评价内容", Toast.LENGTH_SHORT)
                        PublicTools.Animshake(classDescTv)
                        return
                    }
                    // Length counts UTF-16 chars after trimming. A six-character Chinese review
                    // passes, while "good!" (5 chars) is rejected with a toast and a shake.
                    if (classDesc.length < 6) {
                        ToastView.ToastShow(this@ReleaseEvaluationActivity, "评价内容不能小于6个字", Toast.LENGTH_SHORT)
                        PublicTools.Animshake(classDescTv)
                        return
                    }
                    // Clearing the reused map stops keys from an earlier submit lingering. For
                    // example, image_url3 from a try with four images would otherwise stay when
                    // the next try has two.
                    if (dataMap == null) {
                        dataMap = HashMap<String, Any>()
                    } else {
                        dataMap!!.clear()
                    }
                    // Keys and values are built fresh on every submit from the current text, the
                    // stars, the order and the files.
                    dataMap!!["id"] = SharedPreFerencesTools.getUserId()
                    // With no orderBean, both goods_id and order_id fall back to 0.
                    dataMap!!["goods_id"] = orderBean?.product_id ?: 0
                    dataMap!!["order_id"] = orderBean?.order_id ?: 0
                    dataMap!!["desc"] = classDesc
                    dataMap!!["miao_star"] = descStar//描述
                    dataMap!!["liu_star"] = logisticsStar //物流
                    dataMap!!["fuwu_star"] = serviceStar//服务
                    //图片
                    if (fileList != null && fileList.size != 0) {
                        for (i in 0 until fileList.size) {
                            dataMap!!["image_url" + i] = fileList[i]
                        }
                    }
                    // Runs the command registered in initData. The result comes back through
                    // CommentAdd.onFinish or onError, not here.
                    ZLApplication.getInstance().doCommand("comment_add")
                }

            }
        }
    }

    /**
     * Callback passed to CommentAddCommand. It supplies the request map and handles the outcome on
     * behalf of this activity.
     */
    private inner class CommentAdd : CommentAddCore {
        /**
         * Left empty here, so nothing is shown when the request starts.
         */
        override fun onStart(reqMap: Map<String, Any>) {

        }

        /**
         * Returns the shared dataMap. This is null if submit has not yet filled it.
         */
        override fun getMap(): MutableMap<String, Any>? {
            return dataMap
        }

        /**
         * Only code 1 counts as success. Any other code shows the returned message and keeps the
         * screen open so the user can retry.
         */
        override fun onFinish(code: Int, message: String) {
            if (code == 1) {
                ToastView.ToastShow(this@ReleaseEvaluationActivity, message, Toast.LENGTH_SHORT)
                // OrderActivity.INSTANCE is read as a nullable reference. The tab switch to 0 only
                // happens when it is set.
                var orderAct = OrderActivity.INSTANCE
                if (orderAct != null) {
                    orderAct.setSelectTab(0)
                }
                val intent = Intent()
                // The result is set before finish so that the caller receives RESULT_OK. The empty
                // Intent carries no extras.
                this@ReleaseEvaluationActivity.setResult(Activity.RESULT_OK, intent)
                this@ReleaseEvaluationActivity.finish()
            } else {
                ToastView.ToastShow(this@ReleaseEvaluationActivity, message, Toast.LENGTH_SHORT)
            }
        }

        /**
         * Any exception shows one fixed message. The duration 0 is the value of
         * Toast.LENGTH_SHORT.
         */
        override fun onError(e: Exception) {
            ToastView.ToastShow(this@ReleaseEvaluationActivity, "提交失败，请稍后重试", 0)
        }
    }
}
