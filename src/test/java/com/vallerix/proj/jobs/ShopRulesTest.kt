/*
 * Robolectric tests that drive the shop screens through the harness and check the rules on failure
 * paths. They cover an order with no delivery address being refused, login prompts and missing
 * goods on the goods detail page, the checks on evaluation text, a paid answer closing the pay
 * page, an offline pull keeping the order list, and the category path walk stopping at a parent
 * that was never stored. Each test builds its screens with the harness helpers, then reads toasts,
 * finishing state, results and started intents. withAnswer sets a private static field by
 * reflection for one block and puts the old value back in a finally, so later tests see the field
 * unchanged.
 */
package com.vallerix.proj.jobs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.support.v4.widget.SwipeRefreshLayout
import com.vallerix.proj.R
import com.vallerix.proj.activity.LoginActivity
import com.vallerix.proj.activity.OrderDetailActivity
import com.vallerix.proj.activity.OrderPayActivity
import com.vallerix.proj.activity.PayActivity
import com.vallerix.proj.activity.ReleaseEvaluationActivity
import com.vallerix.proj.activity.ShopGoodsDetailActivity
import com.vallerix.proj.activity.ShopsDetailActivity
import com.vallerix.proj.bean.GoodsBean
import com.vallerix.proj.fragment.OrderAllFragment
import com.vallerix.proj.fragment.OrderUnPayFragment
import com.vallerix.proj.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ShopRulesTest : ShopHarness() {

    @Test
    fun orderWithoutAddressIsNotSent() {
        val detail = goodsDetail("环保乳胶漆 18L")
        click(detail, R.id.submmitBtn)
        click(detail, R.id.submmitBtn)
        val order = next(detail, OrderPayActivity::class.java)
        assertEquals("白色", order.findViewById<android.widget.TextView>(R.id.specTv).text.toString())
        click(order, R.id.submmitBtn)
        assertEquals("请选择收货地址", lastToast())
        // leaving the address list without a pick leaves no address either
        click(order, R.id.addressLin)
        // The address screen's own started intent is answered with RESULT_CANCELED and no data, as
        // a user backing out would.
        shadowOf(order).receiveResult(shadowOf(order).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        click(order, R.id.submmitBtn)
        settle()
        assertEquals("请选择收货地址", lastToast())
        assertTrue(!order.isFinishing)
        // generateSequence keeps calling nextStartedActivity until it returns null, so every
        // queued start is drained and checked, and none may target the pay screen.
        assertTrue(generateSequence { shadowOf(order).nextStartedActivity }.none { it.component!!.className == PayActivity::class.java.name })
    }

    @Test
    fun goodsDetailAsksForLoginAndClosesOnMissingGoods() {
        val detail = goodsDetail("仿古瓷砖 600x600", null)
        // Both the buy button and the collect button must start the login screen;
        // nextStartedActivity consumes each intent, so every pass of the loop reads a fresh one.
        for (id in listOf(R.id.submmitBtn, R.id.collectionLin)) {
            click(detail, id)
            assertEquals(LoginActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        }
        click(detail, R.id.shopLin)
        assertEquals(ShopsDetailActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        // A goods bean whose id the data source does not hold opens the detail screen directly;
        // the screen is expected to toast and then finish itself.
        val gone = GoodsBean()
        gone.goods_id = 999
        val missing = open(ShopGoodsDetailActivity::class.java, Intent().putExtra("goodsBean", gone))
        settle()
        assertEquals("商品不存在或已下架", lastToast())
        assertTrue(missing.isFinishing)
    }

    @Test
    fun evaluationTextChecksAndRefusal() {
        val orders = orders(mine(), R.id.myOrderRel)
        clickRow(orderList(orders, OrderAllFragment::class.java), "仿古瓷砖 600x600", "规格: 浅灰", "已评价")
        val detail = next(orders, OrderDetailActivity::class.java)
        click(detail, R.id.rightBtn)
        val eva = next(detail, ReleaseEvaluationActivity::class.java)
        // Three inputs, each paired with its expected toast: blank text, five characters (one
        // short of the six-character minimum), then text of valid length that is refused because
        // the order already has an evaluation.
        for ((input, toast) in listOf("  " to "请输入正确的评价内容", "很好很好好" to "评价内容不能小于6个字", "第二次评价这个订单" to "该订单当前不能评价")) {
            type(eva, R.id.classDescTv, input)
            click(eva, R.id.submmitBtn)
            settle()
            assertEquals(toast, lastToast())
        }
        assertTrue(!eva.isFinishing)
    }

    /** Alipay's paid answer can't be reached: the app signs with its placeholder key, so the stand-in answers "order lacks sign". */
    @Test
    fun wechatPaidAnswerClosesThePayPage() {
        mine()
        val pay = placeOrder(102)
        click(pay, R.id.wechatRel)
        // The static field on the class loaded by name is set to 0 only while the submit and the
        // pay entry screen run, and is restored afterwards.
        withAnswer(Class.forName("com.tencent.mm.sdk.openapi.LocalWXAPI"), "sPayAnswer", 0) {
            click(pay, R.id.submmitBtn)
            settle()
            next(pay, WXPayEntryActivity::class.java)
            idle()
        }
        assertEquals("微信支付成功", lastToast())
        assertTrue(pay.isFinishing)
        // Besides finishing, the pay page must hand RESULT_OK back to whichever screen started it.
        assertEquals(Activity.RESULT_OK, shadowOf(pay).resultCode)
    }

    @Test
    fun offlinePullKeepsTheListAndSaysSo() {
        val orders = orders(mine(), R.id.stayPayRel)
        val fragment = fragment(orders, OrderUnPayFragment::class.java)
        val before = rows(orderList(orders, OrderUnPayFragment::class.java)).map { texts(it) }
        val cm = orders.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network info, the app's connectivity check sees no connection when the
        // pull fires.
        shadowOf(cm).setActiveNetworkInfo(null)
        pull(fragment)
        assertEquals("网络连接错误，请检查网络连接!", lastToast())
        // The spinner must stop even though no request ran; otherwise the list would stay stuck in
        // the refreshing state.
        assertTrue(!fragment.view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing)
        // Row texts are compared before and after the pull, so any row dropped or changed by a
        // failed refresh would fail here.
        assertEquals(before, rows(orderList(orders, OrderUnPayFragment::class.java)).map { texts(it) })
    }

    @Test
    fun goodsCategoryPathEndsWhereAParentIsNotStored() {
        val db = com.vallerix.proj.data.SQLiteDBHelper.getInstance()
        val orphan = com.vallerix.proj.bean.CategoryBean()
        orphan.id = 9901
        // Parent 9900 is never stored, so the walk upward from 9901 has no parent row to find.
        orphan.parentId = 9900
        orphan.cateName = "未归类"
        orphan.title = "商品分类"
        com.vallerix.proj.data.SQLiteDBCategoryInfo.addAllDict(db, orphan)
        var path: String? = null
        // The walk runs on a daemon thread joined for at most 5000 ms, so a walk that never ends
        // leaves path null and fails the assertion instead of hanging the run.
        val walk = Thread { path = com.vallerix.proj.data.SQLiteDBCategoryInfo.getCateName(db, 9901, "商品分类") }
        walk.isDaemon = true
        walk.start()
        walk.join(5000)
        assertEquals("未归类", path)
    }

    /** Runs [block] with a billing stand-in's private static answer set to [value] (test code only). */
    private fun withAnswer(cls: Class<*>, field: String, value: Any, block: () -> Unit) {
        // getDeclaredField finds only fields declared on cls itself; making the field accessible
        // allows a private field to be read and written.
        val f = cls.getDeclaredField(field).apply { isAccessible = true }
        // get(null) and set(null) work only because the field is static.
        val old = f.get(null)
        f.set(null, value)
        try {
            block()
        } finally {
            // Restoring in finally keeps the old value in place even when block throws, so other
            // tests in the same JVM are unaffected.
            f.set(null, old)
        }
    }
}
