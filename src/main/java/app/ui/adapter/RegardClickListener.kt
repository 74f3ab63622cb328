package app.ui.adapter

import com.stone.destiny.moments.mvp.api.model.Regard

/**
 * Clicks on a row of the follow lists (RegardListAdapter).
 */
interface RegardClickListener {
    /** Follow (or follow back) the row's user. */
    fun onFollow(data: Regard)

    /** The button of a mutual follow. */
    fun onFollowClick(data: Regard)

    /** Cancel following the row's user. */
    fun onUnfollow(data: Regard)

    /** The avatar: open the user's profile. */
    fun onItemClick(data: Regard)
}
