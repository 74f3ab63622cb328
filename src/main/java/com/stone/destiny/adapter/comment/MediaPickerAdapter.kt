/*
 * Backs a RecyclerView grid of picked images and videos, with an add tile after the media. The
 * backing list is the caller's own list. Each change follows the same steps: strip the add
 * placeholder, change the media, append a new placeholder unless the cap is reached, tell the
 * listener, then rebind every row. Tapping the add tile checks storage permission, opens the
 * gallery picker and feeds the results back through addItems. Tapping a thumbnail previews it, and
 * its delete button calls removeItem.
 */
package com.stone.destiny.adapter.comment

import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.brideno.common.image.glide.GlideEngine as GlideImageEngine
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.stone.destiny.activity.VideoPlayerActivity
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.PermissionUtils
import app.ui.adapter.ContextAwareViewHolder
import app.ui.adapter.FileEntry
import app.ui.adapter.MediaListener
import com.stfalcon.imageviewer.StfalconImageViewer
import tang.hlcc.chuchu.R
import app.toast.AppUtils

class MediaPickerAdapter(mDatas: MutableList<FileEntry> = mutableListOf()) :
    RecyclerView.Adapter<ContextAwareViewHolder>() {

    /**
     * This is the same list object as the constructor argument, so the caller sees every change
     * made here. Media entries come first, and the ADD placeholder, when present, is last.
     */
    private val items: MutableList<FileEntry> = mDatas

    /**
     * Called after each addition or removal. It receives the removed entry, or null after
     * additions.
     */
    private var listener: MediaListener? = null

    /**
     * Upper bound on media entries; the ADD tile is not counted.
     */
    private var maxCount = 9

    /**
     * Only later addItems calls read this value; entries already held are not trimmed.
     */
    fun setMaxCount(count: Int) {
        maxCount = count
    }

    /**
     * Appends a placeholder after any entries passed in, so an empty adapter shows one add tile.
     */
    init {
        mDatas.add(
            FileEntry(
                path = "",
                type = ComposerMediaType.ADD,
            )
        )
    }

    fun setListener(listener: MediaListener) {
        this.listener = listener
    }

    /**
     * View types are ComposerMediaType ordinals from getItemViewType. ADD and VIDEO get their own
     * layouts, and every other type uses the image layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContextAwareViewHolder {
        return when (viewType) {
            ComposerMediaType.ADD.ordinal -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.aiv_item_add, parent, false)
                ContextAwareViewHolder(parent.context, view)
            }
            ComposerMediaType.VIDEO.ordinal -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.aiv_item_video, parent, false)
                ContextAwareViewHolder(parent.context, view)
            }
            else -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.aiv_item_image, parent, false)
                ContextAwareViewHolder(parent.context, view)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        return items[position].type.ordinal
    }

    /**
     * Drops the placeholder first so that size counts media only. Example with maxCount 9 and 7
     * held: picking 3 gives 7 + 3 >= 9, so only the first 2 are added and no add tile returns.
     * Picking 1 instead gives 8 media plus a new add tile.
     */
    fun addItems(items: List<FileEntry>) {
        this.items.removeAll { it.type == ComposerMediaType.ADD }
        // When already full, nothing is added, nothing is reported and no rebind happens.
        if (this.items.size >= maxCount) {
            return
        }
        if (this.items.size + items.size >= maxCount) {
            this.items.addAll(items.subList(0, maxCount - this.items.size))
            listener?.onMediaChanged(null)
            notifyDataSetChanged()
            return
        }
        this.items.addAll(items)
        this.items.add(
            FileEntry(
                path = "",
                type = ComposerMediaType.ADD,
            )
        )
        listener?.onMediaChanged(null)
        notifyDataSetChanged()
    }

    /**
     * position is the adapter position captured at bind time. The placeholder is removed before
     * removeAt, which works because it sits at the end. A fresh placeholder is always appended, so
     * the add tile comes back after a deletion from a full grid.
     */
    private fun removeItem(position: Int) {
        this.items.removeAll { it.type == ComposerMediaType.ADD }
        val item = this@MediaPickerAdapter.items.removeAt(position)
        this@MediaPickerAdapter.items.add(
            FileEntry(
                path = "",
                type = ComposerMediaType.ADD,
            )
        )
        listener?.onMediaChanged(item)
        // The full rebind reattaches click listeners with the current positions, which keeps later
        // deletions aligned with the list.
        notifyDataSetChanged()
    }

    /**
     * Returns media only, in display order, without the placeholder.
     */
    fun getSelectedItems(): List<FileEntry> {
        return items.filter { it.type != ComposerMediaType.ADD }
    }

    /**
     * Once a video is held, only images may be picked. Otherwise images and at most one video may
     * be picked, the camera takes photos only, and videos over 20 seconds are filtered out. Both
     * modes skip files over 20 MB. Results go through addItems, which enforces maxCount, so the
     * picker does not limit the count itself.
     */
    private fun openPicker(holder: ContextAwareViewHolder) {
        if (this.hasVideo()) {
            PictureSelector.create(holder.context)
                .openGallery(SelectMimeType.ofImage())
                .setFilterMaxFileSize(20 * 1024 * 1024)
                .setImageEngine(GlideImageEngine.getInstance())
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: ArrayList<LocalMedia>?) {
                        // onResult Callback
                        // onResult 结果回调
                        if (result != null) {
                            // In this mode every result is stored as an image.
                            val items = result.map {
                                FileEntry(
                                    path = it.availablePath,
                                    type = ComposerMediaType.IMAGE,
                                    fileName = it.fileName
                                )
                            }
                            addItems(items)
                        }
                    }

                    // Cancelling leaves the list unchanged.
                    override fun onCancel() {

                    }
                })
        } else {
            PictureSelector.create(holder.context)
                .openGallery(SelectMimeType.ofAll())
                .setOfAllCameraType(SelectMimeType.ofImage())
                .isWithSelectVideoImage(true)
                .setImageEngine(GlideImageEngine.getInstance())
                .setMaxVideoSelectNum(1)
                .setFilterMaxFileSize(20 * 1024 * 1024)//过滤最大体积文件
                .setFilterVideoMaxSecond(20)
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: ArrayList<LocalMedia>?) {
                        // onResult Callback
                        // onResult 结果回调
                        if (result != null) {
                            // Any result whose MIME type is not an image is stored as VIDEO.
                            val items = result.map {
                                FileEntry(
                                    path = it.availablePath,
                                    type = if (PictureMimeType.isHasImage(it.mimeType)) {
                                        ComposerMediaType.IMAGE
                                    } else {
                                        ComposerMediaType.VIDEO
                                    },
                                    fileName = it.fileName
                                )
                            }
                            addItems(items)
                        }
                    }

                    override fun onCancel() {

                    }
                })
        }

    }

    /**
     * Picks which mode openPicker uses.
     */
    private fun hasVideo(): Boolean {
        return items.any {
            it.type == ComposerMediaType.VIDEO
        }
    }

    /**
     * Media rows return early, so only the ADD row reaches the permission setup.
     */
    override fun onBindViewHolder(holder: ContextAwareViewHolder, position: Int) {
        val item = items[position]
        if (item.type == ComposerMediaType.VIDEO) {
            // The thumbnail is loaded from the local file path.
            Glide.with(holder.context)
                .load(item.path).into(holder.itemView.findViewById<ImageView>(R.id.iv_picture))
            // Plays the same local path in the player screen.
            holder.itemView.setOnClickListener { view ->
                VideoPlayerActivity.start2(holder.context, item.path)
            }
            holder.itemView.findViewById<ImageView>(R.id.iv_delete)
                .setOnClickListener { view ->
                    removeItem(position = position)
                }
            return
        }
        if (item.type == ComposerMediaType.IMAGE) {
            Glide.with(holder.context).load(item.path)
                .into(holder.itemView.findViewById<ImageView>(R.id.iv_picture))
            // Opens the full-screen viewer with this one image only, not the whole selection.
            holder.itemView.setOnClickListener { view ->
                StfalconImageViewer.Builder(
                    holder.context,
                    arrayListOf(item.path)
                ) { imageView, path ->
                    Glide.with(imageView).load(path).into(imageView)
                }.withStartPosition(0).build().show()
            }
            holder.itemView.findViewById<ImageView>(R.id.iv_delete)
                .setOnClickListener { view -> removeItem(position = position) }
            return
        }
        // Android 13 and later ask for the media-images permission; older versions ask for read
        // and write external storage.
        val permissions: Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                android.Manifest.permission.READ_MEDIA_IMAGES,
            )
        } else {
            arrayOf(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            )
        }
        val permissionTips: String =
            "${AppUtils.getAppName(holder.itemView.context)}需要访问您的存储、摄像头等权限,用于用户发布动态上传照片、拍摄照片等场景"

        if (item.type === ComposerMediaType.ADD) {
            holder.itemView.setOnClickListener { view ->
                val context = holder.itemView.context
                // Without permission, a dialog explains why access is needed, and its confirm
                // action opens the picker. With permission, the picker opens straight away.
                if (!PermissionUtils.hasPermissions(context, *permissions)) {
                    DialogHelper.showChooseDialog(holder.itemView.context, permissionTips, "去授权", {
                        openPicker(holder)
                    })
                    return@setOnClickListener
                }
                openPicker(holder)
            }

        }

    }


}
