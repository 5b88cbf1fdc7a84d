/*
 * Shows a full-screen dimmed popup with a half-width list of three fixed search types, built as
 * AreaBean rows with id and parentId 1, 2 and 3, and reports the tapped one to an optional
 * AreaSelectCall. The init block inflates the layout, fills the adapter, then wires item clicks,
 * and the later steps use the listView the first one sets. Back or a tap on the dim area closes it
 * with no callback. Unlike ListPopup it does not set isOutsideTouchable.
 */
package com.vallerix.proj.popup

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout

import com.vallerix.proj.R
import com.vallerix.proj.adapter.AreaDialogListAdapter
import com.vallerix.proj.bean.AreaBean
import com.vallerix.proj.call.AreaSelectCall
import com.vallerix.proj.tools.PublicTools

class SearchTypeListPopup(private val context:Activity, private val call:AreaSelectCall?):PopupWindow(context) {
    private var view:View? = null
    private var recommandShreView:View? = null
    private var listView:ListView? = null
    private var adapter:AreaDialogListAdapter? = null
    private var list:List<AreaBean>? = null
    private var param:LinearLayout.LayoutParams? = null
    private val horizontalCount = 4

    init {
        initVieww()
        initData()
        initMonitor()
    }

    private fun initVieww(){
        view = LayoutInflater.from(context).inflate(R.layout.popup_search_type_list,null)
        listView = view!!.findViewById<View>(R.id.listView) as ListView

        contentView = view
        width = RelativeLayout.LayoutParams.MATCH_PARENT
        height = RelativeLayout.LayoutParams.MATCH_PARENT

        var lParams = listView!!.layoutParams as LinearLayout.LayoutParams
        // Half the display width goes to the list, e.g. 540 px of a 1080 px screen.
        lParams.width = PublicTools.getDisplayMetrics().x/2
        listView!!.layoutParams = lParams

        view!!.isFocusable = true
        view!!.isFocusableInTouchMode = true
        // toInt() turns the Long literal into the ARGB int for translucent black at alpha 0xAA.
        var dw = ColorDrawable(0xAA000000.toInt())
        setBackgroundDrawable(dw)
        view!!.setOnKeyListener(object :View.OnKeyListener{
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    dismiss()
                }
                // The back key is not consumed here, so the event keeps propagating after
                // dismiss().
                return false
            }
        })
        view!!.setOnClickListener(object :View.OnClickListener{
            override fun onClick(it: View?) {
                dismiss()
            }
        })
    }

    private fun initData(){
        // Each column gets (display width − dip2px(20)) / 4; with dip2px(20) = 40 on a 1080 px
        // screen that is 260 px.
        param = LinearLayout.LayoutParams((PublicTools.getDisplayMetrics().x- PublicTools.dip2px(20))/horizontalCount,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        setData()
    }

    private fun initMonitor(){
        listView!!.setOnItemClickListener(object :AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if(call != null){
                    // Because rows are added in the order 1, 2, 3, a tap at position 2 sends the
                    // bean with id 3.
                    call.areaCall(list!![position])
                }
                dismiss()
            }
        })
    }

    private fun setData(){
        list = ArrayList()
        var tempBean = AreaBean()
        tempBean.id = 1
        tempBean.name = "商铺"
        tempBean.parentId = 1
        (list as ArrayList<AreaBean>).add(tempBean)
        // Each row needs its own AreaBean; changing fields on the old object would alter the bean
        // already added to list.
        tempBean = AreaBean()
        tempBean.id = 2
        tempBean.name = "商品"
        tempBean.parentId = 2
        (list as ArrayList<AreaBean>).add(tempBean)
        tempBean = AreaBean()
        tempBean.id = 3
        tempBean.name = "供求"
        tempBean.parentId = 3
        (list as ArrayList<AreaBean>).add(tempBean)
        // The adapter is created only after all three rows are in list, so it gets the complete
        // data at once.
        adapter = AreaDialogListAdapter(context)
        adapter!!.setData(list)
        listView!!.adapter = adapter
    }
}
