/*
 * Shows a bottom popup whose pager holds two fragments built for the given channel name: a
 * current-wish page first and a channel-wish page second. The selected page follows the page
 * source returned by the activity-scoped RoomWishGiftViewModel. onCreate binds the layout, starts
 * observing that source and attaches the pager adapter. onDismiss removes the observer and clears
 * the binding. While the pager is past the first page, back steps one page back instead of closing
 * the popup.
 */
package com.brideno.live.ui.dialog

import androidx.fragment.app.FragmentPagerAdapter
import android.content.Context
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.brideno.live.ui.fragment.CurrentWishFragment as CurrentWishGiftDialogFragment
import com.brideno.live.ui.fragment.ChannelWishFragment as SelectWishGiftDialogFragment
import androidx.lifecycle.Observer
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import app.binding.WishGiftPagerBinding
import tang.hlcc.chuchu.R
import viewmodel.RoomWishGiftViewModel

class HostWishGiftBottomDialog(context: Context, val channelName: String) : BottomPopupView(context) {

    private var binding: WishGiftPagerBinding? = null

    /**
     * Holds a closure that unregisters the page observer. It is needed because the observer is
     * tied to the activity's lifecycle, which outlives this popup; without removal, updates would
     * keep reaching the popup after dismissal.
     */
    private var pageObserverRemover: (() -> Unit)? = null

    /**
     * Serves a fixed fragment list, so positions must stay within 0 until the list size.
     */
    class WishGiftPagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>) : FragmentPagerAdapter(fm) {
        override fun getCount(): Int = fragments.size
        override fun getItem(position: Int): Fragment = fragments[position]
    }

    companion object {
        fun show(context: Context, channelName: String) {
            // Each call builds a new dialog instance; the popup is destroyed on dismiss, and
            // tapping outside dismisses it.
            XPopup.Builder(context)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(true)
                .enableDrag(false)
                .isViewMode(true)
                .asCustom(HostWishGiftBottomDialog(context, channelName))
                .show()
        }
    }

    // 返回时先回到上一页，已在第一页时再交给父类处理
    override fun onBackPressed(): Boolean {
        // binding is null before onCreate and after onDismiss(), so back then goes straight to super.
        binding?.let {
            // For example, on page 1, back moves to page 0 with animation and consumes the event;
            // on page 0 it falls through to super.
            if (it.pager.currentItem > 0) {
                it.pager.setCurrentItem(it.pager.currentItem - 1, true)
                return true
            }
        }
        return super.onBackPressed()
    }

    override fun onCreate() {
        super.onCreate()

        // Binds the view already inflated from getImplLayoutId's layout.
        binding = WishGiftPagerBinding.bind(popupImplView)

        // Requires the popup's context to be a FragmentActivity; any other Context makes this cast
        // throw.
        val activity = context as FragmentActivity
        // Scoping the view model to the activity shares one RoomWishGiftViewModel with everything
        // else in that activity that uses activity.viewModels.
        val viewModel by activity.viewModels<RoomWishGiftViewModel>()

        val pages = viewModel.currentPage()
        val pageObserver = Observer<Int> {
            // The safe call turns late updates into no-ops once onDismiss() has cleared binding.
            binding?.pager?.setCurrentItem(it, false)
        }
        pages.observe(activity, pageObserver)
        // Captures this exact source and observer pair so onDismiss can unregister it without
        // fetching the view model again.
        pageObserverRemover = { pages.removeObserver(pageObserver) }

        val fragments = listOf(
            CurrentWishGiftDialogFragment.newInstance(channelName),
            SelectWishGiftDialogFragment.newInstance(channelName)
        )

        // The page fragments are managed by the activity's support FragmentManager.
        binding?.pager?.adapter = WishGiftPagerAdapter(activity.supportFragmentManager, fragments)

    }

    override fun onDismiss() {
        super.onDismiss()
        pageObserverRemover?.invoke()
        pageObserverRemover = null
        binding = null
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_host_wish_gift
    }

    /**
     * Reports the simple class names of both pager fragments to the popup base class.
     */
    override fun getInternalFragmentNames(): List<String> {
        return listOf(CurrentWishGiftDialogFragment::class.java.simpleName, SelectWishGiftDialogFragment::class.java.simpleName)
    }
}
