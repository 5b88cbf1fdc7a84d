/*
 * Shows a full-screen dimmed popup with a half-width list of areas: a fixed first row with id 0,
 * then the child areas SQLiteDBAreaInfo returns for the stored address name. The init block builds
 * the views, fills an AreaDialogListAdapter, then wires item clicks, in that order because the
 * later steps use the listView the first one sets. A tapped row's AreaBean goes to the optional
 * AreaSelectCall before the popup closes, while back or a tap on the dim area closes it with no
 * callback.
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
import com.vallerix.proj.data.SQLiteDBAreaInfo
import com.vallerix.proj.data.SQLiteDBHelper
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools

/**
 * call may be null, in which case a tapped row only dismisses the popup.
 */
class ListPopup(private val context:Activity,private val call:AreaSelectCall?):PopupWindow(context) {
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
        view = LayoutInflater.from(context).inflate(R.layout.popup_list,null)
        listView = view!!.findViewById<View>(R.id.listView) as ListView

        contentView = view
        width = RelativeLayout.LayoutParams.MATCH_PARENT
        height = RelativeLayout.LayoutParams.MATCH_PARENT

        var lParams = listView!!.layoutParams as LinearLayout.LayoutParams
        // The list takes half the display width, e.g. 540 px on a 1080 px wide screen, and the
        // rest of the full-screen content stays dimmed.
        lParams.width = PublicTools.getDisplayMetrics().x/2
        listView!!.layoutParams = lParams

        view!!.isFocusable = true
        view!!.isFocusableInTouchMode = true
        isOutsideTouchable = true
        // In Kotlin 0xAA000000 is a Long literal, so toInt() yields the ARGB int: black at alpha
        // 0xAA, a translucent dim.
        var dw = ColorDrawable(0xAA000000.toInt())
        setBackgroundDrawable(dw)
        view!!.setOnKeyListener(object :View.OnKeyListener{
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    dismiss()
                }
                // Returning false leaves the key event unconsumed, so other handlers still receive
                // it.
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
        // Column width is the display width less dip2px(20), split into horizontalCount parts; if
        // dip2px(20) were 40 on a 1080 px screen, that gives 260 px.
        param = LinearLayout.LayoutParams((PublicTools.getDisplayMetrics().x- PublicTools.dip2px(20))/horizontalCount,
        LinearLayout.LayoutParams.WRAP_CONTENT)
        setData()
    }

    private fun initMonitor(){
        listView!!.setOnItemClickListener(object :AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if(call != null){
                    // The clicked position indexes list directly, the same list handed to the
                    // adapter in setData.
                    call.areaCall(list!![position])
                }
                dismiss()
            }

        })
    }

    private fun setData(){
        list = ArrayList()
        var tempBean = AreaBean()
        tempBean.id = 0
        // Position 0 always maps to this fixed entry with id 0 and parentId 0, so database rows
        // start at position 1.
        tempBean.name = "所有市区"
        // getAddressName()!! throws if no address name is stored, so one must exist before this
        // popup is built.
        tempBean.parentId = 0
        (list as ArrayList<AreaBean>).add(tempBean)
        (list as ArrayList<AreaBean>).addAll(SQLiteDBAreaInfo.getAreaListChlidrenByName(SQLiteDBHelper.getInstance(),
            SharedPreFerencesTools.getAddressName()!!
        ))
        adapter = AreaDialogListAdapter(context)
        adapter!!.setData(list)
        listView!!.adapter = adapter
    }
}
