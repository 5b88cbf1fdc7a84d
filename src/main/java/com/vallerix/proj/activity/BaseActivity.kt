/*
 * Gives screens shared helpers: a reusable loading dialog, a bottom or centered DialogFragment, a
 * photo flow that fills an ImageView or an AddImgCall from the album or the camera, and spinners
 * backed by selectable trees. The photo flow starts with an ImageView click that calls showDialog.
 * Its onViewCreate callback stores the crop, album and recognition flags and the target view in
 * activity fields, then initPhoto wires the dialog buttons. On API 23 and up each button checks
 * runtime permissions and either launches the picker or camera at once or resumes through
 * onRequestPermissionsResult and handlePermissionResult. onActivityResult reads the same fields,
 * may detour through CropImageActivity, and delivers the file; results whose request code carries
 * a fragment index go to that fragment and its children instead.
 */
package com.vallerix.proj.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.util.DisplayMetrics
import android.util.Log
import android.view.ContextMenu
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.ab.util.AbFileUtil
import com.ab.util.AbStrUtil
import com.vallerix.proj.MyApplication
import com.vallerix.proj.R
import com.vallerix.proj.adapter.ZLTreeAdapter
import com.vallerix.proj.bll.assist.dict.DataDictTree
import com.vallerix.proj.bll.assist.dict.XzqhDictTree
import com.vallerix.proj.bll.assist.dict.ZLEmptyDataDict
import com.vallerix.proj.bll.assist.tree.MultiSelectTree
import com.vallerix.proj.bll.assist.tree.SelectTree
import com.vallerix.proj.bll.assist.tree.ZLTree
import com.vallerix.proj.call.AddImgCall
import com.vallerix.proj.data.SQLiteDBAreaInfo
import com.vallerix.proj.data.SQLiteDBHelper
import com.vallerix.proj.fragment.BaseFragment
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PermissionUtils
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.view.CustomDialog
import com.vallerix.proj.view.ToastView
import com.vallerix.proj.widget.XSpinner

import java.io.File
import java.util.Arrays

open class BaseActivity : FragmentActivity() {
    /**
     * Holds the DialogFragment opened by showDialog; dismissDialog clears it, so a second dismiss
     * does nothing.
     */
    private var mBaseDialog: BaseDialog? = null
    private var loadingDialog: CustomDialog? = null
    /**
     * Set only when the picker dialog's view is created; onActivityResult ignores image results
     * while it is still null.
     */
    private var curImgView: ImageView? = null       // 当前获取图片的View
    private var PHOTO_DIR: File? = null    //相机拍照后放置图片的目录
    private var mCurrentPhotoFile: File? = null    //照相机拍照得到的图片
    private var mFileName: String? = null
    private var mAvatarView: View? = null    //头像view
    private var mNeedCrop = false
    private var mNeedAblm = false
    private var mNeedRecog = false
    /**
     * BaseDialog sizes itself from these values; with the default 320 and a padding of 40 the
     * dialog is 280 pixels wide.
     */
    var diaplayWidth = 320
    var diaplayHeight = 480
    /**
     * Written by doTakePhoto before the camera is launched, and read back when the
     * CAMERA_WITH_DATA result arrives, because the camera writes to that file rather than
     * returning a path.
     */
    protected var mCurrentPhotoFilePath: String? = ""
    /**
     * When null, a finished image is shown in curImgView and its File is stored in the view's tag;
     * otherwise the File goes to returnFile and the view is left unchanged.
     */
    private var addImgCall: AddImgCall? = null

    companion object {
        /**
         * All three codes are below 0x10000, so requestCode shr 16 is 0 and onActivityResult
         * handles them itself instead of routing them to a fragment.
         */
        private val PHOTO_PICKED_WITH_DATA = 3021
        private val CAMERA_WITH_DATA = 3023
        private val CAMERA_CROP_DATA = 3022
        /**
         * A Handler built with no argument binds to the Looper of the thread that first
         * initializes this companion object.
         */
        var handle = Handler()

        /**
         * Finishing the caller right after starting the target keeps the caller off the back
         * stack.
         */
        fun intent2Page(act: Activity, act2: Class<*>) {
            val missionIntent = Intent(act, act2)
            act.startActivity(missionIntent)
            act.finish()
        }
    }

    /**
     * These codes come back in onRequestPermissionsResult, which passes them to
     * handlePermissionResult to resume the album or camera action once access is granted.
     */
    val PERMISSIONS_STORAGE = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    val REQUEST_STORAGE = 1002    //存储权限

    val PERMISSION_CAMERA = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    val REQUEST_CAMERA = 1003    //相机权限
    val PERMISSION_CALL = arrayOf(Manifest.permission.CALL_PHONE)
    val REQUEST_CALL = 1004    //拨号权限

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Creates the CustomDialog once and reuses it on later calls, so only the text changes between
     * calls.
     */
    fun showLoadingDialog(text: String) {
        if (loadingDialog == null) {
            loadingDialog = CustomDialog(this, R.style.custom_dialog_dim_enabled, R.layout.dialog_loading)
        }
        loadingDialog!!.show()

        val tv = loadingDialog!!.findViewById(R.id.loading_dialog_tv) as TextView
        tv.text = text
        // The back key can cancel the dialog, but a touch outside it cannot.
        loadingDialog!!.setCanceledOnTouchOutside(false)
        loadingDialog!!.setCancelable(true)
    }

    /**
     * Leaves loadingDialog set, so the next showLoadingDialog reuses the same instance.
     */
    fun dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
    }

    /**
     * Back is handled on ACTION_DOWN by finishing the activity and returning true, so the
     * superclass never sees it; every other key is passed on to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            finish()
        } else {
            return super.onKeyDown(keyCode, event)
        }
        return true
    }

    /**
     * Masking with 0xffff removes the fragment index from the high 16 bits, so the fragment
     * receives its own code, for example 0x10BCD becomes 0x0BCD. The recursion passes the result
     * to every non-null child fragment at any depth.
     */
    private fun handleResult(frag: Fragment, requestCode: Int, resultCode: Int, data: Intent?) {
        frag.onActivityResult(requestCode and 0xffff, resultCode, data)
        val frags = frag.childFragmentManager.fragments
        if (frags != null) {
            for (f in frags) {
                if (f != null) {
                    handleResult(f, requestCode, resultCode, data)
                }
            }
        }
    }

    /**
     * 初始化对话框
     *
     * @param viewRes
     * @param listener
     */
    fun showDialog(id: Int, viewRes: Int, paddingWidth: Int, listener: BaseFragment.OnBaseDialogListener?) {
        // The tag is always "DIALOGBOTTOM" whatever the id, and a new BaseDialog replaces the
        // reference on every call.
        mBaseDialog = BaseDialog(id, viewRes, paddingWidth, listener)
        //调用这个方法会自动执行onCreateDialog方法，是一个Fragment类型，和我们新建一个Fragment没什么两样
        mBaseDialog!!.show(supportFragmentManager, "DIALOGBOTTOM")
    }

    /**
     * Setting the field to null afterwards makes repeated dismiss calls harmless.
     */
    fun dismissDialog() {
        if (mBaseDialog != null) {
            mBaseDialog!!.dismiss()
            mBaseDialog = null
        }
    }

    /**
     * 初始化头像上传的控件，供调用
     */
    protected fun initImageView(imageView: ImageView, needCrop: Boolean, needAblm: Boolean, needRecog: Boolean) {
        imageView.setOnClickListener {
            showDialog(1, R.layout.dialog_pic_choose_avatar, 40, object : BaseFragment.OnBaseDialogListener {
                override fun onViewCreate(view: View?) {
                    Logger.i("Litest", "回调显示Dialog")
                    mNeedCrop = needCrop
                    mNeedAblm = needAblm
                    mNeedRecog = needRecog
                    mAvatarView = view
                    curImgView = imageView
                    addImgCall = null
                    initPhoto()//初始化图片上传的Dialog
                }
            })
        }
    }

    /**
     * Same flow as the overload above, except the finished file goes to imgCall.returnFile and is
     * not drawn into the ImageView.
     */
    protected fun initImageView(imageView: ImageView, needCrop: Boolean, needAblm: Boolean, needRecog: Boolean, imgCall: AddImgCall) {
        imageView.setOnClickListener {
            showDialog(1, R.layout.dialog_pic_choose_avatar, 40, object : BaseFragment.OnBaseDialogListener {
                override fun onViewCreate(view: View?) {
                    Logger.i("Litest", "回调显示Dialog")
                    mNeedCrop = needCrop
                    mNeedAblm = needAblm
                    mNeedRecog = needRecog
                    mAvatarView = view
                    curImgView = imageView
                    addImgCall = imgCall
                    initPhoto()//初始化图片上传的Dialog
                }
            })
        }
    }

    /**
     * 初始化图片上传的点击事件
     */
    private fun initPhoto() {
        val photo_dir = AbFileUtil.getDefaultImageDownPathDir()
        if (AbStrUtil.isEmpty(photo_dir)) {
            ToastView.ToastShow(this, "存储卡不存在", 1)
        } else {
            PHOTO_DIR = File(photo_dir)
        }

        // mAvatarView must be the inflated dialog layout that contains the three button ids;
        // initPhoto is only called from onViewCreate, after that view is set.
        val albumButton = mAvatarView!!.findViewById(R.id.choose_album) as Button
        val camButton = mAvatarView!!.findViewById(R.id.choose_cam) as Button
        val cancelButton = mAvatarView!!.findViewById(R.id.choose_cancel) as Button

        // With album picking off, only the camera and cancel buttons stay visible.
        if (!mNeedAblm) {
            albumButton.visibility = View.GONE
        }

        // The dialog is dismissed first. If the storage permissions are missing,
        // requestMorePermission asks for them with REQUEST_STORAGE, and the grant path later calls
        // doPickPhotoStorage.
        albumButton.setOnClickListener {
            dismissDialog()
            if (Build.VERSION.SDK_INT >= 23) {
                if (ActivityCompat.checkSelfPermission(this@BaseActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this@BaseActivity.baseContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    doPickPhotoStorage()
                } else {//申请读写SDCard的权限
                    requestMorePermission(this@BaseActivity, PERMISSIONS_STORAGE, REQUEST_STORAGE)
                }
            } else {
                doPickPhotoStorage()
            }
        }

        // Camera capture needs both storage access and the camera, since the photo is written to a
        // file. A grant under REQUEST_CAMERA resumes with doPickPhotoAction.
        camButton.setOnClickListener {
            dismissDialog()
            if (Build.VERSION.SDK_INT >= 23) {
                if (ActivityCompat.checkSelfPermission(this@BaseActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this@BaseActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this@BaseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {//拍照
                    doPickPhotoAction()
                } else {//申请读写SDCard和照相的权限
                    requestMorePermission(this@BaseActivity, PERMISSION_CAMERA, REQUEST_CAMERA)
                }
            } else {
                doPickPhotoAction()
            }
        }

        cancelButton.setOnClickListener { dismissDialog() }
    }

    /**
     * FragmentActivity puts a fragment's position plus one in the upper 16 bits of the code. For
     * example 0x20001 gives index 2, which selects fragments[1]. The superclass is not called, so
     * this method does the routing and returns.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, mIntent: Intent?) {
        val fm = supportFragmentManager
        val index = requestCode shr 16
        if (index != 0) {
            val index2 = index - 1
            // An index outside the current fragment list only logs a warning, and the result is
            // dropped.
            if (fm.fragments == null || index2 < 0 || index2 >= fm.fragments.size) {
                Log.w("BaseActivity", "Activity result fragment index out of range: 0x" + Integer.toHexString(requestCode))
                return
            }
            val frag = fm.fragments[index2]
            if (frag == null) {
                Log.w("BaseActivity", "Activity result no fragment exists for index: 0x" + Integer.toHexString(requestCode))
            } else {
                handleResult(frag, requestCode, resultCode, mIntent)
            }
            return
        }

        //图片上传
        if (resultCode == Activity.RESULT_OK) {
            if (curImgView != null) {//不等于空才走下边
                // Gallery result: the content URI is turned into a file path through the media
                // store. That path goes to the cropper when mNeedCrop is set, or is decoded
                // straight into a bitmap.
                if (requestCode == PHOTO_PICKED_WITH_DATA) {
                    val uri = mIntent!!.data
                    var currentFilePath: String? = this.getPath(uri!!)//获取路径

                    if (!AbStrUtil.isEmpty(currentFilePath)) {
                        if (mNeedCrop) {
                            val intent = Intent(this, CropImageActivity::class.java)
                            intent.putExtra("PATH", currentFilePath)
                            startActivityForResult(intent, CAMERA_CROP_DATA)
                        } else {
                            val bitmap = BitmapFactory.decodeFile(currentFilePath, null)
                            if (addImgCall == null) {
                                curImgView!!.setImageBitmap(bitmap)
                                curImgView!!.tag = File(currentFilePath!!)
                            } else {
                                addImgCall!!.returnFile(0, File(currentFilePath!!))
                            }
                        }

                    } else {
                        // getPath returned null or an empty string, for example for a URI with no
                        // authority.
                        ToastView.ToastShow(this, "未在存储卡中找到这个文件", 1)
                    }
                } else if (requestCode == CAMERA_WITH_DATA) {
                    val currentFilePath = mCurrentPhotoFilePath
                    if (mNeedCrop) {
                        val intent = Intent(this, CropImageActivity::class.java)
                        intent.putExtra("PATH", currentFilePath)
                        startActivityForResult(intent, CAMERA_CROP_DATA)
                    } else {
                        // The source and destination arguments are the same path, with 680 by 424
                        // as the size limits.
                        PublicTools.getimagePath(currentFilePath, 680f, 424f, currentFilePath)//若图片过大，生成压缩图
                        val bitmap = PublicTools.compressImage(currentFilePath)//压缩优化

                        if (addImgCall == null) {
                            curImgView!!.setImageBitmap(bitmap)
                            curImgView!!.tag = File(currentFilePath)
                        } else {
                            addImgCall!!.returnFile(0, File(currentFilePath))
                        }

                    }
                    if (mNeedRecog) {
                    }
                } else if (requestCode == CAMERA_CROP_DATA) {
                    // CropImageActivity returns the cropped file's location in the "PATH" extra,
                    // the same key used to send it the source path.
                    val path = mIntent!!.getStringExtra("PATH")
                    val bitmap = BitmapFactory.decodeFile(path, null)
                    if (addImgCall == null) {
                        curImgView!!.setImageBitmap(bitmap)
                        curImgView!!.tag = File(path)
                    } else {
                        addImgCall!!.returnFile(0, File(path))
                    }
                }
            }
        }
    }

    private fun doPickPhotoStorage() {
        try {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA)
        } catch (e: ActivityNotFoundException) {
            ToastView.ToastShow(baseContext, "没有找到照片", 1)
        }

    }

    /**
     * The photo is saved under PHOTO_DIR on external storage, so capture only starts when that
     * storage is mounted.
     */
    private fun doPickPhotoAction() {
        val cameraIsCanUse = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        if (cameraIsCanUse) {
            doTakePhoto()
        } else {
            ToastView.ToastShow(baseContext, "没有可用的存储卡", 1)
        }
    }

    /**
     * The name comes from the current time in milliseconds, such as 1234567890123.jpg, so each
     * capture gets its own file. The path is stored before the intent is sent so onActivityResult
     * can find it.
     */
    protected fun doTakePhoto() {
        try {
            mFileName = "${System.currentTimeMillis()}.jpg"
            mCurrentPhotoFile = File(PHOTO_DIR, mFileName!!)//给新照的照片文件命名

            mCurrentPhotoFilePath = mCurrentPhotoFile!!.path
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(mCurrentPhotoFile))
            // Any exception while building or starting the capture intent ends in the same toast.
            startActivityForResult(intent, CAMERA_WITH_DATA)
        } catch (e: Exception) {
            ToastView.ToastShow(baseContext, "未找到系统相机程序", 1)
        }

    }

    /**
     * 方法描述：根据相册的URI取得实际路径
     */
    fun getPath(uri: Uri): String? {
        if (AbStrUtil.isEmpty(uri.authority)) {
            return null
        }
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = managedQuery(uri, projection, null, null, null)
        val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        cursor.moveToFirst()
        return cursor.getString(column_index)
    }

    /**
     * The spinner's tag starts as an empty string, and MySpinnerAdapter.getView later replaces it
     * with the selected item's code. A null spinner or dictionary only logs and leaves the spinner
     * untouched.
     */
    protected fun initSpinerView(spinner: XSpinner?, ddic: DataDictTree?) {
        if (spinner != null && ddic != null) {
            spinner.tag = ""
            val tree = SelectTree.parse(ddic)
            val adapter = MySpinnerAdapter(spinner, tree)
            spinner.adapter = adapter
            spinner.setOnCreateContextMenuListener(adapter)
        } else {
            Logger.d("Litest", "spinner keys values is null")
            return
        }
    }

    /**
     * The root gets an empty dictionary entry first, then one node for each area whose parentId is
     * 0. Each area node is marked as a parent so it can be expanded, and its children are fetched
     * later by MyMultiSpinnerAdapter.loadChildTreeOf.
     */
    protected fun initMultiSpinerView(spinner: XSpinner, qhdm: String, sl: String, el: String) {
        val tree = MultiSelectTree(null)
        //切换获取列表数据
        val areaList = SQLiteDBAreaInfo.getAreaAllList(SQLiteDBHelper.getInstance(), " where parentId=0")
        val dict = ZLEmptyDataDict()
        MultiSelectTree.parse(dict, tree)

        if (areaList != null && areaList.size != 0) {
            (0..areaList.size - 1).forEach {
                val t1 = XzqhDictTree("" + areaList[it].id, areaList[it].name)
                t1.id = "" + areaList[it].id
                t1.isParent = true
                MultiSelectTree.parse(t1, tree)
            }
        }

        val adapter = MyMultiSpinnerAdapter(spinner, tree, qhdm, sl, el)
        spinner.adapter = adapter
        spinner.setOnCreateContextMenuListener(adapter)
    }

    /**
     * Arrays.toString puts the raw permission names into the message, and the positive button runs
     * the given listener.
     */
    private fun showExplainDialog(permission: Array<String>, onClickListener: DialogInterface.OnClickListener?) {
        AlertDialog.Builder(baseContext)
                .setTitle("申请权限")
                .setMessage("我们需要" + Arrays.toString(permission) + "权限")
                .setPositiveButton("确定", onClickListener)
                .show()
    }

    /**
     * The positive button opens the app's system settings page through PermissionUtils; the
     * negative button only closes the dialog.
     */
    private fun showToAppSettingDialog() {
        AlertDialog.Builder(this@BaseActivity)
                .setTitle("帮助")
                .setMessage("当前应用缺少必要权限。\n\n请点击\"设置\"-\"权限\"-打开所需权限。\n\n最后点击两次后退按钮，即可返回。")
                .setPositiveButton("设置") { dialog, which -> PermissionUtils.toAppSetting(baseContext) }
                .setNegativeButton("取消", null)
                .show()
    }

    /**
     * 自定义权限申请回调
     *
     * @param mContext    上下文
     * @param permissions 申请的权限组
     * @param requestCode 请求码
     */
    fun requestMorePermissionCustom(mContext: Context?, permissions: Array<String>?, requestCode: Int?) {
        PermissionUtils.onRequestMorePermissionsResult(mContext, permissions, object : PermissionUtils.PermissionCheckCallBack {
            override fun onHasPermission() {
                handlePermissionResult(requestCode?.toInt() ?: 0)
            }

            override fun onUserHasAlreadyTurnedDown(vararg permission: String) {
                Toast.makeText(mContext, "无相关授权将会导致系统部分功能无法使用", Toast.LENGTH_SHORT).show()
            }

            override fun onUserHasAlreadyTurnedDownAndDontAsk(vararg permission: String) {
                showToAppSettingDialog()
            }
        })
    }

    /**
     * 申请权限使用
     *
     * @param mContext    上下文
     * @param permissions 申请的权限组
     * @param requestCode 请求码
     */
    fun requestMorePermission(mContext: Context, permissions: Array<String>, requestCode: Int) {
        PermissionUtils.checkAndRequestMorePermissions(mContext, permissions, requestCode, object : PermissionUtils.PermissionRequestSuccessCallBack {
            override fun onHasPermission() {
                handlePermissionResult(requestCode)
            }
        })
    }

    /**
     *  处理具体请求功能
     *
     * @param requestCode 请求码
     */
    private fun handlePermissionResult(requestCode: Int) {
        if (requestCode == REQUEST_STORAGE) {//存储
            doPickPhotoStorage()
        } else if (requestCode == REQUEST_CAMERA) {//拍照
            doPickPhotoAction()
        }
    }

    /**
     * Only the storage and camera codes are checked again through requestMorePermissionCustom;
     * other codes only reach the superclass.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_STORAGE) {//SDcard权限，如果点击不再现实，则给出帮助弹框
            requestMorePermissionCustom(this, permissions, requestCode)
        } else if (requestCode == REQUEST_CAMERA) {//拍照
            requestMorePermissionCustom(this, permissions, requestCode)
        }
    }

    /**
     * 自定义对话框类,继承于DialogFragment(只是其中一种选择，也可以继承于Fragment)
     *
     * @param id
     * 0=Dialog 1=Dialog_bottom 2=Dialog_center
     */
    @SuppressLint("ValidFragment")
    class BaseDialog(private var id: Int, private var viewRes: Int, private var paddingWidth: Int, private var mListener: BaseFragment.OnBaseDialogListener?) : DialogFragment() {

        // 每个Dialog Fragment都有一个自己的view，要显示在Fragment上的内容都要设置到这个view上面
        // 这个函数就是界面一开始初始化时调用的
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            // Builds a title-less window on a black background, REQUEST_STORAGE-independent of
            // content, with a width of diaplayWidth minus paddingWidth. An id of 1 places it at
            // the bottom, 2 in the center, and any other id keeps the default gravity.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val window = dialog.window
            window.setBackgroundDrawable(ColorDrawable(Color.BLACK))
            val lp = window.attributes
            lp.width = (activity as BaseActivity).diaplayWidth - paddingWidth

            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
            window.setAttributes(lp)
            if (id == 1) {
                window.setGravity(Gravity.BOTTOM)
            } else if (id == 2) {
                window.setGravity(Gravity.CENTER)
            }
            window.setWindowAnimations(android.R.style.Animation_Dialog)
            return inflater.inflate(viewRes, container)
        }

        /**
         * The listener gets the dialog's root view only after the view exists, which is what lets
         * initPhoto find the buttons.
         */
        override fun onActivityCreated(arg0: Bundle?) {
            super.onActivityCreated(arg0)
            if (mListener != null) {
                mListener!!.onViewCreate(view)
            }
        }

        /**
         * This runs after onCreateView, so it overrides the width set there. A centered dialog
         * keeps diaplayWidth minus the padding with wrapped height, while every other id spans the
         * full screen width at its current height.
         */
        override fun onStart() {
            super.onStart()
            val dm = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(dm)
            if (id == 2) {
                dialog.window.setLayout((activity as BaseActivity).diaplayWidth - paddingWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            } else {
                dialog.window.setLayout(dm.widthPixels, dialog.window.attributes.height)
            }
        }
    }

    private inner class DismissClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            dismissDialog()
        }
    }

    /**
     * Calls doTakePhoto right away, with no permission or storage checks.
     */
    private inner class TakePhotoClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            dismissDialog()
            doTakePhoto()
        }
    }

    /**
     * Runs the same pick intent as doPickPhotoStorage, with no permission check.
     */
    private inner class PickPhotoClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            dismissDialog()
            try {
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                startActivityForResult(intent, PHOTO_PICKED_WITH_DATA)
            } catch (e: ActivityNotFoundException) {
                ToastView.ToastShow(baseContext, "没有找到照片", 1)
            }

        }
    }

    /**
     * Same flag-storing flow as initImageView, but the dialog inflates btg_fragment_login, so
     * initPhoto expects that layout to contain the choose_album, choose_cam and choose_cancel ids.
     */
    private inner class ImageClickListener(private val needCrop: Boolean, private val needAblm: Boolean, private val needRecog: Boolean, private val imageView: ImageView) : View.OnClickListener {
        override fun onClick(v: View) {
            showDialog(1, R.layout.btg_fragment_login, 40, object : BaseFragment.OnBaseDialogListener {
                override fun onViewCreate(view: View?) {
                    mNeedCrop = needCrop
                    mNeedAblm = needAblm
                    mNeedRecog = needRecog
                    mAvatarView = view
                    curImgView = imageView
                    addImgCall = null
                    initPhoto()//初始化图片上传的Dialog
                }
            })
        }
    }

    /**
     * Like ImageClickListener, but the finished file goes to imgCall.
     */
    private inner class ImageWithCallClickListener(private val needCrop: Boolean, private val needAblm: Boolean, private val needRecog: Boolean, private val imageView: ImageView, private val imgCall: AddImgCall) : View.OnClickListener {
        override fun onClick(v: View) {
            showDialog(1, R.layout.btg_fragment_login, 40, object : BaseFragment.OnBaseDialogListener {
                override fun onViewCreate(view: View?) {
                    mNeedCrop = needCrop
                    mNeedAblm = needAblm
                    mNeedRecog = needRecog
                    mAvatarView = view
                    curImgView = imageView
                    addImgCall = imgCall
                    initPhoto()//初始化图片上传的Dialog
                }
            })
        }
    }

    /**
     * Callback for a finished MultiSelectTree load.
     */
    interface OnTreeLoaded {
        fun onLoadFinish(multiSelectTree: MultiSelectTree)    //树形加载完成回调事件
    }

    /**
     * The extra area-code and label strings are only stored here.
     */
    private inner class MyMultiSpinnerAdapter(spinner: XSpinner, root: SelectTree, private val qhdm: String, private val sl: String, private val el: String) : MySpinnerAdapter(spinner, root) {
        private var onTreeLoaded: OnTreeLoaded? = null

        init {
            loadInitTree()
        }

        private fun loadInitTree() {

        }

        /**
         * Fetches the children of a node whose code must be numeric, or parseInt throws
         * NumberFormatException. Each child goes into the select tree through parse and is also
         * added as a separate XzqhDictTree to the node's mDictTree. With no children, the node
         * stops being a parent and the load is reported finished.
         */
        override fun loadChildTreeOf(tree: ZLTree<*>) {
            if (tree is MultiSelectTree) {
                //切换获取列表数据
                val areaList = SQLiteDBAreaInfo.getAreaAllList(SQLiteDBHelper.getInstance(), " where parentId=" + Integer.parseInt(tree.code))

                if (areaList != null && areaList.size != 0) {
                    (0..areaList.size - 1).forEach {
                        val t1 = XzqhDictTree("" + areaList[it].id, areaList[it].name)
                        t1.id = "" + areaList[it].id
                        t1.isParent = true

                        MultiSelectTree.parse(t1, tree as MultiSelectTree?)

                        val t2 = XzqhDictTree("" + areaList[it].id, areaList[it].name)
                        t2.id = "" + areaList[it].id
                        t2.isParent = true

                        tree.mDictTree.addChild(t2)
                    }
                } else {
                    tree.setIsParent(false)

                    notifyLoadChildTreeFinish(tree as MultiSelectTree?)
                }
            }
        }
    }

    /**
     * Keeps the current selection itself in mTree and mySelectedItem instead of relying on the
     * spinner's selected position.
     */
    private open inner class MySpinnerAdapter(private val mSpinner: XSpinner?, private val mRoot: SelectTree) : ZLTreeAdapter(mSpinner, mRoot) {
        private var mTree: ZLTree<*>? = null
        private var mySelectedItem: ZLTree<*>? = null

        /**
         * The closed spinner always shows the stored selection, which is taken from the first
         * requested position only when nothing is selected yet. It also writes that node's code
         * into the spinner tag, where callers read the chosen value.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            if (mTree == null) {//若当前选中项为空
                mTree = getItem(position)
                mySelectedItem = mTree
            }
            var convertView = convertView
            if (convertView == null) {
                convertView = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.selected_item, null)
            }
            val tree = mTree as SelectTree?
            val selItem = convertView!!.findViewById(R.id.select_text) as TextView
            selItem.text = tree!!.name
            mSpinner!!.tag = tree.code
            return convertView
        }

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            if (convertView == null) {
                convertView = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.select_list_item, null)
            }

            // Each row's tag is its position, and the row counts as checked only when its node is
            // the same object as mySelectedItem.
            convertView!!.tag = position
            val tree = getItem(position) as SelectTree
            val icon = convertView.findViewById(R.id.tree_item_icon) as ImageView
            val text = convertView.findViewById(R.id.tree_item_text) as CheckedTextView
            setIcon(icon, tree)
            text.text = tree.name
            if (tree === mySelectedItem) {
                text.isChecked = true
            } else {
                text.isChecked = false
            }
            return convertView
        }

        /**
         * When the superclass does not handle the node, the node is treated as the new selection.
         * The method returns true in every case.
         */
        override fun runTreeItem(tree: ZLTree<*>): Boolean {
            if (!super.runTreeItem(tree)) {
                mTree = tree
                mySelectedItem = mTree
                selectItem(tree)
            }
            return true
        }

        override fun selectItem(tree: ZLTree<*>) {
            mTree = tree
            mySelectedItem = mTree
            super.selectItem(tree)
        }

        /**
         * dimss closes the spinner dropdown before the parent node is chosen.
         */
        fun selectParent(tree: ZLTree<*>): Boolean {
            mSpinner?.dimss()
            selectItem(tree)
            return true
        }

        /**
         * A long press on a parent row opens a two-option dialog: select the node itself, or
         * expand or collapse it. Long presses on leaf rows are ignored.
         */
        override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo) {
            val position = (menuInfo as AdapterView.AdapterContextMenuInfo).position
            val tree = getItem(position) as SelectTree
            if (tree.isParent) {
                val builder = android.app.AlertDialog.Builder(this@BaseActivity, R.style.alert_dialog_style)
                builder.setTitle(tree.name)
                val adapter = MenuAdapter(tree)
                builder.setSingleChoiceItems(adapter, 0, ItemClickListener(position, tree))
                val dialog = builder.create()
                dialog.show()
            }
        }

        /**
         * Always exactly two rows: row 0 selects, and row 1 reads collapse or expand depending on
         * isOpen for the node.
         */
        private inner class MenuAdapter(private val mTree: ZLTree<*>) : BaseAdapter() {

            override fun getCount(): Int {
                return 2
            }

            override fun getItem(position: Int): Any {
                return position
            }

            override fun getItemId(position: Int): Long {
                return position.toLong()
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                var convertView = convertView
                if (convertView == null) {
                    convertView = LayoutInflater.from(MyApplication.getContext()).inflate(android.R.layout.simple_list_item_1, null)
                    val pl = convertView.paddingLeft
                    val pt = convertView.paddingTop
                    val pr = convertView.paddingRight
                    // Adds 10 pixels of left padding to the platform list row, once per newly
                    // inflated view.
                    convertView.setPadding(pl + 10, pt, pr, convertView.paddingBottom)
                }
                val text1 = convertView!!.findViewById(android.R.id.text1) as? TextView
                text1!!.setTextColor(Color.BLACK)
                text1.textSize = 20f
                if (position == 0) {
                    text1.text = "选择"
                } else if (position == 1) {
                    if (isOpen(mTree)) {
                        text1.text = "收起"
                    } else {
                        text1.text = "展开"
                    }
                }
                return convertView
            }
        }

        private inner class ItemClickListener(private val position: Int, private val tree: SelectTree) : DialogInterface.OnClickListener {

            /**
             * Option 0 moves the spinner to the node's position and selects the parent. Option 1
             * passes the node to runTreeItem.
             */
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
                if (which == 0) {
                    mSpinner!!.setSelection(position)
                    selectParent(tree)
                } else if (which == 1) {
                    runTreeItem(tree)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }
}
