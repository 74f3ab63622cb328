package contract

import app.mvp.view.PresenterView
import com.stone.destiny.moments.mvp.api.model.Regard
import com.stone.destiny.moments.mvp.presenter.RegardPresenter

/**
 * The view of RegardPresenter: a follow list.
 */
interface RegardView : PresenterView<RegardPresenter> {
    /** The first page; replaces the list. */
    fun onRefreshData(isEnd: Boolean, regardList: List<Regard>)

    /** A later page; appended to the list. */
    fun onLoadMoreData(isEnd: Boolean, regardList: List<Regard>)
}
