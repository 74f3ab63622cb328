/*
 * Shows a portrait-only picker that loads the device's images or videos on a background thread,
 * groups them by folder and shows them in two RecyclerViews, one for folders and one for media.
 * Callers launch it through the companion helpers, which pass a selection ceiling and a media type
 * as extras. onCreate reads those extras in initParams before the adapters are built, then wires
 * listeners once the adapters exist. The folder map is filled off the UI thread and handed to the
 * adapters inside runOnUiThread. In single-pick mode, tapping one item returns its Uri string
 * under EXTRA_FILE and closes the picker.
 */
package stone.custom.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.stone.destiny.utils.DialogHelper
import fragments.MediaLoader
import tang.hlcc.chuchu.R
import app.gallery.ImageItemAdapter
import app.gallery.MultiSelectAdapter
import kotlin.concurrent.thread

class ImagePickerActivity : Activity() {

    /**
     * Selection ceiling taken from the launching intent; 1 means single-pick, where a tap returns
     * at once and the bottom bar is hidden.
     */
    private var maxCount = 1

    private lateinit var type: Type

    /**
     * Maps a folder name to its media Uris. The all-media key is inserted first, so LinkedHashMap
     * keeps it at the top of the folder list.
     */
    private val imagesByDirectory = LinkedHashMap<String, ArrayList<Uri>>()

    /**
     * Type label appended to the all-media key and to the header text. It is set in initParams
     * before the loader thread reads it.
     */
    private var selectedFolder: String = ""

    private lateinit var directoryAdapter: ImageItemAdapter

    private lateinit var imageAdapter: MultiSelectAdapter

    companion object {
        private const val EXTRA_CEILING = "ceiling"

        private const val EXTRA_TYPE = "type"

        const val EXTRA_FILE = "file"

        /**
         * The extras written here are read back in initParams, and the type travels as a
         * Serializable enum. The result arrives in the caller's onActivityResult under
         * requestCode.
         */
        fun start(activity: Activity, ceiling: Int = 1, type: Type, requestCode: Int) {
            val starter = Intent(activity, ImagePickerActivity::class.java)
            starter.putExtra(EXTRA_CEILING, ceiling)
            starter.putExtra(EXTRA_TYPE, type)
            activity.startActivityForResult(starter, requestCode)
            activity.overridePendingTransition(R.anim.picker_open_enter, R.anim.picker_open_exit)
        }

        /**
         * Works like start, but the fragment issues the request so the result is delivered to it.
         * The activity still supplies the opening animation.
         */
        fun startFromFragment(
            activity: Activity,
            fragment: Fragment,
            ceiling: Int = 1,
            type: Type,
            requestCode: Int
        ) {
            val starter = Intent(activity, ImagePickerActivity::class.java)
            starter.putExtra(EXTRA_CEILING, ceiling)
            starter.putExtra(EXTRA_TYPE, type)
            fragment.startActivityForResult(starter, requestCode)
            activity.overridePendingTransition(R.anim.picker_open_enter, R.anim.picker_open_exit)
        }
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    private fun onPreviewClick(view: View) {
    }

    private fun onConfirmClick(view: View) {
    }

    /**
     * Must run after setupRecyclerViews because both adapters are lateinit. Confirm and preview
     * start unclickable until the count listener sees a selection.
     */
    fun bindListeners() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            onCloseClick(it)
        }

        findViewById<TextView>(R.id.tv_directory).setOnClickListener {
            onDirectoryToggleClick(it)
        }

        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            onConfirmClick(it)
        }
        findViewById<TextView>(R.id.tv_confirm).setClickable(false)

        findViewById<TextView>(R.id.tv_preview).setOnClickListener {
            onPreviewClick(it)
        }
        findViewById<TextView>(R.id.tv_preview).setClickable(false)

        // Picking a folder swaps the grid to a copy of that folder's list and shows its name in
        // the header. It then simulates a header click, which collapses the open folder panel
        // through onDirectoryToggleClick.
        directoryAdapter.setListener { data ->
            val items =
                imagesByDirectory[data] ?: return@setListener
            imageAdapter.resetItems(ArrayList(items))
            findViewById<TextView>(R.id.tv_directory).text = data
            findViewById<TextView>(R.id.tv_directory).callOnClick()
        }

        // Counts appear in the labels only in multi-pick mode. For example, with maxCount 9 and
        // three items selected the buttons read 确定(3/9) and 预览(3). Clickability and white versus
        // gray text follow count > 0 in both modes.
        imageAdapter.setCountListener { count ->
            if (maxCount > 1) {
                if (count > 0) {
                    findViewById<TextView>(R.id.tv_confirm).text =
                        "确定($count/$maxCount)"
                    findViewById<TextView>(R.id.tv_preview).text =
                        "预览($count)"
                } else {
                    findViewById<TextView>(R.id.tv_confirm).text = "确定"
                    findViewById<TextView>(R.id.tv_preview).text = "预览"
                }
            }
            if (count > 0) {
                findViewById<TextView>(R.id.tv_confirm).setClickable(true)
                findViewById<TextView>(R.id.tv_preview).setClickable(true)

                findViewById<TextView>(R.id.tv_confirm).setTextColor(ResourcesCompat.getColor(resources, android.R.color.white, null))
                findViewById<TextView>(R.id.tv_preview).setTextColor(ResourcesCompat.getColor(resources, android.R.color.white, null))
            } else {
                findViewById<TextView>(R.id.tv_confirm).setClickable(false)
                findViewById<TextView>(R.id.tv_preview).setClickable(false)

                findViewById<TextView>(R.id.tv_confirm).setTextColor(ResourcesCompat.getColor(resources, android.R.color.darker_gray, null))
                findViewById<TextView>(R.id.tv_preview).setTextColor(ResourcesCompat.getColor(resources, android.R.color.darker_gray, null))
            }
        }

        // Only single-pick mode acts on a tap: the Uri is returned as a string and the activity
        // closes through the overridden finish.
        imageAdapter.setItemListener {
            if (maxCount <= 1) {
                val data = Intent()
                data.putExtra(EXTRA_FILE, it.toString())
                setResult(RESULT_OK, data)
                finish()
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_image_picker)
        // Order matters. initParams sets maxCount, type and selectedFolder, which
        // setupRecyclerViews needs for the adapter and the loader thread. bindListeners then needs
        // the adapters that setupRecyclerViews creates.
        initParams()
        setupRecyclerViews()
        bindListeners()
    }

    fun setupRecyclerViews() {
        directoryAdapter = ImageItemAdapter(this)
        findViewById<RecyclerView>(R.id.rv_directory).apply {
            adapter = directoryAdapter
        }

        imageAdapter = MultiSelectAdapter(this, maxCount)
        findViewById<RecyclerView>(R.id.rv_image).apply {
            adapter = imageAdapter
        }

        DialogHelper.showLoadingDialog(this, "读取中...", true)
        // The media query runs on a plain thread to keep it off the UI thread. The loading dialog
        // is dismissed only once the results are posted back.
        thread {
            val images: ArrayList<Pair<String, Uri>> = when (type) {
                Type.IMAGE -> MediaLoader.loadImages(this)
                Type.VIDEO -> MediaLoader.loadVideos(this)
            }
            Log.e("", "")
            // Worked example for VIDEO: entries (Camera, u1), (DCIM, u2), (Camera, u3) give 全部视频
            // -> [u1, u2, u3], Camera -> [u1, u3] and DCIM -> [u2].
            imagesByDirectory["全部${selectedFolder}"] = ArrayList(images.map { it.second })
            for (image in images) {
                val key = image.first
                // Appends to an existing folder list, or creates one for the first Uri seen in
                // that folder.
                imagesByDirectory[key]?.add(image.second) ?: run {
                    imagesByDirectory[key] = arrayListOf(image.second)
                }
            }
            runOnUiThread {
                DialogHelper.dismissLoadingDialog()
                // Each folder becomes (name, first Uri as cover, count), so the example above
                // yields (全部视频, u1, 3), (Camera, u1, 2) and (DCIM, u2, 1). An empty list gets
                // Uri.EMPTY as its cover.
                directoryAdapter.resetItems(ArrayList(imagesByDirectory.entries.map { entry ->
                    Triple(
                        entry.key,
                        if (entry.value.size == 0) Uri.EMPTY else entry.value[0],
                        entry.value.size
                    )
                }))
                // The grid opens on the all-media list, which matches the header text set in
                // initParams.
                val imageItems = imagesByDirectory["全部${selectedFolder}"] ?: return@runOnUiThread
                imageAdapter.resetItems(imageItems)
            }
        }
    }

    fun initParams() {
        ImmersionBar.with(this).apply {
            fitsSystemWindows(true)
            statusBarColor(R.color.picker_bar)
            navigationBarColor(R.color.picker_bar)
            statusBarDarkFont(false)
            navigationBarDarkIcon(false)
            init()
        }

        maxCount = intent.getIntExtra(EXTRA_CEILING, 1)
        // The cast requires the extra to be present, so launch only through start or
        // startFromFragment.
        type = intent.getSerializableExtra(EXTRA_TYPE) as Type
        // Single-pick mode hides confirm and the bottom bar because a tap already returns the
        // result.
        if (maxCount == 1) {
            findViewById<TextView>(R.id.tv_confirm).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_bottom).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_confirm).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_bottom).visibility = View.VISIBLE
        }
        selectedFolder = when (type) {
            Type.IMAGE -> "图片"
            Type.VIDEO -> "视频"
        }

        findViewById<TextView>(R.id.tv_directory).text = "全部${selectedFolder}"
    }

    /**
     * Toggles the folder panel. The mask's visibility stands for the open state, and the arrow
     * drawable, mask and folder list are flipped together.
     */
    private fun onDirectoryToggleClick(view: View) {
        if (findViewById<View>(R.id.view_directory_mask).visibility == View.VISIBLE) {
            findViewById<TextView>(R.id.tv_directory).setCompoundDrawablesRelativeWithIntrinsicBounds(
                null, null, ResourcesCompat.getDrawable(resources, R.drawable.ic_directory_collapsed, null), null
            )
            findViewById<View>(R.id.view_directory_mask).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_directory).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_directory).setCompoundDrawablesRelativeWithIntrinsicBounds(
                null, null, ResourcesCompat.getDrawable(resources, R.drawable.ic_directory_expanded, null), null
            )
            findViewById<View>(R.id.view_directory_mask).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_directory).visibility = View.VISIBLE
        }
    }

    enum class Type {
        IMAGE,
        VIDEO
    }

    /**
     * Closing through the close button or the single-pick result path plays the picker's closing
     * animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.picker_close_enter, R.anim.picker_close_exit)
    }
}
