package com.brideno.live

import android.os.Looper
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.brideno.live.mvp.bean.RoomInfo
import com.brideno.live.ui.adapter.livelist.LiveListAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tang.hlcc.chuchu.registered
import tang.hlcc.chuchu.waitUntil
import java.time.Duration

/** Live rooms: the live tab's pages and its 5-minute refresh. */
@RunWith(RobolectricTestRunner::class)
class LiveTabTest : LiveRoomTestBase() {
    @Test
    fun theLiveTabLoadsTheNextPageAndRefreshesEveryFiveMinutes() {
        val hosts = (101..121).map { liveHost("13823000$it", "主播$it").first to device() }
        val ids = hosts.map { it.first }
        try {
            registered("13823000100", "M", "翻页人")
            val (main, list) = liveTab()
            val adapter = list.adapter as LiveListAdapter
            fun shown() = adapter.data.mapNotNull { (it.data as? RoomInfo)?.ownerId }.filter { it in ids }
            // Page 1: the banner row, then 20 rooms.
            assertEquals(1, adapter.data[0].type)
            assertEquals(ids.take(20), shown())

            // Scrolled to its end, the list shows its footer.
            waitUntil {
                // Frames pass, so that the list has laid out its rows before it scrolls.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                list.scrollBy(0, 100_000)
                !list.canScrollVertically(1)
            }
            // At the end the footer is pulled up, as a drag upwards ends in it; it loads page 2.
            (list.parent as SmartRefreshLayout).autoLoadMore()
            waitUntil {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                shown() == ids
            }

            // Room 101 closes; five minutes on, the tab asks again and page 1 is 102..121.
            closeRoom(hosts[0].second)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
            waitUntil { shown() == ids.drop(1) }

            // In the background the tab doesn't ask; back in front, it asks again five minutes on.
            val instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()
            instrumentation.callActivityOnPause(main)
            instrumentation.callActivityOnStop(main)
            closeRoom(hosts[1].second)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6))
            Thread.sleep(1000)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(ids.drop(1), shown())
            assertEquals(com.scwang.smart.refresh.layout.constant.RefreshState.None, (list.parent as SmartRefreshLayout).state)
            instrumentation.callActivityOnRestart(main)
            instrumentation.callActivityOnStart(main)
            instrumentation.callActivityOnResume(main)
            // The activity's own step after onResume, which resumes its fragments.
            android.app.Activity::class.java.getDeclaredMethod("onPostResume").apply { isAccessible = true }.invoke(main)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
            waitUntil { shown() == ids.drop(2) }
        } finally {
            hosts.forEach { runCatching { closeRoom(it.second) } }
        }
    }
}
