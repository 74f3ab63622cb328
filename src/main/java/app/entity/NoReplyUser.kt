/*
 * Defines the Room table no_reply_user, keyed only by otherId, so each other user has one row.
 */
package app.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "no_reply_user")
data class NoReplyUser(
    @ColumnInfo(name = "user_id")
    val userId: String,
    @PrimaryKey(autoGenerate = false)
    @ColumnInfo(name = "other_id")
    val otherId: String
)
