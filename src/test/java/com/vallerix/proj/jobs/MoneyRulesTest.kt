/*
 * Drives the money-related screens through the UI and checks what they refuse: the address form's
 * field checks and an edit of a deleted address, withdrawal amounts outside the allowed range,
 * unfavouriting a favourite that is already gone, the VIP purchase through WeChat pay, and the VIP
 * offer when asking for a post's phone number. Each test starts from a logged-in profile or home
 * screen, moves between activities with `next`, and asserts on toasts, on whether a screen is
 * finishing, and on list rows. The VIP payment test changes a static field on a class looked up by
 * name and puts the old value back in `finally`, so later tests see the field unchanged.
 */
package com.vallerix.proj.jobs

import android.view.View
import android.widget.ListView
import com.vallerix.proj.R
import com.vallerix.proj.activity.*
import com.vallerix.proj.fragment.CollectionGoodsFragment
import com.vallerix.proj.fragment.DemandFragment
import com.vallerix.proj.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The checks, refusals and payment branches the money jobs rest on. */
class MoneyRulesTest : MoneyHarness() {

    @Test
    fun C15_addressFormRefusesEmptyFieldsAndAnEditOfADeletedAddress() {
        val me = mine("13800000001")
        click(me, R.id.addressRel)
        val book = next(me, AddressListActivity::class.java)
        val list = book.findViewById<ListView>(R.id.listView)
        click(book, R.id.operationBtn)
        val add = next(book, AddressAddActivity::class.java)
        // The phone field is emptied so that the loop below meets all three empty-field messages,
        // one per pass.
        type(add, R.id.telEdt, "")
        val checks = listOf(R.id.nameEdt to "姓名不能为空", R.id.telEdt to "电话不能为空", R.id.addressEdt to "详细地址不能为空")
        // Each pass submits while the current field is still empty, expects that field's message,
        // then fills it with "x" so the next submit gets past it. The order of `checks` therefore
        // has to match the order in which the form validates.
        for ((field, message) in checks) {
            assertEquals(message, toastOf { click(add, R.id.operationBtn) })
            type(add, field, "x")
        }
        // All three text fields are filled by now, so the missing area is the only reason left for
        // refusal.
        assertEquals("请选择所在区域", toastOf { click(add, R.id.operationBtn) })
        assertFalse(add.isFinishing)

        // an address deleted while its edit screen is open: the server refuses the edit
        val name = "旧地址" + System.nanoTime() % 100000
        type(add, R.id.nameEdt, name)
        pickArea(add, R.id.areaRel, "广东省", "广州市", "天河区")
        click(add, R.id.operationBtn)
        waitUntil("address saved") { add.isFinishing }
        // The saved form's result goes back to the address book, which the test then waits on to
        // list the new row.
        result(add, book)
        waitUntil("address listed") { rowOf(list, name) >= 0 }
        row(list, rowOf(list, name)).findViewById<View>(R.id.addressEditImg).performClick()
        // The edit screen is opened while the address still exists, and the address is deleted
        // only afterwards, so the submit below targets a record the server no longer has.
        val edit = next(book, AddressAddActivity::class.java)
        swipeDelete(list, rowOf(list, name))
        waitUntil("address deleted") { rowOf(list, name) < 0 }
        assertEquals("记录不存在或无权操作", toastOf { click(edit, R.id.operationBtn) })
        // The refused edit must leave the form open.
        assertFalse(edit.isFinishing)
    }

    @Test
    fun C18_withdrawalRefusesZeroAndMoreThanTheMaximum() {
        val me = mine("13800000002")
        // The test does not click the entry until it is visible for this account.
        waitUntil("business center entry") { me.findViewById<View>(R.id.businessCenterRel).visibility == View.VISIBLE }
        click(me, R.id.businessCenterRel)
        val center = next(me, BusinessCenterActivity::class.java)
        click(center, R.id.withdrawalLin)
        val home = next(center, WithdrawalHomeActivity::class.java)
        click(home, R.id.withdrawalBtn)
        val draw = next(home, WithdrawalActivity::class.java)
        // Waiting for the bank name ensures the screen's data has loaded before the maximum is
        // read from the next label.
        waitUntil("account") { text(draw, R.id.titleTipTv).contains("招商银行") }
        // The maximum is the number after ": " in the label. For example, a label ending in ":
        // 250.5" gives 250.5, and the test then types "251.5", one above the limit.
        val max = text(draw, R.id.withdrawalMoneyTv).substringAfter(": ").toDouble()
        type(draw, R.id.moneyEdt, "" + (max + 1))
        assertEquals("提现金额错误", toastOf { click(draw, R.id.submmitBtn) })
        // Zero is refused with the same message as an amount over the maximum.
        type(draw, R.id.moneyEdt, "0")
        assertEquals("提现金额错误", toastOf { click(draw, R.id.submmitBtn) })
        assertFalse(draw.isFinishing)
    }

    @Test
    fun C20_deletingAFavouriteAlreadyRemovedShowsTheServersMessage() {
        val home = startHome()
        login("13800000004")
        val homePage = tab(home, "1", HomePageActivity::class.java)
        val goodsList = homePage.findViewById<ListView>(R.id.listView)
        waitUntil("goods on the home page") { rowOf(goodsList, "滚筒搅拌机 350型") > 0 }
        tapRow(goodsList, rowOf(goodsList, "滚筒搅拌机 350型"))
        val goods = next(homePage, ShopGoodsDetailActivity::class.java)
        // The one-second pause gives the goods detail time to load before it is favourited.
        idle(1000)
        favourite(goods, R.id.collectionLin)
        val me = tab(home, "3", UserInfoActivity::class.java)
        idle(1000)
        click(me, R.id.myCollectRel)
        val fav = next(me, MyCollectionActivity::class.java)
        // The goods tab's fragment is opened so that its list can be read below.
        click(fav, R.id.incomeLin)
        val goodsTab = listIn(page(fav, CollectionGoodsFragment::class.java))
        waitUntil("favourite goods") { rowOf(goodsTab, "滚筒搅拌机 350型") >= 0 }
        // The goods screen, still open, unfavourites the item. The favourites list is not
        // refreshed, so it still shows the row.
        assertEquals("已取消收藏", toastOf { click(goods, R.id.collectionLin) })
        // Deleting that row from the list sends a second removal, which the server refuses with
        // its own message.
        assertEquals("记录不存在或无权操作", toastOf { swipeDelete(goodsTab, rowOf(goodsTab, "滚筒搅拌机 350型")) })
        // After the refusal, the row stays in the list.
        assertTrue(rowOf(goodsTab, "滚筒搅拌机 350型") >= 0)
    }

    @Test
    fun C22_vipNeedsAPackageWeChatPayCancelledKeepsTheScreenPaidClosesIt() {
        val me = mine("13800000001")
        click(me, R.id.becomeVipRel)
        val vip = next(me, VipActivity::class.java)
        val types = vip.findViewById<ListView>(R.id.vipListView)
        // The test waits until exactly three packages are listed before it checks the refusal for
        // having no package chosen.
        waitUntil("VIP packages") { types.adapter.count == 3 }
        assertEquals("请选择VIP套餐", toastOf { click(vip, R.id.submmitBtn) })

        tapRow(types, 0)
        click(vip, R.id.wechatRel)
        click(vip, R.id.submmitBtn)
        // Submitting starts the WeChat result screen asynchronously, so the test polls for the
        // started activity before taking it.
        waitUntil("WeChat answers") { shadowOf(vip).peekNextStartedActivity() != null }
        val wechat = next(vip, WXPayEntryActivity::class.java)
        // With the field at its default, the payment ends as cancelled: the WeChat screen closes
        // and the VIP screen stays open.
        assertEquals("已取消支付", lastToast())
        assertTrue(wechat.isFinishing)
        assertFalse(vip.isFinishing)

        // only here, the WeChat billing stand-in answers paid
        val answer = Class.forName("com.tencent.mm.sdk.openapi.LocalWXAPI").getDeclaredField("sPayAnswer")
        answer.isAccessible = true
        // The current value is kept so that `finally` restores it even if an assertion fails.
        val unpaid = answer.get(null)
        answer.set(null, 0)
        try {
            click(vip, R.id.submmitBtn)
            waitUntil("WeChat answers paid") { shadowOf(vip).peekNextStartedActivity() != null }
            next(vip, WXPayEntryActivity::class.java)
            // On the paid answer, the VIP screen finishes itself and shows the success toast.
            waitUntil("paid") { vip.isFinishing }
            assertEquals("支付成功", lastToast())
        } finally {
            answer.set(null, unpaid)
        }
    }

    @Test
    fun C22_aUserWithoutVipIsOfferedVipWhenAskingForAPhoneNumber() {
        val home = startHome()
        login("13800000004")
        val demands = tab(home, "2", SupplyDemandActivity::class.java)
        val posts = listIn(page(demands, DemandFragment::class.java))
        waitUntil("posts") { rowOf(posts, "出租小型挖掘机") >= 0 }
        tapRow(posts, rowOf(posts, "出租小型挖掘机"))
        val post = next(demands, DemandDetailActivity::class.java)
        idle(1000)
        click(post, R.id.phoneCallImg)
        // A user without VIP gets a dialog instead of the number. The test polls for the dialog
        // because it appears only after the server answers.
        waitUntil("the buy-VIP dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The phone number view stays hidden while the dialog is up.
        assertEquals(View.GONE, post.findViewById<View>(R.id.selectTelTv).visibility)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok).performClick()
        val vip = next(post, VipActivity::class.java)
        // Confirming the dialog opens the VIP screen, which reports that this user is not a
        // member.
        assertTrue(text(vip, R.id.vipStateTv).startsWith("您还不是VIP会员"))
    }
}
