/*
 * Opens ShopGoodsDetailActivity for the tapped goods row and passes that row's GoodsBean as a
 * Serializable extra under the key goodsBean.
 */
package com.vallerix.proj.activity

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import com.vallerix.proj.tools.Logger
import java.io.Serializable

class GoodsItemClickListener(private val activity: HomePageActivity) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // Rows are offset by one, so position n maps to goodsList[n - 1]; for example, position 3
        // opens the third goods item.
        if (position == 0)
            return
        Logger.i("Litest", "点击商品   " + activity.goodsList!!.get(position - 1).toString())

        //进入商品详情页
        val intent = Intent().setClass(activity, ShopGoodsDetailActivity::class.java)
        val goodsBean = activity.goodsList!!.get(position - 1)
        intent.putExtra("goodsBean", goodsBean as Serializable)
        activity.startActivity(intent)
    }

}
