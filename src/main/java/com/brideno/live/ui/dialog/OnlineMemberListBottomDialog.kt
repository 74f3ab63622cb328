/*
 * Shows a bottom popup listing who is online in a live chat room, leaving out the room owner. On
 * creation it binds the list layout, attaches the adapter and runs a first load as a refresh. Each
 * load fetches one guest page and one normal-member page from the NetEase chat room service on IO,
 * merges them with guests first, maps them to UserInfo2 and updates the adapter on Main.
 * Pull-to-refresh resets both paging anchors before loading. Row clicks are forwarded to
 * LiveRoomCallbacks, some after dismissing the popup.
 */
package com.brideno.live.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.OnlineMemberItemBinding
import app.binding.RefreshListBinding
import app.live.mic.LiveRoomCallbacks
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brideno.common.logcat.Logger
import com.brideno.live.sdk.rtm.ChatRoomUserMapper
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.netease.nimlib.sdk.NIMChatRoomSDK
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember
import image.ImageLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch
import model.UserInfo2
import tang.hlcc.chuchu.R

@SuppressLint("ViewConstructor")
class OnlineMemberListBottomDialog(context: Context, private val roomOwnerId: String, private val roomId: String, val callback: LiveRoomCallbacks) :
    BottomPopupView(context) {

    companion object {
        /**
         * The popup is kept after dismissal, closes on an outside tap and draws no shadow behind
         * itself.
         */
        fun show(context: Context, roomOwnerId: String, roomId: String, callback: LiveRoomCallbacks) {
            XPopup.Builder(context)
                .isDestroyOnDismiss(false)
                .dismissOnTouchOutside(true)
                .hasShadowBg(false)
                .asCustom(OnlineMemberListBottomDialog(context, roomOwnerId, roomId, callback))
                .show()
        }
    }

    // Paging anchors for the guest and the normal member queries
    private var enterTime = 0L
    private var updateTime = 0L
    /**
     * Each of the two queries asks for 20 members, so one load adds at most 40 rows, fewer when
     * the owner is filtered out.
     */
    private val pageSize = 20

    private val adapter by lazy {
        OlineUserAdapter()
    }



    /**
     * Refresh resets both anchors to 0 before loading so the queries start over rather than
     * continuing from the last page.
     */
    private fun bindListeners(binding: RefreshListBinding) {
        binding.refreshLayout.setOnRefreshListener {
            enterTime = 0L
            updateTime = 0L
            loadData(binding, true)
        }

        binding.refreshLayout.setOnLoadMoreListener {
            loadData(binding, false)
        }
        binding.moreImage.setOnClickListener {
            this@OnlineMemberListBottomDialog.dismiss()
        }

    }

    /**
     * The syncRequest calls block and run while the flowOf arguments are built, so both requests
     * finish on the IO coroutine before combine runs. Each flow emits one value, so combine emits
     * once per load. coerceAtLeast(0) keeps a negative anchor from being sent: an enterTime of 500
     * becomes -500 after paging and is sent as 0.
     */
    private fun loadData(binding: RefreshListBinding, isRefresh: Boolean) {
        lifecycleScope.launch(Dispatchers.IO) {
            val guestFlow = flowOf(
                NIMClient.syncRequest(
                    NIMChatRoomSDK.getChatRoomService().fetchRoomMembers(
                        roomId, MemberQueryType.GUEST, enterTime.coerceAtLeast(0), pageSize
                    )
                )
            )
            val memberFlow = combine(
                flowOf(
                    NIMClient.syncRequest(
                        NIMChatRoomSDK.getChatRoomService().fetchRoomMembers(
                            roomId, MemberQueryType.ONLINE_NORMAL, updateTime.coerceAtLeast(0), pageSize
                        )
                    )
                ),
                guestFlow
            ) { result1, result2 ->
                val result = arrayListOf<ChatRoomMember>()
                // The guest result is handled first so guests come before normal members in the
                // merged list. A non-200 code adds nothing and leaves that anchor unchanged.
                if (result2.code == 200) {

                    if (result2.data != null && result2.data.isNotEmpty()) {
                        result.addAll(result2.data.filter { it.account != roomOwnerId })
                        // The next guest page starts 1000 below the last guest's enterTime (5000
                        // becomes 4000). This uses the unfiltered page, so dropping the owner
                        // never stalls paging. An empty page keeps the old anchor.
                        this@OnlineMemberListBottomDialog.enterTime = result2.data.lastOrNull()?.enterTime?.minus(1000) ?: 0
                    }
                }
                if (result1.code == 200) {
                    if (result1.data != null && result1.data.isNotEmpty()) {
                        result.addAll(result1.data.filter { it.account != roomOwnerId })
                        // The normal-member anchor moves the same way: 1000 below the last
                        // member's updateTime (9000 becomes 8000).
                        this@OnlineMemberListBottomDialog.updateTime = result1.data.lastOrNull()?.updateTime?.minus(1000) ?: 0
                    }
                }
                Logger.debug("enterTime>>$enterTime updateTime>>$updateTime  result>>>$result")
                result.map {
                    ChatRoomUserMapper.fromMember(it)
                }
            }.flowOn(Dispatchers.IO)
                .catch {
                    it.printStackTrace()
                }.onCompletion {
                    // Both indicators are finished after every load, so whichever one is showing
                    // stops regardless of the mode.
                    binding.refreshLayout.finishLoadMore(it == null)
                    binding.refreshLayout.finishRefresh(it == null)
                }

            // map is used only for its side effect on the adapter, and flowOn(Main) moves that
            // step to the main thread. A refresh replaces the list, while load-more appends to it.
            memberFlow.map {
                if (!isRefresh) {
                    adapter.addData(it)
                } else {
                    adapter.setList(it)
                }
            }.flowOn(Dispatchers.Main).collect()

        }
    }


    /**
     * Binds each row's avatar, name and grade from UserInfo2.
     */
    inner class OlineUserAdapter(layoutResId: Int = R.layout.item_online_member, data: MutableList<UserInfo2>? = arrayListOf()) :
        BaseQuickAdapter<UserInfo2, OnlineUserViewHolder>(layoutResId, data) {
        override fun convert(holder: OnlineUserViewHolder, item: UserInfo2) {
            ImageLoader.load(context, item.avatar, holder.binding.ivAvatar)
            holder.binding.tvUserName.text = item.userName
            holder.binding.tvLevel.text = item.grade.toString()
        }

        /**
         * Listeners are attached once per holder and read holder.adapterPosition at click time, so
         * they act on whichever item the holder currently shows. The row and avatar clicks dismiss
         * the popup first, while the more button leaves it open.
         */
        override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): OnlineUserViewHolder {
            val binding = OnlineMemberItemBinding.inflate(LayoutInflater.from(context))
            val holder = OnlineUserViewHolder(binding)
            holder.binding.itemContainer.setOnClickListener {
                dismiss()
                callback.onOpenUserCard(context, data[holder.adapterPosition])
            }
            holder.binding.ivMore.setOnClickListener {
                callback.onUserItemClick(it, data[holder.adapterPosition])
            }
            holder.binding.ivAvatar.setOnClickListener {
                dismiss()
                callback.onUserProfileClick(context, data[holder.adapterPosition].userId)
            }
            return holder
        }
    }

    class OnlineUserViewHolder(val binding: OnlineMemberItemBinding) : BaseViewHolder(binding.root)


    /**
     * popupImplView is the inflated dialog_online_member_list layout. Load-more starts disabled,
     * and the first load is a refresh, so it fills the list with setList.
     */
    override fun onCreate() {
        super.onCreate()
        val binding = RefreshListBinding.bind(popupImplView)
        bindListeners(binding)
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.adapter = adapter
        binding.refreshLayout.setEnableAutoLoadMore(true)
        binding.refreshLayout.setEnableLoadMore(false)
        loadData(binding, true)
    }


    override fun getImplLayoutId(): Int {
        return R.layout.dialog_online_member_list
    }


    /**
     * The popup height is capped at 80 percent of the screen, so a 2000 px screen gives 1600 px.
     */
    override fun getMaxHeight(): Int {
        return (XPopupUtils.getScreenHeight(context) * .8).toInt()
    }

    override fun getMaxWidth(): Int {
        return XPopupUtils.getAppWidth(context)
    }


}
