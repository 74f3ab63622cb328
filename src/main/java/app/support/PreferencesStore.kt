/*
 * Reads and writes single values in named SharedPreferences files, which it opens from the
 * application instance; the default file is default_info. Each put runs its own androidx edit
 * block, which applies asynchronously, so the writes are not batched together. getPrefs only
 * builds a per-user file name that callers can pass as name.
 */
package app.support

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit

import com.stone.destiny.DestinyApplication
import com.stone.destiny.utils.UserManager

object PreferencesStore {

    const val DEBUG_NAME = "debug_info"
    private const val DEFAULT_NAME = "default_info"

    fun putInt(key: String, value: Int, name: String = DEFAULT_NAME) {
        prefs(name).edit {
            putInt(key, value)
        }
    }

    fun putLong(key: String, value: Long, name: String = DEFAULT_NAME) {
        prefs(name).edit {
            putLong(key, value)
        }
    }

    fun putBoolean(key: String, value: Boolean, name: String = DEFAULT_NAME) {
        prefs(name).edit {
            putBoolean(key, value)
        }
    }

    fun putString(key: String, value: String, name: String = DEFAULT_NAME) {
        prefs(name).edit {
            putString(key, value)
        }
    }

    fun getInt2(key: String, defaultValue: Int = 0, name: String = DEFAULT_NAME): Int {
        return prefs(name).getInt(key, defaultValue)
    }

    fun getLong2(key: String, defaultValue: Long = -1, name: String = DEFAULT_NAME): Long {
        return prefs(name).getLong(key, defaultValue)
    }

    fun getBoolean2(key: String, defaultValue: Boolean = false, name: String = DEFAULT_NAME): Boolean {
        return prefs(name).getBoolean(key, defaultValue)
    }

    fun getString2(key: String, defValue: String = "", name: String = DEFAULT_NAME): String {
        // getString returns defValue when the key is absent, and toString gives the Kotlin caller
        // a non-null String.
        return prefs(name).getString(key, defValue).toString()
    }

    fun clear2(name: String) {
        prefs(name).edit { clear() }
    }

    private fun prefs(name: String): SharedPreferences {
        return DestinyApplication.getInstance().getSharedPreferences(
            name,
            Context.MODE_PRIVATE
        )
    }

    /**
     * If no user info can be loaded, the id defaults to empty, so every such caller gets the same
     * name, user_info_. For an id of 42 the name is user_info_42.
     */
    fun getPrefs(id: String = UserManager.getUserInfoOrLoad()?.id ?: ""): String = "user_info_$id"

}
