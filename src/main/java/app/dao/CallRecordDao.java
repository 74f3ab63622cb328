/*
 * Room data-access interface for call_record rows. The window queries return one user's rows from
 * the two days before currentTime, newest first, and one variant keeps only rows whose call_state
 * is WAITING. getExpiredCallRecords returns the older rows for all users, and deleteCallRecords
 * can remove them. DefaultImpls fills in the current user's id when userId is omitted.
 */
package app.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.stone.destiny.network.UserInfo;
import com.stone.destiny.utils.UserManager;

import java.util.ArrayList;

import app.entity.CallRecord;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Dao
public interface CallRecordDao {
    /**
     * The cutoff is currentTime minus 172,800,000 (2*24*60*60*1000). With currentTime 200,000,000,
     * a row passes if its record_time is at least 27,200,000.
     */
    @Query(value = "SELECT * FROM call_record WHERE record_time >= :currentTime - 2*24*60*60*1000 and user_id == :userId ORDER BY record_time DESC")
    @Nullable
    CallRecord[] getAllCallRecord(long currentTime, @NotNull String userId);

    @Query(value = "SELECT * FROM call_record WHERE record_time >= :currentTime - 2*24*60*60*1000 and user_id == :userId and call_state == \"WAITING\"  ORDER BY record_time DESC")
    @Nullable
    CallRecord[] getBlockedCallRecord(long currentTime, @NotNull String userId);

    /**
     * Uses strict < against the same cutoff, so a row exactly at the cutoff counts as current, not
     * expired, and no row falls in both sets.
     */
    @Query(value = "SELECT * FROM call_record WHERE record_time < :currentTime - 2*24*60*60*1000")
    @Nullable
    CallRecord[] getExpiredCallRecords(long currentTime);

    /**
     * Needs an exact record_time match; Room returns null when no row matches and the first row
     * when several do.
     */
    @Query(value = "SELECT * FROM call_record WHERE record_time == :currentTime")
    @Nullable
    CallRecord getCallRecordByTime(long currentTime);

    /**
     * REPLACE overwrites an existing row with the same primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCallRecord(@NotNull CallRecord callRecord);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCallRecords(@NotNull ArrayList<CallRecord> callRecordList);

    @Delete()
    void deleteCallRecords(@NotNull ArrayList<CallRecord> callRecordList);

    // Default-argument helpers: a missing user id falls back to the current user's id.
    final class DefaultImpls {
        /**
         * Bit 2 of mask means userId was omitted. The id then comes from UserManager, or is the
         * empty string when no user or id is available, so the query matches only rows stored with
         * an empty user_id. A non-null handler always throws.
         */
        public static CallRecord[] getAllCallRecord$default(CallRecordDao dao, long currentTime, String userId, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getAllCallRecord");
            }
            if ((mask & 2) != 0) {
                UserInfo info = UserManager.INSTANCE.getUserInfoOrLoad();
                if (info != null) {
                    userId = info.getId();
                    if (userId == null) {
                        userId = "";
                    }
                } else {
                    userId = "";
                }
            }
            return dao.getAllCallRecord(currentTime, userId);
        }

        public static CallRecord[] getBlockedCallRecord$default(CallRecordDao dao, long currentTime, String userId, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getBlockedCallRecord");
            }
            if ((mask & 2) != 0) {
                UserInfo info = UserManager.INSTANCE.getUserInfoOrLoad();
                if (info != null) {
                    userId = info.getId();
                    if (userId == null) {
                        userId = "";
                    }
                } else {
                    userId = "";
                }
            }
            return dao.getBlockedCallRecord(currentTime, userId);
        }
    }
}
