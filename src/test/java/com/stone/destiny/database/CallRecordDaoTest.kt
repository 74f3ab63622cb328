/*
 * Checks the call-record queries of the app database against one fixed timeline: four records are
 * inserted around a chosen "now", then the per-user list, the unanswered list and the expired list
 * are read back. Every database call runs on a worker thread through offMain. The asserted results
 * pin the two-day window's inclusive boundary and the newest-first order.
 */
package com.stone.destiny.database

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.entity.CallRecord
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors

/** Call records as the call screens keep them: a two-day window per user, and the unanswered ones apart. */
@RunWith(RobolectricTestRunner::class)
class CallRecordDaoTest {
    /**
     * Submits the block to a new single-thread executor and blocks on get(), so the caller gets
     * the value back. A thrown exception comes back wrapped in an ExecutionException.
     */
    private fun <T> offMain(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    @Test
    fun recordsOfTheLastTwoDaysOfOneUserAreListedNewestFirst() {
        val dao = DestinyDatabase.getDatabase(ApplicationProvider.getApplicationContext<Context>()).getDao()
        // now is 10 days in ms (864,000,000); twoDays is 172,800,000. The records sit at
        // now-twoDays-1, exactly now-twoDays, now-5 and now-3.
        val now = 10L * 24 * 60 * 60 * 1000
        val twoDays = 2L * 24 * 60 * 60 * 1000
        offMain {
            dao.insertCallRecord(CallRecord(now - twoDays - 1, userId = "u1", callState = "WAITING"))
            dao.insertCallRecord(CallRecord(now - twoDays, userId = "u1", callState = "WAITING"))
            dao.insertCallRecord(CallRecord(now - 5, userId = "u1", callState = "ANSWERED"))
            dao.insertCallRecord(CallRecord(now - 3, userId = "u2", callState = "WAITING"))
        }
        // The window is inclusive: now-twoDays stays, and the record 1 ms older drops out. u2's
        // record is filtered out by user, and the list is newest first (now-5 before now-twoDays).
        assertEquals(listOf(now - 5, now - twoDays), offMain { dao.getAllCallRecord(now, "u1")!!.map { it!!.recordTime } })
        // Only u1's WAITING record inside the window counts as unanswered; the ANSWERED one at
        // now-5 does not.
        assertEquals(listOf(now - twoDays), offMain { dao.getBlockedCallRecord(now, "u1")!!.map { it!!.recordTime } })
        // Expiry is not per user: only the record just outside the two-day window comes back.
        assertEquals(listOf(now - twoDays - 1), offMain { dao.getExpiredCallRecords(now)!!.map { it!!.recordTime } })
    }
}
