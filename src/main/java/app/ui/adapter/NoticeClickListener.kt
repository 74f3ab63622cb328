package app.ui.adapter

import android.view.View
import com.stone.destiny.moments.mvp.api.model.NoticeItem

/**
 * Clicks on a row of the square notice list (NoticeAdapter).
 */
interface NoticeClickListener {
    fun onAvatarClick(view: View, noticeItems: NoticeItem)

    /** The follow-back button of a regard notice. */
    fun onRegardClick(view: View, noticeItems: NoticeItem)

    /** The view button of any other notice. */
    fun onNoticeClick(view: View, noticeItems: NoticeItem)
}
