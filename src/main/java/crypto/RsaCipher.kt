/*
 * Wraps RSA operations behind companion functions that share one lazily created instance, whose
 * constructor generates a 2048-bit key pair and keeps both halves as Base64 strings. Encryption
 * and decryption parse a caller-supplied Base64 key, run RSA with PKCS#1 padding and pass the
 * bytes through TextFormatter. Signing always uses the instance's own private key, so a signature
 * verifies against the string getPublicKeyString returns.
 */
package crypto

import android.util.Base64
import com.stone.destiny.utils.TextFormatter
import kotlin.text.Charsets
import java.security.Key
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

class RsaCipher {

    companion object {
        private const val KEY_SIZE = 2048
        private const val KEY_ALGORITHM = "RSA"
        private const val SIGNATURE_ALGORITHM = "SHA256WithRSA"
        private const val CIPHER_TRANSFORMATION = "RSA/ECB/PKCS1Padding"

        /**
         * Volatile so a thread reading outside the lock in obtainInstance sees a fully constructed
         * instance.
         */
        @Volatile
        private var instance: RsaCipher? = null

        /**
         * The second null check inside synchronized stops two threads that both saw null from each
         * generating a key pair, which would leave earlier public keys unable to verify later
         * signatures.
         */
        private fun obtainInstance(): RsaCipher {
            return instance ?: synchronized(this) {
                instance ?: RsaCipher().also { instance = it }
            }
        }

        /**
         * secretKey must be Base64 of a PKCS#8 key and cipherText in the form
         * TextFormatter.hexToBytes reads; a mismatched key throws from doFinal.
         */
        fun decryptByPrivateKey(cipherText: String, secretKey: String): String {
            val privateKey: PrivateKey = obtainInstance().parsePrivateKey(secretKey)
            return obtainInstance().decryptString(cipherText, privateKey)
        }

        fun decryptByPublicKey(cipherText: String, secretKey: String): String {
            val publicKey: PublicKey = obtainInstance().parsePublicKey(secretKey)
            return obtainInstance().decryptString(cipherText, publicKey)
        }

        fun encryptByPrivateKey(plainText: String, secretKey: String): String {
            val privateKey: PrivateKey = obtainInstance().parsePrivateKey(secretKey)
            return obtainInstance().encryptString(plainText, privateKey)
        }

        /**
         * With a 2048-bit key and PKCS#1 padding at most 245 bytes of UTF-8 fit in one block;
         * doFinal throws on longer input.
         */
        fun encryptByPublicKey(plainText: String, secretKey: String): String {
            val publicKey: PublicKey = obtainInstance().parsePublicKey(secretKey)
            return obtainInstance().encryptString(plainText, publicKey)
        }

        fun getPrivateKeyString(): String {
            return obtainInstance().privateKey
        }

        fun signContent(content: String): String {
            return obtainInstance().createSignature(content)
        }

        fun getPublicKeyString(): String {
            return obtainInstance().publicKey
        }
    }

    /**
     * Base64 without line breaks of the PKCS#8 and X.509 encodings, the forms parsePrivateKey and
     * parsePublicKey decode.
     */
    private val privateKey: String
    private val publicKey: String

    /**
     * Runs once per instance, so the key pair lasts as long as the shared instance.
     */
    init {
        val generator = KeyPairGenerator.getInstance(KEY_ALGORITHM).apply {
            initialize(KEY_SIZE)
        }
        val keyPair = generator.genKeyPair()
        privateKey = Base64.encodeToString(keyPair.private.encoded, Base64.NO_WRAP)
        publicKey = Base64.encodeToString(keyPair.public.encoded, Base64.NO_WRAP)
    }

    private fun encryptString(plainText: String, secretKey: Key): String {
        val cipher = initCipher2(Cipher.ENCRYPT_MODE, secretKey)
        val byteArray = cipher.doFinal(plainText.toByteArray(Charsets.UTF_8))
        return TextFormatter.bytesToHex(byteArray)
    }

    private fun decryptString(cipherText: String, secretKey: Key): String {
        val cipher = initCipher2(Cipher.DECRYPT_MODE, secretKey)
        val byteArray = cipher.doFinal(TextFormatter.hexToBytes(cipherText))
        return String(byteArray, Charsets.UTF_8)
    }

    private fun parsePrivateKey(secretKey: String): PrivateKey {
        val secretKeyBytes = Base64.decode(secretKey, Base64.NO_WRAP)
        val pkcs8 = PKCS8EncodedKeySpec(secretKeyBytes)
        return KeyFactory.getInstance(KEY_ALGORITHM).generatePrivate(pkcs8)
    }

    private fun parsePublicKey(secretKey: String): PublicKey {
        val secretKeyBytes = Base64.decode(secretKey, Base64.NO_WRAP)
        val c509 = X509EncodedKeySpec(secretKeyBytes)
        return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(c509)
    }

    /**
     * A new Cipher per call keeps cipher state out of the shared instance.
     */
    private fun initCipher2(mode: Int, secretKey: Key): Cipher {
        return Cipher.getInstance(CIPHER_TRANSFORMATION).apply {
            init(mode, secretKey)
        }
    }

    /**
     * Re-parses the stored private key each call; the SHA-256 signature covers the UTF-8 bytes of
     * content.
     */
    private fun createSignature(content: String): String {
        val rsa = Signature.getInstance(SIGNATURE_ALGORITHM)
        val pk = parsePrivateKey(privateKey)
        rsa.initSign(pk)
        rsa.update(content.toByteArray(Charsets.UTF_8))
        val byteArray = rsa.sign()
        return TextFormatter.bytesToHex(byteArray)
    }

}
