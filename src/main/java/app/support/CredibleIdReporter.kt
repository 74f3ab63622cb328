/*
 * Wraps the Main SDK to obtain a query ID for the app and channel, and keeps an SM2-encrypted copy
 * of that ID in memory. init must run first, because every other call reads the lateinit app and
 * the channel code that init sets.
 */
package app.support

import android.app.Application
import android.text.TextUtils

import cn.shuzilm.core.Main

import com.stone.destiny.utils.Sm2Util

object CredibleIdReporter {
    private lateinit var app: Application
    private var channelCode = ""

    private const val enabled = true

    fun init(application: Application, channelCode: String) {
        app = application
        this.channelCode = channelCode
        Main.init(app, "YOUR_SHUZILM_PUBLIC_KEY")
        Main.setConfig("cdlmt", "1")
        Main.setConfig("pkglist", "1")
    }

    fun reportCredibleId(userId: String?): String {
        return Main.getQueryID(app, channelCode, userId)
    }

    private val publicKey = "YOUR_SHUZILM_PUBLIC_KEY"
    private var encryptedCredibleId = ""

    fun requestQueryId(id: String?) {
        Main.getQueryID(app, channelCode, id, 1) {
            cacheEncryptedId(it)
        }
    }

    private fun cacheEncryptedId(credibleId: String) {
        encryptedCredibleId = Sm2Util.encryptString(credibleId, Sm2Util.defaultPublicKey)
    }

    /**
     * This returns the cached encrypted ID. When the cache is empty it fetches the ID
     * synchronously through reportCredibleId, encrypts it and stores it, so later calls reuse that
     * value unless the requestQueryId callback replaces it.
     */
    fun getCredibleId(id: String?): String {
        return if (TextUtils.isEmpty(encryptedCredibleId)) {
            encryptedCredibleId = Sm2Util.encryptString(reportCredibleId(id), Sm2Util.defaultPublicKey)
            encryptedCredibleId
        } else {
            encryptedCredibleId
        }
    }
}
