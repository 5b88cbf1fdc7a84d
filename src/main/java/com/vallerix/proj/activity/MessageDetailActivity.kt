/*
 * Shows one announcement passed in the intent as a serialized MessageBean. The title and date
 * appear at once, and the body is fetched with the "announce_detail" command. The request map
 * holds the announcement id and the stored user id. The inner MessageDetail callback gives that
 * map to the command and, on code 1, writes the returned desc into the content view. The activity
 * finishes without a request if there is no bean.
 */
package com.vallerix.proj.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.bean.MessageBean
import com.vallerix.proj.bll.command.detail.AnnounceDetailCommand
import com.vallerix.proj.bll.core.AnnounceDetailCore
import com.vallerix.proj.tools.DateUtil
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ToastView

import java.util.HashMap

class MessageDetailActivity : BaseActivity() {
    private var backBtn: Button? = null
    private var title: TextView? = null
    private var mBean:MessageBean? = null
    private var messageTitleTv: TextView? = null
    private var messageDateTv: TextView? = null
    private var messageContenTv: TextView? = null
    private var dataMap: MutableMap<String, Any>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_detail)
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        title = findViewById<TextView>(R.id.title)
        title!!.text = "我的消息"
        backBtn = findViewById<Button>(R.id.backBtn)
        backBtn!!.visibility = View.VISIBLE
        messageTitleTv = findViewById<TextView>(R.id.messageTitleTv)
        messageDateTv = findViewById<TextView>(R.id.messageDateTv)
        messageContenTv = findViewById<TextView>(R.id.messageContenTv)
        // The body stays blank until the detail request succeeds.
        messageContenTv!!.text = ""
    }

    private fun initData() {
        // Without extras, mBean stays null and the next check closes the screen.
        if(intent.extras != null){
            mBean = intent.extras!!.getSerializable("messageBean") as MessageBean
        }

        if(mBean == null){
            finish()
            // Returning here keeps the lines below from dereferencing a null bean.
            return
        }

        messageTitleTv!!.text = mBean!!.title
        // addtime is formatted with the "yyyy-MM-dd" pattern, so only the date is shown.
        messageDateTv!!.text = DateUtil.LongToString(mBean!!.addtime,"yyyy-MM-dd")

        dataMap = HashMap()
        // The server receives the announcement under "anon_id" and the current user under "id".
        dataMap!!["anon_id"] = mBean!!.id
        dataMap!!["id"] = SharedPreFerencesTools.getUserId()
        ZLApplication.getInstance().addCommand("announce_detail",AnnounceDetailCommand(MessageDetail()))
        ZLApplication.getInstance().doCommand("announce_detail")
    }

    private fun initMonitor(){
        backBtn!!.setOnClickListener(Click())
    }
    /**
     * Hides the soft keyboard for any click and then dispatches by view id. Only backBtn is
     * handled.
     */
    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            PublicTools.closeBoard(this@MessageDetailActivity, v)
            when (v.id) {
                R.id.backBtn -> finish()
            }
        }
    }
    private inner class MessageDetail : AnnounceDetailCore {
        override fun onStart(reqMap: Map<String, Any>) {

        }

        override fun getMap(): Map<String, Any>? {
            return dataMap
        }

        /**
         * On any code other than 1, the message is shown as a short toast and the body stays
         * blank.
         */
        override fun onFinish(code: Int, message: String, bean: MessageBean) {
            if (code == 1) {
                messageContenTv!!.text  = bean.desc
            } else
                ToastView.ToastShow(this@MessageDetailActivity, message, Toast.LENGTH_SHORT)

        }

        /**
         * Errors are ignored, so the body stays empty.
         */
        override fun onError(e: Exception) {

        }

    }
}
