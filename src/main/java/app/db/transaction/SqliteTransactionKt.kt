/*
 * Runs body in a SQLite transaction, exclusive by default; a thrown exception skips
 * setTransactionSuccessful, so endTransaction in the finally block rolls the work back.
 */
package app.db.transaction

import android.database.sqlite.SQLiteDatabase

/**
 * @param exclusive true 时开启独占事务，false 时开启非独占事务
 */
inline fun <T> SQLiteDatabase.inTransaction(exclusive: Boolean = true, body: SQLiteDatabase.() -> T): T {
    if (exclusive) beginTransaction() else beginTransactionNonExclusive()
    try {
        val result = body()
        setTransactionSuccessful()
        return result
    } finally {
        endTransaction()
    }
}
