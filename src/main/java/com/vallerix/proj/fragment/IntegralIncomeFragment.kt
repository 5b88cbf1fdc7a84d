/*
 * Shows a pull-to-refresh list of IntegralBean rows, filled with three default-constructed beans.
 * onActivityCreated runs initView, initData and initMonitor in sequence after the layout is
 * inflated. initView must come first, since setData hides textViewTip, initData gives listView its
 * adapter and initMonitor registers on swipeLayout. Pulling the list triggers SwipeLayoutRefresh,
 * which ends the refresh at once and, if PublicTools.isConnect returns false, warns with a toast.
 */
package com.vallerix.proj.fragment

import android.app.Activity
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.vallerix.proj.R
import com.vallerix.proj.adapter.IntegralAdapter
import com.vallerix.proj.bean.IntegralBean
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.view.ToastView

class IntegralIncomeFragment : BaseFragment() {

    private lateinit var listView: ListView
    private lateinit var textViewTip: TextView
    private lateinit var adapter: IntegralAdapter
    private lateinit var swipeLayout: SwipeRefreshLayout
    /**
     * Left null when the activity is not an OnNotifyListener; set only in onAttach.
     */
    private var mNotifyListener: BaseFragment.OnNotifyListener? = null
    private lateinit var dataMap : MutableMap<String, Any>
    private var fragmentView: View? = null
    /**
     * Lives as long as the fragment instance and is the list the adapter is given, so its contents
     * are the rows shown.
     */
    private var list: MutableList<IntegralBean> = ArrayList()

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // 将Activity强行转换为OnNotifyListener
        if (activity is BaseFragment.OnNotifyListener) {
            this.mNotifyListener = activity
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A null inflater throws at the !!; the layout gets no parent.
        fragmentView = inflater!!.inflate(R.layout.fragment_integal, null)
        return fragmentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ...此处进行数据初始化等各种操作
        initView()
        initData()
        initMonitor()
    }

    /**
     * 初始化界面
     */
    private fun initView(){
        // Throws on the as cast if the lookup returns null or another view type.
        listView = findViewById(R.id.listView) as ListView
        textViewTip = findViewById(R.id.textViewTip) as TextView
        swipeLayout = findViewById(R.id.swipe_container) as SwipeRefreshLayout

        // 设置加载进度条的颜色
        swipeLayout.setColorScheme(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light)
    }

    /**
     * 初始化数据
     */
    private fun initData(){
        // Called before the adapter is made so it gets the filled list.
        setData()

        adapter = IntegralAdapter(activity)
        adapter.setData(list)
        listView.adapter = adapter

        // Each call starts from a new HashMap with the three fixed entries below.
        dataMap = HashMap()
        dataMap["pageSize"] = 20000
        dataMap["pageNo"] = 1
        dataMap["status"] = 8
    }

    /**
     * 设置数据
     */
    private fun setData(){
        // Emptying first means a second onActivityCreated, as after view recreation, still leaves
        // three rows and not six.
        list.clear()
        // The inclusive range 0..2 runs three times, adding three beans.
        for(i in 0..2){
            val incomeBean = IntegralBean()
            list.add(incomeBean)
        }

        // With three rows always present, the tip is hidden without a check.
        textViewTip.visibility = View.GONE

    }

    /**
     * 事件监听
     */
    private fun initMonitor(){
        swipeLayout.setOnRefreshListener(SwipeLayoutRefresh())

    }

    /**
     * Inner so it can reach swipeLayout and activity of this fragment.
     */
    private inner class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener{
        override fun onRefresh(){
            // 判断下网络状态
            val is_net = PublicTools.isConnect(activity)

            // isRefreshing is cleared on both paths, so the spinner stops immediately and the rows
            // from setData remain; only the offline path shows the toast.
            if (is_net){
                // 停止刷新
                swipeLayout.isRefreshing = false
            }else{
                // 停止刷新
                swipeLayout.isRefreshing = false

                // 提示用户检查网络
                ToastView.ToastShow(activity, "网络连接错误，请检查网络连接!", Toast.LENGTH_SHORT)
            }
        }
    }
}
