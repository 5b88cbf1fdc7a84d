/*
 * Binds a list of AreaBean entries to a list view, showing each entry's name in one TextView from
 * the adapter_dict_list layout. The caller supplies the list through setData and then asks the
 * view to refresh. getView reuses recycled rows through a ViewHolder stored in each row's tag.
 */
package com.vallerix.proj.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.vallerix.proj.R
import com.vallerix.proj.bean.AreaBean
import java.text.DecimalFormat

class AreaDialogListAdapter(context: Context) : BaseAdapter() {
    private val mInflater: LayoutInflater
    /**
     * Stays null until setData is called, and getCount then reports 0.
     */
    private var list: List<AreaBean>? = null
    private val df = DecimalFormat("######0.00")
    /**
     * Only swaps the reference, so the caller must trigger the list refresh itself.
     */
    fun setData(list: List<AreaBean>?) {
        this.list = list
    }

    override fun getCount(): Int {
        return list?.size ?: 0
    }

    /**
     * With no data this returns the position itself, not an AreaBean, so callers cannot assume the
     * item's type.
     */
    override fun getItem(position: Int): Any {
        return if (list == null || list!!.size == 0) {
            position
        } else list!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view: View? = null
        val holder: ViewHolder
        if (convertView == null) {
            holder = ViewHolder()
            // Inflating with a null root means the row's own layout params are not applied by a
            // parent.
            view = mInflater.inflate(R.layout.adapter_dict_list, null)
            holder.chooseTv = view!!.findViewById(R.id.chooseTv) as TextView
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        // The list is non-null here because getCount returns 0 when it is null, so no rows are
        // requested.
        holder.chooseTv!!.text = list!![position].name
        return view
    }

    inner class ViewHolder {
        internal var chooseTv: TextView? = null
    }

    init {
        mInflater = LayoutInflater.from(context)
    }
}
