/*
 * Shows a full-width bottom popup listing the users who applied for a seat. Each row offers accept
 * and refuse actions that are handed to the SeatApplyManager passed in. The show helper builds the
 * popup through XPopup. onCreate then binds the inflated layout and attaches a lazily built
 * ApplyUserAdapter over the caller's users list. Each action is sent with the user found at the
 * tapped row's current adapter position.
 */
package com.brideno.live.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.RecyclerCardBinding
import app.binding.RelativeUserBinding
import model.UserInfo2
import image.loadImage
import tang.hlcc.chuchu.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brideno.live.ui.helper.SeatApplyManager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils

/**
 *
 * 连麦弹出框.
 *
 */
@SuppressLint("ViewConstructor")
class ApplySeatListBottomDialog(
    context: Context,
    val users: MutableList<UserInfo2>, val hostSeatManager: SeatApplyManager
) : BottomPopupView(context) {

    /**
     * Built on first access, which happens in onCreate when the RecyclerView is wired up.
     */
    private val adapter:ApplyUserAdapter by lazy {
        ApplyUserAdapter(list = users)
    }

    override fun onCreate() {
        super.onCreate()
        val binding = RecyclerCardBinding.bind(popupImplView)
        binding.recyclerView.run {
            layoutManager = LinearLayoutManager(this@ApplySeatListBottomDialog.context)
            setHasFixedSize(true)
            adapter = this@ApplySeatListBottomDialog.adapter
        }
        binding.rightIcon.setOnClickListener(::onCloseClick)
    }

    private fun onCloseClick(view:View) {
        dismiss()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_apply_seat_list
    }

    override fun getMaxWidth(): Int {
        // Widens the sheet to the app's full width as reported by XPopupUtils.
        return XPopupUtils.getAppWidth(context)
    }



    inner class ApplyUserAdapter(
        layout: Int = R.layout.item_apply_user,
        list: MutableList<UserInfo2>? = ArrayList()
    ):BaseQuickAdapter<UserInfo2, OnlineUserViewHolder>(layout,list) {



        override fun convert(holder: OnlineUserViewHolder, item: UserInfo2) {
            val binding = holder.binding
            context.loadImage(item.avatar, binding.ivAvatar)
            binding.followText.text = item.userName
            binding.levelText.text = item.grade.toString()
        }

        override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): OnlineUserViewHolder {
            // Inflated without a parent, so any layout params on the row's XML root are not
            // applied against the RecyclerView.
            val binding = RelativeUserBinding.inflate(LayoutInflater.from(context))
            val holder = OnlineUserViewHolder(binding)
            // Listeners are set once per holder rather than in convert, so they read the position
            // at tap time; a nameText tap accepts and a countText tap refuses.
            binding.nameText.setOnClickListener {
                onAcceptClick(holder)
            }
            binding.countText.setOnClickListener {
                onRejectClick(holder)
            }
            return holder
        }

        private fun onAcceptClick(holder: OnlineUserViewHolder) {
            // Both actions call dismiss() before handing the applicant to hostSeatManager.
            this@ApplySeatListBottomDialog.dismiss()
            // The user is read from the adapter's data by the holder's current position, so a
            // recycled holder sends whichever user it now shows.
            hostSeatManager.agreeApply(data[holder.adapterPosition])
        }

        private fun onRejectClick(holder: OnlineUserViewHolder) {
            this@ApplySeatListBottomDialog.dismiss()
            hostSeatManager.refuseApply(data[holder.adapterPosition])
        }

    }

    class OnlineUserViewHolder(val binding: RelativeUserBinding):BaseViewHolder(binding.root)

    companion object {
        fun show(context:Context, users:MutableList<UserInfo2>, hostSeatManager: SeatApplyManager) {
            // Each call builds a new dialog instance; dismissal does not destroy it, a tap outside
            // dismisses it, and no shadow background is drawn.
            XPopup.Builder(context)
                .isDestroyOnDismiss(false)
                .dismissOnTouchOutside(true)
                .hasShadowBg(false)
                .asCustom(ApplySeatListBottomDialog(context, users, hostSeatManager))
                .show()
        }
    }

}
