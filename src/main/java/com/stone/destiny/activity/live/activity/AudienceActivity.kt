/*
 * Shows live rooms to an audience as a vertical swipe pager. The room list arrives through the
 * start intent and is read in onIntentReceived. The current page index is kept in the shared
 * PagePosition holder. onRestoreState builds the pager and refresh layout only once camera and
 * microphone permissions are held; otherwise onRequestPermissionsResult calls it again after a
 * grant. Presenter results come back through showRooms, appendRooms and removeRoom. Changes that
 * replace or drop the visible room wait until that room's fragment has finished leaveRoom.
 */
package com.stone.destiny.activity.live.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.viewpager2.widget.ViewPager2
import binder.BundleHelper
import binder.ListBinder
import app.binding.RefreshPagerBinding
import call.CallManager
import com.brideno.live.mvp.bean.RoomInfo
import com.brideno.live.mvp.presenter.LiveListAudiencePresenter
import com.brideno.live.ui.adapter.RoomPagerAdapter
import com.stone.destiny.activity.BaseMvpActivity
import com.stone.destiny.utils.DialogHelper
import ui.LiveListAudienceView as AudienceView
import com.stone.destiny.utils.PermissionUtils
import host.LiveHostView
import mic.MicRoomListener as ActivityHooks
import model.ChatRoom
import paging.PagePosition
import paging.scaleTouchSlop
import app.toast.ToastUtils
import app.toast.AppUtils.getAppName
import app.view.binding.activityViewBinding

class AudienceActivity : BaseMvpActivity<LiveListAudiencePresenter>(), AudienceView, ActivityHooks,
    LiveHostView {

    private val audienceBinding: RefreshPagerBinding by activityViewBinding(BindingInflater)
    private val roomAdapter by lazy { RoomPagerAdapter(activity = this) }

    private val permissions = arrayOf(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.CAMERA,
    )

    private val requestCode = 100

    /**
     * Set in onIntentReceived and read by onRestoreState, so onIntentReceived must have run before
     * the pager is built; showRooms replaces it.
     */
    private lateinit var rooms: List<RoomInfo>

    companion object {

        private const val BUNDLE_KEY = "key_bundle"
        private const val ROOM_LIST_KEY = "room_info_list"
        private const val POSITION_KEY = "currentPosition"

        // The list goes in as a binder under ROOM_LIST_KEY inside a nested bundle, and
        // onIntentReceived reads it back with BundleHelper.takeFrom.
        fun start(context: Context, roomInfoList: ArrayList<ChatRoom>, currentPosition: Int) {
            val intent = Intent(context, AudienceActivity::class.java).apply {
                val bundle = Bundle()
                bundle.putBinder(ROOM_LIST_KEY, ListBinder(roomInfoList))
                putExtra(BUNDLE_KEY, bundle)
                putExtra(POSITION_KEY, currentPosition)
            }
            context.startActivity(intent)
        }
    }

    override fun onIntentReceived(it: Intent?) {
        // A null intent or a missing entry gives an empty list, and a missing position gives 0.
        rooms =
            (BundleHelper.takeFrom<ArrayList<RoomInfo>>(ROOM_LIST_KEY, it?.getBundleExtra(BUNDLE_KEY))
                ?: emptyList())
        val currentPosition = it?.getIntExtra(POSITION_KEY, 0) ?: 0
        // showRooms, removeRoom and onRestoreState all read this shared index to find the visible
        // page.
        PagePosition.set(currentPosition)
    }

    override fun onRestoreState(bundle: Bundle?) {
        val rationale =
            getAppName(this).toString() + "需要访问您的摄像头、麦克风等权限，用于直播连麦等场景"
        // If permissions are still missing, setup stops here and resumes from
        // onRequestPermissionsResult.
        if (!PermissionUtils.checkAndRequestPermissions(this, requestCode, rationale, *permissions))
            return
        scaleTouchSlop(audienceBinding.pager, scaleFactor = 2)
        audienceBinding.pager.run {
            // With saving disabled the pager does not restore its own page; the start page comes
            // from PagePosition instead.
            isSaveEnabled = false
            orientation = ViewPager2.ORIENTATION_VERTICAL
            adapter = roomAdapter
        }
        roomAdapter.setRooms(rooms.toMutableList())
        audienceBinding.pager.apply {
            // Keeps two pages on each side of the visible one alive.
            offscreenPageLimit = 2
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Keeps PagePosition in step with swipes so later lookups reach the visible
                    // room's fragment.
                    PagePosition.set(position)
                }
            })
        }
        audienceBinding.refreshLayout.apply {
            setEnableLoadMore(false)
            setEnableOverScrollBounce(false)
            setEnableAutoLoadMore(true)
            setOnRefreshListener {
                presenter.refresh()
            }
            setOnLoadMoreListener {
                presenter.loadNextPage()
            }
        }
        // Passing false jumps straight to the stored page without a scroll animation.
        audienceBinding.pager.setCurrentItem(PagePosition.get(), false)
        // For example, three rooms passed in set page to 1, while one or zero rooms set it to 0.
        if (rooms.size > 1) presenter.page = 1 else presenter.page = 0
    }


    override fun cleanupMemory() {
        // Uses -1 to mark that no page is current.
        PagePosition.set(-1)
        if (CallManager.isInCall() || CallManager.isCalling()) {
            CallManager.endCall()
        }
        super.cleanupMemory()
    }

    override fun showRooms(isRefresh: Boolean, list: MutableList<RoomInfo>) {
        // An empty result keeps the current rooms on screen.
        if (list.isEmpty()) return
        // The list is swapped only after the visible fragment leaves its room; if no fragment is
        // found, nothing changes. Setting the adapter again rebinds every page from index 0.
        roomAdapter.getFragment(PagePosition.get())?.leaveRoom {
            PagePosition.set(0)
            this.rooms = list
            roomAdapter.setRooms(list)
            audienceBinding.pager.adapter = roomAdapter
        }
    }

    override fun removeRoom(reason: String, roomId: String) {
        ToastUtils.showShortToast(reason)
        roomAdapter.getFragment(PagePosition.get())?.leaveRoom {
            roomAdapter.itemCount
            PagePosition.get()
            roomAdapter.itemCount

            // With three rooms and the last one visible (index 2), 2 + 1 >= 3, so the screen
            // closes. At index 0 the room is removed and the pager stays at index 0, which now
            // shows the next room.
            if (PagePosition.get() + 1 >= roomAdapter.itemCount) {
                finish()
                return@leaveRoom
            }

            roomAdapter.removeRoom(roomId)
            audienceBinding.pager.adapter = roomAdapter
            audienceBinding.pager.setCurrentItem(PagePosition.get(), false)

        }

    }

    override fun dismissLoading() {
        // Ends both indicators, whichever one was running.
        audienceBinding.refreshLayout.finishRefresh(true)
        audienceBinding.refreshLayout.finishLoadMore(true)
    }

    override fun setControlsEnabled(enable: Boolean, roomId: String) {
        audienceBinding.pager.isUserInputEnabled = !enable
        audienceBinding.refreshLayout.setEnableRefresh(!enable)
        audienceBinding.refreshLayout.setEnableOverScrollDrag(false)
    }

    override fun appendRooms(isRefresh: Boolean, list: MutableList<RoomInfo>) {
        // Appends to the end without leaving the current room.
        roomAdapter.addRooms(list)
    }

    override fun useScreenAdapt() = true
    val shouldShowToolbar: Boolean
        get() = false

    /**
     * Stateless inflater that the activityViewBinding delegate uses to create the layout binding.
     */
    private object BindingInflater : (LayoutInflater) -> RefreshPagerBinding {
        override fun invoke(inflater: LayoutInflater): RefreshPagerBinding {
            return RefreshPagerBinding.inflate(inflater)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // These window flags keep the screen on and let the activity wake the device and show over
        // the lock screen. They are added before super.onCreate.
        val flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        window.addFlags(flag)
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        super.onCreate(savedInstanceState)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, so setup restarts when that entry is granted, whatever
        // the others are.
        if ((grantResults.isNotEmpty()) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            // 许可权限授权回调
            onRestoreState(null)
        } else {
            ToastUtils.showShortToast("获取权限失败，操作无法继续执行")

            // 权限被拒绝的提示语;在此判断是否点击了"不再提醒"，如果点击了，需要自己写Dialog提示用户
            permissions.forEach { permission ->
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    DialogHelper.showChooseDialog(
                        this,
                        "该操作需要取得对应权限，否则无法继续操作",
                        "去授权",
                        { PermissionUtils.openAppSettings(this) },
                        "取消"
                    )
                    return
                }
            }
        }
    }

}
