/*
 * Shows a chat contact list in a RecyclerView with up to four row kinds, in order: an optional
 * header at position 0, stick-top contacts, normal contacts, and an optional load-more footer as
 * the last row. Callers stage contacts with setPendingTopContacts and setPendingNormalContacts,
 * and applyPendingContacts copies them into the displayed lists and refreshes everything. Binding
 * combines NIM session data, remarks and account state from UserManager, and Glide avatar loading.
 * In selection mode, taps toggle an account-keyed selection; otherwise they fetch user info and
 * report to OnContactActionListener. Pin and unpin go through the NIM MsgService stick-top API,
 * and on success the session is tagged and updated before the listener is told.
 */
package com.stone.destiny.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import callback.SimpleRequestCallback
import cn.we.swipe.helper.WeSwipeHelper
import cn.we.swipe.helper.WeSwipeProxyAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.StickTopSessionInfo
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.network.ContactMessage
import com.stone.destiny.utils.DateUtils2
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.EventHub as RxBus
import com.stone.destiny.utils.UserManager
import com.stone.destiny.view.CircleImageView
import app.support.RxTimers
import app.support.ViewUtils
import app.view.binding.dpIntToPx
import tang.hlcc.chuchu.R
import app.toast.ToastUtils

/**
 * context is used to inflate rows, to convert dp values and as the Glide request owner for every
 * avatar.
 */
class ContactAdapter(private var context: Context) :
    WeSwipeProxyAdapter<ContactAdapter.ContactViewHolder>() {
    /**
     * View-type ids returned by getItemViewType. onCreateViewHolder inflates the header layout for
     * 0 and the footer layout for 3, and types 1 and 2 share the message layout.
     */
    private val noReplyViewType = 0
    private val topViewType = 1
    private val normalViewType = 2
    private val footerViewType = 3
    /**
     * When true, position 0 is the header and every contact position shifts by one. getItemCount,
     * getItemViewType, onBindViewHolder, toggleSelection and getPendingCount all add this offset.
     */
    private var hasHeader = false
    private var listener: OnContactActionListener? = null
    /**
     * Staging lists; nothing in them is displayed until applyPendingContacts copies them.
     */
    private var pendingTopContacts = ArrayList<ContactMessage>()
    private var pendingNormalContacts = ArrayList<ContactMessage>()
    /**
     * Displayed lists; top rows come before normal rows, and bind callbacks index into these.
     */
    private var topContacts = ArrayList<ContactMessage>()
    private var normalContacts = ArrayList<ContactMessage>()
    /**
     * Selects which footer text bindFooter shows; the initial FINISH shows the loading text.
     */
    private var loadState: LoadState = LoadState.FINISH
    /**
     * Adds one footer row at the end of the count; while it is off, isLoadFinished returns false.
     */
    private var loadMoreEnabled = true
    /**
     * While true, row and avatar taps toggle selection instead of opening chat or profile, and
     * bound rows show the check icon.
     */
    private var selectionMode = false

    /** The swipe menu and the stick-top actions; the no-reply list turns both off. */
    private var swipeOn = true
    private var topOn = true

    /**
     * Neither this setter nor setTopEnabled refreshes, so the change appears on the next bind.
     */
    fun setSwipeEnabled(enabled: Boolean) {
        swipeOn = enabled
    }

    fun setTopEnabled(enabled: Boolean) {
        topOn = enabled
    }
    /**
     * Read at bind time; setShowOnlineStatus refreshes all rows after changing it.
     */
    private var showOnlineStatus = true
    /**
     * Selected accounts kept as a list. selectAll can add one account twice when it is in both
     * lists, so getSelectedCount counts distinct values and toggleSelection removes every copy.
     */
    private val selectedAccounts = ArrayList<String>()

    /**
     * Callbacks raised from row, header and footer taps and from successful pin or unpin results.
     */
    interface OnContactActionListener {
        fun onLoadMoreClicked()
        fun onRetryClicked()
        fun onContactDeleted(contact: ContactMessage)
        fun onPinned(contact: ContactMessage)
        fun onTopRemoved(contact: ContactMessage)
        fun onSelectionToggled(account: String)
        fun onChatOpened(user: NimUserInfo, unread: Boolean)
        fun onUserInfoLoaded(user: NimUserInfo)
    }

    /**
     * Example: 2 top and 5 normal contacts, no header, load-more on gives 2 + 5 + 0 + 1 = 8 rows.
     */
    override fun getItemCount(): Int {
        return topContacts.size + normalContacts.size + (if (hasHeader) 1 else 0) + (if (loadMoreEnabled) 1 else 0)
    }

    /**
     * The footer is checked before the contact ranges, so the last row is the footer even when
     * both lists are empty. Example: no header, 2 top, 5 normal and a footer give positions 0–1
     * top, 2–6 normal and 7 footer.
     */
    override fun getItemViewType(i: Int): Int {
        return if (hasHeader && i == 0) noReplyViewType
        else if (loadMoreEnabled && i == getItemCount() - 1) footerViewType
        else if (i - (if (hasHeader) 1 else 0) < topContacts.size) topViewType
        else normalViewType
    }

    /**
     * Only one listener is kept; a second call replaces the first.
     */
    fun setOnItemClickListener(onItemClickListener: OnContactActionListener) {
        this.listener = onItemClickListener
    }


    /**
     * i is the view type from getItemViewType, not a position.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ContactViewHolder {
        val viewId = when (i) {
            noReplyViewType -> R.layout.item_list_no_reply
            footerViewType -> R.layout.footer_load_more
            else -> R.layout.item_list_message
        }
        val inflate = LayoutInflater.from(context).inflate(viewId, viewGroup, false)
        return ContactViewHolder(inflate)
    }

    /**
     * Leaving selection mode drops the selection; entering keeps any earlier selection.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setSelectionMode(enabled: Boolean) {
        this.selectionMode = enabled
        if (!enabled) {
            selectedAccounts.clear()
        }
        notifyDataSetChanged()
    }

    /**
     * Pass notify = false to change the state without a refresh, for example to refresh once after
     * other updates.
     */
    fun setLoadState(state: LoadState, notify: Boolean = true) {
        this.loadState = state
        if (notify) {
            notifyDataSetChanged()
        }
    }

    fun setLoadMoreEnabled(enabled: Boolean) {
        this.loadMoreEnabled = enabled
        notifyDataSetChanged()
    }

    /**
     * Replaces the selection with every displayed account, top contacts first.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun selectAll() {
        selectedAccounts.clear()
        for (contact in topContacts) {
            selectedAccounts.add(contact.contactUser.account)
        }
        for (contact in normalContacts) {
            selectedAccounts.add(contact.contactUser.account)
        }
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun clearSelection() {
        selectedAccounts.clear()
        notifyDataSetChanged()
    }

    /**
     * Result follows selection order. Each account is looked up in topContacts first, and
     * continue@outer skips the normal search once it is found there. break leaves only the inner
     * loop. An account missing from both lists adds nothing, and a duplicated account yields
     * duplicate entries.
     */
    fun getSelectedMessages(): ArrayList<ContactMessage> {
        val selected = ArrayList<ContactMessage>()
        outer@ for (account in selectedAccounts) {
            for (contact in topContacts) {
                if (contact.contactUser.account == account) {
                    selected.add(contact)
                    continue@outer
                }
            }
            for (contact in normalContacts) {
                if (contact.contactUser.account == account) {
                    selected.add(contact)
                    break
                }
            }
        }
        return selected
    }

    /**
     * Counts distinct accounts, so duplicates in selectedAccounts count once.
     */
    fun getSelectedCount(): Int {
        return HashSet(selectedAccounts).size
    }

    /**
     * Uses the same formula as getItemCount but over the staged lists, so the two differ only
     * between a staging change and applyPendingContacts.
     */
    fun getPendingCount(): Int {
        return pendingTopContacts.size + pendingNormalContacts.size + (if (hasHeader) 1 else 0) + (if (loadMoreEnabled) 1 else 0)
    }

    /**
     * Returns true only when the footer exists and the state is FINISH.
     */
    fun isLoadFinished(): Boolean {
        return if (!loadMoreEnabled) false else loadState == LoadState.FINISH
    }

    val isHeaderVisible: Boolean get() {
        return hasHeader
    }

    /**
     * In bindFooter, FINISH and LOADING both show the loading text at 50dp. NULL shows the no-more
     * text and later collapses the footer. ERROR shows the error text and makes a footer tap call
     * onRetryClicked.
     */
    enum class LoadState {
        LOADING, NULL, ERROR, FINISH
    }

    // Currently a no-op.
    @SuppressLint("NotifyDataSetChanged")
    fun refreshState(isEmpty: Boolean, notify: Boolean = true) {
    }

    /**
     * Turns an adapter position into a list index. Example: with a header and 2 top contacts,
     * position 1 is top index 0 and position 3 is normal index 3 − 2 − 1 = 0. Any exception is
     * printed and stops binding of that row only.
     */
    override fun onBindViewHolder(holder: ContactViewHolder, i: Int) {
        try {
            val itemViewType = getItemViewType(i)
            when {
                itemViewType == noReplyViewType -> bindNoReply(holder)
                itemViewType == footerViewType -> bindFooter(holder, i)
                itemViewType == topViewType -> bindContactItem(
                    holder,
                    i - (if (hasHeader) 1 else 0),
                    topContacts,
                    ContactGroup.TOP
                )

                else -> bindContactItem(
                    holder,
                    i - topContacts.size - (if (hasHeader) 1 else 0),
                    normalContacts,
                    ContactGroup.NORMAL
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A tap on the header calls onLoadMoreClicked on the listener.
     */
    private fun bindNoReply(holder: ContactViewHolder) {
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                listener?.onLoadMoreClicked()
            }
        })
    }

    /**
     * pos is the adapter position; onBindViewHolder calls this only for the footer type, which
     * getItemViewType gives to the last position.
     */
    private fun bindFooter(holder: ContactViewHolder, pos: Int) {
        val itemView = holder.itemView
        // A tap reaches the listener only when load-more is enabled and the state is ERROR.
        itemView.setOnClickListener { view ->
            if (loadMoreEnabled && loadState == LoadState.ERROR) {
                listener?.onRetryClicked()
            } else if (loadMoreEnabled) {
                getItemCount()
            }
        }
        // All three texts are hidden first, so each state shows only its own text on a recycled
        // footer.
        if (pos == getItemCount() - 1) {
            itemView.findViewById<TextView>(R.id.tv_loading).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_no_more).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_load_error).visibility = View.GONE
            when (loadState) {
                LoadState.FINISH, LoadState.LOADING -> {
                    // The height goes back to 50dp because the NULL branch may have collapsed this
                    // same footer view to 0.
                    val layoutParams =
                        itemView.layoutParams as RecyclerView.LayoutParams
                    layoutParams.height = ViewUtils.dp2px(context, 50)
                    itemView.layoutParams = layoutParams
                    itemView.findViewById<TextView>(R.id.tv_loading).visibility =
                        View.VISIBLE
                }

                LoadState.NULL -> {
                    itemView.findViewById<TextView>(R.id.tv_no_more).visibility =
                        View.VISIBLE
                    // When the countdown fires, the footer collapses only if the state is still
                    // NULL, so a newer state set in the meantime keeps its height.
                    RxTimers.startCountdown(1) {
                        if (loadState != LoadState.NULL) return@startCountdown
                        val layoutParams2 =
                            itemView.layoutParams as RecyclerView.LayoutParams
                        layoutParams2.height = 0
                        itemView.layoutParams = layoutParams2
                    }
                }

                // Restores the 50dp height for the same reason as the loading branch.
                LoadState.ERROR -> {
                    val layoutParams3 =
                        itemView.layoutParams as RecyclerView.LayoutParams
                    layoutParams3.height = ViewUtils.dp2px(context, 50)
                    itemView.layoutParams = layoutParams3
                    itemView.findViewById<TextView>(R.id.tv_load_error).visibility =
                        View.VISIBLE
                }
            }
        }
    }

    /**
     * pos is an index into list, not an adapter position; type decides the pin buttons and the
     * duplicate check.
     */
    private fun bindContactItem(
        holder: ContactViewHolder,
        pos: Int,
        list: ArrayList<ContactMessage>,
        type: ContactGroup
    ) {
        val itemView = holder.itemView
        val contact = list[pos].contactUser
        val session = list[pos].contactSession
        val lastMsg = list[pos].lastMessage
        // lastTime equal to -1 means no override, so the session time is used.
        var time = 0L
        if (list[pos].lastTime != -1L) {
            time = list[pos].lastTime
        } else {
            time = list[pos].contactSession.time
        }
        val onlineState = list[pos].onlineState
        itemView.findViewById<ImageView>(R.id.iv_top).visibility =
            if (type == ContactGroup.TOP) View.VISIBLE else View.GONE
        // Only NORMAL rows are ever collapsed. TOP and NORMAL are separate view types, so a
        // collapsed holder is never rebound as a TOP row and the TOP branch needs no height reset.
        when (type) {
            ContactGroup.TOP -> {
                itemView.findViewById<RelativeLayout>(R.id.rl_content).setBackgroundColor(
                    ResourcesCompat.getColor(itemView.resources, R.color.white, null)
                )
                itemView.findViewById<TextView>(R.id.tv_cancel_top).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_set_top).visibility = View.GONE
            }

            ContactGroup.NORMAL -> {
                itemView.findViewById<RelativeLayout>(R.id.rl_content).setBackgroundColor(
                    ResourcesCompat.getColor(itemView.resources, R.color.white, null)
                )
                itemView.findViewById<TextView>(R.id.tv_cancel_top).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_set_top).visibility = View.VISIBLE
                val sticked = NIMClient.getService(MsgService::class.java).isStickTopSession(
                    session.contactId,
                    SessionTypeEnum.P2P
                )
                //如果在置顶列表中，本身不显示，避免出现重复显示的情况
                if (sticked) {
                    // Both visibility and height are set so the row takes no space in the list.
                    itemView.visibility = View.GONE
                    val params =
                        itemView.layoutParams as RecyclerView.LayoutParams
                    params.height = 0
                    itemView.layoutParams = params
                } else {
                    itemView.visibility = View.VISIBLE
                    val params =
                        itemView.layoutParams as RecyclerView.LayoutParams
                    // -2 is ViewGroup.LayoutParams.WRAP_CONTENT; restoring it undoes a collapse
                    // left by a stick-top contact this holder showed before.
                    params.height = -2
                    itemView.layoutParams = params
                }
            }
        }
        // The no-reply list shows neither the stick-top actions nor the swipe menu.
        if (!topOn) {
            itemView.findViewById<TextView>(R.id.tv_cancel_top).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_set_top).visibility = View.GONE
        }
        // Hides the delete button and the whole swipe menu row.
        if (!swipeOn) {
            itemView.findViewById<TextView>(R.id.tv_delete).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.ll_menu).visibility = View.GONE
        }


        // Posted on every bind of a contact row. contactId must parse as an Int; otherwise toInt
        // throws and the catch in onBindViewHolder skips the rest of this row.
        RxBus.getInstance().post(
            RxBus.MessageServiceInfo(
                RxBus.MessageServiceType.CONTACT_CLEAR,
                session.contactId.toInt()
            )
        )

        // The check icon reflects selectedAccounts by account, so it stays right after the lists
        // are replaced.
        if (selectionMode) {
            itemView.findViewById<ImageView>(R.id.iv_select).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.iv_select).setImageResource(
                if (selectedAccounts.contains(contact.account)) R.mipmap.icn_checked_red else R.mipmap.icn_unchecked_black
            )

        } else {
            itemView.findViewById<ImageView>(R.id.iv_select).visibility = View.GONE


        }


        loadAvatar(itemView, contact)

        // The default name color is set first because a recycled row may still carry the grey
        // color of a cancelled or sealed account.
        itemView.findViewById<TextView>(R.id.tv_name)
            .setTextColor(itemView.context.getColor(R.color.color_FF07082F))


        // Name priority: a cancelled account label, then a sealed account label (both grey), then
        // a non-empty remark, and last contact.name with "customerService" replaced.
        val account = contact.account
        var remark = UserManager.getRemark(account)
        val name = itemView.findViewById<TextView>(R.id.tv_name)
        if (UserManager.isUserCancelled(contact)) {
            itemView.findViewById<TextView>(R.id.tv_name)
                .setTextColor(itemView.context.getColor(R.color.color_ffb2b3ba))
            remark = "账号已注销"
        } else if (UserManager.isUserSealed(contact)) {
            itemView.findViewById<TextView>(R.id.tv_name)
                .setTextColor(itemView.context.getColor(R.color.color_ffb2b3ba))
            remark = "账号已封禁"
        } else if (remark != null && remark.isNotEmpty()) {

        } else {
            remark = contact.name
            remark = remark?.replace("customerService", "客服")
        }

        name.text = remark


        // A stealth check comes first and shows offline whatever onlineState holds. Raw 1 or the
        // ONLINE code shows online, the LEAVE code shows away, and 2, 3 or the OFFLINE code show
        // offline. Any other value keeps the text and background left from the holder's previous
        // bind.
        if (showOnlineStatus) {
            itemView.findViewById<TextView>(R.id.tv_online_state).visibility = View.VISIBLE
            val account = contact.account
            if (UserManager.isStealthMe(account)) {
                itemView.findViewById<TextView>(R.id.tv_online_state).text = "离线"
                itemView.findViewById<TextView>(R.id.tv_online_state)
                    .setBackgroundResource(R.mipmap.icon_msg_offline)
            } else {
                if (onlineState == 1 || onlineState == UserManager.OnlineState.ONLINE.getCode()) {
                    itemView.findViewById<TextView>(R.id.tv_online_state).text = "在线"
                    itemView.findViewById<TextView>(R.id.tv_online_state)
                        .setBackgroundResource(R.mipmap.icon_msg_online)
                } else if (onlineState == UserManager.OnlineState.LEAVE.getCode()) {
                    itemView.findViewById<TextView>(R.id.tv_online_state).text = "离开"
                    itemView.findViewById<TextView>(R.id.tv_online_state)
                        .setBackgroundResource(R.mipmap.icon_msg_offline)
                } else if ((onlineState == 2) || (onlineState == 3) || onlineState == UserManager.OnlineState.OFFLINE.getCode()) {
                    itemView.findViewById<TextView>(R.id.tv_online_state).text = "离线"
                    itemView.findViewById<TextView>(R.id.tv_online_state)
                        .setBackgroundResource(R.mipmap.icon_msg_offline)
                }
            }
        } else {
            itemView.findViewById<TextView>(R.id.tv_online_state).visibility = View.GONE
        }



        // The badge size follows the digit count. For example, 7 gives a 14dp square, 42 gives an
        // 18dp square, and 105 wraps its content with 3dp padding.
        if (session.unreadCount > 0) {
            itemView.findViewById<TextView>(R.id.tv_unread_count).visibility = View.VISIBLE
            val unreadCount = session.unreadCount.toString()
            when (unreadCount.length) {
                1 -> {
                    itemView.findViewById<TextView>(R.id.tv_unread_count).layoutParams.height =
                        itemView.context.dpIntToPx(14)
                    itemView.findViewById<TextView>(R.id.tv_unread_count).layoutParams.width =
                        itemView.context.dpIntToPx(14)
                }

                2 -> {
                    itemView.findViewById<TextView>(R.id.tv_unread_count).layoutParams.height =
                        itemView.context.dpIntToPx(18)
                    itemView.findViewById<TextView>(R.id.tv_unread_count).layoutParams.width =
                        itemView.context.dpIntToPx(18)
                }

                else -> {
                    itemView.findViewById<TextView>(R.id.tv_unread_count).layoutParams.height =
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    itemView.findViewById<TextView>(R.id.tv_unread_count).layoutParams.width =
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    itemView.findViewById<TextView>(R.id.tv_unread_count).setPadding(
                        itemView.context.dpIntToPx(3),
                        itemView.context.dpIntToPx(3),
                        itemView.context.dpIntToPx(3),
                        itemView.context.dpIntToPx(3)
                    )
                }
            }
            itemView.findViewById<TextView>(R.id.tv_unread_count).text = unreadCount
        } else itemView.findViewById<TextView>(R.id.tv_unread_count).visibility = View.GONE


        itemView.findViewById<TextView>(R.id.tv_last_message).text = lastMsg
        // Today shows HH:mm, earlier this year shows month and day, and older times show the full
        // date.
        itemView.findViewById<TextView>(R.id.tv_time).text = DateUtils2.format(
            if (DateUtils2.isToday(time)) {
                "HH:mm"

            } else {
                if (DateUtils2.isThisYear(time)) {
                    "MM月dd日"
                } else {
                    "yyyy/MM/dd"
                }
            }, time
        )

        // In selection mode, pos becomes a combined index by adding topContacts.size for normal
        // rows, and toggleSelection then adds the header offset. Example: 2 top, normal index 1
        // and a header give notifyItemChanged(4). Otherwise the profile is fetched and the first
        // result goes to onUserInfoLoaded.
        itemView.findViewById<CircleImageView>(R.id.civ_avatar)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (selectionMode) {
                        toggleSelection(
                            contact.account,
                            pos + (if (type != ContactGroup.TOP) topContacts.size else 0)
                        )
                        return
                    }
                    // The second callback only dismisses the loading dialog.
                    UserManager.fetchUserInfoBatch(arrayListOf(contact.account), 0,
                        { userInfoList, errorCode ->
                            listener?.onUserInfoLoaded(userInfoList[0])
                        },
                        {
                            DialogHelper.dismissLoadingDialog()
                        }
                    )
                }
            })

        // Same selection handling as the avatar. Outside selection mode it opens chat, and the
        // flag says whether the session had unread messages when the row was bound.
        itemView.findViewById<RelativeLayout>(R.id.rl_content)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (selectionMode) {
                        toggleSelection(
                            contact.account,
                            pos + (if (type != ContactGroup.TOP) topContacts.size else 0)
                        )
                        return
                    }
                    UserManager.fetchUserInfoBatch(arrayListOf(contact.account), 0,
                        { userInfoList, errorCode ->
                            listener?.onChatOpened(userInfoList[0], session.unreadCount > 0)

                        },
                        {
                            DialogHelper.dismissLoadingDialog()
                        }
                    )

                }
            })

        // list and pos are captured at bind time. applyPendingContacts replaces the list fields
        // with new lists, so list[pos] here still reads the list that was shown when this row was
        // bound.
        itemView.findViewById<TextView>(R.id.tv_cancel_top)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    NIMClient.getService(MsgService::class.java).removeStickTopSession(
                        session.contactId,
                        SessionTypeEnum.P2P,
                        ""
                    ).setCallback(object : SimpleRequestCallback<Void?>() {
                        // The session tag is set to NORMAL's value (1) and saved with updateRecent
                        // before the listener is told, so a reload already sees the new group.
                        override fun onSuccess(param: Void?) {
                            session.setTag(ContactGroup.NORMAL.value)
                            NIMClient.getService(MsgService::class.java).updateRecent(session)
                            listener?.onTopRemoved(
                                list[pos]
                            )

                        }
                    })
                }
            })

        // Pinning mirrors unpinning: on success it tags TOP's value (2), saves the session and
        // calls onPinned.
        itemView.findViewById<TextView>(R.id.tv_set_top)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    NIMClient.getService(MsgService::class.java).addStickTopSession(
                        session.contactId,
                        SessionTypeEnum.P2P,
                        ""
                    ).setCallback(object : SimpleRequestCallback<StickTopSessionInfo>() {
                        override fun onSuccess(param: StickTopSessionInfo) {
                            LogUtils.error("置顶成功")
                            session.setTag(ContactGroup.TOP.value)
                            NIMClient.getService(MsgService::class.java).updateRecent(session)
                            listener?.onPinned(list[pos])

                        }

                        override fun onFailed(i: Int) {
                            super.onFailed(i)
                            // Error code 419 shows a limit-reached toast; other failures are
                            // handled only by the base callback.
                            if (i == 419) {
                                ToastUtils.showShortToast("置顶会话已达上限")
                            }
                        }
                    })
                }
            })

        // Delete only reports the contact; removing it from the lists is left to the listener.
        itemView.findViewById<TextView>(R.id.tv_delete)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    listener?.onContactDeleted(list[pos])
                }
            })
    }

    /**
     * pos is the combined top-then-normal index, and the header offset is added here. Deselecting
     * removes every copy of the account.
     */
    private fun toggleSelection(account: String, pos: Int) {
        if (selectedAccounts.contains(account)) {
            selectedAccounts.removeAll { it == account }
        } else {
            selectedAccounts.add(account)
        }
        notifyItemChanged(pos + (if (hasHeader) 1 else 0))
        listener?.onSelectionToggled(account)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setShowOnlineStatus(status: Boolean) {
        this.showOnlineStatus = status;
        notifyDataSetChanged();
    }

    /**
     * Each staging setter applies both lists at once, so setting top and then normal refreshes
     * twice, and the first refresh pairs the new top list with the old normal list.
     */
    fun setPendingTopContacts(s: ArrayList<ContactMessage>) {
        this.pendingTopContacts = s
        applyPendingContacts()
    }

    fun setPendingNormalContacts(s: ArrayList<ContactMessage>) {
        this.pendingNormalContacts = s
        applyPendingContacts()
    }

    /**
     * ArrayList(...) makes shallow copies, so later changes to the caller's lists are not shown
     * until the next apply.
     */
    fun applyPendingContacts() {
        topContacts = ArrayList(pendingTopContacts)
        normalContacts = ArrayList(pendingNormalContacts)
        notifyDataSetChanged()
    }

    /**
     * The view tag stores the avatar URL, and each Glide callback draws only if the tag still
     * matches. A recycled view bound to another user therefore ignores late results. Cancelled or
     * sealed accounts clear the tag and any request and show a fixed icon.
     */
    private fun loadAvatar(itemView: View, user: NimUserInfo) {
        if (UserManager.isUserCancelled(user) || UserManager.isUserSealed(user)) {
            itemView.findViewById<CircleImageView>(R.id.civ_avatar).tag = null
            Glide.with(context).clear(itemView.findViewById<CircleImageView>(R.id.civ_avatar))
            itemView.findViewById<CircleImageView>(R.id.civ_avatar)
                .setImageResource(R.mipmap.icon_message_abnormal)
            return
        }
        // Only MALE gets the male default; any other gender value, including unknown, gets the
        // female one.
        val errorMipmapResId =
            if ((user.genderEnum === GenderEnum.MALE)) R.mipmap.icn_default_avatar_male else R.mipmap.icn_default_avatar_female
        itemView.findViewById<CircleImageView>(R.id.civ_avatar).tag = user.avatar
        itemView.findViewById<CircleImageView>(R.id.civ_avatar)
            .setImageResource(errorMipmapResId)
        Glide.with(context)
            .load(user.avatar)
            .error(errorMipmapResId)
            .placeholder(errorMipmapResId)
            .override(
                itemView.findViewById<CircleImageView>(R.id.civ_avatar).width,
                itemView.findViewById<CircleImageView>(R.id.civ_avatar).height
            )
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .into(object :
                CustomViewTarget<ImageView, Drawable>(itemView.findViewById<CircleImageView>(R.id.civ_avatar)) {
                override fun onResourceCleared(placeholder: Drawable?) {
                    if (itemView.findViewById<CircleImageView>(R.id.civ_avatar).tag == user.avatar) {
                        itemView.findViewById<CircleImageView>(R.id.civ_avatar)
                            .setImageDrawable(placeholder)
                    }
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    if (itemView.findViewById<CircleImageView>(R.id.civ_avatar).tag == user.avatar) {
                        itemView.findViewById<CircleImageView>(R.id.civ_avatar)
                            .setImageDrawable(errorDrawable)
                    }
                }

                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable?>?
                ) {
                    if (itemView.findViewById<CircleImageView>(R.id.civ_avatar).tag == user.avatar) {
                        itemView.findViewById<CircleImageView>(R.id.civ_avatar)
                            .setImageDrawable(resource)
                    }
                }
            })
    }

    /**
     * Gives the swipe helper the content row as both the part that slides and the part that stays
     * on screen.
     */
    class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        WeSwipeHelper.SwipeLayoutTypeCallBack {
        /**
         * needSwipeLayout() and onScreenView() both return the content row.
         */
        override fun needSwipeLayout(): View? {
            return itemView.findViewById<RelativeLayout>(R.id.rl_content)

        }

        override fun onScreenView(): View? {
            return itemView.findViewById<RelativeLayout>(R.id.rl_content)
        }

        /**
         * The swipe distance is the menu's current width, or 0 when the inflated layout has no
         * ll_menu.
         */
        override fun getSwipeWidth(): Float {
            return if (itemView.findViewById<LinearLayout>(R.id.ll_menu) == null) 0.0f else itemView.findViewById<LinearLayout>(
                R.id.ll_menu
            )
                .width.toFloat()
        }
    }

    /**
     * value is written into the session tag on pin (TOP, 2) and unpin (NORMAL, 1).
     */
    enum class ContactGroup(val value: Long) {
        NORMAL(1), TOP(2)
    }
}
