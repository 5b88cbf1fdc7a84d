package com.vallerix.proj.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.vallerix.proj.bean.DictBean

/**
 * Every view field must be bound before setTypeTitle runs; the !! accesses throw on any view still
 * null.
 */
class JobResumePerfectActivity : BaseActivity() {
    private var wagesEdt: TextView? = null
    private var qualificationEdt: TextView? = null
    private var peopleCountEdt: TextView? = null
    private var title: TextView? = null
    private var type = 0
    private var wagesLineImg: ImageView? = null
    private var wagesRel: RelativeLayout? = null
    private var jobAddressLineImg: ImageView? = null
    private var jobAddressRel: RelativeLayout? = null
    private var workTypeLineImg: ImageView? = null
    private var workTypeLin: LinearLayout? = null
    private var qualificationLineImg: ImageView? = null
    private var qualificationRel: RelativeLayout? = null
    private var zhuanLineImg: ImageView? = null
    private var zhuanRel: RelativeLayout? = null
    private var peopleCountLineImg: ImageView? = null
    private var peopleCountRel: RelativeLayout? = null
    private var beongAreaLineImg: ImageView? = null
    private var belongAreaRel: RelativeLayout? = null
    /**
     * These lists stay null until filled. Preselection only happens if they are filled before
     * setTypeTitle runs.
     */
    private var qualificationList: MutableList<DictBean>? = null
    private var peopleCountList: MutableList<DictBean>? = null
    private var wagesList: MutableList<DictBean>? = null

    // Sets the title and shows only the rows that belong to the current resume type,
    // preselecting the first dictionary entry where a row has one.
    private fun setTypeTitle() {
        // Types 1 to 4 each set the visibility of every row pair, so switching type needs no
        // separate reset. Each row is hidden or shown together with its line image.
        if (type == 1) {
            title!!.text = "技工"
            wagesLineImg!!.visibility = View.GONE
            wagesRel!!.visibility = View.GONE
            jobAddressLineImg!!.visibility = View.GONE
            jobAddressRel!!.visibility = View.GONE
            workTypeLineImg!!.visibility = View.VISIBLE
            workTypeLin!!.visibility = View.VISIBLE
            qualificationLineImg!!.visibility = View.GONE
            qualificationRel!!.visibility = View.GONE
            zhuanLineImg!!.visibility = View.GONE
            zhuanRel!!.visibility = View.GONE
            peopleCountLineImg!!.visibility = View.GONE
            peopleCountRel!!.visibility = View.GONE
            beongAreaLineImg!!.visibility = View.GONE
            belongAreaRel!!.visibility = View.GONE
            // The wages row is hidden for this type, but the first wage entry is still written
            // into its text and tag.
            if (wagesList != null && wagesList!!.size != 0) {
                wagesEdt!!.text = wagesList!![0].name
                // The tag holds the entry id and the text holds its name. A null or empty list
                // leaves both unchanged.
                wagesEdt!!.tag = wagesList!![0].id
            }
        } else if (type == 2) {
            title!!.text = "设计师"
            wagesLineImg!!.visibility = View.VISIBLE
            wagesRel!!.visibility = View.VISIBLE
            workTypeLineImg!!.visibility = View.VISIBLE
            workTypeLin!!.visibility = View.VISIBLE
            beongAreaLineImg!!.visibility = View.VISIBLE
            belongAreaRel!!.visibility = View.VISIBLE
            qualificationLineImg!!.visibility = View.GONE
            qualificationRel!!.visibility = View.GONE
            zhuanLineImg!!.visibility = View.GONE
            zhuanRel!!.visibility = View.GONE
            jobAddressLineImg!!.visibility = View.GONE
            jobAddressRel!!.visibility = View.GONE
            peopleCountLineImg!!.visibility = View.GONE
            peopleCountRel!!.visibility = View.GONE
            if (wagesList != null && wagesList!!.size != 0) {
                wagesEdt!!.text = wagesList!![0].name
                wagesEdt!!.tag = wagesList!![0].id
            }
        } else if (type == 3) {
            title!!.text = "组长"
            wagesLineImg!!.visibility = View.GONE
            wagesRel!!.visibility = View.GONE
            workTypeLineImg!!.visibility = View.VISIBLE
            workTypeLin!!.visibility = View.VISIBLE
            qualificationLineImg!!.visibility = View.VISIBLE
            qualificationRel!!.visibility = View.VISIBLE
            zhuanLineImg!!.visibility = View.VISIBLE
            zhuanRel!!.visibility = View.VISIBLE
            jobAddressLineImg!!.visibility = View.GONE
            jobAddressRel!!.visibility = View.GONE
            peopleCountLineImg!!.visibility = View.VISIBLE
            peopleCountRel!!.visibility = View.VISIBLE
            beongAreaLineImg!!.visibility = View.GONE
            belongAreaRel!!.visibility = View.GONE
            // Both the qualification and people-count rows start on the first entry of their
            // lists.
            if (qualificationList != null && qualificationList!!.size != 0) {
                qualificationEdt!!.tag = qualificationList!![0].id
                qualificationEdt!!.text = qualificationList!![0].name
            }
            if (peopleCountList != null && peopleCountList!!.size != 0) {
                peopleCountEdt!!.tag = peopleCountList!![0].id
                peopleCountEdt!!.text = peopleCountList!![0].name
            }
        } else if (type == 4) {
            // This type preselects nothing, so any earlier text and tag on the hidden fields
            // remain.
            title!!.text = "管理人"
            workTypeLineImg!!.visibility = View.VISIBLE
            workTypeLin!!.visibility = View.VISIBLE
            qualificationLineImg!!.visibility = View.GONE
            qualificationRel!!.visibility = View.GONE
            wagesLineImg!!.visibility = View.GONE
            wagesRel!!.visibility = View.GONE
            zhuanLineImg!!.visibility = View.GONE
            zhuanRel!!.visibility = View.GONE
            jobAddressLineImg!!.visibility = View.GONE
            jobAddressRel!!.visibility = View.GONE
            peopleCountLineImg!!.visibility = View.GONE
            peopleCountRel!!.visibility = View.GONE
            beongAreaLineImg!!.visibility = View.GONE
            belongAreaRel!!.visibility = View.GONE
        } else {
            title!!.text = "技工"
        }
    }

}
