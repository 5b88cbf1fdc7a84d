/*
 * Robolectric tests of the money-related jobs reached from My page and the business center:
 * addresses, shop bills, withdrawal, points, favourites, bids and VIP records. MoneyHarness adds
 * helpers on top of AppHarness. They read ListView rows by building each row through its adapter
 * and flattening its TextViews into a string joined with "|". They also tap and swipe-delete rows,
 * find fragment pages, and hand a finished screen's result back to the screen that started it.
 * Screens opened with nextKept are kept as controllers, so a test can bring them back to the front
 * with front() after a screen above them closes; they are torn down after each test, newest first.
 */
package com.vallerix.proj.jobs

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.vallerix.proj.AppHarness
import com.vallerix.proj.R
import com.vallerix.proj.activity.*
import com.vallerix.proj.bean.AddressBean
import com.vallerix.proj.bean.GoodsBean
import com.vallerix.proj.fragment.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** What the money jobs' tests share: list rows, results handed back, toasts, and screens that come back to the front. */
abstract class MoneyHarness : AppHarness() {

    /**
     * Controllers from nextKept, in the order they were opened; closeResumable walks them from the
     * newest.
     */
    private val resumable = ArrayList<ActivityController<*>>()

    /**
     * Runs after each test; a RuntimeException from one controller is swallowed, so the remaining
     * ones are still paused, stopped and destroyed.
     */
    @After
    fun closeResumable() {
        for (c in resumable.reversed()) {
            try {
                c.pause().stop().destroy()
            } catch (e: RuntimeException) {
                // already finished
            }
        }
    }

    /** Like next(), for a screen the test later brings back to the front with [front]. */
    fun <T : Activity> nextKept(from: Activity, cls: Class<T>): ActivityController<T> {
        // Idles first, then takes the intent that from started, checks that it targets cls, and
        // fails with a message if nothing was started.
        idle()
        val intent = shadowOf(from).nextStartedActivity
        assertNotNull("no activity started from " + from.javaClass.simpleName, intent)
        check(intent.component!!.className == cls.name) { "started " + intent.component!!.className }
        // The screen is built from the very intent that was started, so its extras reach it;
        // setup() takes it through create and start up to resumed.
        val c = Robolectric.buildActivity(cls, intent)
        resumable.add(c)
        c.setup()
        return c
    }

    /** The screen comes back to the front, as when the one above it closes. */
    fun front(c: ActivityController<*>) {
        // A pause followed by resume makes the activity run onResume again; the address and
        // withdrawal tests rely on this to see their lists refreshed after a child screen closes.
        c.pause().resume()
        idle()
    }

    /** Logs [phone] in and opens My page from the start. */
    fun mine(phone: String): UserInfoActivity {
        val home = startHome()
        login(phone)
        // Tab key "3" opens UserInfoActivity, the My page screen.
        val me = tab(home, "3", UserInfoActivity::class.java)
        idle()
        return me
    }

    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Flattens a view tree depth first. A TextView, including subclasses such as Button and
     * EditText, gives its text, and a ViewGroup joins its children's results with "|". Any other
     * view gives "", so its slot stays in place: a row holding a name TextView, an ImageView and a
     * time TextView gives "name||time".
     */
    fun texts(v: View): String = when (v) {
        is TextView -> v.text.toString()
        is ViewGroup -> (0 until v.childCount).joinToString("|") { texts(v.getChildAt(it)) }
        else -> ""
    }

    /**
     * Builds a fresh row view from the adapter with no view to reuse, so rows that are not on
     * screen can be read too.
     */
    fun row(list: ListView, pos: Int): View = list.adapter.getView(pos, null, list)

    /**
     * A list with no adapter yet gives an empty list instead of failing.
     */
    fun rowTexts(list: ListView) = (0 until (list.adapter?.count ?: 0)).map { texts(row(list, it)) }

    /**
     * Gives -1 when no row contains text; the match is a substring of the joined row, so it may
     * span a "|" boundary.
     */
    fun rowOf(list: ListView, text: String) = rowTexts(list).indexOfFirst { it.contains(text) }

    fun tapRow(list: ListView, pos: Int) {
        // Catches the -1 from rowOf, so a missing row fails with a message instead of an adapter
        // index error.
        check(pos >= 0) { "no such row" }
        // The list's item click listener gets the freshly built row, its position and the
        // adapter's item id.
        list.performItemClick(row(list, pos), pos, list.adapter.getItemId(pos))
        idle()
    }

    /** Taps the "删除" button that swiping row [pos] shows. */
    fun swipeDelete(list: ListView, pos: Int) {
        // Depth-first search for the first TextView that reads 删除, or null if the tree has none.
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == "删除" -> v
            v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        // The row is built fresh from the adapter, so its delete button exists without a real
        // swipe gesture; !! fails when the row has no such button, and check fails when no click
        // listener handled the tap.
        check(find(row(list, pos))!!.performClick())
        idle()
    }

    /**
     * Needs the fragment's view to exist, which page() waits for.
     */
    fun listIn(f: Fragment): ListView = f.view!!.findViewById(R.id.listView)

    fun <T : Fragment> page(a: FragmentActivity, cls: Class<T>): T {
        // Waits until a fragment of cls is in the activity's fragment manager and has created its
        // view.
        waitUntil("page " + cls.simpleName) { a.supportFragmentManager.fragments.any { cls.isInstance(it) && it.view != null } }
        // With several fragments of the same class, the first in the manager's list is returned.
        return a.supportFragmentManager.fragments.filterIsInstance(cls).first()
    }

    /** Hands the result of the finished screen [from] back to [to], which started it for a result. */
    fun result(from: Activity, to: Activity) {
        // from must already be finishing; its result code and data are delivered to the
        // onActivityResult of to, together with from's own intent.
        assertTrue(from.isFinishing)
        shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        idle()
    }

    /** Runs [action] and waits for the toast it brings. */
    fun toastOf(action: () -> Unit): String {
        // Earlier toasts are cleared first, so the wait only passes on a toast raised by action.
        ShadowToast.reset()
        action()
        waitUntil("a toast") { lastToast() != null }
        return lastToast()!!
    }

    /** Taps the favourite button [id] until the server answers that the item is now a favourite. */
    fun favourite(a: Activity, id: Int) {
        // If the first tap does not answer 收藏成功, exactly one more tap must, so the helper ends
        // with the item favoured whatever its state before.
        if (toastOf { click(a, id) } != "收藏成功") assertEquals("收藏成功", toastOf { click(a, id) })
    }

    /** Picks the area [names] (province, city, district) on the area screen that [form]'s [id] opens. */
    fun pickArea(form: Activity, id: Int, vararg names: String) {
        click(form, id)
        val areas = next(form, AreaListActivity::class.java)
        val list = areas.findViewById<ListView>(R.id.listView)
        waitUntil("areas") { list.adapter != null && list.adapter.count > 0 }
        // Each name is matched against whole "|" segments of a row, not substrings, and each tap
        // goes down one level; a name with no matching row gives -1, and tapRow then fails.
        for (n in names) tapRow(list, rowTexts(list).indexOfFirst { it.split("|").contains(n) })
        // After the last level the area screen must have finished; its result is then delivered
        // back to form.
        result(areas, form)
    }
}

class MoneyJobsTest : MoneyHarness() {

    /** The favourite counts the header shows: shops, goods, posts. */
    private fun counts(fav: Activity) = Regex("\\d+").findAll(text(fav, R.id.collectionDetailTv)).map { it.value.toInt() }.toList()

    /**
     * The full address cycle for one user. It adds a default address and sees it first, edits it
     * off default and sees it move down, and swipe-deletes it. Last, it picks one in order mode
     * (type 1), where tapping a row closes the list with RESULT_OK and the chosen AddressBean.
     */
    @Test
    fun C15_addEditDefaultDeleteAndPickAddress() {
        val me = mine("13800000001")
        click(me, R.id.addressRel)
        // Kept because the edit screen below hands nothing back, so this list is refreshed by
        // bringing it to the front instead.
        val screen = nextKept(me, AddressListActivity::class.java)
        val book = screen.get()
        val list = book.findViewById<ListView>(R.id.listView)
        waitUntil("addresses") { list.adapter.count > 0 }

        // add, as the default
        click(book, R.id.operationBtn)
        val add = next(book, AddressAddActivity::class.java)
        assertEquals("13800000001", text(add, R.id.telEdt))
        // A time-based suffix makes the name differ from names of earlier runs, so rowOf finds
        // only this run's address.
        val name = "收货人" + System.nanoTime() % 100000
        type(add, R.id.nameEdt, name)
        type(add, R.id.postalCodeEdt, "518057")
        type(add, R.id.addressEdt, "科技园8号")
        pickArea(add, R.id.areaRel, "广东省", "深圳市", "南山区")
        assertEquals("广东省深圳市南山区", text(add, R.id.areaValueTv))
        // Ticks the default check box, which the edit screen later shows as checked.
        click(add, R.id.defaultAddressLin)
        click(add, R.id.operationBtn)
        waitUntil("address saved") { add.isFinishing }
        result(add, book)
        // As the default it is expected at row 0.
        waitUntil("new address listed first") { rowOf(list, name) == 0 }
        assertTrue(rowTexts(list)[0].contains("广东省深圳市南山区科技园8号"))

        // edit: another street, no longer the default
        row(list, 0).findViewById<View>(R.id.addressEditImg).performClick()
        val edit = next(book, AddressAddActivity::class.java)
        assertEquals(name, text(edit, R.id.nameEdt))
        assertTrue(edit.findViewById<CheckBox>(R.id.defaultCheck).isChecked)
        type(edit, R.id.addressEdt, "科技园9号")
        // The same tap on the edit screen clears the default, so after saving the address must no
        // longer be at row 0.
        click(edit, R.id.defaultAddressLin)
        click(edit, R.id.operationBtn)
        waitUntil("address edited") { edit.isFinishing }
        front(screen)
        waitUntil("edited address no longer listed first") { rowOf(list, name) > 0 }
        assertTrue(rowTexts(list)[rowOf(list, name)].contains("南山区科技园9号"))

        // delete
        swipeDelete(list, rowOf(list, name))
        // count > 0 keeps the wait from passing on an empty list that has not reloaded yet.
        waitUntil("address deleted") { list.adapter.count > 0 && rowOf(list, name) < 0 }

        // pick one for an order (the order screen opens the list with type 1)
        val pick = open(AddressListActivity::class.java, android.content.Intent().putExtra("type", 1))
        val pickList = pick.findViewById<ListView>(R.id.listView)
        waitUntil("addresses to pick") { pickList.adapter.count > 0 }
        tapRow(pickList, 0)
        // In this mode a tapped row comes back as an AddressBean under addressBean, whose name and
        // mobile are the first two segments of row 0.
        assertEquals(Activity.RESULT_OK, shadowOf(pick).resultCode)
        val picked = shadowOf(pick).resultIntent.getSerializableExtra("addressBean") as AddressBean
        assertTrue(rowTexts(pickList)[0].startsWith(picked.name + "|" + picked.mobile))
        assertTrue(pick.isFinishing)
    }

    /**
     * A user with a shop sees the business center entry, then the shop's name and address. The
     * bill list shows a known order and hides the empty tip, and four tiles each start their own
     * screen, the shop home tile with storeId 2.
     */
    @Test
    fun C16_businessCenterShowsShopBillsAndTiles() {
        val me = mine("13800000002")
        waitUntil("business center entry") { me.findViewById<View>(R.id.businessCenterRel).visibility == View.VISIBLE }
        click(me, R.id.businessCenterRel)
        val center = next(me, BusinessCenterActivity::class.java)
        waitUntil("shop summary") { text(center, R.id.companyNameTv).isNotEmpty() }
        assertEquals("鹏城工程设备有限公司", text(center, R.id.companyNameTv))
        assertTrue(text(center, R.id.addressTv).startsWith("地址: ") && text(center, R.id.addressTv).endsWith("科技园一路1号"))
        val bills = center.findViewById<ListView>(R.id.billListView)
        assertTrue(rowOf(bills, "订单编号: 20240305100000005") >= 0)
        assertEquals(View.GONE, center.findViewById<View>(R.id.billTipLin).visibility)
        val tiles = mapOf(R.id.shopHomePageLin to ShopsDetailActivity::class.java, R.id.shoppingListLin to MyOrderBillActivity::class.java,
            R.id.recruitManagerLin to RecruitManagerActivity::class.java, R.id.withdrawalLin to WithdrawalHomeActivity::class.java)
        for ((tile, cls) in tiles) {
            click(center, tile)
            // Reading nextStartedActivity also removes that intent from the shadow's queue, so
            // each tile's click is checked on its own.
            val started = shadowOf(center).nextStartedActivity
            assertEquals(cls.name, started.component!!.className)
            if (tile == R.id.shopHomePageLin) assertEquals(2, started.getIntExtra("storeId", 0))
        }
    }

    /**
     * The shop's bills in two pages: order ending 004 is only in the waiting-for-shipment page,
     * order ending 005 is only in the shipped page, and the incomeLin tab moves the pager to item
     * 1.
     */
    @Test
    fun C17_shopOrderBillsNotShippedAndShipped() {
        val me = mine("13800000002")
        waitUntil("business center entry") { me.findViewById<View>(R.id.businessCenterRel).visibility == View.VISIBLE }
        click(me, R.id.businessCenterRel)
        val center = next(me, BusinessCenterActivity::class.java)
        click(center, R.id.shoppingListLin)
        val bills = next(center, MyOrderBillActivity::class.java)
        val waiting = listIn(page(bills, OrderBillWfFragment::class.java))
        waitUntil("bills waiting for shipment") { rowOf(waiting, "20240304100000004") >= 0 }
        assertTrue(rowTexts(waiting)[rowOf(waiting, "20240304100000004")].contains("商品名称: 小型挖掘机 XE60|规格: 标准版"))
        assertTrue(rowOf(waiting, "20240305100000005") < 0)
        click(bills, R.id.incomeLin)
        assertEquals(1, bills.findViewById<ViewPager>(R.id.viewpage).currentItem)
        val shipped = listIn(page(bills, OrderBillYfFragment::class.java))
        waitUntil("shipped bills") { rowOf(shipped, "20240305100000005") >= 0 }
        assertTrue(rowTexts(shipped)[rowOf(shipped, "20240305100000005")].contains("商品名称: 电动工具套装"))
        assertTrue(rowOf(shipped, "20240304100000004") < 0)
    }

    /**
     * Withdraws the whole available balance. The amount on the withdrawal home, the form's maximum
     * and the prefilled amount must all agree. Once the request is sent, the home lists the
     * withdrawal and shows 0.0 元.
     */
    @Test
    fun C18_withdrawMoney() {
        val me = mine("13800000002")
        waitUntil("business center entry") { me.findViewById<View>(R.id.businessCenterRel).visibility == View.VISIBLE }
        click(me, R.id.businessCenterRel)
        val center = next(me, BusinessCenterActivity::class.java)
        click(center, R.id.withdrawalLin)
        val homeC = nextKept(center, WithdrawalHomeActivity::class.java)
        val home = homeC.get()
        val list = home.findViewById<ListView>(R.id.listView)
        waitUntil("settled orders") { rowOf(list, "订单号: 20240306100000006") >= 0 }
        assertTrue(rowTexts(list)[rowOf(list, "20240306100000006")].contains("状态: 已完成"))
        val available = text(home, R.id.moneyCountTv)
        click(home, R.id.withdrawalBtn)
        val draw = next(home, WithdrawalActivity::class.java)
        waitUntil("account") { text(draw, R.id.titleTipTv).contains("招商银行") }
        // The maximum is the text after ": " in its label: a label ending in ": 1500.0" gives
        // 1500.0, which Kotlin prints back as 1500.0 in the comparisons below.
        val max = text(draw, R.id.withdrawalMoneyTv).substringAfter(": ").toDouble()
        assertTrue(max > 0)
        assertEquals("$max 元", available)
        assertEquals("$max", text(draw, R.id.moneyEdt))
        click(draw, R.id.submmitBtn)
        waitUntil("withdrawal sent") { draw.isFinishing }
        // The form finishes without a result being handed back; bringing the home to the front is
        // what reloads its list and balance.
        front(homeC)
        // A row must have one segment equal to 提现 and one equal to "+" plus the amount, such as
        // +1500.0.
        waitUntil("withdrawal listed") { rowTexts(list).any { it.split("|").containsAll(listOf("提现", "+$max")) } }
        assertEquals("0.0 元", text(home, R.id.moneyCountTv))
    }

    /**
     * Each of the three tabs moves the pager to its own index and shows its fragment's list: six
     * rows on the all tab, three each on income and expense.
     */
    @Test
    fun C19_pointsScreenWithThreeTabs() {
        val me = mine("13800000001")
        click(me, R.id.myIntegralRel)
        val points = next(me, IntegralActivity::class.java)
        assertEquals("我的积分", text(points, R.id.title))
        val pager = points.findViewById<ViewPager>(R.id.viewpage)
        val tabs = listOf(R.id.allLin to IntegralFragment::class.java, R.id.incomeLin to IntegralIncomeFragment::class.java,
            R.id.expendLin to IntegralExpandFragment::class.java)
        for ((i, t) in tabs.withIndex()) {
            click(points, t.first)
            assertEquals(i, pager.currentItem)
            val rows = rowTexts(listIn(page(points, t.second)))
            assertEquals(if (i == 0) 6 else 3, rows.size)
            // placeholder rows: no name, no points, no time
            assertTrue(rows.all { it == "|" + java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(java.util.Date(0)) + "|+0" })
        }
    }

    /**
     * The user favours a goods item, its shop and one of the shop's posts, then finds each in its
     * own tab of the favourites screen. Tapping the goods favourite must start its detail with
     * goods_id 101, and swipe-deleting the post must lower only the posts count, by one.
     */
    @Test
    fun C20_favouritesInThreeTabsOpenOneDeleteOne() {
        val home = startHome()
        login("13800000004")
        // favour a goods item, its shop and one of the shop's posts, on their own screens
        val homePage = tab(home, "1", HomePageActivity::class.java)
        val goodsList = homePage.findViewById<ListView>(R.id.listView)
        waitUntil("goods on the home page") { rowOf(goodsList, "小型挖掘机 XE60") > 0 }
        tapRow(goodsList, rowOf(goodsList, "小型挖掘机 XE60"))
        val goods = next(homePage, ShopGoodsDetailActivity::class.java)
        idle(1000)
        favourite(goods, R.id.collectionLin)
        click(goods, R.id.shopLin)
        val shop = next(goods, ShopsDetailActivity::class.java)
        val posts = shop.findViewById<ListView>(R.id.demandListView)
        waitUntil("the shop's posts") { rowOf(posts, "出租小型挖掘机") >= 0 }
        favourite(shop, R.id.operationBtn)
        tapRow(posts, rowOf(posts, "出租小型挖掘机"))
        val post = next(shop, DemandDetailActivity::class.java)
        idle(1000)
        favourite(post, R.id.operationBtn)

        val me = tab(home, "3", UserInfoActivity::class.java)
        idle(1000)
        click(me, R.id.myCollectRel)
        val fav = next(me, MyCollectionActivity::class.java)
        waitUntil("counts") { text(fav, R.id.collectionDetailTv).isNotEmpty() }
        val shops = listIn(page(fav, CollectionAllFragment::class.java))
        waitUntil("favourite shops") { rowOf(shops, "鹏城工程设备有限公司") >= 0 }
        click(fav, R.id.incomeLin)
        val goodsTab = listIn(page(fav, CollectionGoodsFragment::class.java))
        waitUntil("favourite goods") { rowOf(goodsTab, "小型挖掘机 XE60") >= 0 }
        click(fav, R.id.expendLin)
        val postsTab = listIn(page(fav, CollectionDemandFragment::class.java))
        waitUntil("favourite posts") { rowOf(postsTab, "出租小型挖掘机") >= 0 }
        // Counts are taken after all three tabs have loaded; they are the baseline for the
        // deletion check.
        val before = counts(fav)

        // open one
        tapRow(goodsTab, rowOf(goodsTab, "小型挖掘机 XE60"))
        // The goods detail is only checked through its intent; it is never built.
        val opened = shadowOf(fav).nextStartedActivity
        assertEquals(ShopGoodsDetailActivity::class.java.name, opened.component!!.className)
        assertEquals(101, (opened.getSerializableExtra("goodsBean") as GoodsBean).goods_id)

        // delete one
        swipeDelete(postsTab, rowOf(postsTab, "出租小型挖掘机"))
        waitUntil("favourite post deleted") { rowOf(postsTab, "出租小型挖掘机") < 0 }
        // A new favourites screen is opened from My page so that its header counts are loaded
        // again after the deletion.
        click(me, R.id.myCollectRel)
        val again = next(me, MyCollectionActivity::class.java)
        // Shops and goods stay the same and posts drop by one: [1, 1, 2] becomes [1, 1, 1].
        waitUntil("one post fewer in the counts") { counts(again) == listOf(before[0], before[1], before[2] - 1) }
    }

    /**
     * Four bid tabs, each moving the pager to its index and listing only its own sample title. A
     * notice row then starts the web screen with the title 招投标 and a url the app builds, which is
     * only read.
     */
    @Test
    fun C21_bidsInFourListsAndABidsPage() {
        val home = startHome()
        val homePage = tab(home, "1", HomePageActivity::class.java)
        idle(1000)
        click(homePage, R.id.bidLin)
        val bids = next(homePage, BidActivity::class.java)
        val pager = bids.findViewById<ViewPager>(R.id.viewpage)
        val tabs = listOf(Triple(R.id.demandLin, BidNoticeFragment::class.java, "南山区道路改造工程招标公告"),
            Triple(R.id.askBuyLin, BidWinFragment::class.java, "福田区公园绿化工程中标公告"),
            Triple(R.id.askBuyLin1, BidChangeFragment::class.java, "宝安区排水工程招标变更公告"),
            Triple(R.id.askBuyLin2, BidPurchaseFragment::class.java, "南山区建材集中采购公告"))
        for ((i, t) in tabs.withIndex()) {
            click(bids, t.first)
            assertEquals(i, pager.currentItem)
            val list = listIn(page(bids, t.second))
            waitUntil("bid list $i") { rowOf(list, t.third) >= 0 }
            // The identity check skips the current tab's triple; no other tab's title may appear
            // in this list.
            for (other in tabs) if (other !== t) assertTrue(rowOf(list, other.third) < 0)
        }
        // a bid's page: the app builds its address on the bid site; the test reads it and loads nothing
        click(bids, R.id.demandLin)
        val notices = listIn(page(bids, BidNoticeFragment::class.java))
        tapRow(notices, rowOf(notices, "南山区道路改造工程招标公告"))
        val web = shadowOf(bids).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("招投标", web.getStringExtra("title"))
        assertTrue(web.getStringExtra("url")!!.startsWith("http://bidportal.example/mobile.php?c=searchlist&a=zb_detail2&article_id=1&checkInfo="))
    }

    /**
     * A VIP user shows a post's phone number, which makes a viewing record. On the VIP screen,
     * buying package 1 for 80.00 fails to pay and leaves the screen open. The recharge records
     * show the 30.0 recharge for 30 views and no 80 one, and their rows open nothing. The viewing
     * records list the post as 1 view, and that row opens its detail.
     */
    @Test
    fun C22_buyVipNotPaidAndSeeRecords() {
        val home = startHome()
        login("13800000001")
        // a viewing record: the VIP user shows a post's phone number
        val demands = tab(home, "2", SupplyDemandActivity::class.java)
        val posts = listIn(page(demands, DemandFragment::class.java))
        waitUntil("posts") { rowOf(posts, "出租小型挖掘机") >= 0 }
        tapRow(posts, rowOf(posts, "出租小型挖掘机"))
        val post = next(demands, DemandDetailActivity::class.java)
        idle(1000)
        click(post, R.id.phoneCallImg)
        waitUntil("phone number shown") { post.findViewById<View>(R.id.selectTelTv).visibility == View.VISIBLE }

        val me = tab(home, "3", UserInfoActivity::class.java)
        idle(1000)
        click(me, R.id.becomeVipRel)
        val vip = next(me, VipActivity::class.java)
        assertTrue(text(vip, R.id.vipStateTv).startsWith("您已是VIP会员，剩余查看次数："))
        val types = vip.findViewById<ListView>(R.id.vipListView)
        waitUntil("VIP packages") { types.adapter.count == 3 }
        tapRow(types, 1)
        assertEquals("立即开通 ￥80.00", text(vip, R.id.submmitBtn))
        // Alipay is preselected; the order is not paid
        assertEquals("支付失败", toastOf { click(vip, R.id.submmitBtn) })
        assertFalse(vip.isFinishing)

        click(vip, R.id.rechargeRecordTv)
        val recharges = next(vip, BillRecordActivity::class.java)
        assertEquals("充值记录", text(recharges, R.id.title))
        val rlist = recharges.findViewById<ListView>(R.id.listView)
        waitUntil("recharge records") { rowOf(rlist, "微信充值30.0元") >= 0 }
        assertTrue(rowTexts(rlist)[rowOf(rlist, "微信充值30.0元")].contains("30次"))
        // The unpaid 80 package must not show up as a recharge.
        assertTrue(rowOf(rlist, "微信充值80") < 0)
        tapRow(rlist, 0)
        // null means tapping a recharge row started no screen.
        assertEquals(null, shadowOf(recharges).nextStartedActivity)

        click(vip, R.id.viewRecordTv)
        val views = next(vip, BillRecordActivity::class.java)
        assertEquals("查看记录", text(views, R.id.title))
        val vlist = views.findViewById<ListView>(R.id.listView)
        waitUntil("viewing records") { rowOf(vlist, "供求查看-出租小型挖掘机") >= 0 }
        assertTrue(rowTexts(vlist)[rowOf(vlist, "供求查看-出租小型挖掘机")].contains("1次"))
        tapRow(vlist, rowOf(vlist, "供求查看-出租小型挖掘机"))
        val detail = shadowOf(views).nextStartedActivity
        assertEquals(DemandDetailActivity::class.java.name, detail.component!!.className)
    }
}
