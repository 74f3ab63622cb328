package com.stone.destiny.adapter

import android.content.Context
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.adapter.BaseListAdapter
import com.bumptech.glide.Glide
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import tang.hlcc.chuchu.R

/**
 * Message list of the one-to-one chat (TextChatActivity), oldest message first. Row 0 shows the
 * state of loading older messages, which are fetched when it scrolls into view. Messages from
 * chatUserInfo are drawn on the left, the user's own on the right; tips and the tagged system
 * texts (friend request results, calls, guards) are centred notices, worded as in the contact
 * list.
 */
class ChatMessageAdapter(context: Context, private val chatUserInfo: NimUserInfo) :
    BaseListAdapter<IMMessage>(context) {

    enum class LoadState {
        LOADING, NULL, FINISH
    }

    /**
     * Taps on the rows; the screen decides what they do.
     */
    interface ChatActionListener {
        /** The text of a friend request from the peer. */
        fun onProfileClick(userInfo: NimUserInfo)

        fun onAvatarClick(isSelfAvatar: Boolean)

        /** The buttons of a friend request from the peer. */
        fun onAcceptFriend()

        fun onRefuseFriend()

        /** imageUrl is the image's local path. */
        fun onImagePreview(imageUrl: String, isGif: Boolean)

        /** The accept button of a guard invitation from the peer: its guard_day and guard_cost. */
        fun onGuardAction(id: Int, cost: Int)

        /** A gift message: the animation named after its tag. */
        fun onGiftAction(animationUrl: String)
    }

    var loadState = LoadState.FINISH
    private var loadMoreEnabled = false
    private var listener: ChatActionListener? = null
    private var previewPosition = -1
    private var actionsHidden = false
    private var bottomPaddingDisabled = false
    private var bottomPaddingShown = true
    private var player: MediaPlayer? = null
    private var playingUuid: String? = null

    fun setListener(listener: ChatActionListener) {
        this.listener = listener
    }

    /**
     * Redraws the loading row only, unless notify is false; setting loadState never redraws.
     */
    fun setLoadState(state: LoadState, notify: Boolean = true) {
        loadState = state
        if (notify)
            notifyItemChanged(0)
    }

    fun isLoadFinished(): Boolean = loadMoreEnabled && loadState == LoadState.FINISH

    fun setLoadMoreEnable(enabled: Boolean) {
        loadMoreEnabled = enabled
    }

    /**
     * Takes the list without notifying; the caller reports the inserted range itself.
     */
    fun setNewData(data: ArrayList<IMMessage>) {
        items = data
    }

    /**
     * Index in the list of the image last opened in the preview, or -1.
     */
    fun getPreviewPosition(): Int = previewPosition

    /**
     * Hides the buttons of friend requests and guard invitations (customer service chats).
     */
    fun setHidden(hidden: Boolean) {
        actionsHidden = hidden
        notifyDataSetChanged()
    }

    /**
     * The last message keeps a space below it unless this is disabled for good (customer service
     * chats) or switched off with restBottom(false) while the friend tip covers the bottom.
     */
    fun setBottomPaddingDisabled(disabled: Boolean) {
        bottomPaddingDisabled = disabled
        notifyItemChanged(itemCount - 1)
    }

    fun restBottom(show: Boolean) {
        bottomPaddingShown = show
        notifyItemChanged(itemCount - 1)
    }

    fun stopAudioPlay() {
        player?.stop()
        player?.release()
        player = null
        playingUuid = null
    }

    fun release() {
        stopAudioPlay()
        listener = null
    }

    override fun getHeaderCount(): Int = 1

    override fun getItemViewType(position: Int): Int = if (position == 0) TYPE_LOAD else TYPE_MESSAGE

    override fun getItemLayoutId(position: Int): Int =
        if (position == TYPE_LOAD) R.layout.footer_load_more else R.layout.item_chat_message

    override fun bindHeaderView(itemView: View, position: Int) {
        val loading = itemView.findViewById<TextView>(R.id.txt_loading)
        val noMore = itemView.findViewById<TextView>(R.id.txt_load_more_end)
        itemView.findViewById<TextView>(R.id.txt_retry).visibility = View.GONE
        loading.visibility = if (loadMoreEnabled && loadState == LoadState.LOADING) View.VISIBLE else View.GONE
        noMore.visibility = if (loadMoreEnabled && loadState == LoadState.NULL) View.VISIBLE else View.GONE
    }

    override fun bindItemView(itemView: View, itemData: IMMessage, dataIndex: Int, position: Int) {
        val notice = itemView.findViewById<TextView>(R.id.tv_notice)
        val bubble = itemView.findViewById<LinearLayout>(R.id.ll_bubble)
        val fromPeer = itemData.fromAccount == chatUserInfo.account
        val bottom = if (dataIndex == items.size - 1 && !bottomPaddingDisabled && bottomPaddingShown) {
            (20 * context.resources.displayMetrics.density).toInt()
        } else 0
        itemView.setPadding(itemView.paddingLeft, itemView.paddingTop, itemView.paddingRight, bottom)

        val noticeText = noticeText(itemData, fromPeer)
        if (noticeText != null) {
            bubble.visibility = View.GONE
            notice.visibility = if (noticeText.isEmpty()) View.GONE else View.VISIBLE
            notice.text = noticeText
            return
        }
        notice.visibility = View.GONE
        bubble.visibility = View.VISIBLE
        bindAvatars(itemView, itemData, fromPeer)

        val text = itemView.findViewById<TextView>(R.id.tv_content)
        val image = itemView.findViewById<ImageView>(R.id.iv_content)
        val actions = itemView.findViewById<LinearLayout>(R.id.ll_actions)
        text.visibility = View.VISIBLE
        text.setOnClickListener(null)
        image.visibility = View.GONE
        image.setOnClickListener(null)
        actions.visibility = View.GONE
        val attachment = itemData.attachment
        val content = itemData.content ?: ""
        val extension = itemData.remoteExtension ?: emptyMap()
        when {
            attachment is ImageAttachment -> {
                text.visibility = View.GONE
                image.visibility = View.VISIBLE
                Glide.with(context).load(attachment.path).into(image)
                image.setOnClickListener {
                    previewPosition = dataIndex
                    listener?.onImagePreview(attachment.path, "gif".equals(attachment.extension, true))
                }
            }

            attachment is AudioAttachment -> {
                text.text = "【语音消息】 ${attachment.duration / 1000}\""
                text.setOnClickListener { playAudio(itemData, attachment) }
            }

            isText(itemData) && content.startsWith(MESSAGE_GIFT_TAG) -> {
                text.text = if (fromPeer) "收到礼物【${extension["gift_name"]}】" else "送出礼物【${extension["gift_name"]}】"
                image.visibility = View.VISIBLE
                Glide.with(context).load(extension["gift_image"]?.toString()).into(image)
                val animationUrl = content.removePrefix(MESSAGE_GIFT_TAG).trim()
                image.setOnClickListener { listener?.onGiftAction(animationUrl) }
            }

            isText(itemData) && content == FRIEND_REQUEST_TAG -> {
                text.text = "【您${if (fromPeer) "收到" else "发出"}了一条好友申请】"
                if (fromPeer) {
                    text.setOnClickListener { listener?.onProfileClick(chatUserInfo) }
                    showActions(actions, itemView, "同意", { listener?.onAcceptFriend() }, { listener?.onRefuseFriend() })
                }
            }

            isText(itemData) && content.startsWith(GUARD_INVITE_TAG) -> {
                text.text = guardInviteText(content, fromPeer)
                if (fromPeer) {
                    val days = extension["guard_day"] as? Int ?: 0
                    val cost = extension["guard_cost"] as? Int ?: 0
                    showActions(actions, itemView, "接受", { listener?.onGuardAction(days, cost) }, null)
                }
            }

            else -> text.text = content
        }
    }

    private fun bindAvatars(itemView: View, message: IMMessage, fromPeer: Boolean) {
        val left = itemView.findViewById<ImageView>(R.id.iv_avatar_left)
        val right = itemView.findViewById<ImageView>(R.id.iv_avatar_right)
        left.visibility = if (fromPeer) View.VISIBLE else View.INVISIBLE
        right.visibility = if (fromPeer) View.INVISIBLE else View.VISIBLE
        val avatar = if (fromPeer) {
            chatUserInfo.avatar
        } else {
            NIMClient.getService(UserService::class.java).getUserInfo(message.fromAccount)?.avatar
        }
        val view = if (fromPeer) left else right
        Glide.with(context).load(avatar).into(view)
        view.setOnClickListener { listener?.onAvatarClick(!fromPeer) }
    }

    private fun showActions(
        actions: LinearLayout, itemView: View, acceptText: String,
        onAccept: () -> Unit, onRefuse: (() -> Unit)?
    ) {
        if (actionsHidden) {
            return
        }
        actions.visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.tv_accept).apply {
            text = acceptText
            setOnClickListener { onAccept() }
        }
        itemView.findViewById<TextView>(R.id.tv_refuse).apply {
            visibility = if (onRefuse == null) View.GONE else View.VISIBLE
            setOnClickListener { onRefuse?.invoke() }
        }
    }

    /**
     * The centred text of a tip or tagged system message; "" for call control messages, which are
     * not shown; null for a message drawn as a bubble.
     */
    /** Text, or a custom message without an attachment: the form unaudited text is sent in (UserManager.sendIMMessage). */
    private fun isText(message: IMMessage): Boolean =
        message.msgType == MsgTypeEnum.text || (message.msgType == MsgTypeEnum.custom && message.attachment == null)

    private fun noticeText(message: IMMessage, fromPeer: Boolean): String? {
        if (message.msgType == MsgTypeEnum.tip) {
            return message.content ?: ""
        }
        if (!isText(message)) {
            return null
        }
        val content = message.content ?: return null
        val who = if (fromPeer) "对方" else "您"
        return when {
            content == FRIEND_AGREED_TAG -> "【${who}同意了之前的好友申请】"
            content == FRIEND_REFUSED_TAG -> "【${who}拒绝了之前的好友申请】"
            content.startsWith("<[call_voice_end]>") -> "【语音通话】"
            content.startsWith("<[call_video_end]>") -> "【视频通话】"
            content.startsWith("<[call_") -> ""
            content.startsWith(GUARD_CONDUCT_TAG) -> guardConductText(content, fromPeer)
            else -> null
        }
    }

    private fun guardInviteText(content: String, fromPeer: Boolean): String {
        val fields = content.split(" ")
        val first = fields.getOrNull(1) == "true"
        val days = fields.getOrNull(2) ?: ""
        return when {
            fromPeer && first -> "【对方邀请您成为他的守护天使${days}天】"
            fromPeer -> "【对方邀请您守护${days}天】"
            first -> "【您邀请对方成为您的守护天使${days}天】"
            else -> "【您邀请对方守护${days}天】"
        }
    }

    private fun guardConductText(content: String, fromPeer: Boolean): String {
        val fields = content.split(" ")
        val started = fields.getOrNull(1) == "true"
        val days = fields.getOrNull(2) ?: ""
        return when {
            fromPeer && started -> "【对方已开启对您的守护${days}天】"
            fromPeer -> "【对方已延长对您的守护至${days}天】"
            started -> "【您已开启对对方的守护${days}天】"
            else -> "【您已延长对对方的守护至${days}天】"
        }
    }

    /**
     * A tap on the message playing stops it; a tap on another one plays that one instead.
     */
    private fun playAudio(message: IMMessage, attachment: AudioAttachment) {
        val wasPlaying = playingUuid == message.uuid
        stopAudioPlay()
        if (wasPlaying) {
            return
        }
        val newPlayer = MediaPlayer()
        try {
            newPlayer.apply {
                setDataSource(attachment.path)
                setOnCompletionListener { stopAudioPlay() }
                prepare()
                start()
            }
        } catch (e: Exception) {
            newPlayer.release()
            return
        }
        player = newPlayer
        playingUuid = message.uuid
    }

    companion object {
        private const val TYPE_LOAD = 0
        private const val TYPE_MESSAGE = 1

        // The same tags as TextChatActivity's.
        private const val FRIEND_REQUEST_TAG = "<[friend_request]>"
        private const val FRIEND_AGREED_TAG = "<[friend_agreed]>"
        private const val FRIEND_REFUSED_TAG = "<[friend_refused]>"
        private const val GUARD_INVITE_TAG = "<[guard_invite]>"
        private const val GUARD_CONDUCT_TAG = "<[guard_conduct]>"
        private const val MESSAGE_GIFT_TAG = "<[message_gift]>"
    }
}
