package com.vallerix.proj.jobs

import android.os.SystemClock
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import com.vallerix.proj.AppHarness
import com.vallerix.proj.NetConfig
import com.vallerix.proj.R
import com.vallerix.proj.activity.HomeActivity
import com.vallerix.proj.activity.HomePageActivity
import com.vallerix.proj.activity.SupplyDemandActivity
import com.vallerix.proj.activity.ReleaseDemandActivity
import com.vallerix.proj.activity.CategoryListActivity
import com.vallerix.proj.activity.AreaAllActivity
import com.vallerix.proj.activity.CropImageActivity
import com.vallerix.proj.activity.DemandDetailActivity
import com.baidu.mapapi.map.MapView
import com.vallerix.proj.bean.MyDemandBean
import android.app.Activity
import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.widget.LinearLayout
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import com.vallerix.proj.data.SQLiteDBCategoryInfo
import com.vallerix.proj.data.SQLiteDBHelper
import com.vallerix.proj.fragment.AskBuyFragment
import com.vallerix.proj.fragment.DemandFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class PostJobsTest : AppHarness() {

    private fun dbg(s: Any?) = File("/tmp/posts-dbg.txt").appendText("$s\n")

    /** Sends [action] straight to the backend replacement (test set-up and clean-up only). */
    private fun backend(action: String, vararg p: Pair<String, Any>): JSONObject {
        val c = URL(NetConfig.ROOT + action).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { o -> o.write(p.joinToString("&") { it.first + "=" + URLEncoder.encode("" + it.second, "UTF-8") }.toByteArray()) }
        return JSONObject(c.inputStream.use { String(it.readBytes(), Charsets.UTF_8) })
    }

    /** Deletes [user]'s posts whose title starts with [prefix]. */
    private fun dropPosts(user: Int, prefix: String) {
        val l = backend("supply_list", "id" to user).getJSONArray("data")
        for (i in 0 until l.length()) if (l.getJSONObject(i).getString("title").startsWith(prefix))
            backend("del_list", "id" to user, "list_id" to l.getJSONObject(i).getInt("id"), "model_id" to 1)
    }

    /** Opens the home tab until the category table is filled, then the supply-demand tab. */
    private fun supplyTab(home: HomeActivity): SupplyDemandActivity {
        tab(home, "1", HomePageActivity::class.java)
        waitUntil("categories") {
            SQLiteDBCategoryInfo.getDictList(SQLiteDBHelper.getInstance(), " where title='供求分类'").isNotEmpty()
        }
        return tab(home, "2", SupplyDemandActivity::class.java)
    }

    private fun <T : Fragment> frag(a: FragmentActivity, cls: Class<T>): T =
        cls.cast(a.supportFragmentManager.fragments.first { cls.isInstance(it) })

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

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
        for (lv in lists(root)) for (i in 0 until lv.adapter.count) {
            val row = lv.adapter.getView(i, null, lv)
            if (label in texts(row)) {
                lv.performItemClick(row, i, i.toLong())
                idle()
                return
            }
        }
        throw AssertionError("no row $label in " + lists(root).map { lv -> (0 until lv.adapter.count).map { texts(lv.adapter.getView(it, null, lv)) } })
    }

    private fun popup(): PopupWindow = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    /** Scrolls [list] to its end and drags upwards on [swipe], as a pull-up for more. */
    private fun pullUp(swipe: View, list: ListView) {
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
        val extra = (1..20).map { "批量工程$it" }
        for (t in extra) backend("my_supply", "id" to 4, "dotype" to "add", "title" to t, "cate_id" to 9, "is_true" to 0, "area" to 113, "mobile" to "13800000004")
        try {
            val sd = supplyTab(startHome())
            val v = frag(sd, DemandFragment::class.java).view!!
            val list = v.findViewById<ListView>(R.id.listView)
            waitUntil("first page") { list.adapter.count > 0 }
            dbg("page1 " + rows(list))
            assertEquals(20, list.adapter.count)
            pullUp(v.findViewById(R.id.swipe_container), list)
            waitUntil("second page") { list.adapter.count > 20 }
            val all = rows(list)
            dbg("all " + all)
            assertTrue(all.containsAll(extra) && "出租小型挖掘机" in all && "求购防滑地砖" !in all)
            assertEquals(all.size, all.toSet().size)

            v.findViewById<View>(R.id.leftSelectLin).performClick()
            idle()
            assertTrue(popup().isShowing)
            tapRow(popup().contentView, "工程承包")
            waitUntil("category filter") { "出租小型挖掘机" !in rows(list) }
            assertEquals("工程承包", v.findViewById<TextView>(R.id.leftSelectTv).text.toString())
            assertTrue(rows(list).containsAll(extra))

            v.findViewById<View>(R.id.rightSelectLin).performClick()
            tapRow(popup().contentView, "广州市")
            waitUntil("area filter") { list.adapter.count == 0 }
            assertEquals(View.VISIBLE, v.findViewById<View>(R.id.tipLin).visibility)
            v.findViewById<View>(R.id.rightSelectLin).performClick()
            tapRow(popup().contentView, "深圳市")
            waitUntil("area filter") { list.adapter.count > 0 }
            assertTrue(rows(list).containsAll(extra))

            sd.findViewById<View>(R.id.askBuyLin).performClick()
            idle()
            val ask = rows(frag(sd, AskBuyFragment::class.java).view!!.findViewById(R.id.listView))
            dbg("ask " + ask)
            assertTrue("求购防滑地砖" in ask && "出租小型挖掘机" !in ask)
        } finally {
            dropPosts(4, "批量工程")
        }
    }

    /** Hands [child]'s result back to [parent], as the system does when the child finishes. */
    private fun back(parent: Activity, child: Activity) {
        assertTrue(child.isFinishing)
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        idle()
    }

    /** Adds a picture on the release form: the add tile, the camera, then the crop screen. */
    private fun addPicture(rel: ReleaseDemandActivity) {
        val tiles = rel.findViewById<LinearLayout>(R.id.addImgLin)
        val last = tiles.getChildAt(tiles.childCount - 1) as ViewGroup
        last.getChildAt(last.childCount - 1).findViewById<View>(R.id.picImg).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.choose_cam).performClick()
        idle()
        val shot = shadowOf(rel).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.action)
        val out = File((shot.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT))!!.path!!)
        val img = java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB)
        javax.imageio.ImageIO.write(img, "jpg", out)
        shadowOf(rel).receiveResult(shot, Activity.RESULT_OK, Intent())
        val crop = next(rel, CropImageActivity::class.java)
        click(crop, R.id.okBtn)
        back(rel, crop)
    }

    private fun openRelease(sd: SupplyDemandActivity): ReleaseDemandActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        click(sd, R.id.backBtn)
        return next(sd, ReleaseDemandActivity::class.java)
    }

    @Test
    fun D2_releaseSupplyWithPicture() {
        val home = startHome()
        val sd = supplyTab(home)
        login("13800000002")
        val rel = openRelease(sd)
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
        assertEquals("广东省深圳市福田区", rel.findViewById<TextView>(R.id.areaValueTv).text.toString())
        addPicture(rel)
        dbg("tiles " + texts(rel.findViewById(R.id.addImgLin)))
        click(rel, R.id.submmitBtn)
        waitUntil("release") { rel.isFinishing }
        assertEquals("发布成功", lastToast())

        val again = tab(home, "2", SupplyDemandActivity::class.java)
        val list = frag(again, DemandFragment::class.java).view!!.findViewById<ListView>(R.id.listView)
        waitUntil("listed") { "出售二手搅拌机D2" in rows(list) }
        val i = rows(list).indexOf("出售二手搅拌机D2")
        assertEquals(listOf("九成新", "￥ 3000"), rows(list, R.id.descTv).subList(i, i + 1) + rows(list, R.id.priceTv)[i])
        dbg("photo " + (list.adapter.getItem(i) as MyDemandBean).photoImg)
        assertTrue((list.adapter.getItem(i) as MyDemandBean).photoImg.isNotEmpty())
    }

    /** Taps the row titled [title] in the supply tab's list and opens the post it starts. */
    private fun openPost(sd: SupplyDemandActivity, title: String): DemandDetailActivity {
        val f = frag(sd, DemandFragment::class.java)
        val list = f.view!!.findViewById<ListView>(R.id.listView)
        waitUntil("row $title") { title in rows(list) }
        tapRow(list, title)
        return next(sd, DemandDetailActivity::class.java)
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun D3_openPostFavouriteRevealPhoneAndCall() {
        backend("my_supply", "id" to 3, "dotype" to "add", "title" to "出租塔吊D3", "cate_id" to 7, "is_true" to 0, "area" to 112, "mobile" to "13800000003")
        try {
            val sd = supplyTab(startHome())
            login("13800000001")
            val d = openPost(sd, "出租小型挖掘机")
            waitUntil("details") { d.findViewById<View>(R.id.recommandLin).visibility == View.VISIBLE }
            assertEquals("供求详情", text(d, R.id.title))
            assertEquals(listOf("按天按月均可", "价格: ￥ 800", "分类: 设备租赁", "6吨小挖，带司机，深圳全市可到。"),
                listOf(text(d, R.id.detailDescTv), text(d, R.id.priceTv), text(d, R.id.classTv), text(d, R.id.descTv)))
            dbg("loc " + text(d, R.id.locationTv) + " imgs " + d.findViewById<ViewGroup>(R.id.desImgLin).childCount)
            assertEquals(1, d.findViewById<ViewGroup>(R.id.desImgLin).childCount)
            click(d, R.id.askBuyLin)
            val map = d.findViewById<MapView>(R.id.bmapView)
            assertEquals(22.54, map.map.mapStatus.target.latitude, 1e-6)
            dbg("pos " + text(d, R.id.releaseLocationTv))

            click(d, R.id.operationBtn)
            waitUntil("favourite") { lastToast() == "收藏成功" }
            assertEquals(R.drawable.icon_collection_down, shadowOf(d.findViewById<View>(R.id.operationBtn).background).createdFromResId)
            click(d, R.id.operationBtn)
            waitUntil("unfavourite") { lastToast() == "已取消收藏" }

            val tel = d.findViewById<TextView>(R.id.selectTelTv)
            click(d, R.id.phoneCallImg)
            waitUntil("phone") { tel.visibility == View.VISIBLE }
            assertEquals("13800000002", tel.text.toString())
            click(d, R.id.selectTelTv)
            val call = shadowOf(d).nextStartedActivity
            assertEquals(Intent.ACTION_CALL, call.action)
            assertEquals("tel:13800000002", call.dataString)

            val same = d.findViewById<ListView>(R.id.listView)
            tapRow(same, "出租塔吊D3")
            val other = next(d, DemandDetailActivity::class.java)
            assertTrue(d.isFinishing)
            waitUntil("similar post") { text(other, R.id.classTv) == "分类: 设备租赁" }
            assertEquals("出租塔吊D3", text(other, R.id.detailTitleTv))
        } finally {
            dropPosts(3, "出租塔吊D3")
        }
    }
}
