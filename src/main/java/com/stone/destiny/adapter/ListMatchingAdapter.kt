/*
 * Shows up to five matched users, each entry a Triple whose first element is the NimUserInfo, and
 * removes each entry on its own when its countdown ends. addUser replaces an older entry for the
 * same account, bindItemView starts one countdown per entry the first time the entry is drawn, and
 * removeUser and clearUsers drop entries along with their timers. The accept button passes the
 * entry to the listener set with setAcceptClickListener.
 */
package com.stone.destiny.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import app.adapter.BaseListAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.view.CircleImageView
import tang.hlcc.chuchu.R
import app.support.RxTimers
import io.reactivex.disposables.Disposable

class ListMatchingAdapter(context: Context) :
    BaseListAdapter<Triple<NimUserInfo, String, String>>(context) {
    /**
     * Maps each entry to its countdown so a rebind starts no second timer and removal can cancel
     * it; lookups depend on the Triple's equality.
     */
    private val disposables = HashMap<Triple<NimUserInfo, String, String>, Disposable>()

    override fun getItemLayoutId(viewType: Int): Int = R.layout.item_list_matching

    override fun bindItemView(
        itemView: View,
        userInfo: Triple<NimUserInfo, String, String>,
        viewType: Int,
        extra: Int
    ) {
        // Each entry removes itself once its countdown finishes
        if (!disposables.containsKey(userInfo)) {
            // The timer starts on first bind, not in addUser, so an entry that is never drawn
            // never counts down.
            disposables[userInfo] = RxTimers.startCountdown(8) {
                removeUser(userInfo)
            }
        }

        // Any gender other than MALE, unknown included, gets the female default avatar.
        val isMale = userInfo.first.genderEnum == GenderEnum.MALE
        Glide.with(context).load(userInfo.first.avatar)
            .error(if (isMale) R.mipmap.icn_default_avatar_male else R.mipmap.icn_default_avatar_female)
            .placeholder(if (isMale) R.mipmap.icn_default_avatar_male else R.mipmap.icn_default_avatar_female)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(itemView.findViewById<CircleImageView>(R.id.ivAvatar))
        itemView.findViewById<ImageView>(R.id.ivAccept).setOnClickListener {
            onAcceptClick(userInfo, it)
        }
    }

    private var acceptClickListener: ((Triple<NimUserInfo, String, String>) -> Unit)? = null

    fun setAcceptClickListener(onAcceptClickListener: (Triple<NimUserInfo, String, String>) -> Unit) {
        this.acceptClickListener = onAcceptClickListener
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addUser(userInfo: Triple<NimUserInfo, String, String>) {
        // An older entry of the same account is replaced
        for (item in items) {
            if (item.first.account == userInfo.first.account) {
                removeUser(item)
                break
            }
        }
        // The cap is checked after the same-account removal. With five entries shown, a returning
        // account gets its place back, but a new account is dropped silently.
        if (items.size >= 5)
            return
        items.add(userInfo)
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun removeUser(userInfo: Triple<NimUserInfo, String, String>) {
        items.remove(userInfo)
        // remove returns null for an entry whose timer never started, and dispose is then skipped.
        disposables.remove(userInfo)?.dispose()
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun clearUsers() {
        items.clear()
        for ((_, disposable) in disposables) {
            if (!disposable.isDisposed) {
                disposable.dispose()
            }
        }
        disposables.clear()
        notifyDataSetChanged()
    }

    private fun onAcceptClick(userInfo: Triple<NimUserInfo, String, String>, view: View) {
        // Nothing happens until a listener is set, and the tapped view is not passed on.
        acceptClickListener?.invoke(userInfo)
    }
}
