/*
 * Renders call history rows from CallRecord objects, each with an avatar, the other party's name,
 * a time label and a status line that joins call type with outcome. The avatar load always starts,
 * and the URL is written to the view tag first so that CallAvatarTarget can drop results for a row
 * that has since been rebound. The time label shows clock time for records DateUtils2 counts as
 * today and a date otherwise. Tapping a row passes only the other party's id to the listener set
 * with setOnItemClickListener.
 */
package app.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.entity.CallRecord
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum
import com.stone.destiny.activity.communicate.CallActivity
import com.stone.destiny.utils.DateUtils2
import com.stone.destiny.view.CircleImageView
import tang.hlcc.chuchu.R

class CallRecordAdapter(mContext: Context) : BaseListAdapter<CallRecord>(mContext) {

    /**
     * Receives CallRecord.otherId; while it is null, row taps are ignored.
     */
    private var itemClickListener: ((String) -> Unit)? = null

    override fun getItemLayoutId(viewType: Int) = R.layout.item_list_call_record

    override fun bindItemView(
        itemView: View,
        itemData: CallRecord,
        position: Int,
        viewType: Int
    ) {
        // The gender is compared with the enum constant's name, "MALE"; any other value, unknown
        // included, gets the female default.
        val defaultAvatar = if (itemData.otherGender == GenderEnum.MALE.name) R.mipmap.icn_default_avatar_male
                            else R.mipmap.icn_default_avatar_female
        itemView.findViewById<CircleImageView>(R.id.avatar).setImageResource(defaultAvatar)
        // The tag is set before the load so that the target's check matches this row. Because the
        // tag is assigned otherAvatar itself, the check also matches when otherAvatar is null.
        itemView.findViewById<CircleImageView>(R.id.avatar).tag = itemData.otherAvatar
        Glide.with(context)
            .load(itemData.otherAvatar)
            .error(defaultAvatar)
            .placeholder(defaultAvatar)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .into(
                CallAvatarTarget(
                    itemView,
                    itemData,
                    itemView.findViewById(R.id.avatar)
                )
            )
        itemView.findViewById<TextView>(R.id.nameText).text = itemData.otherName
        itemView.findViewById<TextView>(R.id.timeText).apply {
            // When isToday holds, the label uses the "HH:mm:ss" pattern; otherwise it uses
            // "yyyy-MM-dd".
            text = if (DateUtils2.isToday(itemData.recordTime)) {
                DateUtils2.format("HH:mm:ss", itemData.recordTime)
            } else {
                DateUtils2.format("yyyy-MM-dd", itemData.recordTime)
            }
        }
        itemView.findViewById<TextView>(R.id.statusText).run {
            // valueOf needs callType to be an exact constant name. Because this when is used as an
            // expression without else, VOICE and VIDEO must be every CallType.
            val callType = when (CallActivity.CallType.valueOf(itemData.callType)) {
                CallActivity.CallType.VOICE -> {
                    "语音"
                }
                CallActivity.CallType.VIDEO -> {
                    "视频"
                }
            }
            // Every branch sets both the text color and the left icon before returning its label,
            // so a recycled row never keeps the previous record's styling.
            val callState = when (CallActivity.ConnectState.valueOf(itemData.callState)) {
                // WAITING and BUSYNESS share the grey style and the same label.
                CallActivity.ConnectState.WAITING,
                CallActivity.ConnectState.BUSYNESS -> {
                    setTextColor(ResourcesCompat.getColor(resources, R.color.color_ffb2b3ba, null))
                    setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(resources, R.mipmap.icn_call_record_grey, null), null, null, null)
                    "未接听"
                }
                // CANCELED and REFUSED share the orange color and the cancel icon, and differ only
                // in their label.
                CallActivity.ConnectState.CANCELED -> {
                    setTextColor(ResourcesCompat.getColor(resources, R.color.color_ffff850d, null))
                    setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(resources, R.mipmap.icn_call_record_cancel, null), null, null, null)
                    "已取消"
                }
                CallActivity.ConnectState.REFUSED -> {
                    setTextColor(ResourcesCompat.getColor(resources, R.color.color_ffff850d, null))
                    setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(resources, R.mipmap.icn_call_record_cancel, null), null, null, null)
                    "已拒绝"
                }
                // FINISHED is the only state drawn green.
                CallActivity.ConnectState.FINISHED -> {
                    setTextColor(ResourcesCompat.getColor(resources, R.color.color_ff56de64, null))
                    setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(resources, R.mipmap.icn_call_record_green, null), null, null, null)
                    "已接听"
                }
            }
            // The status text is the type label followed directly by the state label, with no
            // separator.
            text = callType.plus(callState)
        }
        // The click listener is rebound on every bind so that it carries this row's record.
        itemView.setOnClickListener { view ->
            onItemClick(
                itemData,
                view
            )
        }
    }

    // Results are applied only while the avatar's tag still holds this row's avatar URL
    class CallAvatarTarget(
        private val itemView: View,
        private val itemData: CallRecord,
        viewTag: View
    ) : CustomViewTarget<ImageView, Drawable>(viewTag as CircleImageView) {
        /**
         * Every callback finds the avatar again and applies the drawable only while its tag still
         * equals this record's otherAvatar.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            if (itemView.findViewById<CircleImageView>(R.id.avatar).tag == itemData.otherAvatar) {
                itemView.findViewById<CircleImageView>(R.id.avatar).setImageDrawable(errorDrawable)
            }
        }

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            if (itemView.findViewById<CircleImageView>(R.id.avatar).tag == itemData.otherAvatar) {
                itemView.findViewById<CircleImageView>(R.id.avatar).setImageDrawable(resource)
            }
        }

        override fun onResourceCleared(placeholderDrawable: Drawable?) {
            if (itemView.findViewById<CircleImageView>(R.id.avatar).tag == itemData.otherAvatar) {
                itemView.findViewById<CircleImageView>(R.id.avatar).setImageDrawable(placeholderDrawable)
            }
        }
    }

    /**
     * The clicked view is unused; only otherId is forwarded.
     */
    private fun onItemClick(itemData: CallRecord, view: View) {
        itemClickListener?.invoke(itemData.otherId)
    }

    fun setOnItemClickListener(listener: (String) -> Unit) {
        itemClickListener = listener
    }
}
