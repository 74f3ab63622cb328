package contract

import app.mvp.view.PresenterView
import com.stone.destiny.moments.mvp.api.model.NoticeItem
import com.stone.destiny.moments.mvp.presenter.NoticePresenter

/**
 * The view of NoticePresenter: the square notice list.
 */
interface NoticeView : PresenterView<NoticePresenter> {
    /** The first page; replaces the list. */
    fun onNoticesLoaded(hasMore: Boolean, noticeItems: List<NoticeItem>)

    /** A later page; appended to the list. */
    fun onMoreNoticesLoaded(hasMore: Boolean, noticeItems: List<NoticeItem>)
}
