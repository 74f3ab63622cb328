/*
 * Lists saved phrases below one header row that opens the touched-greeting screen. Text phrases
 * show their words, while voice and picture phrases get a numbered label counted from earlier
 * entries of the same type. Tapping a phrase sends its words and type to the listener set with
 * setOnPhraseClickListener.
 */
package app.adapter

import android.view.View
import android.widget.TextView
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.setting.TouchedGreetingActivity
import com.stone.destiny.network.UserPhraseInfo
import com.stone.destiny.utils.UserManager
import app.support.ViewUtils
import tang.hlcc.chuchu.R

/**
 * 常用语列表适配器
 *
 * @param fActivity 当前界面
 *
 */
class PhraseListAdapter(fActivity: BaseActivity) : BaseListAdapter<UserPhraseInfo>(fActivity) {
    /**
     * Receives the phrase words and type; taps are ignored until a listener is set.
     */
    private var clickListener: ((phrase: String, type: String) -> Unit)? = null
    private val activity: BaseActivity = fActivity
    private val viewTypeItem = 1
    private val viewTypeHeader = 2

    /**
     * 打开触景问安界面
     */
    private fun openTouchedGreeting(view: View) {
        TouchedGreetingActivity.start(activity)
    }

    /**
     * 常用语点击
     */
    private fun onPhraseClick(itemData: UserPhraseInfo, view: View) {
        clickListener?.apply {
            this(itemData.defaultWords, itemData.defaultType)
        }
    }

    override fun bindItemView(itemView: View, itemData: UserPhraseInfo, position: Int, viewType: Int) {

        // The current user's sex decides the text width: for W the phrase text is capped at 110dp,
        // otherwise it is unbounded.
        val userInfo = UserManager.getUserInfoOrLoad()
        when (itemData.defaultType) {
            "TEXT" -> {
                itemView.findViewById<TextView>(R.id.phraseText).text = itemData.defaultWords
            }
            "VOICE" -> {
                // The number is the count of VOICE entries among the first position items; for
                // example, with items VOICE, TEXT, VOICE and position 2, take(2) holds one VOICE,
                // giving label 1.
                itemView.findViewById<TextView>(R.id.phraseText).text =
                    "语音" + items.take(position).count { it.defaultType == "VOICE" }
            }
            "PICTURE" -> {
                // Counted the same way as voice labels, but over PICTURE entries.
                itemView.findViewById<TextView>(R.id.phraseText).text =
                    "图片" + items.take(position).count { it.defaultType == "PICTURE" }
            }
        }
        itemView.findViewById<TextView>(R.id.phraseText).maxWidth =
            if (userInfo?.sex == "W") ViewUtils.dp2px(context, 110) else Int.MAX_VALUE
        itemView.setOnClickListener { onPhraseClick(itemData, it) }
    }

    fun setOnPhraseClickListener(onClickListener: (phrase: String, type: String) -> Unit) {
        clickListener = onClickListener
    }


    /**
     * 获取条目项视图类型
     */
    override fun getItemViewType(position: Int): Int {
        // Only position 0 is the header; every later position is a phrase row, matching the header
        // count of 1.
        return if (position == 0) {
            viewTypeHeader
        } else {
            viewTypeItem
        }
    }

    override fun getItemLayoutId(position: Int): Int {
        return if (position == viewTypeHeader) R.layout.header_phrase else R.layout.item_list_phrase
    }

    /**
     * 绑定头视图
     */
    override fun bindHeaderView(itemView: View, position: Int) {
        val params = itemView.layoutParams
        params.width = 0
        itemView.layoutParams = params
        // A header tap opens the touched-greeting screen from the owning activity.
        itemView.setOnClickListener { openTouchedGreeting(it) }
    }

    override fun getHeaderCount(): Int {
        return 1
    }

}
