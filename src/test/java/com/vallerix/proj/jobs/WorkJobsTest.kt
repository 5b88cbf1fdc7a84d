/*
 * Robolectric tests that walk the jobs features as a user would. They cover browsing designers,
 * design demands, recruitments and job seekers, lighting up an identity, writing and editing a
 * resume, publishing, editing and deleting job applications and recruitments, applying as a
 * partner, and the order in which each form rejects missing fields. The private helpers build on
 * AppHarness calls. home waits until the pickers' category and dictionary rows are stored, mine
 * resets the stored store id and waits for a fresh fetch, and pick, pickInDialog and takePhoto
 * complete the child screens a form starts for a result and hand their results back. Rows are
 * always found by the texts they show, not by fixed positions.
 */
package com.vallerix.proj.jobs

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.FragmentActivity
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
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
import org.robolectric.shadows.ShadowToast
import java.io.FileOutputStream

/** Jobs D6-D15: designers, design demands, recruitment, job seekers, resume, partner, qualification. */
class WorkJobsTest : AppHarness() {

    // ---- helpers: the app's own screens, driven as a user does ----

    /** Home (tab 1) once it has stored the categories and dictionaries the pickers read; logged in as [phone]. */
    private fun home(phone: String? = null): Pair<HomeActivity, HomePageActivity> {
        val home = startHome()
        val page = tab(home, "1", HomePageActivity::class.java)
        // Both tables are waited on because the pickers later read them from the local database;
        // without the wait a picker could open with no rows.
        waitUntil("categories and dictionaries") {
            SQLiteDBCategoryInfo.getDictList(SQLiteDBHelper.getInstance(), "where title='招聘分类'").isNotEmpty() &&
                SQLiteDBDictInfo.getDictList(SQLiteDBHelper.getInstance(), "where title='工资待遇'").isNotEmpty()
        }
        // Called without a phone, home stays logged out, which the login-prompt tests rely on.
        if (phone != null) login(phone)
        return Pair(home, page)
    }

    /** My page (tab 3), once it has fetched the user's details (VIP flags, partner status). */
    private fun mine(home: HomeActivity): UserInfoActivity {
        // Setting -1 first means only a new user-info fetch can end the wait below; a store id
        // left over from an earlier login cannot end it early.
        SharedPreFerencesTools.setStoreId(-1)
        val mine = tab(home, "3", UserInfoActivity::class.java)
        waitUntil("user info") { SharedPreFerencesTools.getStoreId() != -1 }
        idle(500)
        return mine
    }

    /** Registers a new account through the app's register screen and logs in with it. */
    private fun newUser(): String {
        // The number is 139 followed by 8 digits: Math.random() is below 1, so the sum spans
        // 10000000 to 99999998, and each run most likely registers a fresh account.
        val phone = "139" + (10000000 + (Math.random() * 89999999).toInt())
        val reg = open(RegisterActivity::class.java)
        type(reg, R.id.phone_edit, phone)
        click(reg, R.id.sendPhoneCodeBtn)
        // The code is read only after the send-success toast, so the lookup comes after the code
        // was issued.
        waitUntil("sms") { lastToast() == "验证码发送成功" }
        type(reg, R.id.phone_code_edit, smsCode(phone))
        type(reg, R.id.input_passWord_edit, "123456")
        type(reg, R.id.input_passWord_again_edit, "123456")
        reg.findViewById<CheckBox>(R.id.agreementCb).isChecked = true
        click(reg, R.id.registerBtn)
        // The register screen finishing is the sign of a successful registration; login then uses
        // the same phone.
        waitUntil("register") { reg.isFinishing }
        login(phone)
        return phone
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * The reified F lets the is check work at run time; first throws if no such fragment is
     * attached, and the !! fails if its view is not created yet.
     */
    private inline fun <reified F> fragmentList(a: FragmentActivity): ListView =
        a.supportFragmentManager.fragments.first { it is F }.view!!.findViewById(R.id.listView)

    /** Every text shown in a row (or any view). */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A fresh view is built for each adapter position; a missing adapter counts as zero rows.
     */
    private fun rowTexts(list: ListView) = (0 until (list.adapter?.count ?: 0)).map { texts(list.adapter.getView(it, null, list)) }

    /**
     * Matching is by substring within any text of the row; the result is -1 when no row matches.
     */
    private fun row(list: ListView, text: String): Int = rowTexts(list).indexOfFirst { r -> r.any { it.contains(text) } }

    private fun waitRow(list: ListView, text: String): Int {
        // The index is looked up again after the wait, since the list may have changed while the
        // wait ran.
        waitUntil("row $text") { row(list, text) >= 0 }
        return row(list, text)
    }

    private fun clickRow(list: ListView, pos: Int) {
        // A freshly built row view stands in for the on-screen one; the item id passed is always
        // 0.
        list.performItemClick(list.adapter.getView(pos, null, list), pos, 0)
        idle()
    }

    /** Taps the swipe-menu button [button] ("修改"/"删除") of the row showing [text]. */
    private fun swipeMenu(list: ListView, text: String, button: String, taps: Int = 1) {
        // The row is taken as a ViewGroup whose second child holds the menu buttons; first throws
        // if no button shows exactly that text.
        val rowView = list.adapter.getView(waitRow(list, text), null, list) as ViewGroup
        val menu = rowView.getChildAt(1) as ViewGroup
        val b = (0 until menu.childCount).map { menu.getChildAt(it) as TextView }.first { it.text == button }
        // Repeated taps run with no idle between them, so a second tap fires before the first
        // request is answered; D13 uses this to see the second delete refused.
        repeat(taps) { b.performClick() }
        idle()
    }

    private fun pullToRefresh(a: Activity, root: View = a.window.decorView) {
        val swipe = root.findViewById<SwipeRefreshLayout>(R.id.swipe_container)
        // The listener is read from the layout's private mListener field and called directly,
        // which runs the app's refresh code without a drag gesture.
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
        // Taking the queued start and then clearing the rest keeps later next or pick calls from
        // reading intents left over from this step; check fails fast if the form started a
        // different screen.
        val started = shadowOf(from).nextStartedActivityForResult
        shadowOf(from).clearNextStartedActivities()
        check(started.intent.component!!.className == cls.name) { "started " + started.intent.component }
        // The picker is opened with the form's own intent, so it receives the same extras.
        val picker = open(cls, started.intent)
        val list = picker.findViewById<ListView>(R.id.listView)
        waitUntil("picker rows") { (list.adapter?.count ?: 0) > 0 }
        for (p in path) {
            val i = row(list, p)
            // A label the list does not show is skipped instead of failing; each pass looks the
            // row up again on the list's current contents.
            if (i >= 0) clickRow(list, i)
        }
        // After the path the picker must have finished, or the test fails with the rows it was
        // still showing.
        check(picker.isFinishing) { "picker still open: " + rowTexts(list) }
        // The picker's result code and data are delivered to the form as if it had returned
        // normally.
        shadowOf(from).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idle()
    }

    /** Taps [tile], takes a photo with the camera (granting its permissions) and crops it when the app asks to. */
    private fun takePhoto(a: Activity, tile: View) {
        // Mounted storage and the three permissions are set before the tap, so the app finds them
        // in place when it goes for the camera.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        check(tile.performClick())
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.choose_cam).performClick()
        idle()
        val camera = shadowOf(a).nextStartedActivityForResult
        // The camera intent names its output file through EXTRA_OUTPUT; a 64x48 JPEG written there
        // gives the app a real image when the result arrives.
        val out = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!
        FileOutputStream(out).use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        idle()
        // Cropping is optional: nextStartedActivityForResult is null when the app started no crop,
        // and the queue is cleared either way.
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
        // Collects every picImg depth-first and returns the last one, so it relies on the add tile
        // coming last in layout order; last throws if the grid has none.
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
        // Loading the user info first makes the VIP flags known before the phone icon is tapped.
        mine(home)
        page.findViewById<View>(R.id.designLin).performClick()
        val design = next(page, DesignActivity::class.java)
        val list = fragmentList<DesignerFragment>(design)
        clickRow(list, waitRow(list, "李明"))
        val detail = next(design, DesignDetailActivity::class.java)
        waitUntil("resume") { text(detail, R.id.nickNameTv) == "姓名: 李明" }
        assertEquals("籍贯: 湖南长沙", text(detail, R.id.jiguanTv))
        assertTrue(text(detail, R.id.wagesTv).startsWith("薪资要求: "))
        assertEquals("所在地区: 广东省深圳市", text(detail, R.id.areaTv))
        // The contact number stays hidden until the phone icon is tapped.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.selectTelTv).visibility)
        click(detail, R.id.phoneCallImg)
        waitUntil("phone shown") { detail.findViewById<View>(R.id.selectTelTv).visibility == View.VISIBLE }
        assertEquals("13800000004", text(detail, R.id.selectTelTv))
    }

    @Test
    fun D7_designDemandsAndPostOne() {
        val (_, page) = home("13800000001")
        page.findViewById<View>(R.id.designLin).performClick()
        val design = next(page, DesignActivity::class.java)
        // Switches the design screen to its demands list before the new demand is posted.
        click(design, R.id.askBuyLin)
        val list = fragmentList<DesignerNeedFragment>(design)
        waitRow(list, "门店装修设计")
        click(design, R.id.operationBtn)
        val release = next(design, ReleaseDemandActivity::class.java)
        // The nanoTime suffix (0 to 99999) makes the new title unlikely to match a row from an
        // earlier run.
        val title = "别墅设计" + System.nanoTime() % 100000
        type(release, R.id.releaseTitleTv, title)
        // The radio button is checked directly, without a click.
        release.findViewById<android.widget.CompoundButton>(R.id.radioBtn3).isChecked = true
        takePhoto(release, addTile(release.findViewById(R.id.addImgLin)))
        click(release, R.id.supplyTypeRel)
        pick(release, CategoryListActivity::class.java, "室内设计")
        click(release, R.id.areaRel)
        pick(release, AreaAllActivity::class.java, "广东省", "深圳市", "南山区")
        click(release, R.id.submmitBtn)
        waitUntil("posted") { release.isFinishing }
        // The list lives in the fragment, so the fragment's view is passed as the root to find the
        // swipe layout.
        pullToRefresh(design, design.supportFragmentManager.fragments.first { it is DesignerNeedFragment }.view!!)
        waitRow(list, title)
    }

    @Test
    fun D8_recruitmentsAndOneOpened() {
        val (_, page) = home()
        page.findViewById<View>(R.id.hrLin).performClick()
        val hr = next(page, HrActivity::class.java)
        val list = fragmentList<HrRecruitFragment>(hr)
        val row = waitRow(list, "招聘挖掘机司机")
        hr.supportFragmentManager.fragments.first { it is HrRecruitFragment }.view!!.findViewById<View>(R.id.leftSelectLin).performClick()
        idle()
        // Tapping the left selector must show a popup window; it is dismissed so that the row
        // click lands on the list.
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(menu.isShowing)
        menu.dismiss()
        clickRow(list, row)
        val detail = next(hr, HrRecruitDetailActivity::class.java)
        waitUntil("recruitment") { text(detail, R.id.companyNameTv) == "招聘单位: 鹏城工程设备有限公司" }
        assertEquals("招聘挖掘机司机", text(detail, R.id.detailTitleTv))
        assertEquals("学历要求: 不限", text(detail, R.id.educationTv))
        assertEquals("工资待遇: 8000以上", text(detail, R.id.salaryTv))
    }

    @Test
    fun D9_jobSeekersVipPhoneAndResume() {
        val (home, page) = home("13800000001")
        mine(home)
        page.findViewById<View>(R.id.hrLin).performClick()
        val hr = next(page, HrActivity::class.java)
        click(hr, R.id.askBuyLin)
        val list = fragmentList<HrApplyJobFragment>(hr)
        clickRow(list, waitRow(list, "室内设计师求职"))
        val seeker = next(hr, HrApplyJobActivity::class.java)
        waitUntil("seeker") { text(seeker, R.id.talentTypeTv) == "人才类型: 设计师" }
        assertEquals("薪资要求: 8000以上", text(seeker, R.id.wagesTv))
        assertTrue(text(seeker, R.id.educationTv).startsWith("文化程度: "))
        click(seeker, R.id.phoneCallImg)
        waitUntil("phone shown") { seeker.findViewById<View>(R.id.selectTelTv).visibility == View.VISIBLE }
        assertEquals("13800000004", text(seeker, R.id.selectTelTv))
        // From the job seeker page the resume button opens the designer detail screen for the same
        // person.
        click(seeker, R.id.subBtn)
        val resume = next(seeker, DesignDetailActivity::class.java)
        waitUntil("resume") { text(resume, R.id.nickNameTv) == "姓名: 李明" }
    }

    @Test
    fun D10_lightUpIdentity() {
        val (home, _) = home()
        // A new account starts with no identity, so the prompt text is shown.
        newUser()
        val mine = mine(home)
        assertEquals("请点亮身份", text(mine, R.id.positonTv))
        click(mine, R.id.positionLin)
        val light = next(mine, JobLightIdentityActivity::class.java)
        click(light, R.id.groupLeaderLin)
        val resume = next(light, JobResumePerfectActivity::class.java)
        assertEquals("组长", text(resume, R.id.title))
        assertEquals(View.VISIBLE, resume.findViewById<View>(R.id.qualificationRel).visibility)
        // Choosing the group leader tile stores member type 3.
        waitUntil("identity stored") { SharedPreFerencesTools.getMemberType() == 3 }
        assertEquals("组长", text(mine(home), R.id.positonTv))
        // Clearing the stored type to 0 and reopening still shows the label, so the label does not
        // rest on the stored type alone.
        SharedPreFerencesTools.setMemberType(0)
        assertEquals("组长", text(mine(home), R.id.positonTv))
    }

    @Test
    fun D11_fillInResumeAndFindItListed() {
        val (home, page) = home()
        newUser()
        click(mine(home), R.id.positionLin)
        val light = next(mine(home), JobLightIdentityActivity::class.java)
        click(light, R.id.designerLin)
        val resume = next(light, JobResumePerfectActivity::class.java)
        val name = "王设计" + System.nanoTime() % 10000
        type(resume, R.id.nameEdt, name)
        type(resume, R.id.nationEdt, "汉族")
        click(resume, R.id.jobyearRel)
        pickInDialog("3-5年")
        takePhoto(resume, addTile(resume.findViewById(R.id.addImgLin)))
        click(resume, R.id.jobTypeRel)
        pick(resume, CategoryListActivity::class.java, "景观设计师")
        click(resume, R.id.belongAreaRel)
        pick(resume, AreaListActivity::class.java, "广东省", "深圳市", "福田区")
        click(resume, R.id.submmitBtn)
        waitUntil("saved") { resume.isFinishing }
        assertEquals("简历已保存", lastToast())
        // Saving a designer resume leaves member type 2 stored.
        assertEquals(2, SharedPreFerencesTools.getMemberType())
        page.findViewById<View>(R.id.designLin).performClick()
        val design = next(page, DesignActivity::class.java)
        val list = fragmentList<DesignerFragment>(design)
        clickRow(list, waitRow(list, name))
        val detail = next(design, DesignDetailActivity::class.java)
        waitUntil("resume") { text(detail, R.id.nickNameTv) == "姓名: $name" }
        assertEquals("工作年限: 3-5年", text(detail, R.id.workTimeTv))
        assertEquals("设计分类：景观设计师", text(detail, R.id.positionTv))
    }

    @Test
    fun D11_editResumeKeepsWhatWasNotTouched() {
        val (home, page) = home("13800000004")
        click(mine(home), R.id.positionLin)
        val resume = next(mine(home), JobResumePerfectActivity::class.java)
        // The existing resume must load before anything is typed, or the submit could overwrite
        // fields with blanks.
        waitUntil("resume loaded") { text(resume, R.id.nameEdt) == "李明" }
        assertEquals("室内设计师", text(resume, R.id.jobTypeTv))
        val desc = "擅长现代简约风格，作品" + System.nanoTime() % 1000 + "套"
        type(resume, R.id.applyJobDeclarationEdt, desc)
        takePhoto(resume, addTile(resume.findViewById(R.id.addImgLin)))
        click(resume, R.id.submmitBtn)
        waitUntil("saved") { resume.isFinishing }
        page.findViewById<View>(R.id.designLin).performClick()
        val design = next(page, DesignActivity::class.java)
        val list = fragmentList<DesignerFragment>(design)
        clickRow(list, waitRow(list, "李明"))
        val detail = next(design, DesignDetailActivity::class.java)
        waitUntil("resume") { text(detail, R.id.introTv) == desc }
        // Hometown and area were not touched while editing, and they must come back unchanged.
        assertEquals("籍贯: 湖南长沙", text(detail, R.id.jiguanTv))
        assertEquals("所在地区: 广东省深圳市", text(detail, R.id.areaTv))
    }

    @Test
    fun D12_publishEditDeleteJobApplications() {
        val (home, _) = home("13800000004")
        click(mine(home), R.id.myApplyJobRel)
        val my = next(mine(home), JobMyApplyActivity::class.java)
        val list = my.findViewById<ListView>(R.id.listView)
        waitRow(list, "室内设计师求职")
        click(my, R.id.operationBtn)
        idle()
        // The add screen was started for a result; it is opened by hand here, and its result is
        // fed back at the publish step so the list reloads.
        val started = shadowOf(my).nextStartedActivityForResult
        val add = open(JobReleaseApplyActivity::class.java, started.intent)
        waitUntil("job type") { text(add, R.id.jobTypeEdt) == "设计师" }
        assertEquals("13800000004", text(add, R.id.phoneEdt))
        val title = "求职" + System.nanoTime() % 100000
        type(add, R.id.applyTitleEdt, title)
        click(add, R.id.salaryRel)
        pickInDialog("5000-8000")
        click(add, R.id.submmitBtn)
        waitUntil("published") { add.isFinishing }
        assertEquals("发布成功", lastToast())
        shadowOf(my).receiveResult(started.intent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        waitRow(list, title)
        swipeMenu(list, title, "修改")
        val edit = next(my, JobReleaseApplyActivity::class.java)
        waitUntil("loaded") { text(edit, R.id.applyTitleEdt) == title }
        assertEquals("5000-8000", text(edit, R.id.salaryTv))
        assertEquals("设计师", text(edit, R.id.jobTypeEdt))
        type(edit, R.id.applyTitleEdt, title + "改")
        click(edit, R.id.submmitBtn)
        waitUntil("edited") { edit.isFinishing }
        // The list is reached again through a freshly opened My page, so a new list screen is used
        // for the delete.
        val again = next(mine(home).also { click(it, R.id.myApplyJobRel) }, JobMyApplyActivity::class.java)
        val list2 = again.findViewById<ListView>(R.id.listView)
        waitRow(list2, title + "改")
        swipeMenu(list2, title + "改", "删除")
        // The original title is a substring of the edited one, so this check ends only when the
        // edited row is gone.
        waitUntil("deleted") { row(list2, title) < 0 }
        assertTrue(row(list2, "室内设计师求职") >= 0)
    }

    @Test
    fun D13_postEditDeleteRecruitments() {
        val (home, page) = home("13800000002")
        val mine = mine(home)
        // The business center entry appears only after the user info is fetched for this account.
        waitUntil("business center") { mine.findViewById<View>(R.id.businessCenterRel).visibility == View.VISIBLE }
        click(mine, R.id.businessCenterRel)
        val center = next(mine, BusinessCenterActivity::class.java)
        click(center, R.id.recruitManagerLin)
        val manager = next(center, RecruitManagerActivity::class.java)
        val list = manager.findViewById<ListView>(R.id.listView)
        waitRow(list, "招聘挖掘机司机")
        click(manager, R.id.operationBtn)
        idle()
        val started = shadowOf(manager).nextStartedActivityForResult
        val add = open(RecruitManagerAddActivity::class.java, started.intent)
        val title = "招聘木工" + System.nanoTime() % 100000
        type(add, R.id.applyTitleEdt, title)
        type(add, R.id.applyJobDeclarationEdt, "三年以上经验")
        type(add, R.id.contactNameEdt, "王经理")
        click(add, R.id.positionTypeRel)
        pick(add, CategoryListActivity::class.java, "技术工种")
        click(add, R.id.schoolRel); pickInDialog("高中")
        click(add, R.id.jobyearRel); pickInDialog("1-3年")
        click(add, R.id.salaryRel); pickInDialog("5000-8000")
        click(add, R.id.recruitCountRel); pickInDialog("1人")
        click(add, R.id.jobAddressRel)
        pick(add, AreaAllActivity::class.java, "广东省", "广州市", "天河区")
        // Benefit options are the children of benefitRel's first child; the two wanted ones are
        // chosen by their text and clicked.
        val benefits = add.findViewById<ViewGroup>(R.id.benefitRel).getChildAt(0) as ViewGroup
        (0 until benefits.childCount).map { benefits.getChildAt(it) }
            .filter { texts(it).any { t -> t == "包吃住" || t == "年终奖" } }.forEach { it.performClick() }
        click(add, R.id.submmitBtn)
        waitUntil("posted") { add.isFinishing }
        assertEquals("发布成功", lastToast())
        shadowOf(manager).receiveResult(started.intent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        waitRow(list, title)
        page.findViewById<View>(R.id.hrLin).performClick()
        val hr = next(page, HrActivity::class.java)
        val hrList = fragmentList<HrRecruitFragment>(hr)
        clickRow(hrList, waitRow(hrList, title))
        val detail = next(hr, HrRecruitDetailActivity::class.java)
        waitUntil("detail") { text(detail, R.id.locationTv) == "项目所在地: 广东省广州市天河区" }
        assertEquals("招聘人数: 1人", text(detail, R.id.peopleCountTv))
        // Both benefits picked must appear, joined by a comma.
        assertEquals("福利要求: 包吃住,年终奖", text(detail, R.id.wagesTv))
        swipeMenu(list, title, "修改")
        val edit = next(manager, RecruitManagerAddActivity::class.java)
        waitUntil("loaded") { text(edit, R.id.applyTitleEdt) == title }
        assertEquals("技术工种", text(edit, R.id.positionTypeTv))
        assertEquals("1人", text(edit, R.id.recruitCountEdt))
        type(edit, R.id.applyTitleEdt, title + "急")
        click(edit, R.id.submmitBtn)
        waitUntil("edited") { edit.isFinishing }
        pullToRefresh(manager)
        waitRow(list, title + "急")
        // title is a substring of the edited title, so this finds the edited row; the second tap
        // must be refused with the no-record toast while the row disappears.
        swipeMenu(list, title, "删除", taps = 2)
        waitUntil("deleted, the second tap refused") { row(list, title) < 0 && ShadowToast.showedToast("记录不存在或无权操作") }
    }

    @Test
    fun D14_applyForPartnerAndSeeReviewStatus() {
        val (home, _) = home()
        newUser()
        val mine = mine(home)
        click(mine, R.id.enterApplyRel)
        val agreement = next(mine, JoinAgreementActivity::class.java)
        click(agreement, R.id.operationBtn)
        val apply = next(agreement, JoinApplyInputActivity::class.java)
        type(apply, R.id.companyNameEdt, "新城装饰工程有限公司")
        click(apply, R.id.areaRel)
        pick(apply, AreaAllActivity::class.java, "浙江省", "杭州市", "西湖区")
        type(apply, R.id.addressEdt, "西湖区文三路100号")
        type(apply, R.id.businessLicenseEdt, "91330100000000009X")
        type(apply, R.id.phoneEdt, "057188886666")
        type(apply, R.id.contactEdt, "周经理")
        click(apply, R.id.businessTypeRel)
        pick(apply, CategoryListActivity::class.java, "材料商")
        takePhoto(apply, apply.findViewById(R.id.businessLicenseImg))
        takePhoto(apply, addTile(apply.findViewById(R.id.addImgLin)))
        // a tap on the picture shows it large
        check(((apply.findViewById<ViewGroup>(R.id.addImgLin).getChildAt(0) as ViewGroup).getChildAt(0)).findViewById<View>(R.id.picImg).performClick())
        val preview = ShadowDialog.getLatestDialog()
        // The large image is taken as the first child of the preview dialog's content view and
        // must hold a bitmap.
        val large = preview.window!!.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ImageView
        assertTrue(preview.isShowing && (large.drawable as BitmapDrawable).bitmap != null)
        large.performClick()
        click(apply, R.id.submmitBtn)
        waitUntil("submitted") { lastToast() == "申请已提交，请等待审核" }
        // After submitting, the form shows the under-review text and disables its submit button.
        assertEquals("您的资料正在审核中，大概两个工作日内回复", text(apply, R.id.applyTipTv))
        assertFalse(apply.findViewById<View>(R.id.submmitBtn).isEnabled)
        val mine2 = mine(home)
        click(mine2, R.id.enterApplyRel)
        // Opening the form again shows the stored application and the tip area instead of a blank
        // form.
        val status = next(mine2, JoinApplyInputActivity::class.java)
        assertEquals(View.VISIBLE, status.findViewById<View>(R.id.applyTipLin).visibility)
        assertEquals("新城装饰工程有限公司", text(status, R.id.companyNameEdt))
        assertEquals("材料商", text(status, R.id.businessTypeTv))
        assertEquals("057188886666", text(status, R.id.phoneEdt))
        assertEquals("周经理", text(status, R.id.contactEdt))
    }

    @Test
    fun D14_aRefusedApplicationShowsTheReason() {
        val (home, _) = home("13800000004")
        val mine = mine(home)
        click(mine, R.id.enterApplyRel)
        val refused = next(mine, JoinApplyInputActivity::class.java)
        assertEquals(View.VISIBLE, refused.findViewById<View>(R.id.applyTipLin).visibility)
        assertEquals("营业执照照片不清晰，请重新上传", text(refused, R.id.applyTipTv))
        // Unlike the under-review case, a refused application leaves submit enabled.
        assertTrue(refused.findViewById<View>(R.id.submmitBtn).isEnabled)
    }

    @Test
    fun D15_qualificationQueryScreen() {
        val (_, page) = home()
        page.findViewById<View>(R.id.qualificationLin).performClick()
        val q = next(page, QualificationActivity::class.java)
        assertEquals("资质查询", text(q, R.id.title))
        click(q, R.id.backBtn)
        assertTrue(q.isFinishing)
    }

    // ---- the rules the jobs rest on ----

    /** Submits [a]'s form and returns the toast it shows. */
    private fun submit(a: Activity): String? {
        // Toasts are reset first, so lastToast reports only what this submit showed.
        ShadowToast.reset()
        click(a, R.id.submmitBtn)
        return lastToast()
    }

    @Test
    fun resumeChecksRequiredFieldsInOrder() {
        home()
        newUser()
        // The jobType extra of 2 is passed directly, without going through the identity screen.
        val resume = open(JobResumePerfectActivity::class.java, Intent().putExtra("jobType", 2))
        // Each field is filled only after its own message appears, which proves the order of the
        // checks.
        assertEquals("姓名不能为空", submit(resume))
        type(resume, R.id.nameEdt, "赵六")
        assertEquals("民族不能为空", submit(resume))
        type(resume, R.id.nationEdt, "回族")
        assertEquals("工作风采图片不能为空", submit(resume))
        takePhoto(resume, addTile(resume.findViewById(R.id.addImgLin)))
        assertEquals("工作类别不能为空", submit(resume))
        click(resume, R.id.jobTypeRel)
        pick(resume, CategoryListActivity::class.java, "室内设计师")
        assertEquals("请选择所在地区", submit(resume))
        assertFalse(resume.isFinishing)
    }

    @Test
    fun partnerFormChecksFieldsAndPictures() {
        home("13800000001")
        val apply = open(JoinApplyInputActivity::class.java)
        assertEquals("公司名称不能为空", submit(apply))
        type(apply, R.id.companyNameEdt, "某某公司")
        assertEquals("所在区域不能为空", submit(apply))
        click(apply, R.id.areaRel)
        pick(apply, AreaAllActivity::class.java, "北京市", "北京市", "朝阳区")
        assertEquals("地址不能为空", submit(apply))
        type(apply, R.id.addressEdt, "朝阳路1号")
        // The first address lacks the picked district name and is refused; the second, which
        // starts with the district, passes.
        assertEquals("地址输入错误", submit(apply))
        type(apply, R.id.addressEdt, "朝阳区朝阳路1号")
        assertEquals("营业执照编号不能为空", submit(apply))
        type(apply, R.id.businessLicenseEdt, "91110100000000001X")
        assertEquals("营业执照图片不能为空", submit(apply))
        takePhoto(apply, apply.findViewById(R.id.businessLicenseImg))
        assertEquals("企业图片不能为空", submit(apply))
    }

    @Test
    fun contactNeedsLoginThenVipAndListsNeedNetwork() {
        val (home, page) = home()
        page.findViewById<View>(R.id.designLin).performClick()
        val design = next(page, DesignActivity::class.java)
        val list = fragmentList<DesignerFragment>(design)
        clickRow(list, waitRow(list, "李明"))
        val detail = next(design, DesignDetailActivity::class.java)
        click(detail, R.id.phoneCallImg)
        // A logged-out tap on the phone icon opens the login screen.
        next(detail, LoginActivity::class.java)
        login("13800000002")
        mine(home)
        click(detail, R.id.phoneCallImg)
        // Confirming the dialog leads to the VIP screen while the number stays hidden, so this
        // account cannot see contacts.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok).performClick()
        next(detail, VipActivity::class.java)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.selectTelTv).visibility)
        val cm = RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        // With no network the pull must toast the error and keep the rows already shown.
        shadowOf(cm).setActiveNetworkInfo(null)
        pullToRefresh(design, design.supportFragmentManager.fragments.first { it is DesignerFragment }.view!!)
        assertEquals("网络连接错误，请检查网络连接!", lastToast())
        assertTrue(row(list, "李明") >= 0)
    }

    @Test
    fun jobApplicationFormChecksRequiredFields() {
        home("13800000004")
        val add = open(JobReleaseApplyActivity::class.java)
        // The job type is prefilled from the stored resume, so the test waits for it before
        // clearing fields.
        waitUntil("job type") { text(add, R.id.jobTypeEdt) == "设计师" }
        assertEquals("标题不能为空", submit(add))
        type(add, R.id.applyTitleEdt, "求职")
        // The phone comes prefilled, so it is cleared to reach the phone check.
        type(add, R.id.phoneEdt, "")
        assertEquals("手机号码不能为空", submit(add))
        type(add, R.id.phoneEdt, "13800000004")
        // A single space counts as empty for the job type.
        type(add, R.id.jobTypeEdt, " ")
        assertEquals("工种不能为空", submit(add))
        assertFalse(add.isFinishing)
    }

    @Test
    fun recruitmentFormChecksRequiredFields() {
        home("13800000002")
        val add = open(RecruitManagerAddActivity::class.java)
        assertEquals("职位名称不能为空", submit(add))
        type(add, R.id.applyTitleEdt, "招聘电工")
        assertEquals("任职要求不能为空", submit(add))
        type(add, R.id.applyJobDeclarationEdt, "持证上岗")
        // The phone field is cleared to reach its check, so it is expected to start filled.
        type(add, R.id.phoneEdt, "")
        assertEquals("电话不能为空", submit(add))
        type(add, R.id.phoneEdt, "13800000002")
        assertEquals("联系人不能为空", submit(add))
        type(add, R.id.contactNameEdt, "王经理")
        assertEquals("请选职位类别", submit(add))
        click(add, R.id.positionTypeRel)
        pick(add, CategoryListActivity::class.java, "管理岗位")
        assertEquals("请选择最高学历", submit(add))
        click(add, R.id.schoolRel); pickInDialog("大专")
        assertEquals("请选择工作年限", submit(add))
        click(add, R.id.jobyearRel); pickInDialog("5年以上")
        assertEquals("请选择薪资待遇", submit(add))
        click(add, R.id.salaryRel); pickInDialog("8000以上")
        // The form must still refuse, and stay open, while the work place is missing.
        assertEquals("请选择期望工作地", submit(add))
        assertFalse(add.isFinishing)
    }
}
