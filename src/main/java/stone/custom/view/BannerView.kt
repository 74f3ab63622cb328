/*
 * Shows one image fragment per URL pair inside a FrameLayout, using a ViewPager that can loop by
 * adding a copy page at each end. The setters store URLs, the fragment manager, the timing and the
 * interpolator. The first setLoop call then builds the pager, attaches the adapter, the page
 * listener and the scroller, and selects the starting page. The page listener maps pager positions
 * back to real URL indices, and when scrolling goes idle it jumps from a copy page to the matching
 * real page without animation. AutoScrollTask reposts itself and advances one page per interval
 * unless the banner is paused, being dragged, or scrolled recently.
 */
package stone.custom.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import tang.hlcc.chuchu.R
import app.fragments.FragmentCallbacks
import app.gallery.ViewPagerScroller

class BannerView : FrameLayout{

    private var loop = false
    private var paused = false
    /**
     * Real URL index, not a pager position. setInitialItem only accepts it while it is inside the
     * current bannerUrls, so URLs must be set first.
     */
    private var initItemIndex = 0
    /**
     * Read from XML. initViewPager throws for any value other than the two BannerConstants values.
     */
    private var orientation = 0
    private lateinit var viewPager: ViewPager
    private lateinit var onPageChangeListener: BannerPageChangeListener
    private lateinit var bannerScroller: ViewPagerScroller
    /**
     * Called with the real index (0 until size-1) and that index's pair, never with a raw loop
     * position.
     */
    private var pageSelectedListener: ((Int, Pair<String, String>) -> Unit)? = null

    /**
     * The same list instance is handed to each adapter. setUrls clears and refills it in place.
     */
    private val bannerUrls = ArrayList<Pair<String, String>>()
    private var intervalMillis = 4_000           // 自动滚动间隔（毫秒）
    var scrollDuration = 1_000
    /**
     * A single instance, so startAutoScroll and stopAutoScroll post and remove the same Runnable.
     */
    private val autoScrollTask = AutoScrollTask(this)
    /**
     * Read only in initScroller, so a change made after the pager is built does not affect the
     * scroller.
     */
    var interpolatorType: InterpolatorType = InterpolatorType.LINEAR
    private var fragmentManager: FragmentManager? = null

    interface BannerConstants {
        companion object {
            /** 可滚动方向 */
            const val ORIENTATION_HORIZONTAL = 0
            const val ORIENTATION_VERTICAL = 1
        }
    }

    enum class InterpolatorType {
        LINEAR,             // 匀速
        ACCELERATE,         // 加速
        DECELERATE,         // 减速
        ACCELERATE_DECELERATE // 加速再减速
    }

    /**
     * In loop mode the pager positions run from 0 to itemCount+1. Positions 0 and itemCount+1 are
     * copies of the last and first real pages.
     */
    open class BannerPageChangeListener (
        private val viewPager: ViewPager,
        var itemCount: Int,
        var isLoop: Boolean
    ) : ViewPager.OnPageChangeListener {
        var currentPosition = 0
        var lastScrollTime: Long = 0            // 上一次滑动时间戳
            private set
        var isDragging = false                  // 是否处于手动拖动状态
            private set

        override fun onPageScrollStateChanged(state: Int) {
            when (state) {
                ViewPager.SCROLL_STATE_DRAGGING -> isDragging = true
                // With 3 URLs the pager has positions 0 to 4. Settling idle on 4 jumps to 1, and
                // on 0 jumps to 3. The jump has no animation, so the move is not seen.
                ViewPager.SCROLL_STATE_IDLE -> {
                    if (!isLoop) return
                    if (currentPosition == 0) { // 无缝滚动
                        viewPager.setCurrentItem(itemCount, false)
                    } else if (currentPosition == itemCount + 1) {
                        viewPager.setCurrentItem(1, false)
                    }
                }
                // Settling ends the drag and stamps the time. AutoScrollTask waits until 2000 ms
                // have passed after this stamp.
                ViewPager.SCROLL_STATE_SETTLING -> {
                    isDragging = false
                    lastScrollTime = System.currentTimeMillis()
                }
            }
        }

        override fun onPageSelected(position: Int) {
            currentPosition = position
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            // 页面滚动中回调（可选）
        }

    }

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.BannerView)
        orientation = ta.getInteger(
            R.styleable.BannerView_orientation,
            BannerConstants.ORIENTATION_HORIZONTAL
        )
        ta.recycle()
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(context, attrs)
    }

    private fun attachAdapter() {
        fragmentManager?.let {
            viewPager.adapter = BannerPagerAdapter(it, loop, bannerUrls)
        }
    }

    private fun attachPageListener() {
        // Adds two things to the base listener: switching the scroller duration, and mapping each
        // pager position to a real index for pageSelectedListener.
        val pageChangeListener = object : BannerPageChangeListener(viewPager, bannerUrls.size, loop) {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // The isInitialized checks are needed because bannerScroller stays unset when
                // initScroller lands in its catch block.
                if (state == ViewPager.SCROLL_STATE_IDLE && this@BannerView::bannerScroller.isInitialized) {
                    bannerScroller.setDuration(scrollDuration)
                }
                if (state == ViewPager.SCROLL_STATE_DRAGGING && this@BannerView::bannerScroller.isInitialized) {
                    // A drag uses 1000 ms. Reaching idle restores the configured scrollDuration.
                    bannerScroller.setDuration(1000)
                }
            }
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Uses currentPosition, which super has just set. With 3 URLs: position 0 gives 2,
                // position 4 gives 0, and position 2 gives 1.
                val newPosition = if (isLoop && currentPosition == 0) {
                    itemCount - 1
                } else if (isLoop && currentPosition == itemCount + 1) {
                    0
                } else if (isLoop) {
                    position - 1
                } else {
                    position
                }
                pageSelectedListener?.let {
                    it(newPosition, bannerUrls[newPosition])
                }
            }
        }

        onPageChangeListener = pageChangeListener
        viewPager.addOnPageChangeListener(pageChangeListener)
    }

    private fun initScroller() {
        val interpolator = InterpolatorProvider.getInstance().createInterpolator(interpolatorType)
        try {
            // 通过反射访问sInterpolator
            val field = ViewPager::class.java.getDeclaredField("sInterpolator")
            field.isAccessible = true
            val scroller = ViewPagerScroller(context, interpolator, scrollDuration)
            scroller.attachTo(viewPager)
            bannerScroller = scroller
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * In loop mode every branch selects initItemIndex+1, which is the real page's pager position.
     * With 3 URLs, index 0 gives 1 and index 2 gives 3.
     */
    private fun selectInitialItem() {
        if (loop) {
            if (initItemIndex == 0) {
                viewPager.setCurrentItem(1)
            } else if (initItemIndex == bannerUrls.size - 1) {
                viewPager.setCurrentItem(bannerUrls.size)
            } else {
                viewPager.setCurrentItem(initItemIndex + 1)
            }

        } else {
            // The listener is called directly only when the pager will not report the page
            // through its own page-selected callback.
            pageSelectedListener?.let{
                if (viewPager.adapter == null || viewPager.currentItem == initItemIndex) {
                    it(initItemIndex, bannerUrls[initItemIndex])
                }
            }
            // Setting the item after the direct call lets the pager's own callback report the page
            // whenever the page actually changes.
            viewPager.currentItem = initItemIndex
        }
    }

    private fun initViewPager() {
        viewPager = when (orientation) {
            BannerConstants.ORIENTATION_HORIZONTAL -> {
                ViewPager(context)
            }

            BannerConstants.ORIENTATION_VERTICAL -> {
                // The pager's horizontal paging logic handles vertical swipes: touch coordinates
                // are swapped, and the transformer redraws the horizontal offset as a vertical
                // one.
                object : ViewPager(context) {
                    init {
                        // 设置垂直滚动动画
                        setPageTransformer(true) { page, position ->
                            transformPage(page, position)
                        }
                    }

                    private fun transformPage(page: View, position: Float) {
                        if (position <= 1) {
                            page.alpha = 1F
                            // Cancels the horizontal offset the pager applies. At position 0.5 the
                            // page stays in line horizontally and sits half its height lower.
                            page.translationX = page.width * -position // 水平方向平移
                            page.translationY = position * page.height // 垂直方向平移
                        } else {
                            page.alpha = 0F
                        }
                    }

                    // 事件坐标交换
                    private fun swapXY(ev: MotionEvent): MotionEvent {            // 将垂直事件坐标映射为水平
                        val width = width.toFloat()
                        val height = height.toFloat()
                        // Each axis is rescaled into the other's range. In a 200x100 view, (50,40)
                        // becomes (80,25), and swapping again gives back (50,40).
                        ev.setLocation((ev.y / height) * width, (ev.x / width) * height)// 坐标调换
                        return ev
                    }

                    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
                        // The event is changed in place, so the second swap brings it back to its
                        // original coordinates.
                        val intercepted = super.onInterceptTouchEvent(swapXY(ev))
                        swapXY(ev) // 恢复坐标供父类使用
                        return intercepted
                    }

                    @SuppressLint("ClickableViewAccessibility")
                    override fun onTouchEvent(ev: MotionEvent): Boolean {    // 事件处理与拦截逻辑一致
                        return super.onTouchEvent(swapXY(ev))
                    }
                }
            }

            else -> {                        // 不支持的方向
                throw Exception("Orientation error! ")
            }
        }
        // The fragment adapter places its fragments into the container by view id, so the pager
        // needs an id.
        viewPager.id = View.generateViewId()    // 生成唯一ID

        viewPager.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        // Index 0 puts the pager beneath any other children of the banner.
        addView(viewPager, 0)
        attachAdapter()
        // The listener is built from bannerUrls.size and loop as they are at this moment. setUrls
        // and setLoop update these values later.
        attachPageListener()
        initScroller()
    }

    fun setIntervalMillis(millis: Int): BannerView {
        this.intervalMillis = millis
        return this
    }
    /**
     * pos is a pager position. In loop mode a copy position is moved onto its real page: with 3
     * URLs, 0 becomes 1 and 4 becomes 3.
     */
    fun setCurrentItem(pos: Int, smoothScroll: Boolean) {
        var position = pos
        if (loop) {
            if (position == 0) {
                position = 1
            } else if (position == bannerUrls.size + 1) {
                position = bannerUrls.size
            }
        }

        viewPager.setCurrentItem(position, smoothScroll)
    }

    fun setFragmentListener(listener: (Fragment, String) -> Unit): BannerView {
        FragmentCallbacks.getInstance().setStringCallback(listener)
        return this
    }

    fun setPageSelectedListener(listener: (Int, Pair<String, String>) -> Unit): BannerView {
        pageSelectedListener = listener
        return this
    }

    /**
     * The first call builds the whole pager. Later calls replace the adapter so that its page
     * count matches the new loop flag.
     */
    fun setLoop(isLoop: Boolean) {
        loop = isLoop
        if (!this::viewPager.isInitialized) {
            initViewPager()
        } else {
            attachAdapter()
            onPageChangeListener.isLoop = loop
            viewPager.adapter?.notifyDataSetChanged()
        }
        // Keeps every page alive, including the two copy pages. With 3 URLs in loop mode the limit
        // is 5.
        viewPager.offscreenPageLimit = bannerUrls.size + if(loop) 2 else 0
        selectInitialItem()
    }

    fun startAutoScroll() {
        // Only a looping banner scrolls by itself.
        if (loop) postDelayed(autoScrollTask, intervalMillis.toLong())
    }

    fun stopAutoScroll() {
        if (loop) removeCallbacks(autoScrollTask)
    }

    class AutoScrollTask(
        private val bannerView: BannerView
    ) : Runnable {
        override fun run() {
            val now = System.currentTimeMillis()
            val pageChangeListener = bannerView.onPageChangeListener
            // True when more than 2000 ms have passed since the last SETTLING state.
            val isRecentScroll = now - pageChangeListener.lastScrollTime > 2000
            if (!bannerView.paused &&                                               // 非暂停状态
                bannerView.loop &&                                                  // 允许循环
                !bannerView.onPageChangeListener.isDragging &&                      // 非拖动状态
                isRecentScroll                                                      // 最近未手动滑动
            ) {
                // Advancing past the last real page lands on the copy page, and the listener's
                // idle handling then jumps back to position 1.
                bannerView.viewPager.setCurrentItem(
                    bannerView.viewPager.currentItem + 1
                )
                val currentItem = bannerView.viewPager.currentItem
            }
            // Reposted on every run, whether or not the pager advanced, so the checks repeat each
            // interval.
            bannerView.viewPager.postDelayed(
                this,
                bannerView.intervalMillis.toLong()
            )
        }
    }

    class BannerPagerAdapter(
        fm: FragmentManager,
        private val loop: Boolean,
        private val urls: ArrayList<Pair<String, String>>
    ) : FragmentStatePagerAdapter(fm, 1) { // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT

        private val fragmentCache = HashMap<Int, ImageFragment>()
        /**
         * Both counts are fixed when the adapter is built, so a changed URL list needs a new
         * adapter, which attachAdapter provides.
         */
        private val urlCount: Int = urls.size
        private val itemCount: Int = if (loop) urlCount + 2 else urlCount

        init {
            fragmentCache.clear()           // 清除旧缓存
        }

        /**
         * Returning null means the pager restores no saved fragment state.
         */
        override fun saveState(): Parcelable? = null
        override fun getCount(): Int = itemCount
        override fun getItem(position: Int): Fragment {
            val realPosition = when {
                // Same mapping as the page listener: the copy pages show the last and first URLs.
                loop && position == 0 -> urlCount - 1           // 假头尾映射真尾部
                loop && position == urlCount + 1 -> 0           // 假尾尾映射真头部
                loop -> position - 1                            // 真数据索引
                else -> position
            }
            val url = urls[realPosition]
            // Fragments are cached by pager position, so a copy page and its real page each get
            // their own fragment.
            return fragmentCache[position] ?: ImageFragment
                .newInstance(url).also {
                    fragmentCache[position] = it
                }
        }
    }

    class InterpolatorProvider {

        fun createInterpolator(type: InterpolatorType): Interpolator = when (type) {
            InterpolatorType.LINEAR -> LinearInterpolator()
            InterpolatorType.ACCELERATE -> AccelerateInterpolator()
            InterpolatorType.DECELERATE -> DecelerateInterpolator()
            InterpolatorType.ACCELERATE_DECELERATE ->
                AccelerateDecelerateInterpolator()
        }

        companion object {
            @Volatile
            private var instance: InterpolatorProvider? = null

            // 线程安全的单例
            fun getInstance(): InterpolatorProvider {
                // Double-checked locking. The volatile field and the second null check inside
                // synchronized make sure only one instance is ever created.
                return instance ?: synchronized(this) {
                    instance ?: InterpolatorProvider().also { instance = it }
                }
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
    // 通知父视图不要拦截事件
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }

    fun getViewPager(): ViewPager {
        return viewPager
    }

    fun addOnPageChangeListener(
        onPageChangeListener: ViewPager.OnPageChangeListener
    ): BannerView {
        if (this::viewPager.isInitialized) {
            viewPager.addOnPageChangeListener(onPageChangeListener)
        }
        return this
    }

    fun scrollPrevious() {
        if (viewPager.currentItem != 0) {
            viewPager.setCurrentItem(viewPager.currentItem - 1)
        }
        // Once the scroll has had scrollDuration to finish, landing on copy page 0 is moved to the
        // real last page.
        postDelayed({ wrapToLast(this) }, scrollDuration.toLong())
    }

    fun scrollNext() {
        // Without looping, the last page is the end, so the pager does not move.
        if (!loop && viewPager.currentItem == bannerUrls.size - 1) {
        } else {
            viewPager.setCurrentItem(viewPager.currentItem + 1)
        }
        postDelayed({ wrapToFirst(this) }, scrollDuration.toLong())
    }

    // 如果viewPager.currentPos == 0，无缝切换到bannerUrls.size
    companion object {
        /**
         * Moves from copy position 0 to the real last page (position size) without animation.
         */
        private fun wrapToLast(bannerView: BannerView) {
            if (!bannerView.loop) return
            if (bannerView.viewPager.currentItem == 0) {
                bannerView.viewPager.setCurrentItem(bannerView.bannerUrls.size, false)
            }
        }
        /**
         * Moves from copy position size+1 to the real first page (position 1) without animation.
         */
        private fun wrapToFirst(bannerView: BannerView) {
            if (!bannerView.loop) return
            if (bannerView.viewPager.currentItem == bannerView.bannerUrls.size + 1) {
                bannerView.viewPager.setCurrentItem(1, false)
            }
        }
    }

    // 暂停控制
    fun setPaused(isPaused: Boolean) {
        this.paused = isPaused
    }

    fun setImageLoader(load: (Fragment, ImageView, String) -> Unit): BannerView {
        FragmentCallbacks.getInstance().setImageCallback(load)
        return this
    }

    fun setUrls(urlPairs: List<Pair<String, String>>): BannerView {
        bannerUrls.clear()
        bannerUrls.addAll(urlPairs)
        if (this::viewPager.isInitialized) {
            attachAdapter()
            // Keeps the listener's copy-page positions in step with the new list size.
            onPageChangeListener.itemCount = bannerUrls.size
        }
        return this
    }

    fun setScrollDuration(duration: Int): BannerView {
        scrollDuration = duration
        return this
    }

    fun setFragmentManager(fm: FragmentManager?): BannerView {
        fragmentManager = fm
        return this
    }

    fun setInitialItem(index: Int): BannerView {
        // An out-of-range index is ignored and the previous index is kept.
        if(index>=0 && index<bannerUrls.size)
            initItemIndex = index
        return this
    }

    fun setInterpolatorType(type: InterpolatorType): BannerView {
        interpolatorType = type
        return this
    }
}
