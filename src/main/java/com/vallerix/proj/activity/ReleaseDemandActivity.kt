/*
 * Screen for creating or editing a supply-and-demand listing. The form covers title, extra title,
 * category, description, price, phone, contact name, area, a three-way radio choice and a grid of
 * images. On start it fills the shared supplyMap with dotype "gain" and runs the "supply_my"
 * command. When SupplyMy.onFinish sees that non-add/edit type, it stores the returned bean, and
 * updateView copies it into the form; loadImageData then downloads each image into a file in
 * fileList. fileList drives the image grid: every add, download or delete changes the list and
 * then calls setImgData to redraw all tiles. Submitting validates the form, rebuilds supplyMap
 * with dotype "add" or "edit" plus the image files, and runs "supply_my" again; SupplyMy.onFinish
 * tells the two kinds of reply apart only by the dotype still in supplyMap.
 */
package com.vallerix.proj.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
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
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.MyApplication
import com.vallerix.proj.NetConfig
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.adapter.PopupListAdapter
import com.vallerix.proj.adapter.SimpleTreeAdapter
import com.vallerix.proj.bean.AreaBean
import com.vallerix.proj.bean.CategoryBean
import com.vallerix.proj.bean.FileBean
import com.vallerix.proj.bean.MyDemandBean
import com.vallerix.proj.bll.command.detail.SupplyMyCommand
import com.vallerix.proj.bll.command.detail.SupplyPicDelCommand
import com.vallerix.proj.bll.command.detail.SupplyTypeCommand
import com.vallerix.proj.bll.core.SupplyMyCore
import com.vallerix.proj.bll.core.SupplyPicDelCore
import com.vallerix.proj.bll.core.SupplyTypeCore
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

class ReleaseDemandActivity: BaseActivity() {
    // 标题
    private var title: TextView? = null
    // 返回按钮
    private var backBtn: Button? = null
    // 添加图片并显示
    private var addImgLin: LinearLayout? = null
    // 发布标题
    private var releaseTitleTv: EditText? = null
    // 类别选择框控件
    private var supplyTypeRel: RelativeLayout? = null
    // 类别
    internal var supplyTypeTv: TextView? = null
    // 类别描述
    private var classDescTv: EditText? = null
    // 价格
    private var priceTv: EditText? = null
    // 电话
    private var telTv: EditText? = null

    /**
     * The three radio buttons encode is_true: radioBtn1 is 0, radioBtn2 is 1 and any other state
     * is 2, both when loading in updateView and when submitting. radioBtn3 also switches the
     * category list that Click opens.
     */
    private var radioBtn2: RadioButton? = null
    private var radioBtn3: RadioButton? = null
    private var radioBtn1: RadioButton? = null

    private var submmitBtn: Button? = null
    // 地区选择框控件
    private var areaRel: RelativeLayout? = null
    // 地区
    internal var areaValueTv: TextView? = null
    // 联系人姓名
    private var nameTv: EditText? = null
    // 补充描述标题
    private var fuTitleTv:EditText? = null

    /**
     * Listing being edited; null means a new post. It comes from the intent extras, and is
     * replaced by the bean returned from the initial "gain" request.
     */
    internal var demandBean:MyDemandBean ?= null
    /**
     * Images in grid order; each entry becomes one tile and, on submit, one image_urlN field.
     * Downloaded entries carry dataId and imageId, while entries from AddFileCall carry only the
     * file.
     */
    internal var fileList: MutableList<FileBean>? = null
    private var categoryList: List<CategoryBean>? = null
    private var areaList: List<AreaBean>? = null
    /**
     * Screen width in pixels, read in initData before the first setImgData call; the square tile
     * size is derived from it.
     */
    private var screenWidth: Int = 0
    /**
     * Items for the long-press image menu. It holds a single delete entry, so choosing any row in
     * that menu deletes the image.
     */
    private var opList: MutableList<String>? = null
    /**
     * Request map shared by SupplyMy and SupplyType through getMap. The dotype it holds when a
     * reply arrives decides how SupplyMy.onFinish reacts.
     */
    private var supplyMap: MutableMap<String, Any>? = null
    /**
     * Request for the supply_pic_del command, cleared and refilled before every image delete.
     */
    internal var picDelMap: MutableMap<String, Any>? = null
    private var typeMap: MutableMap<String, Any>? = null

    /**
     * Image loader options: disk caching, and corners rounded with a radius of 10 through
     * RoundedBitmapDisplayer.
     */
    private var builder: DisplayImageOptions.Builder? = null
    /**
     * Category dictionary title. It is used for the local category query in initData and sent to
     * CategoryListActivity; Click resets it from radioBtn3 on every category click.
     */
    private var categoryNameStr: String = "供求分类"

    /**
     * Order matters: views must be bound before initData writes to them and draws the grid, and
     * listeners are attached last.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_release_demand)
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        title = findViewById<TextView>(R.id.title)
        title!!.setText("发布供求")
        backBtn = findViewById<Button>(R.id.backBtn)
        backBtn!!.setVisibility(View.VISIBLE)
        addImgLin = findViewById<LinearLayout>(R.id.addImgLin)
        releaseTitleTv = findViewById<EditText>(R.id.releaseTitleTv)
        supplyTypeRel = findViewById<RelativeLayout>(R.id.supplyTypeRel)
        supplyTypeTv = findViewById<TextView>(R.id.supplyTypeTv)
        classDescTv = findViewById<EditText>(R.id.classDescTv)
        priceTv = findViewById<EditText>(R.id.priceTv)
        telTv = findViewById(R.id.telTv)

        radioBtn2 = findViewById(R.id.radioBtn2)
        radioBtn3 = findViewById(R.id.radioBtn3)
        radioBtn1 = findViewById(R.id.radioBtn1)
        submmitBtn = findViewById(R.id.submmitBtn)
        areaValueTv = findViewById(R.id.areaValueTv)
        areaRel = findViewById(R.id.areaRel)
        nameTv = findViewById(R.id.nameTv)
        fuTitleTv = findViewById(R.id.fuTitleTv)
    }

    private fun initData() {
        // Reuses the list if present, so repeated calls still leave exactly one delete entry.
        if (opList == null) {
            opList = ArrayList()
        } else {
            opList!!.clear()
        }
        opList!!.add("刪除")

        builder = DisplayImageOptions.Builder()
        builder!!.cacheOnDisk(true)
        builder!!.displayer(RoundedBitmapDisplayer(10))

        // An existing listing is passed under the "demandBean" extra; without extras, demandBean
        // stays null and the screen starts as a new post.
        if (intent.extras != null) {
            demandBean = intent.extras["demandBean"] as MyDemandBean
        }
        // Contact fields start from the saved profile; updateView overwrites them if a listing is
        // loaded.
        telTv!!.setText(SharedPreFerencesTools.getPhoneNo())
        nameTv!!.setText(SharedPreFerencesTools.getUserName())
        // Must be set before setImgData below, which sizes tiles from it.
        screenWidth = windowManager.defaultDisplay.width
        areaList = SQLiteDBAreaInfo.getAreaAllList(SQLiteDBHelper.getInstance(), "")
        // Starting empty makes the first setImgData draw one row holding only the add tile: 0
        // files give 1 tile, and 1/4 + 0.5 = 0.75 rounds to 1 row.
        fileList = ArrayList<FileBean>()
        setImgData()

        if (typeMap == null) {
            typeMap = HashMap<String, Any>()
        } else {
            typeMap!!.clear()
        }
        typeMap!!.put("pid", 0)

        if (supplyMap == null) {
            supplyMap = HashMap<String, Any>()
        } else {
            supplyMap!!.clear()
        }
        // The first supply_my request is a "gain" lookup. supply_id is the passed bean's id, or 0
        // when there is no bean.
        supplyMap!!.put("id", SharedPreFerencesTools.getUserId())
        val i = if (demandBean?.id == null) 0 else demandBean!!.id
        supplyMap!!.put("supply_id", i)
        supplyMap!!.put("dotype", "gain")

        // SupplyMy and PicDel hand their commands supplyMap and picDelMap through getMap, so each
        // map must be filled before its doCommand call. supply_my runs right away with the gain
        // request built above, while supply_pic_del only runs from the delete paths.
        ZLApplication.getInstance().addCommand("supply_my", SupplyMyCommand(SupplyMy()))
        ZLApplication.getInstance().addCommand("supply_type", SupplyTypeCommand(SupplyType()))
        ZLApplication.getInstance().doCommand("supply_my")
        ZLApplication.getInstance().addCommand("supply_pic_del", SupplyPicDelCommand(PicDel()))

        // Loads the category tree whose title matches categoryNameStr, which is "供求分类" at this
        // point; showCategoryDialog reads this list.
        categoryList = SQLiteDBCategoryInfo.getDictList(SQLiteDBHelper.getInstance(), " where title='" + categoryNameStr + "'")
    }

    /**
     * Copies demandBean into the form. The category and area ids go into the text views' tags
     * because submit reads the ids from the tags, not from the text.
     */
    private fun updateView(){
        if (demandBean != null) {
            releaseTitleTv!!.setText(demandBean!!.title)
            fuTitleTv!!.setText(demandBean!!.fu_title)
            supplyTypeTv!!.setText(demandBean!!.cateName)
            supplyTypeTv!!.setTag(demandBean!!.cateId)
            classDescTv!!.setText(demandBean!!.desc)
            areaValueTv!!.setText(demandBean!!.areaName)
            areaValueTv!!.tag = demandBean!!.area
            // Reverse of the submit mapping: 0 checks radioBtn1, 1 checks radioBtn2, and any other
            // value checks radioBtn3.
            if (demandBean!!.is_true == 0) {
                radioBtn1!!.isChecked = true
                radioBtn2!!.isChecked = false
                radioBtn3!!.isChecked = false
            } else if (demandBean!!.is_true == 1) {
                radioBtn1!!.isChecked = false
                radioBtn2!!.isChecked = true
                radioBtn3!!.isChecked = false
            } else {
                radioBtn1!!.isChecked = false
                radioBtn2!!.isChecked = false
                radioBtn3!!.isChecked = true
            }

            priceTv!!.setText(demandBean!!.price)
            telTv!!.setText(demandBean!!.mobile)
            nameTv!!.setText(demandBean!!.contact)
            // Image rebuild comes last, after all text fields are filled.
            loadImageData()
        }
    }

    /**
     * Draws one tile per remote image of demandBean, four per row, and starts a download for each.
     * Every finished download is saved as a file, appended to fileList and followed by setImgData,
     * which replaces this layout with the editable grid.
     */
    private fun loadImageData(){
        addImgLin!!.removeAllViews()
        if (demandBean!!.img_url != null && demandBean!!.img_url!!.size != 0) {
            var j: Int
            val cardNum = 4
            val rechargeCardParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // Row count: with 5 images, 5/4 + 0.5 = 1.75 rounds to 2 rows, holding indexes 0–3 and
            // 4.
            val iNum = Math.round(demandBean!!.img_url!!.size.toDouble() / cardNum + 0.5).toInt()
            for (i in 0 until iNum) {
                j = i * cardNum
                val linear = LinearLayout(this@ReleaseDemandActivity)
                linear.orientation = LinearLayout.HORIZONTAL
                linear.gravity = Gravity.LEFT
                // j walks this row's slice starting at i*4; the break stops a partial last row at
                // the final image.
                while (j < i * cardNum + cardNum) {
                    if (j >= demandBean!!.img_url!!.size) {
                        break
                    }
                    val rechargeLin = LayoutInflater.from(this@ReleaseDemandActivity).inflate(R.layout.view_imageview, null) as RelativeLayout
                    val picImg = rechargeLin.findViewById<ImageView>(R.id.picImg)
                    if (j < demandBean!!.img_url!!.size) {
                        // pos copies j so the listener, which runs later, reads this tile's image
                        // entry and not the loop's final index.
                        val pos = j
                        ImageLoader.getInstance().displayImage(NetConfig.RES_ROOT + MapUtil.getString(demandBean!!.img_url!![j], "image_url"), picImg, builder!!.build(), object : ImageLoadingListener {
                            override fun onLoadingStarted(s: String, view: View) {}

                            override fun onLoadingFailed(s: String, view: View, failReason: FailReason) {}

                            override fun onLoadingComplete(s: String, view: View, bitmap: Bitmap) {
                                // The file name includes the image_id, so each download gets its
                                // own file under PublicTools.getImagePath().
                                val file = PublicTools.BitmapToFile(bitmap, PublicTools.getImagePath() + "demand_" + MapUtil.getString(demandBean!!.img_url!![pos], "image_id"))// 把下载完毕的图片转换为file文件，用来上传
                                Logger.e("Litest", "图片下载成功  ")
                                // Entries are appended in the order downloads finish, which can
                                // differ from the listing's image order.
                                if (fileList == null) {
                                    fileList = ArrayList()
                                }
                                if (fileList != null) {
                                    val bean = FileBean()
                                    bean.file = file
                                    // Keeps the server-side ids so a later delete can send this
                                    // image's image_id.
                                    bean.dataId = MapUtil.getInt(demandBean!!.img_url!![pos], "supply_id")
                                    bean.imageId = MapUtil.getInt(demandBean!!.img_url!![pos], "image_id")
                                    fileList!!.add(bean)
                                }
                                setImgData()
                            }

                            override fun onLoadingCancelled(s: String, view: View) {}
                        })
                    }
                    linear.addView(rechargeLin)
                    val lParams = rechargeLin.layoutParams as LinearLayout.LayoutParams
                    // Square tiles: the screen width minus 20dp, split four ways. For example,
                    // 1080 px minus 60 px gives 255 px per side.
                    val itemWidth = (screenWidth - PublicTools.dip2px(20)) / cardNum
                    lParams.width = itemWidth
                    lParams.height = itemWidth
                    rechargeLin.layoutParams = lParams
                    j++
                }
                addImgLin!!.addView(linear, rechargeCardParam)
            }
        } else {
            // No remote images: draw the grid straight from fileList.
            setImgData()
        }
    }

    /**
     * Rebuilds the whole grid from fileList, with one tile per file plus a final add tile, four
     * per row. fileList and screenWidth must be set before the call, and it runs after every
     * change to fileList.
     */
    @SuppressLint("ResourceAsColor")
    internal fun setImgData() {
        Logger.i("Litest", "文件大小为   " + fileList!!.size)
        addImgLin!!.removeAllViews()
        var j: Int
        val cardNum = 4
        val rechargeCardParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // The +1 counts the add tile. For example, 5 files give 6 tiles, and 6/4 + 0.5 = 2.0 gives
        // 2 rows of 4 and 2; 2 files give 3 tiles, and 1.25 rounds to 1 row.
        val iNum = Math.round(((fileList!!.size + 1).toDouble() / cardNum) + 0.5).toInt()
        for (i in 0 until iNum) {
            j = i * cardNum
            val linear = LinearLayout(this@ReleaseDemandActivity)
            linear.orientation = LinearLayout.HORIZONTAL
            linear.gravity = Gravity.LEFT
            while (j < i * cardNum + cardNum) {
                // Allows one index past the last file, for the add tile.
                if (j >= fileList!!.size + 1) {
                    break
                }
                val rechargeLin = LayoutInflater.from(this@ReleaseDemandActivity).inflate(R.layout.view_imageview, null) as RelativeLayout
                val picImg = rechargeLin.findViewById<ImageView>(R.id.picImg)
                val delPicTv = rechargeLin.findViewById<TextView>(R.id.delPicTv)
                if (j < fileList!!.size) {
                    val file = fileList!![j].file
                    PublicTools.getimagePath(file!!.absolutePath, 600f, 400f, file.absolutePath)
                    // The tile shows a compressed bitmap, while the FileBean keeps the file
                    // itself, which is what submit uploads.
                    val bitmap = PublicTools.compressImage(file.absolutePath)//压缩图片
                    picImg.setImageBitmap(bitmap)
                    picImg.setBackgroundResource(R.color.transparent)
                    // pos is this tile's index into fileList; both the delete button and the long
                    // press pass it on.
                    val pos = j
                    delPicTv.visibility = View.VISIBLE
                    delPicTv.setOnClickListener { showDelPicDialog(pos) }
                    picImg.setOnLongClickListener { showImgOpDialog(pos)
                        true }
                } else {
                    delPicTv.visibility = View.GONE
                    picImg.setImageResource(R.drawable.icon_image_add)
                    initImageView(picImg, true, true, false, AddFileCall())
                }
                linear.addView(rechargeLin)
                val lParams = rechargeLin.layoutParams as LinearLayout.LayoutParams
                val itemWidth = (screenWidth - PublicTools.dip2px(20)) / cardNum
                lParams.width = itemWidth
                lParams.height = itemWidth
                rechargeLin.layoutParams = lParams
                j++
            }
            addImgLin!!.addView(linear, rechargeCardParam)
        }
    }

    /**
     * Each view gets its own Click, but Click holds no state, so all of them behave the same.
     */
    private fun initMonitor() {
        backBtn!!.setOnClickListener(Click())
        supplyTypeRel!!.setOnClickListener(Click())
        submmitBtn!!.setOnClickListener(Click())
        areaRel!!.setOnClickListener(Click())
    }

    /**
     * Tree picker over the locally loaded areaList. Only a leaf click fills areaValueTv and closes
     * the dialog; this listener ignores clicks on other nodes.
     */
    private fun showAreaDialog() {
        if (areaList != null && areaList!!.size != 0) {
            //1.创建Dialog对象
            val dialog = ReviewDialog.getListViewDialog(this@ReleaseDemandActivity, "请选择")
            val listView = dialog.findViewById<ListView>(R.id.listView_dialog)

            var mAdapter: TreeListViewAdapter<*>? = null
            try {
                mAdapter = SimpleTreeAdapter(listView, this@ReleaseDemandActivity, areaList, 0)
                mAdapter.setOnTreeNodeClickListener(object : TreeListViewAdapter.OnTreeNodeClickListener {
                    override fun onClick(node: Node, position: Int) {
                        if (node.isLeaf()) { //叶子节点  传递参数到页面显示
                            // The name joins up to two ancestors and the leaf with no separator:
                            // grandparent "A", parent "B" and leaf "C" give "ABC". A deeper node
                            // keeps only its last three names.
                            var valueStr=""
                            if (node.getParent()!=null){
                                if (node.getParent().getParent()!=null){
                                    valueStr = node.getParent().getParent().getName()
                                }
                                valueStr+= node.getParent().getName()
                            }
                            valueStr+= node.getName()
                            areaValueTv!!.text = valueStr
                            // The node id becomes the area id that submit reads.
                            areaValueTv!!.tag = node.getId()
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
            ToastView.ToastShow(this@ReleaseDemandActivity, "暂无信息可选", Toast.LENGTH_SHORT)
        }
    }

    /**
     * Long-press menu for the image at pos. Choosing any item deletes it, with the same steps as
     * showDelPicDialog but without a confirmation.
     */
    internal fun showImgOpDialog(pos: Int) {
        if (opList != null && opList!!.size != 0) {

            //1.创建Dialog对象
            val dialog = ReviewDialog.getListViewDialog(this@ReleaseDemandActivity, "请选择")
            val listView = dialog.findViewById<ListView>(R.id.listView_dialog)
            val adapter = PopupListAdapter(this@ReleaseDemandActivity)
            adapter.setData(opList)
            listView.adapter = adapter
            listView.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(arg0: AdapterView<*>, arg1: View, arg2: Int, arg3: Long) {
                    // The size check skips the delete when pos is past the end of fileList.
                    if (fileList != null && fileList!!.size > pos) {
                        val file = fileList!![pos].file
                        if (file!!.exists()) {
                        file.delete()
                    }
                        if (picDelMap == null) {
                            picDelMap = HashMap<String, Any>()
                        } else {
                            picDelMap!!.clear()
                        }
                        picDelMap!!.put("id", SharedPreFerencesTools.getUserId())
                        // imageId is read before removeAt, because removing shifts later entries
                        // down one index.
                        picDelMap!!.put("image_id", fileList!![pos].imageId)
                        picDelMap!!.put("model_id", 1)//图片类型 市场供求传1
                        // PicDel ignores the reply, so the tile is removed locally whether or not
                        // the server delete succeeds.
                        ZLApplication.getInstance().doCommand("supply_pic_del")

                        // Remove, then redraw: setImgData reassigns every tile's index, so later
                        // positions stay correct.
                        fileList!!.removeAt(pos)
                        setImgData()
                    }
                    dialog.dismiss()
                }
            }
            dialog.show()
        } else {
            ToastView.ToastShow(this@ReleaseDemandActivity, "暂无信息可选", Toast.LENGTH_SHORT)
        }
    }

    /**
     * Confirmation dialog for the delete button on an image tile; pressing OK runs the same delete
     * steps as the long-press menu.
     */
    internal fun showDelPicDialog(pos: Int) {
        //1.创建Dialog对象
        val dialog = ReviewDialog.getTwoBtnDialog(this@ReleaseDemandActivity, "提示", resources.getString(R.string.pic_tip_del))
        val okBtn = dialog.findViewById<Button>(R.id.ok)
        okBtn.setOnClickListener {
            if (fileList != null && fileList!!.size > pos) {
                val file = fileList!![pos].file
                if (file!!.exists()) {
                    file.delete()
                }
                if (picDelMap == null) {
                    picDelMap = HashMap<String, Any>()
                } else {
                    picDelMap!!.clear()
                }
                picDelMap!!.put("id", SharedPreFerencesTools.getUserId())
                picDelMap!!.put("image_id", fileList!![pos].imageId)
                picDelMap!!.put("model_id", 1)
                ZLApplication.getInstance().doCommand("supply_pic_del")

                fileList!!.removeAt(pos)
                setImgData()
            }
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Same tree picker as showAreaDialog, but it writes to supplyTypeTv and uses categoryList,
     * which was loaded once in initData.
     */
    private fun showCategoryDialog() {
        if (categoryList != null && categoryList!!.size != 0) {
            //1.创建Dialog对象
            val dialog = ReviewDialog.getListViewDialog(this@ReleaseDemandActivity, "请选择")
            val listView = dialog.findViewById<ListView>(R.id.listView_dialog)

            var mAdapter: TreeListViewAdapter<*>? = null
            try {
                mAdapter = SimpleTreeAdapter(listView, this@ReleaseDemandActivity, categoryList, 0)
                mAdapter.setOnTreeNodeClickListener(object : TreeListViewAdapter.OnTreeNodeClickListener {
                    override fun onClick(node: Node, position: Int) {
                        if (node.isLeaf()) { //叶子节点  传递参数到页面显示
                            var valueStr=""
                            if (node.getParent()!=null){
                                if (node.getParent().getParent()!=null){
                                    valueStr = node.getParent().getParent().getName()
                                }
                                valueStr+= node.getParent().getName()
                            }
                            valueStr+= node.getName()
                            supplyTypeTv!!.text = valueStr
                            supplyTypeTv!!.tag = node.getId()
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
            ToastView.ToastShow(this@ReleaseDemandActivity, "暂无信息可选", Toast.LENGTH_SHORT)
        }
    }

    /**
     * Receives picks from AreaAllActivity (1001) and CategoryListActivity (1002), matching the
     * request codes in Click. The ids are stored in the tags as Int, which submit casts back; a
     * missing id reads as 0 from getInt.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, mIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, mIntent)
        if (resultCode == RESULT_OK && mIntent != null && mIntent.extras != null) {
            val bundle = mIntent.extras
            if (requestCode == 1001) {//地区
                val areaName = bundle!!.getString("areaName")
                val areaId = bundle.getInt("areaId")

                areaValueTv!!.text= areaName
                areaValueTv!!.tag = areaId
                Logger.i("Litest", "获取到地区  " + areaName + "  " + areaId)
            } else if (requestCode == 1002) {//类别
                val categoryName = bundle!!.getString("categoryName")
                val categoryId = bundle.getInt("categoryId")

                supplyTypeTv!!.text = categoryName
                supplyTypeTv!!.tag = categoryId
                Logger.i("Litest", "获取到类别  " + categoryName + "  " + categoryId)
            }
        }
    }

    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            // Hides the keyboard before acting on any click.
            PublicTools.closeBoard(this@ReleaseDemandActivity, v)
            when (v.id) {
                R.id.backBtn -> finish()
                R.id.supplyTypeRel -> {
                    // The category list shown depends on the radio choice at the time of the
                    // click, so changing the radio later does not reset a category already picked.
                    if (radioBtn3!!.isChecked){
                        categoryNameStr="设计需求分类"
                    }else{
                        categoryNameStr="供求分类"
                    }
                    //跳转到类别选择列表界面，没有采用树状布局
                    val intent = Intent().setClass(this@ReleaseDemandActivity, CategoryListActivity::class.java)
                    intent.putExtra("categoryType",categoryNameStr)
                    startActivityForResult(intent, 1002)
                }
                R.id.areaRel ->{
                    val intent = Intent().setClass(this@ReleaseDemandActivity, AreaAllActivity::class.java)
                    intent.putExtra("type", 0)
                    startActivityForResult(intent, 1001)
                }
                R.id.submmitBtn->{
                    // trim with it <= ' ' strips spaces and control characters from both ends.
                    val releaseTitleStr = releaseTitleTv!!.text.toString().trim { it <= ' ' }
                    val fuTitleStr = fuTitleTv!!.text.toString().trim{ it <= ' '}
                    val supplyTypeStr = supplyTypeTv!!.text.toString().trim { it <= ' ' }
                    val classDescStr = classDescTv!!.text.toString().trim { it <= ' ' }
                    val priceStr = priceTv!!.text.toString().trim { it <= ' ' }
                    val telStr = telTv!!.text.toString().trim { it <= ' ' }
                    val nameStr = nameTv!!.text.toString().trim { it <= ' ' }
                    // Checks run in a fixed order: title, phone, images, then category and area;
                    // only the first failure is reported.
                    if (TextUtils.isEmpty(releaseTitleStr)) {
                        ToastView.ToastShow(this@ReleaseDemandActivity, "标题不能为空", Toast.LENGTH_SHORT)
                        PublicTools.Animshake(releaseTitleTv!!)
                        return
                    }else if (TextUtils.isEmpty(telStr)) {
                        ToastView.ToastShow(this@ReleaseDemandActivity, "电话不能为空", Toast.LENGTH_SHORT)
                        PublicTools.Animshake(telTv!!)
                        return
                    }
                    // At least one image is required. Category and area are judged by their tags,
                    // which only a picker result, a tree pick or updateView sets.
                    if (fileList != null && fileList!!.size != 0) {

                        if (supplyTypeTv!!.tag == null) {
                            ToastView.ToastShow(this@ReleaseDemandActivity, "请选择分类", Toast.LENGTH_SHORT)
                            PublicTools.Animshake(supplyTypeRel!!)
                            return
                        }
                        else  if (areaValueTv!!.tag == null) {
                            ToastView.ToastShow(this@ReleaseDemandActivity, "请选择所在区域", Toast.LENGTH_SHORT)
                            PublicTools.Animshake(areaRel!!)
                            return
                        }

                        // Clearing drops the gain keys and any earlier submit's keys. For example,
                        // submitting 2 images after 3 leaves no stale image_url2.
                        if (supplyMap == null) {
                            supplyMap = HashMap<String, Any>()
                        } else {
                            supplyMap!!.clear()
                        }
                        showLoadingDialog(resources.getString(R.string.sub_data_tip))

                        // dataId 0 marks a new listing, so dotype becomes "add"; any other id
                        // edits that listing.
                        val dataId = if (demandBean == null) 0 else demandBean!!.id//0表示添加

                        supplyMap!!.put("id", SharedPreFerencesTools.getUserId())
                        supplyMap!!.put("supply_id", dataId)
                        supplyMap!!.put("dotype", if (dataId == 0) "add" else "edit")
                        supplyMap!!.put("title", releaseTitleStr)//标题
                        // The tag is cast to Int; onActivityResult and the tree pickers are the
                        // setters in this class.
                        supplyMap!!.put("cate_id", supplyTypeTv!!.tag as Int)//类别
                        val radioId = if(radioBtn1!!.isChecked()) 0 else if(radioBtn2!!.isChecked()) 1 else 2
                        supplyMap!!.put("is_true", radioId)
                        supplyMap!!.put("price", priceStr)//价格
                        supplyMap!!.put("mobile", telStr)//电话
                        supplyMap!!.put("desc", classDescStr)//描述
                        supplyMap!!.put("contact", nameStr)//联系人姓名
                        supplyMap!!.put("fu_title", fuTitleStr)//描述补充标题
                        // One key per file by index: 3 files give image_url0, image_url1 and
                        // image_url2, in fileList order.
                        for (i in fileList!!.indices){
                            supplyMap!!.put("image_url$i",fileList!![i].file!!)
                        }
                        supplyMap!!.put("area", areaValueTv!!.tag as Int)//所在区域
                        supplyMap!!.put("longitude", MyApplication.INSTANCE.locationLan)//经度
                        supplyMap!!.put("latitude", MyApplication.INSTANCE.locationLat)//纬度
                        showLoadingDialog("正在提交数据，请稍候...")
                        // Runs supply_my again; the command reads this rebuilt supplyMap through
                        // SupplyMy.getMap.
                        ZLApplication.getInstance().doCommand("supply_my")
                    }else{
                        ToastView.ToastShow(this@ReleaseDemandActivity, "图片不能为空", Toast.LENGTH_SHORT)
                    }
                }
            }

        }
    }

    /**
     * Callbacks for the supply_my command, used both for the initial gain request and for submits.
     */
    private inner class SupplyMy : SupplyMyCore {
        override fun onStart(reqMap: Map<String, Any>) {}

        override fun getMap(): MutableMap<String, Any>? {
            return supplyMap
        }

        /**
         * Tells requests apart only by the dotype still in supplyMap, so supplyMap must not be
         * rebuilt while a request is pending.
         */
        override fun onFinish(code: Int, message: String, myBean: MyDemandBean) {
            dismissLoadingDialog()
            // Only code 1 counts as success.
            if (code == 1) {
                val typeStr =MapUtil.getString(supplyMap!!,"dotype")
                if(typeStr=="add" || typeStr=="edit") {
                    val intent = Intent()
                    //告知调用者成功
                    setResult(RESULT_OK, intent)
                    // Refreshes the list screen through its static INSTANCE when one exists, then
                    // closes this screen.
                    if (MyDemandActivity.INSTANCE != null) {
                        MyDemandActivity.INSTANCE!!.refreshData()
                    }
                    finish()
                    ToastView.ToastShow(this@ReleaseDemandActivity, message, Toast.LENGTH_SHORT)
                }else{
                    // Gain reply: the returned bean replaces demandBean and fills the form.
                    demandBean = myBean
                    updateView()
                }
            } else {
                val typeStr =MapUtil.getString(supplyMap!!,"dotype")
                if(typeStr=="add" || typeStr=="edit") {
                    ToastView.ToastShow(this@ReleaseDemandActivity, message, Toast.LENGTH_SHORT)
                }
            }
        }

        /**
         * Network or parsing errors are handled the same way: a toast for add or edit, nothing for
         * gain.
         */
        override fun onError(e: Exception) {
            dismissLoadingDialog()
            val typeStr =MapUtil.getString(supplyMap!!,"dotype")
            if(typeStr=="add" || typeStr=="edit") {
                ToastView.ToastShow(this@ReleaseDemandActivity, "提交失败，请稍后重试", Toast.LENGTH_SHORT)
            }
        }
    }

    /**
     * Callbacks for the supply_type command. Its getMap returns the shared supplyMap, and a reply
     * with a code other than 1 shows the message; errors are ignored.
     */
    private inner class SupplyType : SupplyTypeCore {
        override fun onStart(reqMap: Map<String, Any>) {}

        override fun getMap(): MutableMap<String, Any>? {
            return supplyMap
        }

        override fun onFinish(code: Int, message: String, dataMap: Map<String, Any>) {
            if (code != 1) {
                ToastView.ToastShow(this@ReleaseDemandActivity, message, Toast.LENGTH_SHORT)
            }
        }

        override fun onError(e: Exception) {}
    }

    /**
     * Receives a file picked through the add tile and appends it. The new entry carries only the
     * file, so dataId and imageId keep FileBean's defaults.
     */
    private inner class AddFileCall : AddImgCall {
        override fun returnFile(type: Int, file: File) {
            if (fileList == null) {
                fileList = ArrayList<FileBean>()
            }
            val bean = FileBean()
            bean.file = file
            fileList!!.add(bean)
            setImgData()
        }
    }

    /**
     * Callbacks for supply_pic_del; the request comes from picDelMap, and both the reply and
     * errors are ignored.
     */
    private inner class PicDel : SupplyPicDelCore {
        override fun onStart(reqMap: Map<String, Any>) {}
        override fun getMap(): MutableMap<String, Any>? {
            return picDelMap
        }

        override fun onFinish(code: Int, message: String) {}
        override fun onError(e: Exception) {}
    }
}
