/*
 * Runs the supply-and-demand posts from end to end: browsing, filtering and paging the public
 * lists, releasing a post with a picture, a post's detail actions, keyword search, and the user's
 * own posts with their tabs, edit and delete. Tests seed posts by sending multipart forms straight
 * to the server with `backend`, and remove them in `finally` with `dropPosts`. They also rely on
 * posts already on the server, such as "出租小型挖掘机". The UI is driven through Robolectric shadows.
 * Views are found by walking the view tree (`texts`, `lists`), list rows are rendered afresh with
 * `adapter.getView`, child results are handed back with `back`, and a return to a screen is
 * simulated with `comeBack`.
 */
package com.vallerix.proj.jobs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.baidu.mapapi.map.MapView
import com.vallerix.proj.AppHarness
import com.vallerix.proj.NetConfig
import com.vallerix.proj.R
import com.vallerix.proj.activity.AreaAllActivity
import com.vallerix.proj.activity.CategoryListActivity
import com.vallerix.proj.activity.CropImageActivity
import com.vallerix.proj.activity.DemandDetailActivity
import com.vallerix.proj.activity.DemandSearchActivity
import com.vallerix.proj.activity.HomeActivity
import com.vallerix.proj.activity.HomePageActivity
import com.vallerix.proj.activity.LoginActivity
import com.vallerix.proj.activity.MyDemandActivity
import com.vallerix.proj.activity.ReleaseDemandActivity
import com.vallerix.proj.activity.SupplyDemandActivity
import com.vallerix.proj.activity.UserInfoActivity
import com.vallerix.proj.activity.VipActivity
import com.vallerix.proj.bean.MyDemandBean
import com.vallerix.proj.data.SQLiteDBCategoryInfo
import com.vallerix.proj.data.SQLiteDBHelper
import com.vallerix.proj.fragment.AskBuyFragment
import com.vallerix.proj.fragment.DemandFragment
import com.vallerix.proj.fragment.MyDemandAskBuyFragment
import com.vallerix.proj.fragment.MyDemandFragment
import com.vallerix.proj.fragment.MyDemandSupplyFragment
import com.vallerix.proj.fragment.MyDesignFragment
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

class PostJobsTest : AppHarness() {

    /** Sends [action] straight to the backend replacement, as a multipart form (test set-up and clean-up only). */
    private fun backend(action: String, vararg p: Pair<String, Any>): JSONObject {
        // The controller is the part before the first dot, or "index" if there is no dot. For
        // example, "searchlist.search_supply" gives c=searchlist&a=search_supply, while
        // "supply_list" gives c=index&a=supply_list, because `substringAfter` returns the whole
        // string when there is no dot.
        val ctrl = action.substringBefore('.', "index")
        val c = URL(NetConfig.RES_ROOT + "/mobile.php?c=$ctrl&a=" + action.substringAfter('.')).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        // The boundary "posts" must match the "--posts" delimiters written below. Otherwise the
        // server cannot split the parts.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=posts")
        c.outputStream.use { o ->
            for ((k, v) in p) {
                // A `File` part gets a filename attribute and its raw bytes. Any other value is
                // sent as its string form, so the Int 4 goes as "4".
                val file = if (v is File) "; filename=\"${v.name}\"" else ""
                o.write("--posts\r\nContent-Disposition: form-data; name=\"$k\"$file\r\n\r\n".toByteArray())
                o.write(if (v is File) v.readBytes() else "$v".toByteArray())
                o.write("\r\n".toByteArray())
            }
            // The closing delimiter, "--posts--", ends the form. Without it the body is not a
            // complete multipart message.
            o.write("--posts--\r\n".toByteArray())
        }
        // The whole response is read as UTF-8 and parsed as a JSON object. A body that is not JSON
        // throws, which fails the test during set-up.
        return JSONObject(c.inputStream.use { String(it.readBytes(), Charsets.UTF_8) })
    }

    private fun jpeg(): File {
        // A 40×30 RGB image with untouched pixels is written as JPEG to a temp file that is
        // deleted when the JVM exits. It serves as the uploaded picture and as the camera's
        // output.
        val f = File.createTempFile("post", ".jpg").apply { deleteOnExit() }
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", f)
        return f
    }

    /** Deletes [user]'s posts whose title starts with [prefix]. */
    private fun dropPosts(user: Int, prefix: String) {
        // The helper reads all of the user's posts from the server and deletes each one whose
        // title starts with the prefix, so a failed run's leftovers are removed as well.
        val l = backend("supply_list", "id" to user).getJSONArray("data")
        for (i in 0 until l.length()) if (l.getJSONObject(i).getString("title").startsWith(prefix))
            backend("del_list", "id" to user, "list_id" to l.getJSONObject(i).getInt("id"), "model_id" to 1)
    }

    /** Opens the home tab until the category table is filled, then the supply-demand tab. */
    private fun supplyTab(home: HomeActivity): SupplyDemandActivity {
        tab(home, "1", HomePageActivity::class.java)
        // The helper polls the local SQLite dictionary until at least one entry with that title
        // exists. Only then does it switch tabs.
        waitUntil("categories") {
            SQLiteDBCategoryInfo.getDictList(SQLiteDBHelper.getInstance(), " where title='供求分类'").isNotEmpty()
        }
        return tab(home, "2", SupplyDemandActivity::class.java)
    }

    /**
     * The helper returns the first attached fragment of the class. If there is none, `first`
     * throws `NoSuchElementException`.
     */
    private fun <T : Fragment> frag(a: FragmentActivity, cls: Class<T>): T =
        cls.cast(a.supportFragmentManager.fragments.first { cls.isInstance(it) })

    /**
     * The helper collects the text of every `TextView` in depth-first order. Subclasses such as
     * buttons and edit fields are included.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The helper returns every `ListView` under the view. A found list is not searched further,
     * because the first branch matches it.
     */
    private fun lists(v: View): List<ListView> = when (v) {
        is ListView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { lists(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The texts of [id] in each row the list's adapter draws. */
    private fun rows(list: ListView, id: Int = R.id.titleTv): List<String> =
        (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(id).text.toString() }

    /** Taps the row showing [label] in any list under [root]. */
    private fun tapRow(root: View, label: String) {
        // Lists are scanned in tree order and rows in adapter order. The first row whose texts
        // contain the label is tapped.
        for (lv in lists(root)) for (i in 0 until lv.adapter.count) {
            val row = lv.adapter.getView(i, null, lv)
            if (label in texts(row)) {
                // The row's position is also passed as its item id.
                lv.performItemClick(row, i, i.toLong())
                idle()
                return
            }
        }
        // The failure message includes every row's texts, list by list.
        throw AssertionError("no row $label in " + lists(root).map { lv -> (0 until lv.adapter.count).map { texts(lv.adapter.getView(it, null, lv)) } })
    }

    /**
     * The helper returns the latest popup window recorded by the application's shadow.
     */
    private fun popup(): PopupWindow = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    /** Scrolls [list] to its end and drags upwards on [swipe], as a pull-up for more. */
    private fun pullUp(swipe: View, list: ListView) {
        // The list is first moved to its last row so that it is at its end. The drag then goes
        // from y=300 to y=100 over 60 ms, which is 200 px upward.
        list.setSelection(list.adapter.count - 1)
        idle()
        val t = SystemClock.uptimeMillis()
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 300f, 0))
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10f, 100f, 0))
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10f, 100f, 0))
        idle()
    }

    @Test
    fun D1_browseFilterAndPageSupplyAndAskBuyPosts() {
        // The test seeds twenty extra supply posts for user 4, so the list must have more than one
        // first page of 20.
        val extra = (1..20).map { "批量工程$it" }
        for (t in extra) backend("my_supply", "id" to 4, "dotype" to "add", "title" to t, "cate_id" to 9, "is_true" to 0, "area" to 113, "mobile" to "13800000004")
        try {
            val sd = supplyTab(startHome())
            val v = frag(sd, DemandFragment::class.java).view!!
            val list = v.findViewById<ListView>(R.id.listView)
            waitUntil("first page") { list.adapter.count > 0 }
            assertEquals(20, list.adapter.count)
            pullUp(v.findViewById(R.id.swipe_container), list)
            waitUntil("second page") { list.adapter.count > 20 }
            val all = rows(list)
            // Both pages together include the seeded posts and the older rental post, but not the
            // ask-buy post, which belongs to the other tab.
            assertTrue(all.containsAll(extra) && "出租小型挖掘机" in all && "求购防滑地砖" !in all)
            val posts = backend("searchlist.search_supply", "is_true" to 0, "limit" to 40).getJSONArray("data")
            // The UI rows must equal the server's own search, limited to 40, in the same order.
            // This rules out paging that skips, duplicates or reorders rows.
            assertEquals((0 until posts.length()).map { posts.getJSONObject(it).getString("title") }, all)

            v.findViewById<View>(R.id.leftSelectLin).performClick()
            idle()
            assertTrue(popup().isShowing)
            // After the category is picked, the rental post leaves the list while the seeded posts
            // stay, and the label shows the chosen category.
            tapRow(popup().contentView, "工程承包")
            waitUntil("category filter") { "出租小型挖掘机" !in rows(list) }
            assertEquals("工程承包", v.findViewById<TextView>(R.id.leftSelectTv).text.toString())
            assertTrue(rows(list).containsAll(extra))

            v.findViewById<View>(R.id.rightSelectLin).performClick()
            tapRow(popup().contentView, "广州市")
            // A city with no matching posts empties the list and shows the tip area. Picking the
            // other city brings the seeded posts back.
            waitUntil("area filter") { list.adapter.count == 0 }
            assertEquals(View.VISIBLE, v.findViewById<View>(R.id.tipLin).visibility)
            v.findViewById<View>(R.id.rightSelectLin).performClick()
            tapRow(popup().contentView, "深圳市")
            waitUntil("area filter") { list.adapter.count > 0 }
            assertTrue(rows(list).containsAll(extra))

            sd.findViewById<View>(R.id.askBuyLin).performClick()
            idle()
            // The ask-buy tab holds the ask-buy post but not the rental post.
            val ask = rows(frag(sd, AskBuyFragment::class.java).view!!.findViewById(R.id.listView))
            assertTrue("求购防滑地砖" in ask && "出租小型挖掘机" !in ask)
        } finally {
            // Cleanup runs even when an assertion above fails.
            dropPosts(4, "批量工程")
        }
    }

    /** Hands [child]'s result back to [parent], as the system does when the child finishes. */
    private fun back(parent: Activity, child: Activity) {
        // The child must already be finishing. Its own intent is passed as the request so that the
        // shadow can match it to the start-for-result.
        assertTrue(child.isFinishing)
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        idle()
    }

    /** Adds a picture on the release form: the add tile, the camera, then the crop screen. */
    private fun addPicture(rel: ReleaseDemandActivity) {
        val tiles = rel.findViewById<LinearLayout>(R.id.addImgLin)
        // The last child of the tile strip is a row, and that row's last child holds the add tile.
        val last = tiles.getChildAt(tiles.childCount - 1) as ViewGroup
        last.getChildAt(last.childCount - 1).findViewById<View>(R.id.picImg).performClick()
        idle()
        // The camera entry of the picture dialog is chosen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.choose_cam).performClick()
        idle()
        // The started intent must be an image capture. The test writes the JPEG to its
        // `EXTRA_OUTPUT` path before sending `RESULT_OK` with an empty intent, so the only thing
        // the form gets back is the file at that path.
        val shot = shadowOf(rel).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.action)
        val out = File((shot.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT))!!.path!!)
        jpeg().copyTo(out, true)
        shadowOf(rel).receiveResult(shot, Activity.RESULT_OK, Intent())
        val crop = next(rel, CropImageActivity::class.java)
        click(crop, R.id.okBtn)
        // Confirming the crop finishes the crop screen, and its result is handed back to the form.
        back(rel, crop)
    }

    private fun openRelease(sd: SupplyDemandActivity): ReleaseDemandActivity {
        // Camera and storage permissions are granted, and external storage is marked mounted,
        // before the form opens. `addPicture` runs against that state.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // On this screen, the view with id `backBtn` starts the release form.
        click(sd, R.id.backBtn)
        return next(sd, ReleaseDemandActivity::class.java)
    }

    @Test
    fun D2_releaseSupplyWithPicture() = try {
        val sd = supplyTab(startHome())
        login("13800000002")
        val rel = openRelease(sd)
        // The phone field starts with the logged-in user's number.
        assertEquals("13800000002", rel.findViewById<TextView>(R.id.telTv).text.toString())
        type(rel, R.id.releaseTitleTv, "出售二手搅拌机D2")
        type(rel, R.id.fuTitleTv, "九成新")
        type(rel, R.id.classDescTv, "350型，可送货")
        type(rel, R.id.priceTv, "3000")
        click(rel, R.id.supplyTypeRel)
        val cat = next(rel, CategoryListActivity::class.java)
        tapRow(cat.findViewById(R.id.listView), "设备租赁")
        back(rel, cat)
        click(rel, R.id.areaRel)
        val area = next(rel, AreaAllActivity::class.java)
        for (a in listOf("广东省", "深圳市", "福田区")) tapRow(area.findViewById(R.id.listView), a)
        back(rel, area)
        // The three chosen area levels are joined without separators.
        assertEquals("广东省深圳市福田区", rel.findViewById<TextView>(R.id.areaValueTv).text.toString())
        addPicture(rel)
        click(rel, R.id.submmitBtn)
        waitUntil("release") { rel.isFinishing }
        assertEquals("发布成功", lastToast())

        // The supply screen is paused and resumed as if the release form had been on top of it.
        // That is when it reloads and shows the new post.
        comeBack(sd)
        val list = frag(sd, DemandFragment::class.java).view!!.findViewById<ListView>(R.id.listView)
        waitUntil("listed") { "出售二手搅拌机D2" in rows(list) }
        // One index is used across three `rows` calls, which all render rows in the same adapter
        // order.
        val i = rows(list).indexOf("出售二手搅拌机D2")
        assertEquals("九成新", rows(list, R.id.descTv)[i])
        assertEquals("￥ 3000", rows(list, R.id.priceTv)[i])
        // The stored photo path must be a server upload path, which shows that the picture was
        // sent with the post.
        assertTrue((list.adapter.getItem(i) as MyDemandBean).photoImg.startsWith("/uploads/"))
    } finally {
        dropPosts(2, "出售二手搅拌机D2")
    }

    /** Taps the row titled [title] in the supply tab's list and opens the post it starts. */
    private fun openPost(sd: SupplyDemandActivity, title: String): DemandDetailActivity {
        val f = frag(sd, DemandFragment::class.java)
        val list = f.view!!.findViewById<ListView>(R.id.listView)
        // The helper waits for the row to appear, because the list loads asynchronously.
        waitUntil("row $title") { title in rows(list) }
        tapRow(list, title)
        return next(sd, DemandDetailActivity::class.java)
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun D3_openPostFavouriteRevealPhoneAndCall() {
        // The test seeds a second post by another user, so the detail screen has a similar post to
        // offer.
        backend("my_supply", "id" to 3, "dotype" to "add", "title" to "出租塔吊D3", "cate_id" to 7, "is_true" to 0, "area" to 112, "mobile" to "13800000003")
        try {
            val sd = supplyTab(startHome())
            login("13800000001")
            val d = openPost(sd, "出租小型挖掘机")
            // The recommendation area is shown only once the details have loaded, so the text
            // assertions wait for it.
            waitUntil("details") { d.findViewById<View>(R.id.recommandLin).visibility == View.VISIBLE }
            assertEquals("供求详情", text(d, R.id.title))
            assertEquals(listOf("按天按月均可", "价格: ￥ 800", "分类: 设备租赁", "6吨小挖，带司机，深圳全市可到。"),
                listOf(text(d, R.id.detailDescTv), text(d, R.id.priceTv), text(d, R.id.classTv), text(d, R.id.descTv)))
            assertEquals("所在地: 广东省深圳市南山区", text(d, R.id.locationTv))
            assertEquals(1, d.findViewById<ViewGroup>(R.id.desImgLin).childCount)
            click(d, R.id.askBuyLin)
            val map = d.findViewById<MapView>(R.id.bmapView)
            // The map's centre latitude must be 22.54 within 1e-6.
            assertEquals(22.54, map.map.mapStatus.target.latitude, 1e-6)
            assertEquals("位置: 广东省深圳市南山区", text(d, R.id.releaseLocationTv))

            click(d, R.id.operationBtn)
            waitUntil("favourite") { lastToast() == "收藏成功" }
            // After favouriting, the button's background must come from the pressed collection
            // drawable.
            assertEquals(R.drawable.icon_collection_down, shadowOf(d.findViewById<View>(R.id.operationBtn).background).createdFromResId)
            click(d, R.id.operationBtn)
            waitUntil("unfavourite") { lastToast() == "已取消收藏" }

            val tel = d.findViewById<TextView>(R.id.selectTelTv)
            // User 1 is allowed to see the number, so the phone view appears with the owner's
            // number instead of a VIP dialog.
            click(d, R.id.phoneCallImg)
            waitUntil("phone") { tel.visibility == View.VISIBLE }
            assertEquals("13800000002", tel.text.toString())
            // `CALL_PHONE` is granted before the tap, and the tap must start an `ACTION_CALL` to
            // that number.
            shadowOf(d.application).grantPermissions(Manifest.permission.CALL_PHONE)
            click(d, R.id.selectTelTv)
            val call = shadowOf(d).nextStartedActivity
            assertEquals(Intent.ACTION_CALL, call.action)
            assertEquals("tel:13800000002", call.dataString)

            val same = d.findViewById<ListView>(R.id.listView)
            tapRow(same, "出租塔吊D3")
            val other = next(d, DemandDetailActivity::class.java)
            // Opening a similar post starts a new detail screen and finishes the current one.
            assertTrue(d.isFinishing)
            waitUntil("similar post") { text(other, R.id.classTv) == "分类: 设备租赁" }
            assertEquals("出租塔吊D3", text(other, R.id.detailTitleTv))
        } finally {
            dropPosts(3, "出租塔吊D3")
        }
    }

    @Test
    fun D4_searchPostsByKeyword() {
        val sd = supplyTab(startHome())
        click(sd, R.id.operationBtn)
        val search = next(sd, DemandSearchActivity::class.java)
        val list = search.findViewById<ListView>(R.id.listView)
        type(search, R.id.searchEdt, "防滑")
        // Results follow the typed text without a submit, so the test polls after each change.
        waitUntil("results") { rows(list) == listOf("求购防滑地砖") }
        type(search, R.id.searchEdt, "无此物品")
        waitUntil("no results") { list.adapter.count == 0 }
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.tipLin).visibility)
        type(search, R.id.searchEdt, " 挖掘机 ")
        // The keyword surrounded by spaces still finds the rental post.
        waitUntil("results") { rows(list) == listOf("出租小型挖掘机") }
        tapRow(list, "出租小型挖掘机")
        val d = next(search, DemandDetailActivity::class.java)
        assertEquals("出租小型挖掘机", text(d, R.id.detailTitleTv))
        // Clearing the search text lists all posts again and hides the empty tip.
        click(search, R.id.deleteTxtImg)
        waitUntil("all posts") { rows(list).containsAll(listOf("出租小型挖掘机", "求购防滑地砖", "门店装修设计")) }
        assertEquals(View.GONE, search.findViewById<View>(R.id.tipLin).visibility)
    }

    /** The screen is left and come back to (another screen was on top of it). */
    private fun comeBack(a: Activity) {
        val i = InstrumentationRegistry.getInstrumentation()
        // Only pause and resume are called, with no stop in between, which is enough to reach the
        // screen's `onResume` reload.
        i.callActivityOnPause(a)
        i.callActivityOnResume(a)
        idle()
    }

    /** Taps the swipe-menu button [action] of the row titled [title]. */
    private fun swipeMenu(list: ListView, title: String, action: String) {
        // The row is found by its name view. A title that is not listed gives -1, and
        // `getView(-1)` then fails.
        val i = rows(list, R.id.demandNameTv).indexOf(title)
        val row = list.adapter.getView(i, null, list)
        // The search is depth-first and returns the first `TextView` whose text equals the action
        // exactly, or null. The `!!` below turns a missing button into a failure.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == action) v
            else if (v is ViewGroup) (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) } else null
        find(row)!!.performClick()
        idle()
    }

    @Test
    fun D5_myPostsCountsTabsEditDelete() {
        // The test seeds one supply post with a picture and one post with `is_true` set to 1, both
        // for user 3 in the same category and area.
        backend("my_supply", "id" to 3, "dotype" to "add", "title" to "出售库存瓷砖D5", "cate_id" to 8, "is_true" to 0, "area" to 121,
            "mobile" to "13800000003", "image_url0" to jpeg())
        backend("my_supply", "id" to 3, "dotype" to "add", "title" to "求购水泥D5", "cate_id" to 8, "is_true" to 1, "area" to 121, "mobile" to "13800000003")
        try {
            val home = startHome()
            login("13800000003")
            val me = tab(home, "3", UserInfoActivity::class.java)
            click(me, R.id.myDemandRel)
            val my = next(me, MyDemandActivity::class.java)
            // The user's post count is read from the server after seeding. The header must show it
            // with the "个帖子" suffix.
            val mine = backend("supply_list", "id" to 3).getJSONArray("data")
            waitUntil("counts") { text(my, R.id.postCountTv) == "${mine.length()}个帖子" }
            // The local helper switches to a tab, waits until its list has rows, and returns the
            // post names.
            fun tabRows(cls: Class<out Fragment>, tab: Int): List<String> {
                click(my, tab)
                val l = frag(my, cls).view!!.findViewById<ListView>(R.id.listView)
                waitUntil("tab rows") { l.adapter.count > 0 }
                return rows(l, R.id.demandNameTv)
            }
            assertTrue(tabRows(MyDemandFragment::class.java, R.id.allLin).containsAll(listOf("出售库存瓷砖D5", "求购水泥D5", "求购防滑地砖", "门店装修设计")))
            val all = frag(my, MyDemandFragment::class.java).view!!.findViewById<ListView>(R.id.listView)
            // The view count is read from the same row index as the post's name.
            assertEquals("查阅次数: 2次", rows(all, R.id.referNumTv)[rows(all, R.id.demandNameTv).indexOf("求购防滑地砖")])
            val supplyRows = tabRows(MyDemandSupplyFragment::class.java, R.id.incomeLin)
            assertTrue("出售库存瓷砖D5" in supplyRows && "求购水泥D5" !in supplyRows && "门店装修设计" !in supplyRows)
            val askRows = tabRows(MyDemandAskBuyFragment::class.java, R.id.expendLin)
            assertTrue(askRows.containsAll(listOf("求购水泥D5", "求购防滑地砖")) && "出售库存瓷砖D5" !in askRows)
            val designRows = tabRows(MyDesignFragment::class.java, R.id.designLin)
            assertTrue("门店装修设计" in designRows && "求购水泥D5" !in designRows)

            click(my, R.id.incomeLin)
            val supply = frag(my, MyDemandSupplyFragment::class.java).view!!.findViewById<ListView>(R.id.listView)
            swipeMenu(supply, "出售库存瓷砖D5", "修改")
            val rel = next(my, ReleaseDemandActivity::class.java)
            waitUntil("post loaded") { text(rel, R.id.releaseTitleTv) == "出售库存瓷砖D5" }
            val tiles = rel.findViewById<LinearLayout>(R.id.addImgLin)
            // The tile strip holds two `TextView`s once the stored picture's tile has loaded.
            // After a deletion it drops to one, as the picture-delete test asserts.
            waitUntil("picture loaded") { texts(tiles).size == 2 }
            type(rel, R.id.releaseTitleTv, "出售库存瓷砖D5改")
            click(rel, R.id.submmitBtn)
            waitUntil("edit") { rel.isFinishing }
            assertEquals("修改成功", lastToast())
            comeBack(my)
            // After the form closes and the screen resumes, the list must hold the new title and
            // no longer the old one.
            waitUntil("edited row") { rows(supply, R.id.demandNameTv).let { "出售库存瓷砖D5改" in it && "出售库存瓷砖D5" !in it } }

            click(my, R.id.expendLin)
            val ask = frag(my, MyDemandAskBuyFragment::class.java).view!!.findViewById<ListView>(R.id.listView)
            swipeMenu(ask, "求购水泥D5", "删除")
            waitUntil("deleted row") { rows(ask, R.id.demandNameTv).let { "求购水泥D5" !in it && "求购防滑地砖" in it } }
            // A successful delete lowers the header count by one from the count read at the start.
            waitUntil("counts") { text(my, R.id.postCountTv) == "${mine.length() - 1}个帖子" }
        } finally {
            dropPosts(3, "出售库存瓷砖D5")
            dropPosts(3, "求购水泥D5")
        }
    }

    /**
     * The helper consumes the next started activity and returns its class name, or null if none
     * was started.
     */
    private fun started(from: Activity): String? = shadowOf(from).nextStartedActivity?.component?.className

    @Test
    fun D2_releaseNeedsLoginAndACompleteForm() {
        val sd = supplyTab(startHome())
        click(sd, R.id.backBtn)
        // Without a login, the release button leads to the login screen instead of the form.
        assertEquals(LoginActivity::class.java.name, started(sd))
        login("13800000002")
        val rel = openRelease(sd)
        click(rel, R.id.submmitBtn)
        assertEquals("标题不能为空", lastToast())
        type(rel, R.id.releaseTitleTv, "出售钢管")
        // A lone space is refused like an empty phone number.
        type(rel, R.id.telTv, " ")
        click(rel, R.id.submmitBtn)
        assertEquals("电话不能为空", lastToast())
        type(rel, R.id.telTv, "13800000002")
        click(rel, R.id.submmitBtn)
        assertEquals("图片不能为空", lastToast())
        addPicture(rel)
        click(rel, R.id.submmitBtn)
        assertEquals("请选择分类", lastToast())
        // a design demand takes its category from the design categories
        rel.findViewById<RadioButton>(R.id.radioBtn3).isChecked = true
        click(rel, R.id.supplyTypeRel)
        val cat = next(rel, CategoryListActivity::class.java)
        val catList = cat.findViewById<ListView>(R.id.listView)
        val names = (0 until catList.adapter.count).flatMap { texts(catList.adapter.getView(it, null, catList)) }
        assertTrue("室内设计" in names && "设备租赁" !in names)
        tapRow(catList, "室内设计")
        back(rel, cat)
        click(rel, R.id.submmitBtn)
        assertEquals("请选择所在区域", lastToast())
        // Every refusal above leaves the form open.
        assertFalse(rel.isFinishing)
    }

    @Test
    fun D2_deletingAPictureOnEditRemovesItFromThePost() {
        backend("my_supply", "id" to 3, "dotype" to "add", "title" to "出售木方D2P", "cate_id" to 8, "is_true" to 0, "area" to 121,
            "mobile" to "13800000003", "image_url0" to jpeg())
        try {
            startHome()
            login("13800000003")
            // The local helper looks up the post by title in the server's list. It throws if the
            // post is gone.
            fun post() = backend("supply_list", "id" to 3).getJSONArray("data").let { l ->
                (0 until l.length()).map { l.getJSONObject(it) }.first { it.getString("title") == "出售木方D2P" } }
            // The helper counts the post's pictures by asking the server for the post with
            // `dotype` "gain" and measuring its `img_url` array.
            fun pictures() = backend("my_supply", "id" to 3, "supply_id" to post().getInt("id"), "dotype" to "gain").getJSONObject("data").getJSONArray("img_url").length()
            assertEquals(1, pictures())
            // The form is opened as an edit from a bean carrying only the post id. The form loads
            // the rest itself.
            val rel = open(ReleaseDemandActivity::class.java, Intent().putExtra("demandBean", MyDemandBean().apply { id = post().getInt("id") }))
            val tiles = rel.findViewById<LinearLayout>(R.id.addImgLin)
            waitUntil("picture loaded") { texts(tiles).size == 2 }
            (tiles.getChildAt(0) as ViewGroup).getChildAt(0).findViewById<View>(R.id.delPicTv).performClick()
            idle()
            val confirm = ShadowDialog.getLatestDialog()
            assertEquals("确定要删除该图片吗？", confirm.findViewById<TextView>(R.id.dialogMessageTv).text.toString())
            confirm.findViewById<View>(R.id.ok).performClick()
            // The test polls the server, because the picture is deleted there and not only in the
            // UI.
            waitUntil("picture deleted") { pictures() == 0 }
            assertEquals(1, texts(tiles).size)
        } finally {
            dropPosts(3, "出售木方D2P")
        }
    }

    @Test
    fun D3_actionsNeedLoginAndThePhoneNeedsVip() {
        val sd = supplyTab(startHome())
        val d = openPost(sd, "出租小型挖掘机")
        // Favouriting without a login opens the login screen.
        click(d, R.id.operationBtn)
        assertEquals(LoginActivity::class.java.name, started(d))
        login("13800000003")
        // User 3 has no VIP, so asking for the number shows the VIP prompt and keeps the number
        // hidden.
        click(d, R.id.phoneCallImg)
        waitUntil("vip tip") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val tip = ShadowDialog.getLatestDialog()
        assertEquals("查看联系方式需要开通VIP会员，是否前往开通？", tip.findViewById<TextView>(R.id.dialogMessageTv).text.toString())
        assertEquals(View.GONE, d.findViewById<View>(R.id.selectTelTv).visibility)
        tip.findViewById<View>(R.id.ok).performClick()
        assertEquals(VipActivity::class.java.name, started(d))
    }

    @Test
    fun D5_aFailedDeleteShowsTheMessageAndKeepsTheRow() {
        backend("my_supply", "id" to 3, "dotype" to "add", "title" to "求购钢筋D5F", "cate_id" to 8, "is_true" to 1, "area" to 121, "mobile" to "13800000003")
        try {
            startHome()
            login("13800000003")
            // The screen is opened with a null count extra, and the test does not check the header
            // here.
            val my = open(MyDemandActivity::class.java, Intent().putExtra("countBean", null as java.io.Serializable?))
            val all = frag(my, MyDemandFragment::class.java).view!!.findViewById<ListView>(R.id.listView)
            waitUntil("rows") { "求购钢筋D5F" in rows(all, R.id.demandNameTv) }
            // The post is deleted on the server after it is listed but before the swipe delete, so
            // the app's delete request fails.
            dropPosts(3, "求购钢筋D5F")
            swipeMenu(all, "求购钢筋D5F", "删除")
            waitUntil("failure") { lastToast() == "记录不存在或无权操作" }
            // After the failure, the row stays in the list.
            assertTrue("求购钢筋D5F" in rows(all, R.id.demandNameTv))
        } finally {
            dropPosts(3, "求购钢筋D5F")
        }
    }
}
