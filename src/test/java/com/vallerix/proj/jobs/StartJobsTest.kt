package com.vallerix.proj.jobs

import android.view.View
import com.vallerix.proj.AppHarness
import com.vallerix.proj.R
import com.vallerix.proj.activity.HomePageActivity
import com.vallerix.proj.tools.SharedPreFerencesTools
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartJobsTest : AppHarness() {

    @Test
    fun A1_firstRunGuideEntersHome() {
        val home = startHome()
        assertTrue(SharedPreFerencesTools.getIsFirstInter())
        val page = tab(home, "1", HomePageActivity::class.java)
        assertEquals(0, home.tabHost.currentTab)
        assertTrue(page.findViewById<View>(R.id.viewPager) != null)
    }

    @Test
    fun harnessLogsInSeedBuyer() {
        startHome()
        login("13800000001")
        assertEquals("13800000001", SharedPreFerencesTools.getPhoneNo())
    }
}
