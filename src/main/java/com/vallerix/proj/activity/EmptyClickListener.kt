package com.vallerix.proj.activity

import android.view.View

class EmptyClickListener(activity: HomePageActivity) : View.OnClickListener {
    /**
     * A click here does nothing; the activity is not kept.
     */
    override fun onClick(view: View) {

    }

}
