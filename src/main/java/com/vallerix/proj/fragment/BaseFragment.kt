/*
 * Gives fragments a lazily built loading dialog that is reused across calls, a view lookup that
 * assumes the fragment's view exists, listener interfaces for host activities, and one shared
 * Handler. The base onCreateView returns null, so subclasses must override it and return a real
 * view before findViewById is used.
 */
package com.vallerix.proj.fragment

import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.vallerix.proj.R
import com.vallerix.proj.view.CustomDialog

open class BaseFragment : Fragment() {


    /**
     * Built on the first showLoadingDialog call and kept afterwards, so repeated shows reuse one
     * dialog instance.
     */
    private var loadingDialog: CustomDialog? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return null
    }

    /**
     * loadeding
     * @param text
     */
    fun showLoadingDialog(text: String) {
        if (loadingDialog == null)
            loadingDialog = CustomDialog(getActivity(),
                    R.style.custom_dialog_dim_enabled,
                    R.layout.dialog_loading)
        // The dialog is shown before its text view is looked up, so the layout is in place. The
        // text is reset on every call, even when the dialog is reused.
        loadingDialog!!.show()
        val tv = loadingDialog!!.findViewById (R.id.loading_dialog_tv)  as TextView
        tv.text = text
        // Taps outside the dialog leave it open, while the back key can still cancel it.
        loadingDialog!!.setCanceledOnTouchOutside(false)
        loadingDialog!!.setCancelable(true)
    }

    /**
     * 关闭loadeding
     */
    fun dismissLoadingDialog() {
        if (loadingDialog != null)
            loadingDialog!!.dismiss()
    }


    /**
     * Precondition: getView() must be non-null, meaning onCreateView returned a view and it has
     * not been destroyed; otherwise the !! throws.
     */
    protected fun findViewById(id: Int): View {
        return this.getView()!!.findViewById(id)
    }

    interface OnMenuToggleListener {
        fun onMenuToggle(v: View)
        fun onMenuBack(v: View)
        fun onMenuSlideEnable(enable: Boolean)
    }

    /**
     * 通知事监听器
     */
    interface OnNotifyListener {
        /**点击事件
         */
        fun onClickView(v: View)
    }

    /**
     * 对话框监听器
     */
    interface OnBaseDialogListener {
        /**初始化视图
         */
        fun onViewCreate(view: View?)
    }

    companion object {

        /**
         * One instance is shared by all fragments. Handler() binds to the Looper of the thread
         * that first initialises this companion.
         */
        var updateViewHandle: Handler = Handler()
    }

}
