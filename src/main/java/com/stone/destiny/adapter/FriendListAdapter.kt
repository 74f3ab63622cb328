/*
 * Shows friends as a list grouped under letter headers. assignItems and replaceItems sort the
 * incoming users by name and then by first letter, insert a header placeholder before each letter
 * group, and pass the result to the base adapter. getItemViewType tells headers from users and
 * records each header's position in letterIndexMap, which getLetterIndex reads back. Taps, long
 * presses and avatar taps show a loading dialog, refetch that user through UserManager and give
 * the fetched user to the listener the caller set.
 */
package com.stone.destiny.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.TextFormatter
import com.stone.destiny.utils.UserManager
import com.stone.destiny.view.CircleImageView
import app.adapter.BaseListAdapter
import tang.hlcc.chuchu.R

class FriendListAdapter(mContext: Context) : BaseListAdapter<NimUserInfo>(mContext) {


    /**
     * View type codes from getItemViewType: headerType selects the index layout in
     * getItemLayoutId, and any other value selects the friend row.
     */
    private val normalType = 0
    private val headerType = 1
    private var itemClickListener: Function1<NimUserInfo, Unit>? = null
    private var itemLongClickListener: Function1<NimUserInfo, Unit>? = null
    private var avatarClickListener: Function1<NimUserInfo, Unit>? = null
    /**
     * Maps a letter to its header's adapter position. buildIndexedList sets each letter to -1, and
     * getItemViewType replaces that once the header's position is queried.
     */
    private val letterIndexMap = HashMap<String, Int>()


    /**
     * Returns -1 for a letter with no header, and also for a header whose position has not yet
     * gone through getItemViewType.
     */
    fun getLetterIndex(letter: String): Int {
        return letterIndexMap[letter] ?: -1
    }

    override fun bindItemView(itemView: View, itemData: NimUserInfo, position: Int, viewType: Int) {

        val itemViewType = getItemViewType(viewType)
        if (itemViewType == headerType) {

            // Header rows carry their letter in account, because IndexHeaderUserInfo returns it
            // from getAccount.
            itemView.findViewById<TextView>(R.id.tv_letter).text = itemData.account

            itemView.setOnClickListener {
                onHeaderClick(it)
            }

        } else if (itemViewType == normalType) {

            // Any gender other than MALE, including unknown, falls back to the female default
            // avatar.
            val defImgId = if (itemData.genderEnum == GenderEnum.MALE)
                R.mipmap.icn_default_avatar_male
            else
                R.mipmap.icn_default_avatar_female

            // The default image is set before the load, so a recycled row shows it instead of the
            // previous friend's picture while the request starts.
            itemView.findViewById<CircleImageView>(R.id.iv_avatar).setImageResource(defImgId)
            Glide.with(context)
                    .load(itemData.avatar)
                    .error(defImgId)
                    .placeholder(defImgId)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(itemView.findViewById<CircleImageView>(R.id.iv_avatar))

            // A non-empty remark replaces the name. Grouping still uses the first letter of the
            // name, so the displayed text can differ from the row's header letter.
            val subUser = UserManager.getRemark(itemData.account)
            itemView.findViewById<TextView>(R.id.tv_name).text = if (subUser.isNullOrEmpty()) {
                itemData.name
            } else {
                subUser
            }

            itemView.findViewById<CircleImageView>(R.id.iv_avatar).setOnClickListener {
                onAvatarClick(itemData, it)
            }
            itemView.setOnClickListener {
                onItemClick(itemData, it)
            }
            itemView.setOnLongClickListener {
                onItemLongClick(itemData, it)
            }
        }
    }

    fun setAvatarClickListener(callback: Function1<NimUserInfo, Unit>) {
        this.avatarClickListener = callback
    }

    fun setItemClickListener(callback: Function1<NimUserInfo, Unit>) {
        this.itemClickListener = callback
    }

    fun setItemLongClickListener(callback: Function1<NimUserInfo, Unit>) {
        this.itemLongClickListener = callback
    }

    override fun getItemViewType(position: Int): Int {
        if (items[position] is IndexHeaderUserInfo) {
            // remember where each letter header sits
            letterIndexMap[items[position].account] = position
            return headerType
        }
        return normalType
    }

    override fun getItemLayoutId(viewType: Int): Int {
        return if (viewType == headerType) R.layout.item_list_friend_index else R.layout.item_list_friend
    }

    override fun replaceItems(data: ArrayList<NimUserInfo>) {
        super.replaceItems(buildIndexedList(data))
    }

    override fun assignItems(data: ArrayList<NimUserInfo>) {
        super.assignItems(buildIndexedList(data))
    }

    /**
     * Does nothing here. Data enters only through replaceItems or assignItems, which rebuild the
     * headers.
     */
    @Deprecated("在本适配器里，添加操作不可取")
    override fun addItems(data: ArrayList<NimUserInfo>) {
    }

    private fun buildIndexedList(list: ArrayList<NimUserInfo>): ArrayList<NimUserInfo> {
        // Cleared first so that letters from the previous data don't block headers for the new
        // list.
        letterIndexMap.clear()

        // Two stable sorts run in place on the caller's list. The name sort orders users within a
        // letter, and the letter sort then groups the letters while keeping that name order.
        if (list.size > 1) {
            list.sortWith(NameComparator)
        }

        if (list.size > 1) {
            list.sortWith(LetterComparator)
        }

        val newList = ArrayList<NimUserInfo>()
        // The list is grouped by letter, so the first user of each letter adds its header. If
        // getFirstLetter gives X for Amy and Ann and Y for Bob, the result is [header X, Amy, Ann,
        // header Y, Bob].
        list.forEach {
            val letter = TextFormatter.getFirstLetter(it.name)
            if (!letterIndexMap.containsKey(letter)) {
                letterIndexMap[letter] = -1
                newList.add(IndexHeaderUserInfo(letter))
            }
            newList.add(it)
        }

        return newList
    }

    private fun onAvatarClick(itemData: NimUserInfo, view: View) {
        // The listener receives data[0] from a one-account fetch, not the bound row object.
        // HideLoadingAction, which dismisses the dialog, is passed as cannotFetchAllData.
        DialogHelper.showLoadingDialog(context, "加载中...", true)
        UserManager.fetchUserInfoBatch(listOf(itemData.account), 0, { data, code ->
            avatarClickListener?.invoke(data[0])
        }, cannotFetchAllData = HideLoadingAction)
    }

    private fun onItemClick(itemData: NimUserInfo, view: View) {
        // Same fetch as onAvatarClick, but the result goes to itemClickListener, and
        // HideLoadingActionSecond is passed as cannotFetchAllData.
        DialogHelper.showLoadingDialog(context, "加载中...", true)
        UserManager.fetchUserInfoBatch(listOf(itemData.account), 0, { data, code ->
            itemClickListener?.invoke(data[0])
        }, cannotFetchAllData = HideLoadingActionSecond)
    }

    private fun onItemLongClick(itemData: NimUserInfo, view: View):Boolean {
        DialogHelper.showLoadingDialog(context, "加载中...", true)
        UserManager.fetchUserInfoBatch(listOf(itemData.account), 0, { data, code ->
            itemLongClickListener?.invoke(data[0])
        }, cannotFetchAllData = HideLoadingActionThird)
        // Returning true consumes the long press, so Android does not also deliver a click to the
        // row.
        return true
    }

    private fun onHeaderClick(view: View) {

    }


    /**
     * Placeholder user that marks a header row. account holds the letter, the other fields are
     * empty or UNKNOWN, and getItemViewType detects it with an is check.
     */
    class IndexHeaderUserInfo(private val letter: String) : NimUserInfo {
        override fun getExtensionMap(): MutableMap<String, Any> {
            return mutableMapOf()
        }

        override fun getGenderEnum(): GenderEnum {
            return GenderEnum.UNKNOWN
        }

        override fun getAvatar(): String {
            return ""
        }

        override fun getBirthday(): String {
            return ""
        }

        override fun getEmail(): String {
            return ""
        }

        override fun getExtension(): String {
            return ""
        }

        override fun getMobile(): String {
            return ""
        }

        override fun getName(): String {
            return ""
        }

        override fun getAccount(): String {
            return letter
        }

        override fun getSignature(): String {
            return ""
        }
    }

}
