/*
 * Runs the start, tab, account and My page flows end to end under Robolectric, driving real
 * activities by clicking views, typing text and forwarding activity results, then checking toasts,
 * started intents and the values SharedPreFerencesTools stores. Most tests go from startHome or
 * startApp through the My tab to a login, register, reset or edit screen. The shared private
 * helpers chain into one another: newUser registers with register and then logs in, and register
 * in turn uses smsInto and passwords. Where the app offers no hook, reflection reads or swaps
 * private state: the DataAccess queue, the HTTP client, the user bean, the date picker and the
 * countdown.
 */
package com.vallerix.proj.jobs

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.ConnectivityManager
import android.net.Uri
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.RadioButton
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.sv.gzaccess.access.DataAccess
import com.sv.gzaccess.accessandroid.AndroidHttpAccess
import com.vallerix.proj.AppHarness
import com.vallerix.proj.R
import com.vallerix.proj.activity.AboutActivity
import com.vallerix.proj.activity.ChangePassActivity
import com.vallerix.proj.activity.CropImageActivity
import com.vallerix.proj.activity.HomeActivity
import com.vallerix.proj.activity.HomePageActivity
import com.vallerix.proj.activity.JoinAgreementActivity
import com.vallerix.proj.activity.JoinApplyInputActivity
import com.vallerix.proj.activity.LoginActivity
import com.vallerix.proj.activity.OrderActivity
import com.vallerix.proj.activity.ReSetPassWordActivity
import com.vallerix.proj.activity.RegisterActivity
import com.vallerix.proj.activity.ResponsibilityStatementActivity
import com.vallerix.proj.activity.SupplyDemandActivity
import com.vallerix.proj.activity.UserBasicInfoAddActivity
import com.vallerix.proj.activity.UserInfoActivity
import com.vallerix.proj.activity.VipActivity
import com.vallerix.proj.bean.UserInfoBean
import com.vallerix.proj.data.SQLiteDBAreaInfo
import com.vallerix.proj.data.SQLiteDBHelper
import com.vallerix.proj.net.OkHttpManager
import com.vallerix.proj.service.MyService
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.DateTimePickerDialog
import com.vallerix.proj.wxapi.WXEntryActivity
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.IOException
import java.util.Stack

/** Start, tabs, account and My page jobs (A1-A4, A12-A20). */
class AccountJobsTest : AppHarness() {

    /**
     * Read on each use rather than cached, so it follows whatever application Robolectric has set
     * up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    /** Clicks [id] and returns the toast it leads to (after the app's requests have answered). */
    private fun toastOf(a: Activity, id: Int): String? {
        // Clearing the toasts first keeps a toast left over from an earlier step from being
        // returned as the answer to this click.
        ShadowToast.reset()
        click(a, id)
        waitUntil("a toast after the click") { lastToast() != null }
        return lastToast()
    }

    /** Waits until the app's command queue (DataAccess) has nothing running or waiting. */
    private fun settle() {
        // Both fields are read with get(null), so they are static state on DataAccess; if either
        // field is renamed, getDeclaredField throws NoSuchFieldException and every test that
        // settles fails.
        val loading = DataAccess::class.java.getDeclaredField("mIsLoading").apply { isAccessible = true }
        val queue = DataAccess::class.java.getDeclaredField("mSendEntities").apply { isAccessible = true }
        // Both conditions must hold at once: loading has to be false and the stack of pending
        // entities has to be empty, so a request still waiting behind one in flight keeps the wait
        // going.
        waitUntil("the app's requests") { !loading.getBoolean(null) && (queue.get(null) as Stack<*>).isEmpty() }
    }

    private fun resume(a: Activity) {
        // Resuming through the instrumentation runs the screen's own onResume, which is how the My
        // page shows a login state that changed while another screen was on top.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a)
        idle()
    }

    /**
     * Returns what onKeyDown returns; A4 asserts it is true on the first press, meaning the home
     * screen consumed the key instead of closing.
     */
    private fun back(a: Activity) = a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))

    private var serial = 0
    /**
     * Builds an 11-digit number: "139" plus 8 digits taken from the clock times ten plus a
     * counter, padded with zeros. For example, millis 123456789 gives 1234567890, whose value mod
     * 100000000 is 34567890, so the number is 13934567890. The counter changes the result for two
     * calls made within the same millisecond.
     */
    private fun newMobile() = "139" + ((System.currentTimeMillis() * 10 + serial++) % 100000000).toString().padStart(8, '0')

    /** My tab while logged out, and the login screen its tap opens. */
    private fun loginScreen(home: HomeActivity): LoginActivity {
        val my = tab(home, "3", UserInfoActivity::class.java)
        // Precondition: the tab has to be in its logged-out state, or there is no login row to
        // tap.
        assertTrue(shown(my, R.id.loginLin))
        click(my, R.id.loginLin)
        return next(my, LoginActivity::class.java)
    }

    /** Asks for an SMS code on a register / reset screen and types it in. */
    private fun smsInto(a: Activity, mobile: String) {
        type(a, R.id.phone_edit, mobile)
        assertEquals("验证码发送成功", toastOf(a, R.id.sendPhoneCodeBtn))
        type(a, R.id.phone_code_edit, smsCode(mobile))
    }

    private fun passwords(a: Activity, pass: String, again: String = pass) {
        type(a, R.id.input_passWord_edit, pass)
        type(a, R.id.input_passWord_again_edit, again)
    }

    /** Registers [mobile] on the register screen that [login] opens. */
    private fun register(login: LoginActivity, mobile: String, pass: String = "123456"): RegisterActivity {
        click(login, R.id.registTxt)
        val reg = next(login, RegisterActivity::class.java)
        smsInto(reg, mobile)
        passwords(reg, pass)
        // The agreement box is set directly instead of being tapped, because registering is
        // refused until it is checked (see registerChecksInOrderAndServerRefusals).
        reg.findViewById<CheckBox>(R.id.agreementCb).isChecked = true
        assertEquals("注册成功", toastOf(reg, R.id.registerBtn))
        // A successful registration closes the register screen, which is why callers go on with
        // the login screen or open a new one.
        assertTrue(reg.isFinishing)
        return reg
    }

    /** A new account, registered through the app and logged in. */
    private fun newUser(): String {
        val mobile = newMobile()
        register(open(LoginActivity::class.java), mobile)
        login(mobile)
        return mobile
    }

    /** Logs out the app's way and tries [pass] on the login screen; returns what it says. */
    private fun tryLogin(mobile: String, pass: String): String? {
        // Clears the stored login first, so the toast reflects only the password typed here and
        // not a session left from registering or an earlier login.
        PublicTools.clearAllData()
        val login = open(LoginActivity::class.java)
        type(login, R.id.phoneNumber, mobile)
        type(login, R.id.password, pass)
        return toastOf(login, R.id.loginBtn)
    }

    /**
     * Reads the screen's private profile field; it stays null until the profile request answers,
     * which is why tests wait on it before reading counters or the nickname.
     */
    private fun userBean(my: UserInfoActivity) =
        UserInfoActivity::class.java.getDeclaredField("userBean").apply { isAccessible = true }.get(my) as UserInfoBean?

    private fun latestAlert(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()

    // ---- jobs ----

    @Test
    fun A1_firstRunGuideEntersHome() {
        val splash = startApp()
        // On a first run the enter button stays hidden until the guide is paged to its index 3.
        assertFalse(shown(splash, R.id.nextPageBtn))
        // Setting the page index stands in for swiping; idle lets the page-change listener show
        // the button.
        splash.findViewById<ViewPager>(R.id.viewPager).currentItem = 3
        idle()
        assertTrue(shown(splash, R.id.nextPageBtn))
        click(splash, R.id.nextPageBtn)
        val home = next(splash, HomeActivity::class.java)
        assertTrue(splash.isFinishing)
        // After the guide is left, the first-run flag is stored; A2 relies on it to get the splash
        // image instead of the guide.
        assertTrue(SharedPreFerencesTools.getIsFirstInter())
        assertEquals("1", home.tabHost.currentTabTag)
    }

    @Test
    fun A2_normalStartSeedsAreasStartsServiceAndLogsInAgain() {
        startHome()
        waitUntil("areas in SQLite") {
            SQLiteDBAreaInfo.getAreaList(SQLiteDBHelper.getInstance(), " where parentId=0 ").isNotEmpty()
        }
        // Checks that the normal start launched MyService, going by the first service Robolectric
        // recorded as started.
        assertEquals(MyService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        login("13800000001")
        SharedPreFerencesTools.setIsVip(0) // the phone login stores no VIP state; the silent one does
        val splash = startApp()
        // The second start is not a first run, so the splash shows its image and hides the guide
        // container.
        assertTrue(shown(splash, R.id.imgBg))
        assertFalse(shown(splash, R.id.home_rel))
        // The VIP flag moves from 0 back to 1 only when the silent login answers, so this wait
        // proves that login ran with the stored credentials.
        waitUntil("silent re-login") { SharedPreFerencesTools.getIsVip() == 1 }
        waitUntil("home after the splash pause") { shadowOf(splash).peekNextStartedActivity() != null }
        next(splash, HomeActivity::class.java)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun A3_dailyUpdateCheckOffersNewVersionAndDownloads() {
        startHome()
        waitUntil("update dialog") { latestAlert()?.isShowing == true }
        val dialog = latestAlert()!!
        // The daily check compares the installed version against the server's answer and puts the
        // newer version number into the dialog text.
        assertTrue(shadowOf(dialog).message.toString().contains("最新版本号为：1.1"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("install request") { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val install = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        val apk = File(install.data!!.path!!)
        // An APK is a ZIP archive, so a complete download starts with the ZIP signature "PK"; this
        // shows real bytes were written to the file the install intent points at.
        assertEquals("PK", String(apk.readBytes().copyOf(2)))
    }

    @Test
    fun A4_threeTabsAndBackTwiceLeaves() {
        val home = startHome()
        tab(home, "1", HomePageActivity::class.java)
        tab(home, "2", SupplyDemandActivity::class.java)
        tab(home, "3", UserInfoActivity::class.java)
        home.tabHost.currentTab = 2
        assertEquals("3", home.tabHost.currentTabTag)
        // The first back press only warns with a toast and keeps the home screen open; a second
        // press closes it.
        assertTrue(back(home))
        assertEquals("再按一次退出程序", lastToast())
        assertFalse(home.isFinishing)
        back(home)
        assertTrue(home.isFinishing)
    }

    @Test
    fun A12_logInWithPhoneAndPassword() {
        val home = startHome()
        val login = loginScreen(home)
        type(login, R.id.phoneNumber, "13800000001")
        type(login, R.id.password, "123456")
        assertEquals("登录成功", toastOf(login, R.id.loginBtn))
        assertTrue(login.isFinishing)
        // A phone login stores the user id, the phone number and the plain password; the stored
        // password is what the silent login sends on later starts.
        assertEquals(1, SharedPreFerencesTools.getUserId())
        assertEquals("13800000001", SharedPreFerencesTools.getPhoneNo())
        assertEquals("123456", SharedPreFerencesTools.getPass())
        val my = tab(home, "3", UserInfoActivity::class.java)
        assertFalse(shown(my, R.id.loginLin))
        assertEquals("登录帐号: 13800000001", text(my, R.id.loginAcountTv))
    }

    @Test
    fun A13_weChatLogInRefusedStaysSignedOut() {
        val login = loginScreen(startHome())
        click(login, R.id.wetChatLinear)
        val entry = next(login, WXEntryActivity::class.java)
        // The WeChat entry screen finishes at once; the refusal arrives afterwards as a toast.
        assertTrue(entry.isFinishing)
        waitUntil("refusal") { lastToast() == "微信登录未通过验证，请使用手机号登录" }
        // A user id of 0 is the logged-out state, and the login screen stays open for a phone
        // login.
        assertEquals(0, SharedPreFerencesTools.getUserId())
        assertFalse(login.isFinishing)
    }

    @Test
    fun A14_registerWithSmsCodeAndAgreement() {
        val login = loginScreen(startHome())
        click(login, R.id.registTxt)
        val reg = next(login, RegisterActivity::class.java)
        click(reg, R.id.agreementTv)
        val agreement = next(reg, ResponsibilityStatementActivity::class.java)
        assertEquals("注册协议", text(agreement, R.id.title))
        // The agreement screen loads a page whose URL ends in a=xieyi; A23 reaches the same page
        // from the About screen.
        assertTrue(shadowOf(agreement.findViewById<WebView>(R.id.webview)).lastLoadedUrl.endsWith("a=xieyi"))
        val mobile = newMobile()
        smsInto(reg, mobile)
        passwords(reg, "abc123")
        reg.findViewById<CheckBox>(R.id.agreementCb).isChecked = true
        assertEquals("注册成功", toastOf(reg, R.id.registerBtn))
        assertTrue(reg.isFinishing)
        // Registering does not log in: the user id stays 0 until a real login succeeds.
        assertEquals(0, SharedPreFerencesTools.getUserId())
        assertEquals("登录成功", tryLogin(mobile, "abc123"))
        assertEquals(mobile, SharedPreFerencesTools.getPhoneNo())
    }

    @Test
    fun A15_resetForgottenPasswordWithSmsCode() {
        val home = startHome()
        val mobile = newMobile()
        register(open(LoginActivity::class.java), mobile)
        val login = loginScreen(home)
        click(login, R.id.forgetPassword)
        val reset = next(login, ReSetPassWordActivity::class.java)
        smsInto(reset, mobile)
        passwords(reset, "654321")
        assertEquals("重置密码成功", toastOf(reset, R.id.resetPassBtn))
        assertTrue(reset.isFinishing)
        // The old password is refused after a reset, which shows the server stored the new one and
        // not just the app.
        assertEquals("密码错误", tryLogin(mobile, "123456"))
        assertEquals("登录成功", tryLogin(mobile, "654321"))
    }

    @Test
    fun A16_changePasswordFromMyPage() {
        val home = startHome()
        val mobile = newUser()
        val my = tab(home, "3", UserInfoActivity::class.java)
        click(my, R.id.changePassRel)
        val change = next(my, ChangePassActivity::class.java)
        // The change screen fills in the logged-in phone number by itself.
        assertEquals(mobile, text(change, R.id.phone_edit))
        type(change, R.id.input_old_passWord_edit, "123456")
        passwords(change, "654321")
        assertEquals("密码修改成功", toastOf(change, R.id.registerBtn))
        assertTrue(change.isFinishing)
        assertEquals("654321", SharedPreFerencesTools.getPass()) // what the next start's silent login sends
        assertEquals("密码错误", tryLogin(mobile, "123456"))
        assertEquals("登录成功", tryLogin(mobile, "654321"))
    }

    @Test
    fun A17_logOutFromSettings() {
        val home = startHome()
        login("13800000001")
        val my = tab(home, "3", UserInfoActivity::class.java)
        assertTrue(shown(my, R.id.userInfoLin))
        click(my, R.id.settingRel)
        val about = next(my, AboutActivity::class.java)
        click(about, R.id.loginOutBtn)
        assertTrue(about.isFinishing)
        // Logging out resets the id to 0 and the phone number and password to empty strings.
        assertEquals(0, SharedPreFerencesTools.getUserId())
        assertEquals("", SharedPreFerencesTools.getPhoneNo())
        assertEquals("", SharedPreFerencesTools.getPass())
        // The My page went to the background while About was on top, so it only redraws its login
        // state after a resume.
        resume(my)
        assertTrue(shown(my, R.id.loginLin))
        assertFalse(shown(my, R.id.userInfoLin))
    }

    @Test
    fun A18_myPageShowsProfileCountersAndEntries() {
        val home = startHome()
        login("13800000001")
        val my = tab(home, "3", UserInfoActivity::class.java)
        // The profile request answers first; settle then waits for any requests that follow it, so
        // the counters below are final.
        waitUntil("profile answer") { userBean(my) != null }
        // Without this wait, a counter request still queued could change a badge after it has been
        // checked.
        settle()
        assertEquals("昵称: 演示用户", text(my, R.id.nickNameTv))
        assertEquals("登录帐号: 13800000001", text(my, R.id.loginAcountTv))
        assertTrue(shown(my, R.id.enterApplyRel))
        assertFalse(shown(my, R.id.businessCenterRel))
        val bean = userBean(my)!!
        // Each count row is paired with the bean field that feeds it; count2 has no row in this
        // check.
        val counters = mapOf(R.id.stayPayCountTv to bean.count1, R.id.stayReceiveGoodsCountTv to bean.count3,
            R.id.stayEvaluationCountTv to bean.count4, R.id.refundCountTv to bean.count5)
        for ((id, n) in counters) {
            // A badge is visible only for a count above 0 and then shows the number itself, so a
            // count of 3 shows "3" while a count of 0 leaves the badge hidden.
            assertEquals(n > 0, shown(my, id))
            if (n > 0) assertEquals("$n", text(my, id))
        }
        click(my, R.id.stayReceiveGoodsRel)
        val orders = shadowOf(my).nextStartedActivity
        assertEquals(OrderActivity::class.java.name, orders.component!!.className)
        // The to-receive row opens the order list on tab position 2; -1 is only the default for a
        // missing extra.
        assertEquals(2, orders.getIntExtra("tabPos", -1))
        click(my, R.id.becomeVipRel)
        assertEquals(VipActivity::class.java.name, shadowOf(my).nextStartedActivity.component!!.className)
        click(my, R.id.settingRel)
        val about = next(my, AboutActivity::class.java)
        assertEquals("V" + PublicTools.getVersion(), text(about, R.id.versionNameTxt))
    }

    @Test
    fun A19_editNicknameSexBirthdayAndAvatar() {
        val home = startHome()
        newUser()
        val my = tab(home, "3", UserInfoActivity::class.java)
        waitUntil("profile answer") { userBean(my) != null }
        assertEquals("昵称: 无名氏", text(my, R.id.nickNameTv))
        click(my, R.id.infoLin)
        val info = next(my, UserBasicInfoAddActivity::class.java)
        type(info, R.id.nickNameEdt, "王师傅")
        info.findViewById<RadioButton>(R.id.radioBtn2).performClick()
        pickBirthday(info, 1995, 6, 7)
        // The screen shows the date as year-month-day without zero padding, so June 7 reads
        // "1995-6-7".
        assertEquals("1995-6-7", text(info, R.id.dateValueTv))
        pickAvatar(info)
        assertEquals("资料已保存", toastOf(info, R.id.submmitBtn))
        assertTrue(info.isFinishing)
        settle()
        // The My page picks up the new nickname only once the save and its follow-up requests have
        // answered.
        waitUntil("new nickname on My page") { text(my, R.id.nickNameTv) == "昵称: 王师傅" }
        assertTrue(SharedPreFerencesTools.getUserPhotoPath().isNotEmpty())
        click(my, R.id.infoLin)
        val again = next(my, UserBasicInfoAddActivity::class.java)
        assertEquals("王师傅", text(again, R.id.nickNameEdt))
        assertTrue(again.findViewById<RadioButton>(R.id.radioBtn2).isChecked)
        assertEquals("1995-6-7", text(again, R.id.dateValueTv))
    }

    @Test
    fun A20_partnerJoinAgreementLeadsToApplication() {
        val home = startHome()
        newUser()
        val my = tab(home, "3", UserInfoActivity::class.java)
        settle()
        assertTrue(shown(my, R.id.enterApplyRel))
        click(my, R.id.enterApplyRel)
        val agree = next(my, JoinAgreementActivity::class.java)
        assertEquals("申请加盟", text(agree, R.id.title))
        assertTrue(shadowOf(agree.findViewById<WebView>(R.id.webview)).lastLoadedUrl.endsWith("a=entry"))
        assertEquals("下一步", text(agree, R.id.operationBtn))
        click(agree, R.id.operationBtn)
        assertTrue(agree.isFinishing)
        next(agree, JoinApplyInputActivity::class.java)
    }

    private fun pickBirthday(info: Activity, y: Int, m: Int, d: Int) {
        click(info, R.id.birthDayRel)
        val dialog = ShadowDialog.getLatestDialog() as DateTimePickerDialog
        // The picker is private to the dialog, so it is read by reflection; a rename of
        // mDatePicker breaks every birthday test.
        val picker = DateTimePickerDialog::class.java.getDeclaredField("mDatePicker").apply { isAccessible = true }
        (picker.get(dialog) as DatePicker).updateDate(y, m - 1, d)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Album -> picked image (served by [PickedImages]) -> crop -> back into the photo view. */
    private fun pickAvatar(info: UserBasicInfoAddActivity) {
        // Both storage permissions are granted up front so the album choice goes straight to the
        // pick intent without asking the user.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val image = File(app.cacheDir, "picked.png")
        image.writeBytes(android.util.Base64.decode(PNG, 0))
        PickedImages.path = image.path
        Robolectric.setupContentProvider(PickedImages::class.java, "media")
        click(info, R.id.photoImg)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.choose_album).performClick()
        idle()
        // The album choice only starts an ACTION_PICK request; the test answers it in place of a
        // gallery app.
        val pick = shadowOf(info).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The URI's path is never looked at, because PickedImages gives the same single row for
        // any query.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().setData(Uri.parse("content://media/external/images/media/1")))
        val crop = next(info, CropImageActivity::class.java)
        click(crop, R.id.okBtn)
        // The crop screen's result is handed back by hand, because Robolectric does not deliver it
        // to the opener on its own.
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(crop).resultIntent)
        // After the crop, the photo view's tag holds the cropped file, which must exist on disk
        // for the save to upload it.
        assertTrue((info.findViewById<View>(R.id.photoImg).tag as File).exists())
    }

    /** The media store's answer to the album pick: one image, at [path]. */
    class PickedImages : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores the URI, projection, selection and sort order, and answers every query with one
         * row whose _data column is the path that pickAvatar set.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(arrayOf("_data")).apply { addRow(arrayOf(path)) }
        override fun getType(uri: Uri) = "image/png"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

        companion object {
            /**
             * Static and shared, so pickAvatar has to set it before the app queries the provider;
             * it stays empty until then.
             */
            var path = ""
        }
    }

    // ---- rules and error paths ----

    @Test
    fun logInChecksAndRefusals() {
        val login = loginScreen(startHome())
        // The login checks run in order: empty phone, empty password, wrong password, unknown
        // number, and only then network access.
        assertEquals("手机号码不能为空", toastOf(login, R.id.loginBtn))
        type(login, R.id.phoneNumber, "13800000001")
        assertEquals("登录密码不能为空", toastOf(login, R.id.loginBtn))
        type(login, R.id.password, "000000")
        assertEquals("密码错误", toastOf(login, R.id.loginBtn))
        type(login, R.id.phoneNumber, "13900000000")
        assertEquals("该手机号尚未注册", toastOf(login, R.id.loginBtn))
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Taking away the active network makes the app refuse before sending anything; this state
        // is not restored afterwards.
        shadowOf(cm).setActiveNetworkInfo(null)
        assertEquals("网络异常，请检查网络连接", toastOf(login, R.id.loginBtn))
        assertEquals(0, SharedPreFerencesTools.getUserId())
        assertFalse(login.isFinishing)
    }

    @Test
    fun logInFailedRequestOffersRetry() {
        val login = loginScreen(startHome())
        // Reaches the singleton's private OkHttpClient so it can be swapped for one whose
        // interceptor throws on every call.
        val field = OkHttpManager::class.java.getDeclaredField("client").apply { isAccessible = true }
        val manager = OkHttpManager.getInstance()
        val client = field.get(manager) as OkHttpClient
        // newBuilder keeps the original settings and only adds the failing interceptor, so every
        // request fails with an IOException.
        field.set(manager, client.newBuilder().addInterceptor { throw IOException("no route") }.build())
        try {
            type(login, R.id.phoneNumber, "13800000001")
            type(login, R.id.password, "123456")
            click(login, R.id.loginBtn)
            waitUntil("retry dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.ok) != null }
        } finally {
            // The real client is put back before the retry is tapped, so the retry reaches the
            // server and the login completes.
            field.set(manager, client)
        }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok).performClick()
        waitUntil("login on retry") { login.isFinishing }
        assertEquals(1, SharedPreFerencesTools.getUserId())
    }

    @Test
    fun registerChecksInOrderAndServerRefusals() {
        // Opened directly and not from the login screen, so the screen is checked without a prior
        // login.
        val reg = open(RegisterActivity::class.java)
        assertEquals("手机号码不能为空", toastOf(reg, R.id.sendPhoneCodeBtn))
        // Seven digits are not empty, so this step reaches the validity check; an 11-digit number
        // that is already registered is then refused by the server.
        type(reg, R.id.phone_edit, "1380000")
        assertEquals("手机号码不合法", toastOf(reg, R.id.sendPhoneCodeBtn))
        type(reg, R.id.phone_edit, "13800000001")
        assertEquals("该手机号已注册", toastOf(reg, R.id.sendPhoneCodeBtn))
        assertTrue(reg.findViewById<View>(R.id.phone_edit).isEnabled)
        // The agreement check comes before every field check, so this refusal appears even with
        // the code and password fields still empty.
        assertEquals("请先选择用户协议", toastOf(reg, R.id.registerBtn))
        reg.findViewById<CheckBox>(R.id.agreementCb).isChecked = true
        type(reg, R.id.phone_edit, "")
        assertEquals("手机号码不能为空", toastOf(reg, R.id.registerBtn))
        type(reg, R.id.phone_edit, "1380000")
        assertEquals("注册密码不能为空", toastOf(reg, R.id.registerBtn))
        type(reg, R.id.input_passWord_edit, "abc123")
        assertEquals("确认密码不能为空", toastOf(reg, R.id.registerBtn))
        type(reg, R.id.input_passWord_again_edit, "abc124")
        assertEquals("验证码不能为空", toastOf(reg, R.id.registerBtn))
        type(reg, R.id.phone_code_edit, "000000")
        // Once all fields are filled, the short number fails the validity check; the password
        // mismatch is only reported after a valid number is entered.
        assertEquals("手机号码不合法", toastOf(reg, R.id.registerBtn))
        type(reg, R.id.phone_edit, newMobile())
        assertEquals("两次输入密码不一致", toastOf(reg, R.id.registerBtn))
        type(reg, R.id.input_passWord_again_edit, "abc123")
        assertEquals("验证码错误或已过期", toastOf(reg, R.id.registerBtn))
        assertFalse(reg.isFinishing)
    }

    @Test
    fun smsCodeFailedRequestUnlocksAndCountdownAllowsResend() {
        val reg = open(RegisterActivity::class.java)
        type(reg, R.id.phone_edit, newMobile())
        // Swaps the DataAccess instance's private transport for FailingAccess, so the code request
        // fails without reaching the server.
        val access = DataAccess::class.java.getDeclaredField("mAccess").apply { isAccessible = true }
        val real = access.get(DataAccess.getInstance())
        access.set(DataAccess.getInstance(), FailingAccess())
        try {
            click(reg, R.id.sendPhoneCodeBtn)
        } finally {
            // Restored inside finally, so a failing click cannot leave the broken transport in
            // place for the rest of the test.
            access.set(DataAccess.getInstance(), real)
        }
        val button = reg.findViewById<View>(R.id.sendPhoneCodeBtn)
        // After a failed send, the number field and the button are unlocked again, so the user can
        // retry at once.
        assertTrue(reg.findViewById<View>(R.id.phone_edit).isEnabled && button.isClickable)
        assertEquals("验证码发送成功", toastOf(reg, R.id.sendPhoneCodeBtn))
        assertFalse(reg.findViewById<View>(R.id.phone_edit).isEnabled)
        // Setting the remaining countdown to 1 makes it end on its next tick instead of running
        // the full wait.
        RegisterActivity::class.java.getDeclaredField("smsCodeTime").apply { isAccessible = true }.setInt(reg, 1)
        // When the countdown ends, the button text changes to its resend label and the button can
        // be used again.
        waitUntil("end of the countdown") { text(reg, R.id.sendPhoneCodeBtn) == "重新获取验证码" }
        assertTrue(button.isEnabled && button.isClickable)
        assertEquals("验证码发送成功", toastOf(reg, R.id.sendPhoneCodeBtn))
    }

    /** A request that never reaches the server. */
    class FailingAccess : AndroidHttpAccess() {
        /**
         * Posts an IOException as the result right away, so the request takes its failure path
         * without any network.
         */
        override fun execute() = postResult(IOException("no route"))
    }

    @Test
    fun resetPasswordChecksAndRefusals() {
        val reset = open(ReSetPassWordActivity::class.java)
        type(reset, R.id.phone_edit, "13900000000")
        // The reset screen refuses to send a code to an unregistered number, the opposite of the
        // register screen's check.
        assertEquals("该手机号尚未注册", toastOf(reset, R.id.sendPhoneCodeBtn))
        type(reset, R.id.phone_edit, "13800000004")
        passwords(reset, "654321")
        assertEquals("验证码不能为空", toastOf(reset, R.id.resetPassBtn))
        type(reset, R.id.phone_code_edit, "000000")
        // A wrong code is refused by the server and the reset screen stays open.
        assertEquals("验证码错误或已过期", toastOf(reset, R.id.resetPassBtn))
        assertFalse(reset.isFinishing)
    }

    @Test
    fun changePasswordChecksAndWrongOldPassword() {
        startHome()
        login("13800000004")
        val change = open(ChangePassActivity::class.java)
        // The change screen checks the old password first, then whether the new passwords match,
        // and only then asks the server.
        assertEquals("旧密码不能为空", toastOf(change, R.id.registerBtn))
        type(change, R.id.input_old_passWord_edit, "000000")
        passwords(change, "654321", "654322")
        assertEquals("两次输入密码不一致", toastOf(change, R.id.registerBtn))
        passwords(change, "654321")
        assertEquals("原密码错误", toastOf(change, R.id.registerBtn))
        assertFalse(change.isFinishing)
    }

    @Test
    fun editInfoRefusesEmptyNicknameAndFutureBirthday() {
        startHome()
        login("13800000004")
        val info = open(UserBasicInfoAddActivity::class.java)
        // A date in the future is refused with a toast, and the date field keeps its empty value.
        pickBirthday(info, 2100, 1, 1)
        assertEquals("所选日期不符合条件", lastToast())
        assertEquals("", text(info, R.id.dateValueTv))
        type(info, R.id.nickNameEdt, " ")
        // A nickname of only a space is refused with a toast and the screen stays open.
        assertEquals("", toastOf(info, R.id.submmitBtn))
        assertFalse(info.isFinishing)
    }

    @Test
    fun myPageOfAPartnerShowsBusinessCenterAndLoggedOutTapsOpenLogin() {
        val home = startHome()
        val my = tab(home, "3", UserInfoActivity::class.java)
        // While logged out, the order row opens the login screen instead of the orders.
        click(my, R.id.myOrderRel)
        assertEquals(LoginActivity::class.java.name, shadowOf(my).nextStartedActivity.component!!.className)
        login("13800000002")
        // The resume lets the page reload for the new login, and settle waits for its requests
        // before the rows are checked.
        resume(my)
        settle()
        assertTrue(shown(my, R.id.businessCenterRel))
        assertFalse(shown(my, R.id.enterApplyRel))
    }

    @Test
    fun updateCheckRunsOnceADayWhileSettingsCheckAlwaysAsks() {
        startHome()
        waitUntil("daily update dialog") { latestAlert()?.isShowing == true }
        latestAlert()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowAlertDialog.reset()
        // A second start on the same day does not check again; the 1500 ms idle gives a check time
        // to show a dialog if one were made.
        open(HomeActivity::class.java)
        // Waits 1500 ms before checking, so a dialog that appears late would still be caught by
        // the next assertion.
        idle(1500)
        assertNull(latestAlert())
        login("13800000001")
        val about = open(AboutActivity::class.java)
        click(about, R.id.checkVersion)
        waitUntil("manual update dialog") { latestAlert()?.isShowing == true }
        latestAlert()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Raising the installed versionCode to 2 turns the same manual check into an up-to-date
        // toast instead of an offer.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 2
        assertEquals("已经是最新版本,无需更新", toastOf(about, R.id.checkVersion))
    }

    companion object {
        /**
         * Base64 text that pickAvatar writes to picked.png as the picked album image.
         */
        private const val PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="
    }
}
