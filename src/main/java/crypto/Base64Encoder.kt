package crypto

import android.util.Base64

object Base64Encoder {
    /**
     * Standard Base64 on one line (no line breaks), so the result can sit in a JSON string.
     */
    fun encode(bytes: ByteArray): String {
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }
}
