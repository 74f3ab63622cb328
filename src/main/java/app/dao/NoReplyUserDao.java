/*
 * Room data-access interface for no_reply_user rows. It lists one user's rows, inserts with
 * replace-on-conflict, and deletes either a single row given as an entity or every row with a
 * given other_id. DefaultImpls supplies the current user's id when the caller omits it.
 */
package app.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.stone.destiny.network.UserInfo;
import com.stone.destiny.utils.UserManager;

import app.entity.NoReplyUser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Dao
public interface NoReplyUserDao {
    @Query(value = "SELECT * FROM no_reply_user WHERE user_id == :userId")
    @Nullable
    NoReplyUser[] getAllNoReplyUser(@NotNull String userId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertNoReplyUser(@NotNull NoReplyUser noReplyUser);

    /**
     * Has no user_id condition, so rows with that other_id are removed for every user.
     */
    @Query(value = "DELETE FROM no_reply_user WHERE other_id == :otherId")
    void removeNoReplyUserByOtherId(@NotNull String otherId);

    @Delete()
    void deleteNoReplyUser(@NotNull NoReplyUser noReplyUser);

    // Default-argument helper: a missing user id falls back to the current user's id.
    final class DefaultImpls {
        public static NoReplyUser[] getAllNoReplyUser$default(NoReplyUserDao dao, String userId, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getAllNoReplyUser");
            }
            // Bit 1 marks userId, the only parameter, as omitted. The id then falls back to
            // UserManager's user, or to the empty string when there is none.
            if ((mask & 1) != 0) {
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
            return dao.getAllNoReplyUser(userId);
        }
    }
}
