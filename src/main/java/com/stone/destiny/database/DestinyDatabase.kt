/*
 * Room database holding CallRecord and NoReplyUser tables, with one DAO for each. getDatabase
 * lazily builds one shared instance using double-checked locking over a volatile field. At schema
 * version 3 with destructive fallback, a version change that has no migration drops the stored
 * data instead of failing.
 */
package com.stone.destiny.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.dao.CallRecordDao
import app.dao.NoReplyUserDao
import app.entity.CallRecord
import app.entity.NoReplyUser

@Database(entities = [CallRecord::class,NoReplyUser::class],version = 3)
abstract class DestinyDatabase : RoomDatabase() {
    abstract fun getDao():CallRecordDao

    abstract fun getSecondDao():NoReplyUserDao

    companion object DatabaseProvider {
        @Volatile
        private var instance: DestinyDatabase? = null

        /**
         * Uses the application context so the long-lived singleton does not hold on to an
         * Activity.
         */
        private fun buildDatabase(context: Context):DestinyDatabase{
            return Room.databaseBuilder(
                    context.applicationContext,
                    DestinyDatabase::class.java,
                    "db_destiny"
            ).fallbackToDestructiveMigration().build()
        }
        fun getDatabase(context: Context):DestinyDatabase{
            var tmpInstance = instance
            if (tmpInstance == null){
                synchronized(this){
                    // Re-read under the lock because another thread may have built the database
                    // while this one waited, which would otherwise produce two instances.
                    tmpInstance = instance
                    if (tmpInstance == null){
                        tmpInstance = buildDatabase(context)
                        instance = tmpInstance
                    }
                }
            }
            return tmpInstance!!
        }
    }
}
