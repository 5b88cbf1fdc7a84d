/*
 * Robolectric tests of rules on the home-side screens: the feedback form's input checks, the goods
 * and posts search, refreshing with no network, a located city that matches the saved home city,
 * and backing out of the two area pickers. Each test drives real activities through helpers
 * inherited from HomeScreens, such as open, next, click, type and waitUntil. It then checks
 * toasts, list rows, view visibility and the result codes the screens set. The expected strings,
 * row counts and order depend on the data the app is served.
 */
package com.vallerix.proj.jobs

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import com.vallerix.proj.MyApplication
import com.vallerix.proj.R
import com.vallerix.proj.activity.AddressAddActivity
import com.vallerix.proj.activity.AreaAllActivity
import com.vallerix.proj.activity.AreaListActivity
import com.vallerix.proj.activity.DemandDetailActivity
import com.vallerix.proj.activity.FeedBackActivity
import com.vallerix.proj.activity.HomePageSearchActivity
import com.vallerix.proj.activity.ReleaseDemandActivity
import com.vallerix.proj.tools.SharedPreFerencesTools
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class HomeRulesTest : HomeScreens() {

    /**
     * Three submissions in order: empty text, a short text, then a valid text. Only the third gets
     * past the screen's own checks, and the server's refusal for a signed-out user comes back as a
     * toast.
     */
    @Test
    fun A22_feedbackChecksItsInputAndShowsTheServersRefusal() {
        startHome()
        // signed out, as the screen is reached only from My page's settings
        val feedback = open(FeedBackActivity::class.java)
        click(feedback, R.id.submmitBtn)
        assertEquals("输入您的意见才能提交!", lastToast())
        // Seven characters counting the spaces, under the twelve the toast asks for, so the length
        // message shows rather than the empty one.
        type(feedback, R.id.feedBackEdt, "  太慢了  ")
        click(feedback, R.id.submmitBtn)
        assertEquals("至少输入12个字才能提交!", lastToast())
        // Seventeen characters, so both local checks pass and the request is sent.
        type(feedback, R.id.feedBackEdt, "首页的推荐商品能否按距离排序，谢谢")
        click(feedback, R.id.submmitBtn)
        waitUntil("the server's answer") { lastToast() == "请先登录" }
        // The refusal does not close the form.
        assertFalse(feedback.isFinishing)
    }

    /**
     * Opening search with no keyword lists six goods, a keyword that matches nothing empties the
     * list and shows the tip, and after switching to supply-demand posts a matching post opens its
     * detail with its bean.
     */
    @Test
    fun A11_emptySearchListsEverythingAndAnUnmatchedOneShowsTheTip() {
        val page = homePage()
        click(page, R.id.searchTv)
        val search = next(page, HomePageSearchActivity::class.java)
        val list = search.findViewById<ListView>(R.id.listView)
        val tip = search.findViewById<View>(R.id.tipLin)
        // opening the screen searches goods with no keyword
        waitUntil("all goods") { rows(list, R.id.titleTv).size == 6 }
        assertEquals("小型挖掘机 XE60", rows(list, R.id.titleTv).first())
        assertEquals(View.GONE, tip.visibility)
        type(search, R.id.searchEdt, "不锈钢水槽")
        waitUntil("no goods") { rows(list, R.id.titleTv).isEmpty() }
        assertEquals(View.VISIBLE, tip.visibility)
        // supply-demand posts
        click(search, R.id.searchTypeRel)
        // The search type list is a popup window, read through the latest popup Robolectric
        // recorded; row 2 of its list is the supply-demand type.
        tapRow((shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow as PopupWindow).contentView.findViewById(R.id.listView), 2)
        type(search, R.id.searchEdt, "挖掘机")
        waitUntil("posts found") { rows(list, R.id.titleTv).contains("出租小型挖掘机") }
        assertEquals(View.GONE, tip.visibility)
        tapRow(list, rows(list, R.id.titleTv).indexOf("出租小型挖掘机"))
        // The detail screen gets the tapped row's MyDemandBean under the demandBean extra, so its
        // title must equal the tapped row's title.
        assertEquals("出租小型挖掘机", next(search, DemandDetailActivity::class.java).intent.extras!!.getSerializable("demandBean")
                .let { (it as com.vallerix.proj.bean.MyDemandBean).title })
    }

    /**
     * With no active network, a pull to refresh must toast the network error, stop the spinner and
     * leave the goods list exactly as it was.
     */
    @Test
    fun A6_refreshWithoutANetworkSaysSoAndKeepsTheList() {
        val page = homePage()
        val before = goodsNames(page)
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network info makes the app see no connection at all.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val swipe = page.findViewById<SwipeRefreshLayout>(R.id.swipe_container)
        pull(swipe)
        assertEquals("网络连接错误，请检查网络连接!", lastToast())
        assertFalse(swipe.isRefreshing)
        assertEquals(before, goodsNames(page))
    }

    /**
     * The device is placed inside the saved home city (address id 11), so once location resolves,
     * a pull to refresh must not raise a message dialog and must list that city's two goods in the
     * order given.
     */
    @Test
    fun A9_locatedCityInTheHomeCityRefreshesWithoutAsking() {
        deviceAt(22.54, 113.94)
        SharedPreFerencesTools.setAddressName("深圳市")
        SharedPreFerencesTools.setAddressId(11)
        val home = startHome()
        homePage(home)
        // The located city is set to the same name as the saved one, which is what puts the
        // refresh on the path that asks nothing.
        cityFinder().setFromLocation(cityIs("深圳市"))
        val page = homePage(home)
        waitUntil("located city") { MyApplication.INSTANCE.locationCityName == "深圳市" }
        pull(page.findViewById(R.id.swipe_container))
        // Any showing dialog that has a dialogMessageTv would be the message dialog this path must
        // not raise.
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.dialogMessageTv) != null })
        waitUntil("goods of the home city") { goodsNames(page) == listOf("滚筒搅拌机 350型", "小型挖掘机 XE60") }
    }

    /**
     * Two pickers backed out of. The list picker goes up one level on the first back and closes
     * cancelled on the second, leaving the form's area text unchanged. In the tree picker, tapping
     * a province only expands it, and back closes it cancelled.
     */
    @Test
    fun A26_A27_pickersStepBackAndLeaveWithoutAPick() {
        homePage()
        val release = open(ReleaseDemandActivity::class.java)
        val area = release.findViewById<TextView>(R.id.areaValueTv).text.toString()
        click(release, R.id.areaRel)
        val picker = next(release, AreaAllActivity::class.java)
        val list = picker.findViewById<ListView>(R.id.listView)
        // Row 1 of the top level is 北京市, as the list restored by back shows; tapping it drills
        // down to a one-row list.
        tapRow(list, 1)
        assertEquals(listOf("北京市"), rows(list, R.id.chooseTv))
        // back goes up one level, then leaves
        click(picker, R.id.backBtn)
        assertEquals(listOf("广东省", "北京市", "浙江省"), rows(list, R.id.chooseTv))
        assertFalse(picker.isFinishing)
        click(picker, R.id.backBtn)
        // The picker's cancelled result is handed back to the form, which must keep its old area
        // text.
        returnResult(release, picker)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).resultCode)
        assertEquals(area, release.findViewById<TextView>(R.id.areaValueTv).text.toString())
        // in the tree picker a province only opens; back leaves with no pick
        val form = open(AddressAddActivity::class.java)
        click(form, R.id.areaRel)
        val tree = next(form, AreaListActivity::class.java)
        waitUntil("area tree") { tree.listView.adapter != null }
        tapNode(tree.listView, "北京市")
        assertFalse(tree.isFinishing)
        // Expanding 北京市 changes the row count to 4 without picking anything or closing the screen.
        assertEquals(4, tree.listView.adapter.count)
        click(tree, R.id.backBtn)
        assertTrue(tree.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tree).resultCode)
    }
}
