/*
 * Drives the app's shop and order screens end to end under Robolectric and checks what they show
 * against fixed goods, shops, orders and names. ShopHarness holds the routes and view readers, and
 * most routes click, move to the next activity, then call settle so that the screen's requests are
 * finished before anything is read. Lists are read by rendering every adapter position afresh and
 * flattening its TextViews into one pipe-joined string, which row lookups match by substring. The
 * home activity is kept in a field, so mine reuses the one homePage started. Several tests place,
 * cancel, confirm, evaluate or delete orders and toggle favourites, so they change the data later
 * reads see.
 */
package com.vallerix.proj.jobs

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.sv.gzaccess.access.DataAccess
import com.vallerix.proj.AppHarness
import com.vallerix.proj.R
import com.vallerix.proj.activity.AddressListActivity
import com.vallerix.proj.activity.EquipmentMaterialActivity
import com.vallerix.proj.activity.HomeActivity
import com.vallerix.proj.activity.HomePageActivity
import com.vallerix.proj.activity.OrderActivity
import com.vallerix.proj.activity.OrderPayActivity
import com.vallerix.proj.activity.PayActivity
import com.vallerix.proj.activity.ShopGoodsDetailActivity
import com.vallerix.proj.activity.UserInfoActivity
import com.vallerix.proj.bean.GoodsBean
import com.vallerix.proj.fragment.OrderAllFragment
import com.vallerix.proj.fragment.OrderRefundFragment
import com.vallerix.proj.fragment.OrderUnEvaluationFragment
import com.vallerix.proj.fragment.OrderUnPayFragment
import com.vallerix.proj.fragment.OrderUnReceiveFragment
import com.vallerix.proj.tools.SharedPreFerencesTools
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Stack

/** What the shop and order tests share: routes through the app's screens and readers of what they show. */
abstract class ShopHarness : AppHarness() {

    /**
     * The phone number login uses by default, and the phone the picked address and order detail
     * are expected to show.
     */
    val buyer = "13800000001"
    /**
     * Set by homePage and by mine's first start, then reused by mine so one test never starts a
     * second home screen.
     */
    private var home: HomeActivity? = null

    /**
     * Reads a TextView found by id under a row or any other view; findViewById returning null
     * makes this throw rather than return an empty string.
     */
    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    fun text(a: Activity, id: Int) = text(a.window.decorView, id)
    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as not shown.
     */
    fun shown(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    /** Waits until the request queue the commands share is empty. */
    fun settle() {
        // Both are static fields of DataAccess, which is why get(null) and getBoolean(null) are
        // enough; the lookups happen once, outside the polled lambda.
        val loading = DataAccess::class.java.getDeclaredField("mIsLoading").apply { isAccessible = true }
        val queue = DataAccess::class.java.getDeclaredField("mSendEntities").apply { isAccessible = true }
        // Both conditions are needed: the stack can be empty while the last request is still
        // marked as loading.
        waitUntil("requests") { !loading.getBoolean(null) && (queue.get(null) as Stack<*>).isEmpty() }
    }

    /** The rows [list] shows, rendered by its own adapter. */
    fun rows(list: ListView): List<View> = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }

    /** All texts of a row, joined. */
    fun texts(v: View): String = if (v is TextView) v.text.toString() + "|" else if (v is ViewGroup) (0 until v.childCount).joinToString("") { texts(v.getChildAt(it)) } else ""

    /**
     * Index of the first row whose joined text contains every part, or -1; parts may sit in
     * different TextViews of the row.
     */
    fun rowOf(list: ListView, vararg parts: String): Int = rows(list).indexOfFirst { r -> parts.all { texts(r).contains(it) } }

    /**
     * Fails with the texts of all rows when no row matches, then clicks the matching position with
     * a freshly rendered view as the clicked view.
     */
    fun clickRow(list: ListView, vararg parts: String) {
        val pos = rowOf(list, *parts)
        assertTrue("no row " + parts.toList() + " in " + rows(list).map { texts(it) }, pos >= 0)
        list.performItemClick(list.adapter.getView(pos, null, list), pos, pos.toLong())
        idle()
    }

    /** Taps button [id] on the row of [list] that shows all [parts]. */
    fun clickRowButton(list: ListView, id: Int, vararg parts: String) {
        val row = rows(list).firstOrNull { r -> parts.all { texts(r).contains(it) } }
        assertTrue("no row " + parts.toList() + " in " + rows(list).map { texts(it) }, row != null)
        // performClick returns true only when a click listener ran, so this also asserts the
        // adapter wired a listener to that button.
        assertTrue(row!!.findViewById<View>(id).performClick())
        idle()
    }

    /**
     * Confirms the most recent dialog through its R.id.ok view; settle lets the requests the
     * confirmation sends finish before the dialog's state is checked.
     */
    fun okDialog() {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.ok).performClick()
        idle()
        settle()
        assertTrue("the dialog stays open", !dialog.isShowing)
    }

    /** Home tab, after the app's start and (with [phone]) a login. */
    fun homePage(phone: String? = buyer): HomePageActivity {
        // A null phone skips login, so the home tab is shown as a guest.
        val home = startHome()
        this.home = home
        if (phone != null) login(phone)
        val page = tab(home, "1", HomePageActivity::class.java)
        settle()
        return page
    }

    /** My page as the app shows it: home tab first (it loads the dictionaries), then the third tab. */
    fun mine(): UserInfoActivity {
        // a second start of the app within one test would open a second home screen later on
        val home = this.home ?: startHome().also { this.home = it }
        // A user id of 0 is taken to mean no one is logged in, so the buyer logs in only then.
        if (SharedPreFerencesTools.getUserId() == 0) login(buyer)
        tab(home, "1", HomePageActivity::class.java)
        settle()
        val me = tab(home, "3", UserInfoActivity::class.java)
        settle()
        return me
    }

    /** The goods list the home page opens. */
    fun goodsList(page: HomePageActivity): EquipmentMaterialActivity {
        // Opening the goods list needs the page from homePage, which has already settled its own
        // requests.
        click(page, R.id.equipmentMaterialLin)
        val list = next(page, EquipmentMaterialActivity::class.java)
        settle()
        return list
    }

    /** Home -> goods list -> the goods named [name]. */
    fun goodsDetail(name: String, phone: String? = buyer): ShopGoodsDetailActivity {
        // Every call goes through homePage, so it starts a new home screen and replaces the stored
        // one.
        val list = goodsList(homePage(phone))
        clickRow(list.findViewById(R.id.listView), name)
        return next(list, ShopGoodsDetailActivity::class.java).also { settle() }
    }

    /** The spec (2 a row) or size (3 a row) cell [i] of goods detail's panel [panel]. */
    fun cell(detail: Activity, panel: Int, i: Int, perRow: Int): View =
        (detail.findViewById<LinearLayout>(panel).getChildAt(i / perRow) as LinearLayout).getChildAt(i % perRow)

    /** On the order page, picks the first address through the address list's pick mode. */
    fun pickAddress(order: OrderPayActivity) {
        // The order page must open the address list for a result and pass type 1; the list is then
        // started by hand with that same intent, since no activity is really launched.
        click(order, R.id.addressLin)
        val started = shadowOf(order).nextStartedActivityForResult
        assertEquals(AddressListActivity::class.java.name, started.intent.component!!.className)
        assertEquals(1, started.intent.getIntExtra("type", 0))
        val pick = open(AddressListActivity::class.java, started.intent)
        settle()
        // Picking row 0 must finish the list; its result code and intent are then delivered to the
        // order page as the returned result.
        shadowOf(pick.findViewById<ListView>(R.id.listView)).performItemClick(0)
        assertTrue(pick.isFinishing)
        shadowOf(order).receiveResult(started.intent, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        idle()
    }

    /** Opens goods [goodsId] as the app's shop lists do, orders it with its first spec to the first address: the pay page. */
    fun placeOrder(goodsId: Int): PayActivity {
        // Only goods_id is set on the bean, which is all the detail page gets here before it loads
        // the rest.
        val goods = GoodsBean()
        goods.goods_id = goodsId
        val detail = open(ShopGoodsDetailActivity::class.java, Intent().putExtra("goodsBean", goods))
        settle()
        // The first tap opens the spec panel and the second goes on with the preselected spec, so
        // with goods 101 the order uses its first spec.
        click(detail, R.id.submmitBtn)
        click(detail, R.id.submmitBtn)
        val order = next(detail, OrderPayActivity::class.java)
        pickAddress(order)
        // Submitting sends the order, and settle waits for the reply before the pay page is
        // expected.
        click(order, R.id.submmitBtn)
        settle()
        return next(order, PayActivity::class.java)
    }

    /** My page row [rowId] -> my orders. */
    fun orders(me: UserInfoActivity, rowId: Int): OrderActivity {
        click(me, rowId)
        return next(me, OrderActivity::class.java).also { settle() }
    }

    /**
     * Picks the first attached fragment of that class; first throws when the pager has not created
     * it yet.
     */
    fun <T : Fragment> fragment(orders: OrderActivity, cls: Class<T>): T =
        cls.cast(orders.supportFragmentManager.fragments.first { cls.isInstance(it) })

    /**
     * The fragment's view must exist, otherwise view!! throws.
     */
    fun orderList(orders: OrderActivity, cls: Class<out Fragment>): ListView = fragment(orders, cls).view!!.findViewById(R.id.listView)

    /** Taps tab [tabId] of my orders and returns its list, loaded. */
    fun orderTab(orders: OrderActivity, tabId: Int, cls: Class<out Fragment>): ListView {
        // The tab's fragment loads its list after the click, hence the settle before the list is
        // returned.
        click(orders, tabId)
        settle()
        return orderList(orders, cls)
    }

    /** Pulls [fragment]'s list down, as the user's gesture would. */
    fun pull(fragment: Fragment) {
        val swipe = fragment.view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_container)
        // mListener is private, so it is read by reflection, and onRefresh is called directly: the
        // fragment's own reload runs without a touch gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        settle()
    }

    /**
     * The resource id the ImageView's drawable was loaded from, as Robolectric's shadow records
     * it.
     */
    fun drawableOf(v: ImageView) = shadowOf(v.drawable).createdFromResId

    /**
     * Ordered as the order pager's pages: index 0 is the all tab and index 4 the refund tab, which
     * C7 and C11 check against currentItem.
     */
    val tabs = listOf(OrderAllFragment::class.java, OrderUnPayFragment::class.java, OrderUnReceiveFragment::class.java,
            OrderUnEvaluationFragment::class.java, OrderRefundFragment::class.java)
}

class ShopJobsTest : ShopHarness() {

    /**
     * Filters the goods list by category through the left popup and by area through the right
     * popup, then checks the rows and the empty tip.
     */
    @org.junit.Test
    fun C1_browseGoodsByCategoryAndArea() {
        val page = homePage(null)
        // the list reads the categories once it opens; home stores them on a thread of their own
        waitUntil("categories stored") {
            com.vallerix.proj.data.SQLiteDBCategoryInfo.getDictList(com.vallerix.proj.data.SQLiteDBHelper.getInstance(), " where title='商品分类'").isNotEmpty()
        }
        val list = goodsList(page)
        val goods = list.findViewById<ListView>(R.id.listView)
        assertEquals(6, goods.adapter.count)
        click(list, R.id.leftSelectLin)
        // The left popup holds two ListViews in tree order, the top category first and its
        // sub-category second.
        pickIn(popupLists()[0], "建筑设备")
        pickIn(popupLists()[1], "挖掘机")
        settle()
        assertEquals("挖掘机", text(list, R.id.leftSelectTv))
        assertEquals(listOf("小型挖掘机 XE60"), rows(goods).map { text(it, R.id.titleTv) })
        click(list, R.id.rightSelectLin)
        pickIn(popupLists()[0], "广州市")
        settle()
        assertEquals("广州市", text(list, R.id.rightSelectTv))
        // With the area filter set, this category shows no rows, and tipLin must then be visible.
        assertEquals(0, goods.adapter.count)
        assertTrue(shown(list, R.id.tipLin))
        click(list, R.id.leftSelectLin)
        pickIn(popupLists()[0], "装饰材料")
        pickIn(popupLists()[1], "全部")
        settle()
        // A set is compared, because the order of these three rows is not asserted.
        assertEquals(setOf("仿古瓷砖 600x600", "环保乳胶漆 18L", "防水涂料 20kg"), rows(goods).map { text(it, R.id.titleTv) }.toSet())
        assertTrue(texts(rows(goods)[0]).contains("￥"))
    }

    /**
     * Checks the detail page's texts, its evaluation and shop panels, and that choosing the second
     * spec cell updates both price views.
     */
    @org.junit.Test
    fun C2_goodsDetailWithSpecAndSize() {
        val detail = goodsDetail("仿古瓷砖 600x600")
        assertEquals("仿古瓷砖 600x600", text(detail, R.id.goodTitleTv))
        assertEquals("￥ 85.50", text(detail, R.id.priceTv))
        assertEquals("米黄", text(detail, R.id.specTv))
        assertEquals(1, detail.findViewById<android.support.v4.view.ViewPager>(R.id.viewPager).adapter!!.count)
        click(detail, R.id.askBuyLin)
        val evaluations = detail.findViewById<ListView>(R.id.mListView)
        assertTrue(rowOf(evaluations, "瓷砖质量不错，铺出来很平整") >= 0)
        click(detail, R.id.shopDetailLin)
        assertTrue(text(detail, R.id.releaseLocationTv).startsWith("名称: 羊城建材商行"))
        click(detail, R.id.submmitBtn)
        assertTrue(shown(detail, R.id.standardLin))
        // The size panel has 3 cells a row, so cell 0 is its first one; the spec panel below has 2
        // a row.
        assertEquals("规格", text(cell(detail, R.id.sizeLin, 0, 3), R.id.spectBtn))
        cell(detail, R.id.specLin, 1, 2).performClick()
        assertEquals("浅灰", text(detail, R.id.specTv))
        assertEquals("￥ 88.00", text(detail, R.id.priceTv))
        assertEquals("￥ 88.00", text(detail, R.id.goodsSpecPriceTv))
    }

    /**
     * Orders with the second spec to the picked address, lands on the pay page, then finds the
     * order under the unpaid tab of my orders.
     */
    @org.junit.Test
    fun C5_submitOrderToAddress() {
        val detail = goodsDetail("小型挖掘机 XE60")
        click(detail, R.id.submmitBtn)
        // Cell 1 of the 2-a-row spec panel is the second spec, which the order page then shows as
        // its spec text.
        cell(detail, R.id.specLin, 1, 2).performClick()
        click(detail, R.id.submmitBtn)
        val order = next(detail, OrderPayActivity::class.java)
        assertEquals("小型挖掘机 XE60", text(order, R.id.goodsNameTv))
        assertEquals("加长臂版 颜色:黄色", text(order, R.id.specTv))
        assertEquals("￥ 136000.00", text(order, R.id.priceTv))
        assertEquals("x1", text(order, R.id.countTv))
        pickAddress(order)
        assertEquals("张三", text(order, R.id.nameTv))
        assertEquals("13800000001", text(order, R.id.phoneTv))
        click(order, R.id.submmitBtn)
        settle()
        assertTrue(order.isFinishing)
        val pay = next(order, PayActivity::class.java)
        assertEquals("小型挖掘机 XE60", text(pay, R.id.goodsNameTv))
        assertEquals("确定支付 ￥136000.00", text(pay, R.id.submmitBtn))
        // the backend holds it, unpaid
        val unpaid = orderList(orders(mine(), R.id.stayPayRel), OrderUnPayFragment::class.java)
        assertTrue(rowOf(unpaid, "小型挖掘机 XE60", "规格: 加长臂版 颜色:黄色", "待付款") >= 0)
    }

    /**
     * Toggles a shop's favourite twice and the goods' favourite on and off, reading the heart's
     * drawable and the toast each time.
     */
    @org.junit.Test
    fun C3_favouriteGoodsAndShop() {
        val detail = goodsDetail("仿古瓷砖 600x600")
        val heart = detail.findViewById<ImageView>(R.id.collectionImg)
        assertEquals(R.drawable.icon_shop_collection, drawableOf(heart))
        click(detail, R.id.shopLin)
        val shop = next(detail, com.vallerix.proj.activity.ShopsDetailActivity::class.java)
        settle()
        // a second goods page and a second shop page, opened from the first shop, then closed
        clickRowButton(shop.findViewById(R.id.listView), R.id.selectBtn, "环保乳胶漆 18L")
        val detail2 = next(shop, ShopGoodsDetailActivity::class.java)
        settle()
        click(detail2, R.id.shopLin)
        val shop2 = next(detail2, com.vallerix.proj.activity.ShopsDetailActivity::class.java)
        settle()
        shop2.finish()
        detail2.finish()
        // The first shop page is used only after the pages opened from it have been finished.
        click(shop, R.id.operationBtn)
        settle()
        assertEquals("收藏成功", lastToast())
        assertEquals(R.drawable.icon_collection_down, shadowOf(shop.findViewById<View>(R.id.operationBtn).background).createdFromResId)
        click(shop, R.id.operationBtn)
        settle()
        assertEquals("已取消收藏", lastToast())
        shop.finish()
        click(detail, R.id.collectionLin)
        settle()
        assertEquals("收藏成功", lastToast())
        assertEquals(R.drawable.icon_collection_xin_down, drawableOf(heart))
        // the backend keeps it: the goods page opened again shows the filled heart
        val again = open(ShopGoodsDetailActivity::class.java, detail.intent)
        settle()
        assertEquals(R.drawable.icon_collection_xin_down, drawableOf(again.findViewById(R.id.collectionImg)))
        click(again, R.id.collectionLin)
        settle()
        assertEquals("已取消收藏", lastToast())
        assertEquals(R.drawable.icon_shop_collection, drawableOf(again.findViewById(R.id.collectionImg)))
    }

    /**
     * Shows a shop as a guest, checks its goods, messages and demand lists, then logs in and taps
     * the phone icon.
     */
    @org.junit.Test
    fun C4_shopWithGoodsAndCall() {
        val detail = goodsDetail("防水涂料 20kg", null)
        click(detail, R.id.shopLin)
        val shop = next(detail, com.vallerix.proj.activity.ShopsDetailActivity::class.java)
        settle()
        assertEquals("羊城建材商行", text(shop, R.id.companyTv))
        val goods = shop.findViewById<ListView>(R.id.listView)
        assertEquals(listOf("仿古瓷砖 600x600", "环保乳胶漆 18L", "防水涂料 20kg"), rows(goods).map { text(it, R.id.goodsNameTv) })
        assertTrue(rowOf(shop.findViewById(R.id.messageListView), "防水效果好，涂刷方便") >= 0)
        click(shop, R.id.askBuyLin)
        assertTrue(rowOf(shop.findViewById(R.id.demandListView), "求购防滑地砖") >= 0)
        clickRowButton(goods, R.id.selectBtn, "环保乳胶漆 18L")
        // The shop's list starts the goods page with a GoodsBean carrying only the id, the same
        // way placeOrder opens it.
        assertEquals(202, (shadowOf(shop).nextStartedActivity.getSerializableExtra("goodsBean") as GoodsBean).goods_id)
        login(buyer)
        // without the call permission the tap asks for it and places no call
        click(shop, R.id.phoneImg)
        // Robolectric records the permission request as a started activity with this action, and
        // also as the last requested permission.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(shop).nextStartedActivity.action)
        assertEquals(listOf(android.Manifest.permission.CALL_PHONE), shadowOf(shop).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(shop.application).grantPermissions(android.Manifest.permission.CALL_PHONE)
        // After the grant the same tap must start an ACTION_CALL intent with the shop's tel: URI.
        click(shop, R.id.phoneImg)
        val call = shadowOf(shop).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:02038000002", call.dataString)
    }

    /**
     * Pays a newly placed order by Alipay and then by WeChat, neither finishes, and the order is
     * still unpaid after a reload.
     */
    @org.junit.Test
    fun C6_payOrderStaysUnpaid() {
        val me = mine()
        // Only the pay page is finished; the order stays in the backend as unpaid.
        placeOrder(101).finish()
        val orders = orders(me, R.id.stayPayRel)
        val unpaid = orderList(orders, OrderUnPayFragment::class.java)
        // The right button of an unpaid row opens the pay page for that order; the spec text shows
        // the first spec placeOrder picked.
        clickRowButton(unpaid, R.id.rightBtn, "小型挖掘机 XE60", "规格: 标准版 颜色:黄色", "待付款")
        val pay = next(orders, PayActivity::class.java)
        assertEquals("￥128000.00", text(pay, R.id.payPriceTv))
        click(pay, R.id.submmitBtn)
        // The Alipay answer comes back asynchronously, so the test polls for the failure toast
        // instead of settling.
        waitUntil("Alipay's answer") { lastToast() == "支付失败" }
        assertTrue(!pay.isFinishing)
        click(pay, R.id.wechatRel)
        click(pay, R.id.submmitBtn)
        settle()
        // Picking WeChat and submitting starts WXPayEntryActivity, which must show the cancel
        // toast and finish while the pay page stays open.
        val wechat = next(pay, com.vallerix.proj.wxapi.WXPayEntryActivity::class.java)
        idle()
        assertEquals("已取消支付", lastToast())
        assertTrue(wechat.isFinishing && !pay.isFinishing)
        pull(fragment(orders, OrderUnPayFragment::class.java))
        assertTrue(rowOf(unpaid, "小型挖掘机 XE60", "规格: 标准版 颜色:黄色", "待付款") >= 0)
    }

    /**
     * Each of the four status tabs must show exactly the rows of the all tab whose texts contain
     * one of that tab's labels.
     */
    @org.junit.Test
    fun C7_myOrdersInFiveTabs() {
        val orders = orders(mine(), R.id.myOrderRel)
        val all = rows(orderList(orders, OrderAllFragment::class.java)).map { texts(it) }
        for (name in listOf("滚筒搅拌机 350型", "仿古瓷砖 600x600", "环保乳胶漆 18L", "防水涂料 20kg"))
            assertTrue(name, all.any { it.contains(name) })
        // Checks the footer text of one order row in the all tab, with its item count, total and
        // freight.
        assertTrue(all.any { it.contains("共20件产品 合计: 1730.00元(含运费: ￥20.00)") })
        val labels = listOf(setOf("待付款"), setOf("待收货"), setOf("待评价", "已评价"), setOf("已退款", "待退款"))
        val tabIds = listOf(R.id.allLin, R.id.incomeLin, R.id.expendLin, R.id.refundLin)
        // tabIds[i] opens tabs[i + 1] and pager page i + 1; labels[i] lists the whole texts that
        // put a row into that tab, and the evaluation and refund tabs each accept two.
        for (i in 0..3) {
            val shown = rows(orderTab(orders, tabIds[i], tabs[i + 1])).map { texts(it) }
            assertEquals(i + 1, orders.findViewById<android.support.v4.view.ViewPager>(R.id.viewpage).currentItem)
            // Matching "|label|" needs the label as a whole text; both sides are sorted because
            // the tabs may order rows differently.
            assertEquals(all.filter { r -> labels[i].any { r.contains("|$it|") } }.sorted(), shown.sorted())
        }
        // The pull must reload and clear the refreshing state again, not leave the spinner
        // running.
        pull(fragment(orders, OrderRefundFragment::class.java))
        assertTrue(!fragment(orders, OrderRefundFragment::class.java).view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing)
    }

    /**
     * Opens the order whose row shows the given goods and spec, and checks every field of its
     * detail page and its buttons.
     */
    @org.junit.Test
    fun C8_orderDetails() {
        val orders = orders(mine(), R.id.myOrderRel)
        clickRow(orderList(orders, OrderAllFragment::class.java), "环保乳胶漆 18L", "规格: 白色")
        val detail = next(orders, com.vallerix.proj.activity.OrderDetailActivity::class.java)
        assertEquals("张三", text(detail, R.id.nameTv))
        assertEquals("13800000001", text(detail, R.id.phoneTv))
        assertTrue(text(detail, R.id.addressTv).endsWith("学府路10号"))
        assertEquals("羊城建材商行", text(detail, R.id.companyNameTv))
        assertEquals("￥299.00*2", text(detail, R.id.orderCountTv))
        assertEquals("规格: 白色", text(detail, R.id.orderSpecTv))
        assertEquals("货品价格: 299.00   运费: 15.0", text(detail, R.id.orderPriceTv))
        assertEquals("总价: 598.00", text(detail, R.id.priceTv))
        assertEquals("订单编号: 20240303100000003", text(detail, R.id.orderNoTv))
        // Only the date prefix is fixed, since the time part of the order is not asserted.
        assertTrue(text(detail, R.id.orderDateTv).startsWith("下单时间: 2024-03-0"))
        assertEquals(listOf("删除订单", "评价"), listOf(text(detail, R.id.leftBtn), text(detail, R.id.rightBtn)))
        assertTrue(shown(detail, R.id.leftBtn) && shown(detail, R.id.rightBtn) && !shown(detail, R.id.bottomBtn))
    }

    /**
     * Cancels two unpaid orders, once from the list and once from the order's own page, then
     * deletes an evaluated order and checks the all tab after a reload.
     */
    @org.junit.Test
    fun C9_cancelOrDeleteOrder() {
        val me = mine()
        // Two orders of goods 203 are placed, so the two cancels below always have a row to act
        // on, even with older rows present.
        placeOrder(203).finish()
        placeOrder(203).finish()
        val orders = orders(me, R.id.stayPayRel)
        val unpaid = orderList(orders, OrderUnPayFragment::class.java)
        val before = rows(unpaid).count { texts(it).contains("防水涂料 20kg") }
        assertTrue(before >= 2)
        clickRowButton(unpaid, R.id.leftBtn, "防水涂料 20kg", "取消订单")
        okDialog()
        // Counts rather than row indexes are compared, because other rows with the same goods may
        // already be unpaid.
        assertEquals(before - 1, rows(unpaid).count { texts(it).contains("防水涂料 20kg") })
        // the order's own screen cancels it too
        clickRow(unpaid, "防水涂料 20kg", "待付款")
        val detail = next(orders, com.vallerix.proj.activity.OrderDetailActivity::class.java)
        assertEquals("取消订单", text(detail, R.id.leftBtn))
        click(detail, R.id.leftBtn)
        okDialog()
        // Cancelling from the detail page must also update the unpaid list that opened it.
        assertEquals(before - 2, rows(unpaid).count { texts(it).contains("防水涂料 20kg") })
        val done = orderTab(orders, R.id.expendLin, OrderUnEvaluationFragment::class.java)
        clickRowButton(done, R.id.leftBtn, "防水涂料 20kg", "已评价")
        okDialog()
        // The delete button is the left button of an evaluated row, and the row must be gone
        // afterwards.
        assertTrue(rowOf(done, "防水涂料 20kg", "已评价") < 0)
        val all = orderTab(orders, R.id.myAllLin, OrderAllFragment::class.java)
        // The all tab is pulled so its rows come from a new request, not from the list loaded
        // before the delete.
        pull(fragment(orders, OrderAllFragment::class.java))
        assertTrue(rowOf(all, "防水涂料 20kg", "已评价") < 0)
    }

    /**
     * Confirms receipt from the all tab and checks that the order leaves the waiting tab and shows
     * as awaiting evaluation.
     */
    @org.junit.Test
    fun C10_confirmReceipt() {
        val orders = orders(mine(), R.id.stayReceiveGoodsRel)
        val waiting = orderList(orders, OrderUnReceiveFragment::class.java)
        assertTrue(rowOf(waiting, "防水涂料 20kg", "待收货") >= 0)
        // confirmed from the all-orders tab (its page registers its own confirm command)
        val all = orderTab(orders, R.id.myAllLin, OrderAllFragment::class.java)
        clickRowButton(all, R.id.rightBtn, "防水涂料 20kg", "待收货", "确认收货")
        okDialog()
        // The waiting tab updates without a pull once the confirm dialog closes.
        assertTrue(rowOf(waiting, "防水涂料 20kg") < 0)
        settle()
        // settle again before reading the all tab, so the requests started after the confirm have
        // finished.
        assertTrue(rowOf(all, "防水涂料 20kg", "待评价") >= 0)
        val rate = orderTab(orders, R.id.expendLin, OrderUnEvaluationFragment::class.java)
        pull(fragment(orders, OrderUnEvaluationFragment::class.java))
        assertTrue(rowOf(rate, "防水涂料 20kg", "待评价") >= 0)
    }

    /**
     * Asks a refund for an order awaiting shipment, choosing the second reason, then finds it
     * under the refund tab.
     */
    @org.junit.Test
    fun C11_applyForRefund() {
        val orders = orders(mine(), R.id.myOrderRel)
        clickRow(orderList(orders, OrderAllFragment::class.java), "滚筒搅拌机 350型", "待发货")
        val detail = next(orders, com.vallerix.proj.activity.OrderDetailActivity::class.java)
        assertTrue(shown(detail, R.id.bottomBtn))
        click(detail, R.id.bottomBtn)
        val refund = next(detail, com.vallerix.proj.activity.OrderRefundActivity::class.java)
        assertEquals("订单号: 20240301100000001", text(refund, R.id.orderNoTv))
        val reasons = refund.findViewById<LinearLayout>(R.id.refundResonLin)
        assertTrue(reasons.childCount > 1)
        // The second reason's text is read before it is clicked; it must be non-empty in the final
        // assertion.
        val reason = text(reasons.getChildAt(1), R.id.resonTv)
        reasons.getChildAt(1).performClick()
        click(refund, R.id.submmitBtn)
        settle()
        assertTrue(refund.isFinishing)
        // After the refund page finishes, the order pager must be on page 4, the refund tab.
        assertEquals(4, orders.findViewById<android.support.v4.view.ViewPager>(R.id.viewpage).currentItem)
        val refunds = orderList(orders, OrderRefundFragment::class.java)
        pull(fragment(orders, OrderRefundFragment::class.java))
        assertTrue(reason.isNotEmpty() && rowOf(refunds, "滚筒搅拌机 350型", "待退款") >= 0)
    }

    /**
     * Writes an evaluation with star ratings, a comment and one photo, returns its result to my
     * orders, then finds it with its photo on goods 202's page.
     */
    @org.junit.Test
    fun C12_writeEvaluationWithPhotos() {
        val orders = orders(mine(), R.id.stayEvaluationRel)
        val toRate = orderList(orders, OrderUnEvaluationFragment::class.java)
        clickRowButton(toRate, R.id.rightBtn, "环保乳胶漆 18L", "待评价")
        val started = shadowOf(orders).nextStartedActivityForResult
        // The order list starts the evaluation page for a result; it is opened with that intent
        // and its result is later forwarded by hand.
        val eva = open(com.vallerix.proj.activity.ReleaseEvaluationActivity::class.java, started.intent)
        click(eva, R.id.logisticsStarImg3)
        click(eva, R.id.descStarImg4)
        type(eva, R.id.classDescTv, "颜色很正，味道也小，推荐购买")
        addPhoto(eva)
        val grid = eva.findViewById<LinearLayout>(R.id.addImgLin).getChildAt(0) as LinearLayout
        // After one photo, the grid's first row holds two children.
        assertEquals(2, grid.childCount)
        click(eva, R.id.submmitBtn)
        settle()
        assertEquals("评价成功", lastToast())
        assertTrue(eva.isFinishing)
        // Delivering the result to the orders activity makes its list show the order as evaluated.
        shadowOf(orders).receiveResult(started.intent, shadowOf(eva).resultCode, shadowOf(eva).resultIntent)
        settle()
        assertTrue(rowOf(toRate, "环保乳胶漆 18L", "已评价") >= 0)
        // the evaluation with its photo is on the goods page
        val goods = GoodsBean()
        goods.goods_id = 202
        val detail = open(ShopGoodsDetailActivity::class.java, Intent().putExtra("goodsBean", goods))
        settle()
        click(detail, R.id.askBuyLin)
        val row = rows(detail.findViewById(R.id.mListView)).first { texts(it).contains("颜色很正，味道也小，推荐购买") }
        // The evaluation row's image panel must hold one image in its first group.
        assertEquals(1, (row.findViewById<LinearLayout>(R.id.evaImgLin).getChildAt(0) as ViewGroup).childCount)
    }

    /** The "+" tile -> camera (the photo the camera app would write) -> crop -> the evaluation's photos. */
    private fun addPhoto(eva: com.vallerix.proj.activity.ReleaseEvaluationActivity) {
        // Storage is marked mounted and camera and storage permissions granted up front, so the
        // tile leads straight to the chooser.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        shadowOf(eva.application).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val grid = eva.findViewById<LinearLayout>(R.id.addImgLin).getChildAt(0) as LinearLayout
        // The last child of the grid's first row is the "+" tile, which opens the bottom chooser
        // dialog.
        grid.getChildAt(grid.childCount - 1).findViewById<View>(R.id.picImg).performClick()
        idle()
        val chooser = eva.supportFragmentManager.findFragmentByTag("DIALOGBOTTOM") as android.support.v4.app.DialogFragment
        chooser.view!!.findViewById<View>(R.id.choose_cam).performClick()
        idle()
        val camera = shadowOf(eva).nextStartedActivityForResult
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The camera intent names its output file through EXTRA_OUTPUT; the test writes a 64 by 48
        // JPEG there itself, since no camera app runs.
        val photo = java.io.File(camera.intent.getParcelableExtra<android.net.Uri>(android.provider.MediaStore.EXTRA_OUTPUT)!!.path!!)
        val image = java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB)
        javax.imageio.ImageIO.write(image, "jpg", photo)
        // RESULT_OK with an empty Intent is enough, because the photo is read from the output
        // file; the page then starts the crop screen for a result.
        shadowOf(eva).receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        idle()
        val cropping = shadowOf(eva).nextStartedActivityForResult
        val crop = open(com.vallerix.proj.activity.CropImageActivity::class.java, cropping.intent)
        // The crop screen's OK sets its result, which is handed back to the evaluation page like
        // any other returned result.
        click(crop, R.id.okBtn)
        shadowOf(eva).receiveResult(cropping.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        idle()
    }

    /**
     * Finds a fixed evaluation on my evaluations page and checks that its goods area opens goods
     * 201's detail page.
     */
    @org.junit.Test
    fun C13_myEvaluations() {
        val me = mine()
        click(me, R.id.myEvaluationRel)
        val mine = next(me, com.vallerix.proj.activity.MyEvaluationActivity::class.java)
        settle()
        val list = mine.findViewById<ListView>(R.id.listView)
        val row = rows(list).first { texts(it).contains("瓷砖质量不错，铺出来很平整") }
        assertEquals("仿古瓷砖 600x600", text(row, R.id.evaTitleTv))
        assertTrue(row.findViewById<View>(R.id.goodsRel).performClick())
        val goods = shadowOf(mine).nextStartedActivity
        assertEquals(ShopGoodsDetailActivity::class.java.name, goods.component!!.className)
        assertEquals(201, (goods.getSerializableExtra("goodsBean") as GoodsBean).goods_id)
    }

    /**
     * Opens the logistics page from a waiting order's left button and checks the carrier, tracking
     * number, state, phone and trace rows.
     */
    @org.junit.Test
    fun C14_trackLogistics() {
        val orders = orders(mine(), R.id.stayReceiveGoodsRel)
        clickRowButton(orderList(orders, OrderUnReceiveFragment::class.java), R.id.leftBtn, "仿古瓷砖 600x600", "规格: 米黄", "查看物流")
        val track = next(orders, com.vallerix.proj.activity.LogisticsActivity::class.java)
        settle()
        assertEquals("顺丰速运", text(track, R.id.loc_commpany))
        assertEquals("SF0000000002", text(track, R.id.loc_id))
        assertEquals("派送中", text(track, R.id.loc_state))
        assertEquals("95338", text(track, R.id.telTv))
        // The first rendered row is dropped, and exactly one trace must remain after it.
        val traces = rows(track.findViewById(R.id.listview)).drop(1)
        assertEquals(1, traces.size)
        assertTrue(text(traces[0], R.id.log_address).startsWith("商家已发货，顺丰速运 运单号 SF0000000002"))
    }

    /**
     * Collects every ListView under the latest popup's content view, depth first in child order,
     * so index 0 is the first list in the layout.
     */
    private fun popupLists(): List<ListView> {
        val found = ArrayList<ListView>()
        fun walk(v: View) {
            // A ListView is collected without searching inside it, so lists nested in rows are
            // never returned.
            if (v is ListView) found.add(v) else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)
        return found
    }

    /**
     * Clicks the popup row whose texts contain the label; it fails with all row texts if none
     * does.
     */
    private fun pickIn(list: ListView, label: String) = clickRow(list, label)
}
