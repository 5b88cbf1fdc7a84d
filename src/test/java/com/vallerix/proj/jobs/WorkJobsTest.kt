package com.vallerix.proj.jobs

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.FragmentActivity
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.vallerix.proj.AppHarness
import com.vallerix.proj.R
import com.vallerix.proj.activity.*
import com.vallerix.proj.data.SQLiteDBCategoryInfo
import com.vallerix.proj.data.SQLiteDBDictInfo
import com.vallerix.proj.data.SQLiteDBHelper
import com.vallerix.proj.fragment.DesignerFragment
import com.vallerix.proj.fragment.DesignerNeedFragment
import com.vallerix.proj.fragment.HrApplyJobFragment
import com.vallerix.proj.fragment.HrRecruitFragment
import com.vallerix.proj.tools.SharedPreFerencesTools
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.FileOutputStream

/** Jobs D6-D15: designers, design demands, recruitment, job seekers, resume, partner, qualification. */
class WorkJobsTest : AppHarness() {

    // ---- helpers: the app's own screens, driven as a user does ----

    /** Home (tab 1) once it has stored the categories and dictionaries the pickers read; logged in as [phone]. */
    private fun home(phone: String? = null): Pair<HomeActivity, HomePageActivity> {
        val home = startHome()
        val page = tab(home, "1", HomePageActivity::class.java)
        waitUntil("categories and dictionaries") {
            SQLiteDBCategoryInfo.getDictList(SQLiteDBHelper.getInstance(), "where title='招聘分类'").isNotEmpty() &&
                SQLiteDBDictInfo.getDictList(SQLiteDBHelper.getInstance(), "where title='工资待遇'").isNotEmpty()
        }
        if (phone != null) login(phone)
        return Pair(home, page)
    }

    /** My page (tab 3), once it has fetched the user's details (VIP flags, partner status). */
    private fun mine(home: HomeActivity): UserInfoActivity {
        SharedPreFerencesTools.setStoreId(0)
        val mine = tab(home, "3", UserInfoActivity::class.java)
        waitUntil("user info") { SharedPreFerencesTools.getStoreId() == SharedPreFerencesTools.getUserId() }
        idle(500)
        return mine
    }

    /** Registers a new account through the app's register screen and logs in with it. */
    private fun newUser(): String {
        val phone = "139" + (10000000 + (Math.random() * 89999999).toInt())
        val reg = open(RegisterActivity::class.java)
        type(reg, R.id.phone_edit, phone)
        click(reg, R.id.sendPhoneCodeBtn)
        waitUntil("sms") { lastToast() == "验证码发送成功" }
        type(reg, R.id.phone_code_edit, smsCode(phone))
        type(reg, R.id.input_passWord_edit, "123456")
        type(reg, R.id.input_passWord_again_edit, "123456")
        reg.findViewById<CheckBox>(R.id.agreementCb).isChecked = true
        click(reg, R.id.registerBtn)
        waitUntil("register") { reg.isFinishing }
        login(phone)
        return phone
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private inline fun <reified F> fragmentList(a: FragmentActivity): ListView =
        a.supportFragmentManager.fragments.first { it is F }.view!!.findViewById(R.id.listView)

    /** Every text shown in a row (or any view). */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun rowTexts(list: ListView) = (0 until (list.adapter?.count ?: 0)).map { texts(list.adapter.getView(it, null, list)) }

    private fun row(list: ListView, text: String): Int = rowTexts(list).indexOfFirst { r -> r.any { it.contains(text) } }

    private fun waitRow(list: ListView, text: String): Int {
        waitUntil("row $text") { row(list, text) >= 0 }
        return row(list, text)
    }

    private fun clickRow(list: ListView, pos: Int) {
        list.performItemClick(list.adapter.getView(pos, null, list), pos, 0)
        idle()
    }

    /** Taps the swipe-menu button [button] ("修改"/"删除") of the row showing [text]. */
    private fun swipeMenu(list: ListView, text: String, button: String) {
        val rowView = list.adapter.getView(waitRow(list, text), null, list) as ViewGroup
        val menu = rowView.getChildAt(1) as ViewGroup
        (0 until menu.childCount).map { menu.getChildAt(it) as TextView }.first { it.text == button }.performClick()
        idle()
    }

    private fun pullToRefresh(a: Activity, root: View = a.window.decorView) {
        val swipe = root.findViewById<SwipeRefreshLayout>(R.id.swipe_container)
        val f = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        f.isAccessible = true
        (f.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle()
    }

    /** Picks from a list dialog (ReviewDialog) the row showing [text]. */
    private fun pickInDialog(text: String) {
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.listView_dialog)
        clickRow(list, row(list, text))
    }

    /** Goes through the picker screen [from] opened for a result, tapping the rows in [path] that it shows. */
    private fun <T : Activity> pick(from: Activity, cls: Class<T>, vararg path: String) {
        idle()
        val started = shadowOf(from).nextStartedActivityForResult
        shadowOf(from).clearNextStartedActivities()
        check(started.intent.component!!.className == cls.name) { "started " + started.intent.component }
        val picker = open(cls, started.intent)
        val list = picker.findViewById<ListView>(R.id.listView)
        waitUntil("picker rows") { (list.adapter?.count ?: 0) > 0 }
        for (p in path) {
            val i = row(list, p)
            if (i >= 0) clickRow(list, i)
        }
        check(picker.isFinishing) { "picker still open: " + rowTexts(list) }
        shadowOf(from).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idle()
    }

    /** Taps [tile], takes a photo with the camera (granting its permissions) and crops it when the app asks to. */
    private fun takePhoto(a: Activity, tile: View) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        check(tile.performClick())
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.choose_cam).performClick()
        idle()
        val camera = shadowOf(a).nextStartedActivityForResult
        val out = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!
        FileOutputStream(out).use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        idle()
        val crop = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).clearNextStartedActivities()
        if (crop != null) {
            val c = open(CropImageActivity::class.java, crop.intent)
            click(c, R.id.okBtn)
            shadowOf(a).receiveResult(crop.intent, shadowOf(c).resultCode, shadowOf(c).resultIntent)
            idle()
        }
    }

    /** The add-picture tile of a picture grid. */
    private fun addTile(grid: ViewGroup): View {
        val all = ArrayList<View>()
        fun walk(v: View) {
            if (v.id == R.id.picImg) all.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(grid)
        return all.last()
    }

    // ---- the jobs ----

    @Test
    fun D6_designersAndResumeWithVipContact() {
        val (home, page) = home("13800000001")
        mine(home)
        page.findViewById<View>(R.id.designLin).performClick()
        val design = next(page, DesignActivity::class.java)
        val list = fragmentList<DesignerFragment>(design)
        clickRow(list, waitRow(list, "李明"))
        val detail = next(design, DesignDetailActivity::class.java)
        waitUntil("resume") { text(detail, R.id.nickNameTv) == "姓名: 李明" }
        assertEquals("籍贯: 湖南长沙", text(detail, R.id.jiguanTv))
        assertEquals("所在地区: 深圳市", text(detail, R.id.areaTv))
        assertEquals(View.GONE, detail.findViewById<View>(R.id.selectTelTv).visibility)
        click(detail, R.id.phoneCallImg)
        waitUntil("phone shown") { detail.findViewById<View>(R.id.selectTelTv).visibility == View.VISIBLE }
        assertEquals("13800000004", text(detail, R.id.selectTelTv))
    }
}
