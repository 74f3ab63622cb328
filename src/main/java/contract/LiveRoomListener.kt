package contract

import app.mvp.view.PresenterView
import app.user.GuestUserInfo
import com.brideno.live.mvp.bean.AppGiftData
import com.brideno.live.mvp.bean.BaseRespData
import com.brideno.live.mvp.bean.LiveTaskDetailResp
import com.brideno.live.mvp.bean.LiveTypeResp
import com.brideno.live.mvp.bean.StartUpLiveResp
import com.brideno.live.mvp.bean.WishGiftResp
import com.brideno.live.mvp.presenter.LivePresenter

/**
 * The screens of LivePresenter: the live rooms, the wish-gift pages, starting a live and applying
 * to become a host. Each screen overrides the results it asks for; the others do nothing.
 */
interface LiveRoomListener : PresenterView<LivePresenter> {

    /**
     * The application video was sent.
     */
    fun onVideoUploaded(result: BaseRespData) {
    }

    fun onWishGiftLoaded(giftList: WishGiftResp) {
    }

    fun onGiftListLoaded(giftList: List<AppGiftData>) {
    }

    fun onLiveTypesLoaded(result: LiveTypeResp) {
    }

    fun onTaskDetailLoaded(data: LiveTaskDetailResp) {
    }

    fun onStartLiveSuccess(result: StartUpLiveResp) {
    }

    /**
     * The grade and profile of the user asked for.
     */
    fun onUserGradesLoaded(result: GuestUserInfo) {
    }
}
