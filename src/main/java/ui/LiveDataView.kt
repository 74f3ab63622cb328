package ui

import app.mvp.view.PresenterView
import com.brideno.live.mvp.bean.MineLiveDataResp
import com.brideno.live.mvp.presenter.LiveDataPresenter

/**
 * A host's own live statistics (LiveDataPresenter).
 */
interface LiveDataView : PresenterView<LiveDataPresenter> {

    fun showLiveData(result: MineLiveDataResp)
}
