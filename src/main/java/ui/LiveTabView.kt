package ui

import app.mvp.view.PresenterView
import com.brideno.live.mvp.bean.LiveTypeResp
import com.brideno.live.mvp.presenter.LiveTabPresenter

/**
 * The live tab of the main screen (LiveTabPresenter).
 */
interface LiveTabView : PresenterView<LiveTabPresenter> {

    /**
     * The live parameters: types, banner, and whether this user may start a live.
     */
    fun onTypeLoaded(result: LiveTypeResp)
}
