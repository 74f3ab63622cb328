/*
 * Defines the Room table call_record, which stores one row per call with the other party's id,
 * avatar, name, gender, call type and call state.
 */
package app.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * recordTime is the primary key, so two records with the same time share one key.
 */
@Entity(tableName = "call_record")
data class CallRecord(
    @PrimaryKey(autoGenerate = false)
    @ColumnInfo(name = "record_time")
    val recordTime: Long,
    @ColumnInfo(name = "user_id")
    var userId: String = "",
    @ColumnInfo(name = "other_id")
    var otherId: String = "",
    @ColumnInfo(name = "other_avatar")
    var otherAvatar: String = "",
    @ColumnInfo(name = "other_name")
    var otherName: String = "",
    @ColumnInfo(name = "other_gender")
    var otherGender: String = "",
    @ColumnInfo(name = "call_type")
    var callType: String = "",
    @ColumnInfo(name = "call_state")
    var callState: String = "",
)
