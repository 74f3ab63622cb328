package contract

import app.mvp.view.PresenterView
import com.stone.destiny.moments.mvp.api.model.BaseData
import com.stone.destiny.moments.mvp.api.model.CommentDetailResp
import com.stone.destiny.moments.mvp.api.model.GetCommentReq
import com.stone.destiny.moments.mvp.api.model.LabelsData
import com.stone.destiny.moments.mvp.api.model.SquareDataBean
import com.stone.destiny.moments.mvp.api.model.group.CommentItemYear
import com.stone.destiny.moments.mvp.presenter.SquarePresenter

/**
 * The view of SquarePresenter. Each screen shows only some of the results, so every method has an
 * empty default.
 */
interface SquareView : PresenterView<SquarePresenter> {
    fun showCommentDetail(lists: CommentDetailResp) {}

    fun showSquareList(data: SquareDataBean) {}

    fun onLabelsLoaded(labelsData: LabelsData) {}

    /** commentItems is the whole list so far, grouped by year and day, after loading the page of req. */
    fun onCommentsLoaded(commentItems: List<CommentItemYear>, getCommentReq: GetCommentReq) {}

    fun onPublishSuccess(data: BaseData) {}
}
