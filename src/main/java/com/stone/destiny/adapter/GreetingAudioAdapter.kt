/*
 * Lists greeting voice clips, sometimes led by a placeholder recorder row, and turns taps into
 * PhraseListener callbacks. setData adds the placeholder and passes the rows to setDiffNewData,
 * which compares them using PhraseDiffCallback. convert binds full rows from defaultType,
 * isMachineAudit, checkStatus and useFlag, while the payload overload only swaps the play icon
 * when playback changes. Taps do nothing until setListener is called, since every callback goes
 * through a nullable reference.
 */
package com.stone.destiny.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.adapter.PhraseDiffCallback
import app.adapter.PhraseListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.stone.destiny.network.UserPhraseInfo
import tang.hlcc.chuchu.R

class GreetingAudioAdapter(layoutResId: Int = R.layout.item_greeting_voice) : BaseQuickAdapter<UserPhraseInfo, GreetingVoiceVH>(layoutResId) {
    companion object {
        /**
         * Marks the placeholder row built in setData; both click handlers and convert check it to
         * tell that row apart from real clips.
         */
        const val recorderType = "recorder"
    }

    private var listener: PhraseListener? = null

    init {
        setDiffCallback(PhraseDiffCallback())
        // Only these three child views report to the child click listener below.
        addChildClickViewIds(R.id.iv_delete, R.id.tv_audio_state, R.id.iv_play)
        setOnItemClickListener { _, _, position ->
            if(data[position].defaultType == recorderType) {
                listener?.onReset()
            }
        }
        // Checks run in order: delete removes the clip; a state or play tap on the placeholder
        // resets; a state tap on a machine-audited clip with checkStatus 1 edits; a play tap on
        // any other row selects it with its position.
        setOnItemChildClickListener { _, view, position ->
            val greeting = data[position]
            if(view.id == R.id.iv_delete) {
                listener?.onItemRemoved(greeting)
            } else {
                if((view.id == R.id.tv_audio_state || view.id == R.id.iv_play) && greeting.defaultType == recorderType) {
                    listener?.onReset()
                    return@setOnItemChildClickListener
                }
                if(view.id == R.id.tv_audio_state && greeting.isMachineAudit == 1 && greeting.checkStatus == 1) {
                    listener?.onItemEdited(greeting)
                    return@setOnItemChildClickListener
                }
                if(view.id == R.id.iv_play) {
                    listener?.onItemSelected(position, greeting)
                }
            }
        }
    }

    fun setData(list: MutableList<UserPhraseInfo>?) {
        val copy = list ?: ArrayList()
        // With fewer than three clips a placeholder goes first: two clips give three rows with the
        // recorder at position 0, while three clips add none. The insert goes into the passed list
        // itself when one is given.
        if(copy.size < 3) {
            copy.add(0, UserPhraseInfo(0, "", "", recorderType, 0, 0, 0, ""))
        }
        setDiffNewData(copy)
    }

    override fun convert(helper: GreetingVoiceVH, item: UserPhraseInfo) {
        // Delete visibility is reset first because rows are recycled and the recorder and
        // under-review branches hide it.
        var v = helper.itemView.findViewById<ImageView>(R.id.iv_delete)
        v.visibility = View.VISIBLE

        if(item.defaultType == recorderType) {
            helper.itemView.findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
            helper.itemView.findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.icon_record)
            helper.itemView.findViewById<TextView>(R.id.tv_audio_state).also { it ->
                it.text = "开始录音"
                it.setTextColor(context.getColor(R.color.color_FF07082F))
            }
            return
        }

        // Clips that are not machine-audited, or that have checkStatus 2, get no further binding
        // here.
        if(item.isMachineAudit != 1 || item.checkStatus == 2) {
            return
        }

        if(item.checkStatus == 0) { // 审核中
            helper.itemView.findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
            helper.itemView.findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.icon_greeting_under_viwer_pause)
            helper.itemView.findViewById<TextView>(R.id.tv_audio_state).also { it ->
                it.text = "审核中"
                it.setTextColor(context.getColor(R.color.color_ffa2a4ad))
            }
            return
        }

        // A useFlag other than 0 or 1 leaves the icon and label as they were last bound.
        if(item.useFlag == 0) { // 使用
            helper.itemView.findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.icon_pause_)
            helper.itemView.findViewById<TextView>(R.id.tv_audio_state).also {
                it.text = "使用"
                it.setTextColor(context.getColor(R.color.color_FF07082F))
            }
        } else if(item.useFlag == 1) { // 使用中
            helper.itemView.findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.icon_pause_)
            helper.itemView.findViewById<TextView>(R.id.tv_audio_state).also {
                it.text = "使用中"
                it.setTextColor(context.getColor(R.color.color_ffb2b3ba))
            }
        }
    }

    override fun convert(helper: GreetingVoiceVH, item: UserPhraseInfo, payloads: List<Any>) {
        // An empty payload list means a full rebind; otherwise only the first payload is read,
        // with 1 showing a playing icon and -1 a paused one.
        if(payloads.isEmpty()) {
            convert(helper, item)
            return
        }

        // Under-review clips use their own icon pair, and any payload other than 1 shows the
        // paused one.
        if(item.checkStatus == 0) {
            if(payloads[0] == 1) {
                helper.itemView.findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.icon_under_review_plaing)
            } else {
                helper.itemView.findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.icon_greeting_under_viwer_pause)
            }
            return
        }
        if((item.useFlag == 0 || item.useFlag == 1) && payloads[0] == -1) {
            helper.itemView.findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.icon_pause_)
        }
        if((item.useFlag == 0 || item.useFlag == 1) && payloads[0] == 1) {
            helper.itemView.findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.icon_paying)
        }
    }

    fun setListener(listener: PhraseListener) {
        this.listener = listener
    }
}
