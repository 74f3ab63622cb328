/*
 * Lists a user's recorded phrases horizontally, with an add button, review-status tags and
 * tap-to-play audio. One MediaPlayer is shared by all rows. playingPosition records which adapter
 * position is playing or downloading, and each bind reads it to choose the play or stop icon.
 * Tapping a row stops any clip that is playing, then downloads that phrase's audio through
 * ApiClient and plays it only if the row is still the current one when the download finishes.
 * release must be called when the adapter is done, because the player cannot be used after that.
 */
package app.adapter

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.toast.ToastUtils
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.network.UserPhraseInfo
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.view.RoundProgressBar
import tang.hlcc.chuchu.R
import java.io.File

class PhraseRecordAdapter(private val activity: BaseActivity) : BaseListAdapter<UserPhraseInfo>(activity) {
    private var addClickListener: (() -> Unit)? = null
    private var deleteClickListener: ((String) -> Unit)? = null
    private var itemClickListener: ((String, String) -> Unit)? = null
    /**
     * One player for every row, so starting a new clip always goes through stop and reset of the
     * previous one.
     */
    private val mediaPlayer = MediaPlayer()
    /**
     * -1 means nothing is playing or loading. Otherwise it is an adapter position that includes
     * the header offset, not a data index.
     */
    private var playingPosition = -1
    fun setOnAddClickListener(onAddClickListener: () -> Unit) {
        addClickListener = onAddClickListener
    }

    fun setOnDeleteClickListener(onDeleteClickListener: ((String) -> Unit)) {
        deleteClickListener = onDeleteClickListener
    }

    fun setOnItemClickListener(listener: ((String, String) -> Unit)) {
        itemClickListener = listener
    }

    /**
     * Stops playback if needed, then resets and frees the player; no row may start playing after
     * this.
     */
    fun release() {
        if (mediaPlayer.isPlaying) {
            mediaPlayer.stop()
        }
        mediaPlayer.reset()
        mediaPlayer.release()
    }

    override fun getHeaderCount(): Int {
        // The add button row appears only while there are fewer than 3 phrases. With 2 phrases the
        // count is 3 and the header sits at position 0; with 3 phrases there is no header.
        return if (items.size >= 3) 0 else 1
    }

    override fun bindHeaderView(itemView: View, position: Int) {
        // Header and items use the same layout and recycle into each other, so this clears any
        // play icon and hides the delete button and tag left over from an item bind.
        itemView.findViewById<ImageView>(R.id.addRecordButton).setImageDrawable(null)
        itemView.findViewById<ImageView>(R.id.addRecordButton).background =
            ResourcesCompat.getDrawable(itemView.resources, R.mipmap.icn_record, null)
        // Margins are in pixels: 30 at the outer ends of the row list and 8 between rows. The
        // header is always position 0, so its start margin is 30, and its end margin is 30 too
        // when there are no phrases.
        itemView.layoutParams = (itemView.layoutParams as RecyclerView.LayoutParams).apply {
            marginStart = if (position == 0) 30 else 8
            marginEnd = if (position == itemCount - 1) 30 else 8
        }
        itemView.findViewById<ImageView>(R.id.addRecordButton).setOnClickListener {
            addClickListener?.invoke()
        }
        itemView.findViewById<ImageView>(R.id.delete).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.tagView).visibility = View.GONE
    }

    override fun getItemLayoutId(position: Int): Int {
        return R.layout.item_list_record
    }

    override fun bindItemView(itemView: View, itemData: UserPhraseInfo, dataIndex: Int, position: Int) {
        // The row whose adapter position matches playingPosition shows the stop icon; all others
        // show play.
        itemView.findViewById<ImageView>(R.id.addRecordButton).setImageDrawable(
            ResourcesCompat.getDrawable(
                itemView.resources, if (this.playingPosition == position) {
                    R.mipmap.icn_audio_stop
                } else {
                    R.mipmap.icn_audio_play
                }, null
            )
        )
        itemView.findViewById<ImageView>(R.id.addRecordButton).background = ResourcesCompat.getDrawable(
            itemView.resources, R.mipmap.icn_audio_background, null
        )
        // Delete is shown by default and hidden again below only for phrases still under review.
        itemView.findViewById<ImageView>(R.id.delete).visibility = View.VISIBLE
        itemView.layoutParams = (itemView.layoutParams as RecyclerView.LayoutParams).apply {
            marginStart = if (position == 0) 30 else 8
            marginEnd = if (position == itemCount - 1) 30 else 8
        }
        itemView.findViewById<TextView>(R.id.tagView).visibility = View.VISIBLE
        // Tag mapping: isMachineAudit 0 means "审核失败" (review failed). isMachineAudit 1 goes by
        // checkStatus: 0 is "审核中" (under review), 2 is review failed, and 1 goes by useFlag, with
        // 0 giving "使用" (use) and 1 giving "使用中" (in use).
        when (itemData.isMachineAudit) {
            0 -> {
                itemView.findViewById<TextView>(R.id.tagView).text = "审核失败"
                itemView.findViewById<TextView>(R.id.tagView).background =
                    ResourcesCompat.getDrawable(
                        itemView.resources, R.drawable.bg_layout_item_failed, null
                    )
            }

            1 -> {
                when (itemData.checkStatus) {
                    0 -> {
                        itemView.findViewById<TextView>(R.id.tagView).text = "审核中"
                        itemView.findViewById<ImageView>(R.id.delete).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tagView).background =
                            ResourcesCompat.getDrawable(
                                itemView.resources, R.drawable.bg_layout_item_unused, null
                            )
                    }

                    1 -> {
                        when (itemData.useFlag) {
                            0 -> {
                                itemView.findViewById<TextView>(R.id.tagView).text = "使用"
                                itemView.findViewById<TextView>(R.id.tagView).background =
                                    ResourcesCompat.getDrawable(
                                        itemView.resources, R.drawable.bg_layout_item_unused, null
                                    )
                            }

                            1 -> {
                                itemView.findViewById<TextView>(R.id.tagView).text = "使用中"
                                itemView.findViewById<TextView>(R.id.tagView).background =
                                    ResourcesCompat.getDrawable(
                                        itemView.resources, R.drawable.bg_layout_item_used, null
                                    )
                            }
                        }
                    }

                    2 -> {
                        itemView.findViewById<TextView>(R.id.tagView).text = "审核失败"
                        itemView.findViewById<TextView>(R.id.tagView).background =
                            ResourcesCompat.getDrawable(
                                itemView.resources, R.drawable.bg_layout_item_failed, null
                            )
                    }
                }
            }
        }
        // This listener is set again on every bind, but it uses only adapter fields. When a clip
        // ends, the player is reset for the next setDataSource, and the row that was playing is
        // redrawn with the play icon.
        mediaPlayer.setOnCompletionListener {
            LogUtils.error("播放结束...")
            mediaPlayer.reset()
            val index = this.playingPosition
            this.playingPosition = -1
            this.notifyItemChanged(index)
        }

        itemView.findViewById<ImageView>(R.id.addRecordButton).setOnClickListener {
            // If a clip is playing, it is stopped and reset, and its row is redrawn. Tapping the
            // same row again stops there, acting as a toggle; tapping another row goes on to start
            // that row's clip.
            if (mediaPlayer.isPlaying) {
                LogUtils.error("播放中的停止...")
                mediaPlayer.stop()
                mediaPlayer.reset()
                val index = this.playingPosition
                this.playingPosition = -1
                this.notifyItemChanged(index)
                if (index == position) {
                    return@setOnClickListener
                }
            }
            // Set before the download begins so the callbacks can tell whether this row is still
            // current. A later tap on another row changes it, and this download's onSuccess then
            // returns without playing.
            this.playingPosition = position
            // defaultWords is passed as the download source, and the result is saved under one
            // fixed file name for every phrase.
            ApiClient.ApiClientHelper.downloadFile(
                activity,
                itemData.defaultWords,
                "greeting_voice.mp3",
                object : ApiClient.DownloadListener {
                    override fun onProgress(downloaded: Long, total: Long) {
                        if (position == playingPosition) {
                            itemView.findViewById<RoundProgressBar>(R.id.progress).visibility = View.VISIBLE
                            // The ring counts down. For example, 30 of 120 bytes gives 30 * 100 /
                            // 120 = 25, so the progress is 75.
                            itemView.findViewById<RoundProgressBar>(R.id.progress).progress = 100 - (downloaded * 100 / total).toInt()
                        } else {
                            // Once another row has become current, this row's ring is hidden while
                            // its stale download continues.
                            itemView.findViewById<RoundProgressBar>(R.id.progress).visibility = View.GONE
                        }
                    }

                    override fun onError(errorCode: String, errorMsg: String) {
                        // Clearing playingPosition lets later binds show the play icon; this row
                        // is not rebound here.
                        this@PhraseRecordAdapter.playingPosition = -1
                        ToastUtils.showShortToast(errorMsg)
                        itemView.findViewById<RoundProgressBar>(R.id.progress).visibility = View.GONE
                    }

                    override fun onSuccess(file: File) {
                        itemView.findViewById<RoundProgressBar>(R.id.progress).visibility = View.GONE
                        // A download that finishes after the user has moved to another row is
                        // discarded.
                        if (position != playingPosition) {
                            return
                        }
                        // Rebinds this row so it shows the stop icon before playback starts.
                        this@PhraseRecordAdapter.notifyItemChanged(playingPosition)
                        mediaPlayer.setAudioAttributes(AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build())
                        // setDataSource needs an idle player, which holds for a new player and
                        // after the reset calls above. prepare then loads the file synchronously
                        // before start.
                        mediaPlayer.setDataSource(file.path)
                        mediaPlayer.prepare()
                        mediaPlayer.start()
                    }
                }, ranged = true)
        }

        itemView.findViewById<ImageView>(R.id.delete).setOnClickListener {
            // Sends the phrase id as a string to the delete handler.
            deleteClickListener?.invoke(itemData.id.toString())
        }
        itemView.findViewById<TextView>(R.id.tagView).setOnClickListener {
            // Sends the phrase id and its current useFlag, both as strings.
            itemClickListener?.invoke(itemData.id.toString(), itemData.useFlag.toString())
        }
    }
}
