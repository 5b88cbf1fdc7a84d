package com.vallerix.proj.activity

import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.bean.FileBean
import com.vallerix.proj.bean.ResumeBean
import com.vallerix.proj.bll.core.JobTypeCore
import com.vallerix.proj.bll.core.MyIdTypeCore
import com.vallerix.proj.bll.core.MyResumeCore
import com.vallerix.proj.bll.core.WorkStylePicAddCore
import com.vallerix.proj.bll.core.WorkStylePicDelCore
import com.vallerix.proj.call.AddImgCall
import com.vallerix.proj.view.ToastView
import java.io.File

class JobResumePerfectActivity : BaseActivity() {
    
    private var resumeMap: MutableMap<String, Any>? = null
    private var jobTypeMap: MutableMap<String, Any>? = null
    private var idTypeMap: MutableMap<String, Any>? = null
    private var picMap: MutableMap<String, Any>? = null
    private var picDelMap: MutableMap<String, Any>? = null
    private var rBean:ResumeBean? = null
    private var fileList: MutableList<FileBean>? = null

    
    //获取简历
    private inner class MyResume : MyResumeCore {
        /**
         * This is null until resumeMap is set; onFinish then fails on resumeMap!!.
         */
        override fun getMap(): MutableMap<String, Any>? {
            return resumeMap
        }
        override fun onStart(reqMap: Map<String, Any>) {
        }
        override fun onFinish(backCode: Int, backMessage: String, backBean: ResumeBean) {
            // The loading dialog is closed on every result, before backCode is checked.
            dismissLoadingDialog()
            if(backCode==1){
                // A "dotype" of "gain" marks a fetch, so a successful result is kept in rBean and
                // drawn; any other dotype closes the screen and shows the server message.
                if(MapUtil.getString(resumeMap!!,"dotype") == "gain"){
                    rBean = backBean
                    updateView()
                }else{
                    finish()
                    ToastView.ToastShow(this@JobResumePerfectActivity, backMessage, 0)
                }
            }else{
                // A failed fetch stays silent; only failures of other dotype requests show the
                // message.
                if(MapUtil.getString(resumeMap!!,"dotype") != "gain") {
                    ToastView.ToastShow(this@JobResumePerfectActivity, backMessage, 0)
                }
            }
        }
        override fun onError(exception: Exception) {
            // A request exception only closes the dialog and shows no message.
            dismissLoadingDialog()
        }
    }

    //职位选择
    private inner class JobType : JobTypeCore {
        override fun getMap(): MutableMap<String, Any>? {
            return jobTypeMap
        }
        override fun onStart(reqMap: Map<String, Any>) {
        }
        override fun onFinish(backCode: Int, backMessage: String) {
        }
        override fun onError(exception: Exception) {
        }
    }

    //证件类型
    private inner class IdType : MyIdTypeCore {
        override fun getMap(): MutableMap<String, Any>? {
            return idTypeMap
        }
        override fun onStart(reqMap: Map<String, Any>) {
        }
        override fun onFinish(backCode: Int, backMessage: String) {
        }
        override fun onError(exception: Exception) {
        }
    }

    //作品规格图片-添加
    private inner  class  WorkStylePicAdd : WorkStylePicAddCore {
        override fun getMap(): MutableMap<String, Any>? {
            return picMap
        }
        override fun onStart(reqMap: Map<String, Any>) {
        }
        override fun onFinish(backCode: Int, backMessage: String) {
        }
        override fun onError(exception: Exception) {
        }
    }
    //作品规格图片-删除
    private inner  class  PicDel : WorkStylePicDelCore {
        override fun getMap(): MutableMap<String, Any>? {
            return picDelMap
        }
        override fun onStart(reqMap: Map<String, Any>) {
        }
        override fun onFinish(backCode: Int, backMessage: String) {
        }
        override fun onError(exception: Exception) {
        }
    }

    //图片加入
    private inner class AddFileCall(): AddImgCall {
        /**
         * The tag is ignored, and each file is appended in arrival order, duplicates included,
         * before setImgData redraws the images.
         */
        override fun returnFile(tag: Int, file: File) {
            // The list is created on the first file, so it stays null until a file arrives.
            if(fileList == null){
                fileList = ArrayList()
            }
            val f = FileBean()
            f.file = file
            fileList!!.add(f)
            setImgData()
        }
    }

    
}
