/*
 * Runs the home tab flows and the shared pickers end to end, with HomeScreens holding the helpers
 * that the HomeJobsTest tests and other subclasses use. homePage waits for the area table and the
 * home lists before a test starts. The list helpers read a row by building its view from the
 * adapter and tap it through performItemClick. returnResult forwards a finished picker's result to
 * the screen that opened it. The location helpers put a GPS fix into the device and set the city
 * that the app's geocoder will return. Reflection reaches the refresh listener and the location
 * client's geocoder.
 */
package com.vallerix.proj.jobs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import com.baidu.location.LocationClient
import com.vallerix.proj.AppHarness
import com.vallerix.proj.MyApplication
import com.vallerix.proj.NetConfig
import com.vallerix.proj.R
import com.vallerix.proj.activity.AboutActivity
import com.vallerix.proj.activity.AddressAddActivity
import com.vallerix.proj.activity.AreaAllActivity
import com.vallerix.proj.activity.AreaListActivity
import com.vallerix.proj.activity.BidActivity
import com.vallerix.proj.activity.CategoryListActivity
import com.vallerix.proj.activity.DesignActivity
import com.vallerix.proj.activity.EquipmentMaterialActivity
import com.vallerix.proj.activity.FeedBackActivity
import com.vallerix.proj.activity.HomeActivity
import com.vallerix.proj.activity.HomePageActivity
import com.vallerix.proj.activity.HomePageSearchActivity
import com.vallerix.proj.activity.HrActivity
import com.vallerix.proj.activity.ImgAvtivity
import com.vallerix.proj.activity.MessageDetailActivity
import com.vallerix.proj.activity.MyMessageActivity
import com.vallerix.proj.activity.QualificationActivity
import com.vallerix.proj.activity.ReleaseDemandActivity
import com.vallerix.proj.activity.ResponsibilityStatementActivity
import com.vallerix.proj.activity.ShopGoodsDetailActivity
import com.vallerix.proj.activity.ShopsDetailActivity
import com.vallerix.proj.activity.UserInfoActivity
import com.vallerix.proj.activity.WebViewActivity
import com.vallerix.proj.data.SQLiteDBAreaInfo
import com.vallerix.proj.data.SQLiteDBCategoryInfo
import com.vallerix.proj.data.SQLiteDBDictInfo
import com.vallerix.proj.data.SQLiteDBHelper
import com.vallerix.proj.fragment.MessageAllFragment
import com.vallerix.proj.fragment.MessageOrderFragment
import com.vallerix.proj.fragment.MessageSystemFragment
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.tree.Node
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowGeocoder
import org.robolectric.shadows.ShadowLog
import java.util.Locale

/** What the home, info and picker tests share: the home screen loaded, list rows, pickers, location. */
abstract class HomeScreens : AppHarness() {

    /** Starts the app to the home tab and waits until the area table and the home lists are loaded. */
    fun homePage(home: HomeActivity = startHome()): HomePageActivity {
        // An empty where clause reads the whole area table, so the wait ends once any area row is
        // present.
        waitUntil("areas in SQLite") { SQLiteDBAreaInfo.getAreaJgList(SQLiteDBHelper.getInstance(), "").isNotEmpty() }
        val page = tab(home, "1", HomePageActivity::class.java)
        // Both flags are compared with true, so a flag that is still unset counts the same as
        // false and the wait goes on.
        waitUntil("home lists") { page.isLoadAdvert == true && page.isLoadTop == true }
        return page
    }

    /** Waits for the background sync of categories that the home screen starts. */
    fun categoriesSynced() = waitUntil("categories in SQLite") {
        // Waits for exactly ten rows under that title, the ten that A10 lists; a sync that writes
        // more or fewer rows never ends the wait.
        SQLiteDBCategoryInfo.getDictList(SQLiteDBHelper.getInstance(), " where title='简历分类'").size == 10
    }

    fun goodsNames(page: Activity): List<String> {
        val list = page.findViewById<ListView>(R.id.listView)
        // Position 0 is skipped, so a list with 5 rows gives 4 names (positions 1 to 4); a name at
        // index i belongs to row i + 1.
        return (1 until list.adapter.count).map { rowText(list, it, R.id.titleTv) }
    }

    /**
     * Builds a fresh row view each time (convertView null), so rows that are not on screen can be
     * read too.
     */
    fun rowText(list: ListView, position: Int, id: Int): String =
        list.adapter.getView(position, null, list).findViewById<TextView>(id).text.toString()

    /**
     * A list with no adapter yet gives an empty list instead of failing.
     */
    fun rows(list: ListView, id: Int): List<String> = (0 until (list.adapter?.count ?: 0)).map { rowText(list, it, id) }

    fun tapRow(list: ListView, position: Int) {
        // The position is passed as the item id as well, and idle lets the click's work finish
        // before the test goes on.
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        idle()
    }

    /** Taps the row of a tree picker that shows [name]. */
    fun tapNode(list: ListView, name: String) {
        // first throws NoSuchElementException when no node has that name, which fails the test at
        // this point.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as Node).name == name }
        tapRow(list, position)
    }

    /** Hands the result [picker] finished with back to [opener], as the system does. */
    fun returnResult(opener: Activity, picker: Activity) {
        assertTrue(picker.isFinishing)
        // Forwards the picker's own result code and intent; Robolectric does not deliver them to
        // the opener on its own.
        shadowOf(opener).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idle()
    }

    /** Pulls [swipe] down, as a finger does: the spinner turns and the screen's listener runs. */
    fun pull(swipe: SwipeRefreshLayout) {
        // setRefreshing(true) only shows the spinner and does not call the listener, so the
        // listener is fetched and called by hand.
        swipe.isRefreshing = true
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        listener.isAccessible = true
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle()
    }

    /** Puts a position fix in the device, as its location providers would. */
    fun deviceAt(latitude: Double, longitude: Double) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val fix = Location(LocationManager.GPS_PROVIDER)
        fix.latitude = latitude
        fix.longitude = longitude
        // The fix carries the current time, so it counts as a recent fix.
        fix.time = System.currentTimeMillis()
        // Sets the GPS provider's last known location, which the app's location client can read.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
    }

    /** The geocoder the app's location client names cities with (made on the first location start). */
    fun cityFinder(): ShadowGeocoder {
        val client = MyApplication::class.java.getDeclaredField("locationClient")
        client.isAccessible = true
        val geocoder = LocationClient::class.java.getDeclaredField("mGeocoder")
        geocoder.isAccessible = true
        // Reads the private client from the application, then its private geocoder; both are
        // reached by reflection, and the geocoder exists only once location has started.
        return shadowOf(geocoder.get(client.get(MyApplication.INSTANCE)) as Geocoder)
    }

    /**
     * A single address whose only field set is the city name, which is what setFromLocation
     * returns for any position.
     */
    fun cityIs(name: String) = listOf(Address(Locale.CHINA).apply { locality = name })

    /** Logs in, then opens My page and taps the row [id]. */
    fun fromMyPage(id: Int): Activity {
        login("13800000001")
        val mine = tab(startHome(), "3", UserInfoActivity::class.java)
        // Gives the My page a second to load its login state before the row is tapped.
        idle(1000)
        click(mine, id)
        return mine
    }

}

class HomeJobsTest : HomeScreens() {

    /**
     * The banner loads two server adverts and moves by itself; the first advert opens its entry
     * page in the web viewer.
     */
    @Test
    fun A5_homeAdvertBannerOpensAnAdvert() {
        val page = homePage()
        val pager = page.findViewById<ViewPager>(R.id.viewPager)
        // Waits for the server list and not a placeholder: the first advert must have a link.
        waitUntil("server adverts") { pager.adapter!!.count == 2 && page.advertList!![0].link != "" }
        // Only after this wait has the banner moved on to item 1, so item 0 is rebuilt below
        // through instantiateItem to reach its views.
        waitUntil("the banner moves on") { pager.currentItem == 1 }
        val first = pager.adapter!!.instantiateItem(pager, 0) as View
        assertEquals("商家入驻", first.findViewById<TextView>(R.id.viewPageTxt).text.toString())
        first.findViewById<View>(R.id.viewPageImg).performClick()
        val web = next(page, WebViewActivity::class.java)
        assertEquals("商家入驻", web.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(NetConfig.RES_ROOT + "/mobile.php?c=index&a=entry", shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun A6_recommendedGoodsRefreshAndOpenOne() {
        val page = homePage()
        // recommended goods of every area, newest id first
        assertEquals(listOf("环保乳胶漆 18L", "仿古瓷砖 600x600", "滚筒搅拌机 350型", "小型挖掘机 XE60"), goodsNames(page))
        // The tip row is hidden while goods are shown.
        assertEquals(View.GONE, page.findViewById<View>(R.id.tipLin).visibility)
        // pull to refresh reloads the list for the stored city
        SharedPreFerencesTools.setAddressId(12)
        SharedPreFerencesTools.setAddressName("广州市")
        val swipe = page.findViewById<SwipeRefreshLayout>(R.id.swipe_container)
        pull(swipe)
        waitUntil("refreshed goods") { goodsNames(page).size == 2 }
        assertEquals(listOf("环保乳胶漆 18L", "仿古瓷砖 600x600"), goodsNames(page))
        assertEquals("广州市", page.findViewById<TextView>(R.id.locationTv).text.toString())
        // The spinner stops once the refreshed goods have arrived.
        assertFalse(swipe.isRefreshing)
        // Position 2 is the second goods row, because goodsNames starts at position 1.
        tapRow(page.findViewById(R.id.listView), 2)
        val detail = next(page, ShopGoodsDetailActivity::class.java)
        assertEquals("仿古瓷砖 600x600", detail.findViewById<TextView>(R.id.goodTitleTv).text.toString())
    }

    @Test
    fun A7_homeModuleTilesOpenTheirScreens() {
        val page = homePage()
        val tiles = mapOf(R.id.bidLin to BidActivity::class.java, R.id.qualificationLin to QualificationActivity::class.java,
                R.id.hrLin to HrActivity::class.java, R.id.designLin to DesignActivity::class.java,
                R.id.equipmentMaterialLin to EquipmentMaterialActivity::class.java)
        // Each tile is tapped on the home page in turn and must open its own screen.
        for ((id, cls) in tiles) {
            click(page, id)
            next(page, cls)
        }
    }

    @Test
    fun A8_pickTheHomeCity() {
        val page = homePage()
        click(page, R.id.locationLin)
        val picker = next(page, AreaListActivity::class.java)
        waitUntil("area tree") { picker.listView.adapter != null }
        // provinces first; a province opens its cities
        assertEquals(listOf("广东省", "北京市", "浙江省"), (0 until picker.listView.adapter.count).map { (picker.listView.adapter.getItem(it) as Node).name })
        tapNode(picker.listView, "广东省")
        tapNode(picker.listView, "深圳市")
        returnResult(page, picker)
        assertEquals("深圳市", page.findViewById<TextView>(R.id.locationTv).text.toString())
        // Picking Shenzhen stores area id 11 and its name, and the home goods reload for that
        // city.
        assertEquals(11, SharedPreFerencesTools.getAddressId())
        assertEquals("深圳市", SharedPreFerencesTools.getAddressName())
        waitUntil("goods of the city") { goodsNames(page) == listOf("滚筒搅拌机 350型", "小型挖掘机 XE60") }
    }

    @Test
    fun A9_relocateToTheCurrentCity() {
        // The fix goes in before the app starts, so the location client finds it when the home
        // screen starts location.
        deviceAt(22.54, 113.94)
        // the user's home city is Guangzhou
        SharedPreFerencesTools.setAddressName("广州市")
        SharedPreFerencesTools.setAddressId(12)
        val home = startHome()
        homePage(home)
        // the home screen started the location; the device now names the city of its fix
        cityFinder().setFromLocation(cityIs("深圳市"))
        val page = homePage(home)
        waitUntil("located city") { MyApplication.INSTANCE.locationCityName == "深圳市" }
        // The pull compares the located city with the stored one; because they differ, it asks
        // whether to switch.
        pull(page.findViewById(R.id.swipe_container))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("当前所在城市为深圳市，点击确定重新定位！", dialog.findViewById<TextView>(R.id.dialogMessageTv).text.toString())
        dialog.findViewById<View>(R.id.ok).performClick()
        idle()
        // Confirming the dialog stores the located city and its id in place of Guangzhou.
        assertEquals("深圳市", SharedPreFerencesTools.getAddressName())
        assertEquals(11, SharedPreFerencesTools.getAddressId())
        assertEquals("深圳市", page.findViewById<TextView>(R.id.locationTv).text.toString())
        waitUntil("goods of the located city") { goodsNames(page) == listOf("滚筒搅拌机 350型", "小型挖掘机 XE60") }
    }

    @Test
    fun A10_backgroundSyncFillsCategoriesAndDictionaries() {
        login("13800000001")
        homePage()
        categoriesSynced()
        val db = SQLiteDBHelper.getInstance()
        assertEquals(listOf("技工", "设计师", "组长", "管理人", "水电工", "木工", "室内设计师", "景观设计师", "施工组长", "项目经理"),
                SQLiteDBCategoryInfo.getDictList(db, " where title='简历分类'").map { it.cateName })
        // The dictionary sync writes four rows under this title, with the value the next line
        // checks as the last row.
        waitUntil("dictionaries in SQLite") { SQLiteDBDictInfo.getDictList(db, " where title='学历要求'").size == 4 }
        assertEquals("本科", SQLiteDBDictInfo.getDictList(db, " where title='学历要求'").last().name)
        // Both syncs store a time above 0 once they finish.
        assertTrue(SharedPreFerencesTools.getCategoryUpdateTime() > 0 && SharedPreFerencesTools.getDictUpdateTime() > 0)
        // the push channel id goes up for the signed-in user
        waitUntil("channel id upload") {
            // The upload's answer shows up only in the app's log under the tag "Litest", so the
            // test reads the log to see it succeed.
            ShadowLog.getLogsForTag("Litest").any { it.msg.startsWith("百度channelid上传返回的数据为") && it.msg.contains("statusCode=1") }
        }
    }

    @Test
    fun A11_searchFromHomeAndOpenAResult() {
        val page = homePage()
        click(page, R.id.searchTv)
        val search = next(page, HomePageSearchActivity::class.java)
        val list = search.findViewById<ListView>(R.id.listView)
        type(search, R.id.searchEdt, "挖掘机")
        // Typing is enough to search; the goods list changes while the text changes.
        waitUntil("goods found") { rows(list, R.id.titleTv) == listOf("小型挖掘机 XE60") }
        tapRow(list, 0)
        assertEquals("小型挖掘机 XE60", next(search, ShopGoodsDetailActivity::class.java).findViewById<TextView>(R.id.goodTitleTv).text.toString())
        // switch to shops
        click(search, R.id.searchTypeRel)
        // The search-type menu is a popup window; its first row switches the search to shops.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow as PopupWindow
        tapRow(popup.contentView.findViewById(R.id.listView), 0)
        assertEquals("商铺", search.findViewById<TextView>(R.id.searchTypeTv).text.toString())
        type(search, R.id.searchEdt, "羊城")
        waitUntil("shops found") { rows(list, R.id.goodsNameTv).contains("羊城建材商行") }
        tapRow(list, rows(list, R.id.goodsNameTv).indexOf("羊城建材商行"))
        val shop = next(search, ShopsDetailActivity::class.java)
        // The shop screen gets the store id as the "storeId" extra and loads its page from it.
        assertEquals(3, shop.intent.getIntExtra("storeId", 0))
        waitUntil("shop page") { shop.findViewById<TextView>(R.id.companyTv).text.toString() == "羊城建材商行" }
    }

    @Test
    fun A21_messagesAndAMessageDetail() {
        val mine = fromMyPage(R.id.msgNotificationRel)
        val messages = next(mine, MyMessageActivity::class.java)
        // Finds a tab's list through its fragment; it only works once that fragment's view has
        // been created.
        fun list(cls: Class<*>): ListView =
                messages.supportFragmentManager.fragments.first { cls.isInstance(it) }.view!!.findViewById(R.id.listView)
        waitUntil("all messages") { rows(list(MessageAllFragment::class.java), R.id.titleTv).containsAll(listOf("平台公告", "商家入驻")) }
        click(messages, R.id.expendLin)
        // The order tab's fragment and view are created on demand, so the test waits for them
        // before reading its list.
        waitUntil("order messages") { messages.supportFragmentManager.fragments.any { it is MessageOrderFragment && it.view != null } }
        idle(1000)
        // The announcement does not appear among order messages.
        assertFalse(rows(list(MessageOrderFragment::class.java), R.id.titleTv).contains("平台公告"))
        click(messages, R.id.incomeLin)
        val system = list(MessageSystemFragment::class.java)
        waitUntil("system messages") { rows(system, R.id.titleTv).containsAll(listOf("平台公告", "商家入驻")) }
        tapRow(system, rows(system, R.id.titleTv).indexOf("平台公告"))
        val detail = next(messages, MessageDetailActivity::class.java)
        assertEquals("平台公告", detail.findViewById<TextView>(R.id.messageTitleTv).text.toString())
        // The detail screen shows the message date in year-month-day form.
        assertEquals("2024-01-01", detail.findViewById<TextView>(R.id.messageDateTv).text.toString())
        waitUntil("message content") {
            detail.findViewById<TextView>(R.id.messageContenTv).text.toString() == "欢迎使用本平台，发布供求信息请遵守平台规则。"
        }
        // a refresh the server refuses (the user has logged out) empties the shown list too
        SharedPreFerencesTools.setUserId(0)
        pull(messages.supportFragmentManager.fragments.first { it is MessageSystemFragment }.view!!.findViewById(R.id.swipe_container))
        // After that failed refresh the list is cleared, not left showing the old rows.
        waitUntil("list emptied") { system.count == 0 }
    }

    @Test
    fun A22_sendFeedback() {
        val about = next(fromMyPage(R.id.settingRel), AboutActivity::class.java)
        click(about, R.id.feedBackRel)
        val feedback = next(about, FeedBackActivity::class.java)
        type(feedback, R.id.feedBackEdt, "首页的推荐商品能否按距离排序，谢谢")
        click(feedback, R.id.submmitBtn)
        waitUntil("feedback sent") { feedback.isFinishing }
        // The thanks toast appears once the feedback screen has closed.
        assertEquals("感谢您的反馈", lastToast())
    }

    @Test
    fun A23_aboutShowsVersionServicePhoneAndAgreement() {
        val about = next(fromMyPage(R.id.settingRel), AboutActivity::class.java)
        assertEquals("V1.0", about.findViewById<TextView>(R.id.versionNameTxt).text.toString())
        // The call permission is granted before the tap, so the row places the call instead of
        // asking first.
        shadowOf(about.application).grantPermissions(android.Manifest.permission.CALL_PHONE)
        click(about, R.id.serverPhoneRel)
        val call = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        // The number is taken from the shown phone row, trimmed, as a tel: URI.
        assertEquals(Uri.parse("tel:" + about.findViewById<TextView>(R.id.phoneValueTxt).text.toString().trim()), call.data)
        click(about, R.id.responsibilityStatement)
        val agreement = next(about, ResponsibilityStatementActivity::class.java)
        assertEquals(NetConfig.RES_ROOT + "/mobile.php?c=index&a=xieyi", shadowOf(agreement.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun A24_webPageViewerShowsABidPage() {
        val page = homePage()
        // The bid screen needs the synced categories before its notice lists load.
        categoriesSynced()
        click(page, R.id.bidLin)
        val bids = next(page, BidActivity::class.java)
        // The notice list is in the first fragment of the bid screen.
        val notices = bids.supportFragmentManager.fragments.first()
        val list = notices.view!!.findViewById<ListView>(R.id.listView)
        waitUntil("bid notices") { (list.adapter?.count ?: 0) > 0 }
        tapRow(list, 0)
        val web = next(bids, WebViewActivity::class.java)
        assertEquals("招投标", web.findViewById<TextView>(R.id.title).text.toString())
        // The notice page's URL carries the article id of the row that was tapped.
        assertTrue(shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadedUrl.contains("a=zb_detail2&article_id="))
        click(web, R.id.backBtn)
        assertTrue(web.isFinishing)
    }

    @Test
    fun A25_pictureViewerShowsAPictureAndCloses() {
        startHome()
        // as an evaluation's thumbnail opens it: the picture's path on the server
        val viewer = open(ImgAvtivity::class.java, Intent(RuntimeEnvironment.getApplication(), ImgAvtivity::class.java)
                .putExtra(ImgAvtivity.IMG_TAG, "/static/goods101.jpg"))
        val picture = viewer.findViewById<ImageView>(R.id.imgView)
        waitUntil("picture loaded") { picture.drawable != null }
        // Tapping the picture closes the viewer.
        click(viewer, R.id.imgView)
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun A26_pickProvinceCityDistrict() {
        homePage()
        // the release screen (supply-demand tab) asks for the area of a post
        val release = open(ReleaseDemandActivity::class.java)
        click(release, R.id.areaRel)
        val picker = next(release, AreaAllActivity::class.java)
        val list = picker.findViewById<ListView>(R.id.listView)
        // One list shows one level at a time: provinces first, then a province's cities, then a
        // city's districts.
        assertEquals(listOf("广东省", "北京市", "浙江省"), rows(list, R.id.chooseTv))
        tapRow(list, 0)
        assertEquals(listOf("深圳市", "广州市"), rows(list, R.id.chooseTv))
        tapRow(list, 0)
        assertEquals(listOf("南山区", "福田区", "宝安区"), rows(list, R.id.chooseTv))
        // Position 1 in Shenzhen's districts is the second district, which the result text
        // confirms.
        tapRow(list, 1)
        returnResult(release, picker)
        val area = release.findViewById<TextView>(R.id.areaValueTv)
        assertEquals("广东省深圳市福田区", area.text.toString())
        // The full area name is the text, and the picked district's id is the tag.
        assertEquals(112, area.tag)
    }

    @Test
    fun A27_pickAnAreaFromTheTree() {
        homePage()
        // the address form asks for the area of an address
        val form = open(AddressAddActivity::class.java)
        click(form, R.id.areaRel)
        val picker = next(form, AreaListActivity::class.java)
        waitUntil("area tree") { picker.listView.adapter != null }
        tapNode(picker.listView, "浙江省")
        tapNode(picker.listView, "杭州市")
        // Each tap opens the next level of the tree, and tapping a district ends the pick.
        tapNode(picker.listView, "余杭区")
        returnResult(form, picker)
        val area = form.findViewById<TextView>(R.id.areaValueTv)
        assertEquals("浙江省杭州市余杭区", area.text.toString())
        // As with A26, the full name goes in the text and the leaf's id in the tag.
        assertEquals(312, area.tag)
    }

    @Test
    fun A28_pickACategoryFromTheTree() {
        homePage()
        categoriesSynced()
        val release = open(ReleaseDemandActivity::class.java)
        click(release, R.id.supplyTypeRel)
        val picker = next(release, CategoryListActivity::class.java)
        val list = picker.findViewById<ListView>(R.id.listView)
        // The category tree starts with three top-level categories, read from the synced table.
        assertEquals(listOf("设备租赁", "材料供应", "工程承包"), (0 until list.adapter.count).map { (list.adapter.getItem(it) as Node).name })
        tapNode(list, "材料供应")
        returnResult(release, picker)
        val category = release.findViewById<TextView>(R.id.supplyTypeTv)
        assertEquals("材料供应", category.text.toString())
        // The picked category's id is stored in the tag, while its name is shown in the text.
        assertEquals(8, category.tag)
    }
}
