/*
 * Supplies small string helpers: an MD5 hex digest, a blank check, a null-or-empty list check and
 * two-digit zero padding. md5 renders its digest through the private bytesToHex.
 */
package app.toast

import android.text.TextUtils
import kotlin.text.Charsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object StringUtils {
  private fun bytesToHex(bytes: ByteArray): String {
    val md5str = StringBuilder()
    var digital: Int

    for (byteInfo in bytes) {
      // Masking with 255 turns a signed byte such as -1 into 255. A leading 0 is added below 16,
      // so every byte becomes two hex characters (10 becomes "0a").
      digital = byteInfo.toInt() and 255
      if (digital.toString(16).length == 1) {
        md5str.append(0)
      }
      md5str.append(digital.toString(16))
    }

    return md5str.toString()
  }

  fun md5(string: String?): String {
    return try {
      if (!TextUtils.isEmpty(string)) {
        val algorithm = MessageDigest.getInstance("MD5")
        algorithm.update(string!!.toByteArray(Charsets.UTF_8))
        val messageDigest = algorithm.digest()
        bytesToHex(messageDigest)
      } else {
        ""
      }
    } catch (e: NoSuchAlgorithmException) {
      // If MD5 is unavailable, the string's hash code is returned as decimal text.
      string.hashCode().toString()
    }
  }

  fun isBlank(str: String?): Boolean {
    if(str == null){
      return true
    }
    val len = str.length
    var st = 0
    var end = len - 1
    var firstNonWhitespace = false
    var result = false
    // trims whitespace from both ends
    while (st <= end) {
      // Scans forward until it finds a character above space, then switches to scanning backward
      // from the end.
      val c = str[if (result == false) st else end]
      firstNonWhitespace = (c <= ' ')
      if (result == false) {
        if (firstNonWhitespace == false) {
          result = true
        } else {
          ++st
        }
      } else {
        if (firstNonWhitespace == false) {
          break
        } else {
          end--
        }
      }
    }
    // True when nothing above space remains after trimming, or when the text is exactly "null"; "
    // " gives true, " a " gives false.
    return (str.subSequence(st, end + 1).toString().length == 0) || (str == "null")
  }

  fun isListEmpty(list: List<*>?): Boolean {
    return list == null || list.size <= 0
  }

  /**
   * 如果字符串长度为0或1,双位补0
   *
   * @param str 待补字符串
   * @return 补结果字符串
   */
  fun padZero(str: String): String {
    var strLocal = str
    try {
      // Only lengths 0 and 1 are padded: "5" becomes "05", "" becomes "0", "12" is unchanged.
      if (strLocal.length <= 1) {
        strLocal = "0$strLocal"
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return strLocal
  }
}
