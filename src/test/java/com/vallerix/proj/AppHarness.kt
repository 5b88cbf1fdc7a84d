package com.vallerix.proj

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import backend.BackendServer
import com.sv.gzaccess.access.DataAccess
import com.vallerix.proj.activity.HomeActivity
import com.vallerix.proj.activity.LoginActivity
import com.vallerix.proj.activity.SplashScreenActivity
import com.vallerix.proj.data.SQLiteDBHelper
import com.vallerix.proj.tools.SharedPreFerencesTools
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration
import java.util.Stack

/**
 * What every job test shares: the backend replacement on the loopback address (started once, with
 * NetConfig pointed at it), the app started from its launcher activity, and waiting for the app's
 * background requests while the paused main looper runs.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppHarness {

    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun startFresh() {
        // The request queue and the database helper are process-wide singletons; a test that ended
        // mid-request or a helper bound to the previous test's application would block this one.
        val loading = DataAccess::class.java.getDeclaredField("mIsLoading")
        loading.isAccessible = true
        loading.setBoolean(null, false)
        val queue = DataAccess::class.java.getDeclaredField("mSendEntities")
        queue.isAccessible = true
        (queue.get(null) as Stack<*>).clear()
        val helper = SQLiteDBHelper::class.java.getDeclaredField("mInstance")
        helper.isAccessible = true
        helper.set(null, null)
    }

    @After
    fun closeScreens() {
        for (controller in controllers.reversed()) {
            try {
                controller.pause().stop().destroy()
            } catch (e: RuntimeException) {
                // already finished
            }
        }
    }

    /** Starts the manifest's launcher activity, as the system does. */
    fun startApp(): SplashScreenActivity {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return open(SplashScreenActivity::class.java, launch)
    }

    /** Starts the app and goes through the first-run guide to the home screen. */
    fun startHome(): HomeActivity {
        val splash = startApp()
        val viewPager = splash.findViewById<android.support.v4.view.ViewPager>(R.id.viewPager)
        viewPager.currentItem = 3
        idle()
        splash.findViewById<View>(R.id.nextPageBtn).performClick()
        return next(splash, HomeActivity::class.java)
    }

    /** Starts the activity of the home screen's tab [tag] ("1" home, "2" supply-demand, "3" mine). */
    fun <T : Activity> tab(home: HomeActivity, tag: String, cls: Class<T>): T {
        val spec = checkNotNull(shadowOf(home.tabHost).getSpecByTag(tag)) { "no tab $tag" }
        val intent = shadowOf(spec).contentAsIntent
        check(intent.component!!.className == cls.name) { "tab $tag opens " + intent.component!!.className }
        return open(cls, intent)
    }

    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(cls, intent)
        controllers.add(controller)
        return controller.setup().get()
    }

    /** Builds the activity that [from] started last, checking it is a [cls]. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        idle()
        val intent = shadowOf(from).nextStartedActivity
        assertNotNull("no activity started from " + from.javaClass.simpleName, intent)
        check(intent.component!!.className == cls.name) { "started " + intent.component!!.className }
        return open(cls, intent)
    }

    /** Runs the main looper for [ms] of clock time, letting background threads post back. */
    fun idle(ms: Long = 300) {
        var left = ms
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
            left -= 50
        } while (left > 0)
    }

    /** Idles until [done] holds, failing after [timeoutMs]. */
    fun waitUntil(what: String, timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle(100)
        }
        idle(100)
    }

    /** Logs in on the app's login screen (as My page opens it) and waits for the stored user id. */
    fun login(phone: String, password: String = "123456") {
        val login = open(LoginActivity::class.java)
        type(login, R.id.phoneNumber, phone)
        type(login, R.id.password, password)
        click(login, R.id.loginBtn)
        waitUntil("login of $phone") { SharedPreFerencesTools.getUserId() != 0 && login.isFinishing }
    }

    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<EditText>(id).setText(text)
    }

    fun click(activity: Activity, id: Int) {
        check(activity.findViewById<View>(id).performClick()) { "nothing handles the click" }
        idle()
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    companion object {
        private val console = ByteArrayOutputStream()

        init {
            // The backend replacement "sends" SMS by printing them; keep a copy to read codes from.
            val out = System.out
            System.setOut(PrintStream(object : java.io.OutputStream() {
                override fun write(b: Int) {
                    out.write(b)
                    synchronized(console) { console.write(b) }
                }
            }, true, "UTF-8"))
            if (System.getProperty("netconfig.port") == null) {
                val server = BackendServer.start(0)
                System.setProperty("netconfig.http", "http://")
                System.setProperty("netconfig.host", "127.0.0.1")
                System.setProperty("netconfig.port", ":" + server.port)
            }
        }

        /** The last SMS code the backend replacement sent to [mobile]. */
        fun smsCode(mobile: String): String {
            val text = synchronized(console) { console.toString("UTF-8") }
            val match = Regex("SMS to $mobile: \\D*(\\d{6})").findAll(text).lastOrNull()
            return checkNotNull(match) { "no SMS sent to $mobile" }.groupValues[1]
        }
    }
}
