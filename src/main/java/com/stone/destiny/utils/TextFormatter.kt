/*
 * Stateless text helpers: money formatting, hex and MD5 conversion, an initial-letter lookup for
 * the first character, regex checks on accounts, phones and nicknames, query-string parsing,
 * masking of card numbers, phones and names, and fixed-length splitting. Each method works only on
 * its arguments, so call order does not matter. The only shared state is three read-only tables
 * that getFirstLetter reads. Several methods throw on short or malformed input instead of
 * returning a fallback.
 */
package com.stone.destiny.utils

import android.text.TextUtils
import kotlin.text.Charsets
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.DecimalFormat
import java.util.regex.Pattern

object TextFormatter {
	/**
	 * Zero returns "0" at once. With bZeroEndless true, every other value gets two decimals. The
	 * default locale's DecimalFormat supplies the symbols, and bSpace adds grouping.
	 */
	fun formatMoney(money: Double, bSpace: Boolean = true, bZeroEndless: Boolean = true): String {
		var format = if (bSpace) "###,##0" else "0"
		var strMoney = "0"
		if (money == 0.0) {
			return strMoney
		}
		// Whole values lose their decimals only when bZeroEndless is false. For example, 1234.0
		// with bSpace gives "1,234".
		if (money.toInt() - money == 0.0 && !bZeroEndless) {
			strMoney = DecimalFormat(format).format(money)
		} else if (money * 10 - (money * 10).toInt() == 0.0 && !bZeroEndless) {
			format += ".0"
			strMoney = DecimalFormat(format).format(money)
		} else {
			format += ".00"
			strMoney = DecimalFormat(format).format(money)
		}
		return strMoney
	}
	
	/**
	 * Each byte becomes two lowercase hex digits. For example, -1 maps to 255 and gives "ff", and
	 * 10 gives "0a".
	 */
	fun bytesToHex(bytes: ByteArray): String {
		val md5str = StringBuffer()
		var digital = 0
		for (i in bytes.indices) {
			digital = bytes[i].toInt()
			if (digital < 0) {
				// Adding 256 turns a negative signed byte into its unsigned value, 0 to 255.
				digital += 256
			}
			// Values below 16 produce a single hex digit, so a leading zero keeps every byte at
			// two characters.
			if (digital < 16) {
				md5str.append(0)
			}
			md5str.append(Integer.toHexString(digital))
		}
		return md5str.toString()
	}
	
	/**
	 * The UTF-8 bytes of text are digested, and each digest byte becomes two hex digits. The
	 * result is uppercased and always 32 characters long, because the digest is 16 bytes.
	 */
	@Throws(NoSuchAlgorithmException::class)
	fun md5Hex(text: String): String {
		val buf = StringBuilder()
		val md: MessageDigest
		md = MessageDigest.getInstance("MD5")
		val str = text.toByteArray(Charsets.UTF_8)
		md.update(str, 0, str.size)
		val bytes = md.digest()
		var `val` = 0
		for (offset in bytes.indices) {
			// Masking with 0xff gives the unsigned byte value, the same effect as the +256 step in
			// bytesToHex.
			`val` = bytes[offset].toInt() and 0xff
			if (`val` <= 0xf) {
				buf.append("0")
			}
			buf.append(Integer.toHexString(`val`))
		}
		var md5str = buf.toString()
		md5str = md5str.uppercase()
		val arr = ByteArray(32)
		// Exactly 32 bytes are copied, which matches the length of the hex string, so the string
		// is rebuilt unchanged.
		System.arraycopy(md5str.toByteArray(charset("UTF-8")), 0, arr, 0, 32)
		
		// The digest is returned as its uppercase hex string
		md5str = String(arr, Charsets.UTF_8)
		return md5str
	}
	
	/**
	 * Drops the first seven characters. Input shorter than seven characters throws
	 * StringIndexOutOfBoundsException.
	 */
	fun stripPhonePrefix(strPhone: String): String {
		return strPhone.substring(7, strPhone.length)
	}

	/**
	 * getFirstLetter indexes this string one character at a time when the code falls in its second
	 * range.
	 */
	private val initialLookup = "CJWGNSPGCGNE[Z[BTZZZDXZKZGT[JNNJQMBSGZSCZJSZZ[PGKBZGZ[ZWJKGKL" +
			"JZWKPJQHZ[W[DZLSGMRZPZWWCCKZNKZZGTTNJJNZKKZZTCJNMCZLQLZP" +
			"ZQFQRPZSLWBTGKJFZXJWZLTBNCXJJJJTXDTTSQZZCDXXHGCK[PHFFSS[" +
			"ZBGXLPPBZLL[HLXS[ZM[JHSOJNGHDZQZKLGJHSGQZHXQGKEZZWZSCSCJX" +
			"ZEZXADZPMDSSMZJZQJZZC[J[WQJBZZPXGZNZCPWHKXHQKMWFBPBZDTJZZ" +
			"KQHZLZGXFPTZJZZZPSZLFCHMQSHGMXXSXJ[[DCSBBQBEFSJZHXWGZKPZL" +
			"QBGLDLCCTNMAZDDKSSNGZCSGXLZZAZBNPTSDKDZLHGZMZLCXPZ[JNDQJW" +
			"XQXFZZFJLEJPZRXCCQWQQSBNKZMGPLBMJRQCFLNZMZQMSQZRBCJTHZTQFR" +
			"XQHXMJJCJLXQGJMSHZKBSWZEMZLTXFSZDSWLZCJQXSJNQBSCTZHBFTDCZZ" +
			"DJWZGHQFRXWCKQKXEBPTLPXJZSRMEBWHJLBJSLZZSMDXLCLQKXLHXJRZJM" +
			"FQHXHWZWSBHTRXXGLHQHFNM[ZKLDZXZPZLGG[MTCFPAJJZZLJTZANJGBJ" +
			"PLQGDZZQZAXBKZSECJSZNSLZZHSXLZCGHPXZHZNZTDSBCJKDLZAZFMZD" +
			"LEBBGQZZKXGLDNDNZSKJSHDLZXBCGHXZPKDJMMZNGMMCLGWZSZXZJFZNM" +
			"LZZTHCSZDBDLLSCDDNLKJZKJSZCJLKWHQASDKNHCSGANHDAASHTCPLCPQ" +
			"ZBSDMPJLPZJOQLCDHJJZSPRCHN[NNLHLZZQZHWZPTCZGWWMZFFJQQQQZXA" +
			"CLBHKDJXDGMMZDJXZLLSZGXGKJRZWZWZCLZMSSJZLDBZD[FCXZHLXCHZZ" +
			"JQ[[QAGMNZXPFRKSSBJLZXZSZGLNSCMHZWWMNZJJLXXHCHSZ[[TTXRZCZ" +
			"XBZHCSMXJSZNPWGPXXTAZBGAJCXLZ[DCCWZOCWKCCSBNHCPDZZNFCZZTZ" +
			"CKXKZBSQKKZTQQXFCWCHCZKELZQBSQZJQCCLMTHSZWHMKTLKJLZCXWHEQQ" +
			"HTQH[PQ[QSCFZMNDMGBWHWLGSLLZSDLMLXPTHMJHWLJZZHZJXHTXJLHXRS" +
			"WLWZJCBXMHZQXSDZPMGFCSGLSXZMJSHXPJXWMZQKSMZPLRTHBXFTPMHZXL" +
			"CHLHLZZLXGSSSSTCLSLDCLRPBHZHXZZFHB[GDMZCNQQWLQHJJ[ZWJZZEJJ" +
			"DHPBLQXTQKWHLCHQXAGTLXLJXMSL[HTZKZJECXJCJNMFBZ[SFZWZBJZGN" +
			"ZSDZSQZRSLJPCLPWXSDWEJBJCBCNAZTWGMPAPCLZQPCLZXSBNMSGGFNZJJ" +
			"BZSFZZNDXHPLQKZCZWALSBCCJX[ZZGWKZPSGXFZFCDKHJGXDLQFSGDSLQW" +
			"ZKXTMHSBGZMJZRGLZJBPMLMSXLZJQQHZZJCZZDJWBMZKLDDPMJEGXZHZLX" +
			"HLQZQHKZCWCJMZZXNATJHZCCXZPCQLBZWWZTWBQCMLPMZRJCCCXFPZNZZL" +
			"JPLXXZZTZLGDLDCKLZRZZGQTGJHHGJLJAXFGFJZSLCFDQZLCLGJDJCSNZL" +
			"LJPJQDCCLCJXMZZFTSXGCGSBRZXJQQCTZHGZQTJQQLZXJZLZLBCZAMCSTZ" +
			"LPDJBZREGKLZZZHLZSZQLZNWCZCLLWJQJJJKDGJZOLBBZPPGLGHTGZXZGH" +
			"ZMZCNQSZCZHBHGXKAMTXZXNBSKZZZGJZLQJDFCJXDZGJQJJPMGWGJJJPKQ" +
			"SBGBMMCJSSCLPQPDXCDZZKZ[CJDDZZGZWRHJRTGZNZQLDKLJSZZGZQZJGD" +
			"ZKSHPZMTLCPWNJAFZZDJCNMWESCZGLBTZCGMSSLLZXQSXSBSJSBBSGGHFJ" +
			"LZPMZJNLZZWDQSHZXTZZWHMZZHZWDBXBTLMSZZZFSXJC[DXXLHJHF[SXZQ" +
			"HFZMZCZTQCXZXRTTDJHNNZZQQMNQDMMG[ZDXMJGDHCDZZBFFALLZTDLTFX" +
			"MXQZDNGWQDBDCZJDXBZGSQQDDJCMBKZFFXMKDMDSZZSZCMLJDSZNSBRSKM" +
			"KMPCKLGDBQTFZSWTFGGLZPLLJZHGJ[GZPZLTCSMCNBTJBQFKTHBZZGKPBB" +
			"ZMTDSSXTBNPDKLEZCJNZDDZKZDDHQHSDZSCTARLLTKZLGECLLKJLQJAQNB" +
			"DKKGHPJTZQKSECSHALQFMMGJNLZJBBTMLZZXDCJPLDLPCQDHZZCBZSCZBZ" +
			"MSLJFLKRZJSNFRGJHXPDHZJZBZGDLQCSEZGXLBLGZXTWMABCHECMWZJZZL" +
			"LJJZHLG[DJLSLZGKDZPZXJZZZLWCXSZFGWZZDLZHCLJSCMBJHBLZZLZCBL" +
			"ZDPDQZSXQZBZTDKZXJZ[CNRJMPDJGKLCLJBCTBJDDBBLBLCZQRPPXJCJLZ" +
			"CSHLTOLJNMDDDLNGKAQHQHJGZKHEZNMSHRP[QQJCHGMFPRXHJGDZCHGHLZ" +
			"RZQLCZQJNZSQTKQJZMSZSWLCFQQQXZFGGZPTQWLMCRNFKKFSZZLQBMQAMM" +
			"MZXCTPSHCPTXXZZSMPHPSHMCLMLDQFZQXSZZZDZJZZHQPDSZGLSTJBCKBX" +
			"ZQZJSGPSXQZQZRQTBDKZXZKHHGFLBCSMDLDGDZDBLZZZCXNNCSZBZBFGLZ" +
			"ZXSWMSCCMQNJQSBDQSJTXXMBLTXZCLZSHZCXRQJGJZLXZFJPHZMZQQZDFQ" +
			"JJLZZNZJCDGZZGCTXMZZSCTLKPHTXHTLBJXJLXSCDQXCBBTJFQZFSLTJBT" +
			"KQBXXJJLJCHCZDBZJDCZJDCPRNPQCJPFCZLCLZXZDMXMPHJSGZGSZZQLZL" +
			"WTJPFSZASMCJBTZKZCWMZTCSJJLJCQLWZMALBXZFBPNLSFHTGJWEJJXXGL" +
			"LJSTGSHJQLZFKCGNNNSZFDEQFHBSAQTGZLBXMMZGSZLDZDQMJJRGBJTKGD" +
			"HGKBLQKBDMBZLXWCXZTTZBKMRTJZXQJBHLMHMJJZMQASLDCZXZQDLQCAFZ" +
			"WZXQHZ"

  /**
   * Sorted ascending. Entry i and entry i+1 bound the codes that map to initialLetters[i]. There
   * is one more entry than there are letters, so the last entry only closes the final interval.
   */
  private val pinyinBoundaries = arrayOf<Int>(
    1601,
    1637,
    1833,
    2078,
    2274,
    2302,
    2433,
    2594,
    2787,
    3106,
    3212,
    3472,
    3635,
    3722,
    3730,
    3858,
    4027,
    4086,
    4390,
    4558,
    4684,
    4925,
    5249,
    5590
  )

  /**
   * Parallel to pinyinBoundaries by index.
   */
  private val initialLetters = arrayOf(
    "A",
    "B",
    "C",
    "D",
    "E",
    "F",
    "G",
    "H",
    "J",
    "K",
    "L",
    "M",
    "N",
    "O",
    "P",
    "Q",
    "R",
    "S",
    "T",
    "W",
    "X",
    "Y",
    "Z"
  )
	
	/**
	 * 获取第一个汉字的首字母
	 *
	 */
	fun getFirstLetter(str: String): String {
		// "#" is the fallback for an empty string, a leading digit and any code that maps to no
		// letter.
		var result = "#"
		if (str.count() == 0) {
			return result
		}
		if (str[0].isDigit()) {
			return result
		}
		if (str[0] in 'a'..'z' || str[0] in 'A'..'Z') {
			return str[0].toString().uppercase()
		}
		// GB2312 row/position code of the first character
		val gb = str[0].toString().toByteArray(Charset.forName("GB2312"))
		// A character that encodes to a single GB2312 byte cannot form a row and position pair, so
		// it gets "#".
		if (gb.size < 2) {
			return result
		}
		// ISO-8859-1 turns each byte into a char of the same value, 0 to 255. Subtracting 160
		// gives the row and the position. For example, bytes 0xB0 0xA1 give 16 and 1, so ch is
		// 1601, which falls between the first two boundaries and returns "A".
		val str = String(gb, Charset.forName("ISO8859-1"))
		val ch1 = str[0].toInt() - 160
		val ch2 = str[1].toInt() - 160
		val ch = ch1 * 100 + ch2
		// Rows 16-55 resolve through pinyinBoundaries, rows 56-87 through initialLookup
		if (ch !in 1601..5589 || ch % 100 >= 95) {
			// A position of 95 or more is rejected in both branches. Code 5590 is in neither
			// range, so it returns "#".
			if (ch in 5591..8794 && ch % 100 < 95) {
				// Each row holds 94 positions. For example, row 56 position 1 gives index 0. Codes
				// 5591 to 5594 sit on row 55 and give a negative index, which the range check
				// rejects.
				val subIndex = (ch1 - 56) * 94 + ch2 - 1
				if (subIndex in 0..3007) {
					result = initialLookup.substring(subIndex, subIndex + 1)
				}
			}
			return result
		}
		val pinyinCodeLength = pinyinBoundaries.count()
		// ch is below the last boundary, 5590, so a match is found before i+1 can pass the end of
		// the array.
		for (i in 0 until pinyinCodeLength) {
			if (ch >= pinyinBoundaries[i] && ch < pinyinBoundaries[i + 1]) {
				return initialLetters[i]
			}
		}
		return result
	}
	
	//把十六进制字符串转换成 byte[]
	fun hexToBytes(hexStr: String): ByteArray {
		// An odd-length input gets a leading "0". For example, "abc" becomes "0abc", which gives
		// the bytes 0x0a and 0xbc.
		var hexStr = hexStr
		var l = hexStr.length
		var b: ByteArray
		if (l % 2 == 1) {
			b = ByteArray(l / 2 + 1)
			hexStr = "0$hexStr"
			l += 1
		} else {
			b = ByteArray(l / 2)
		}
		var i = 0
		var j = 0
		while (j < l) {
			// toInt(16) throws NumberFormatException on a non-hex pair. A value above 127, such as
			// "ff", wraps to -1 when converted to a byte.
			b[i] = hexStr.substring(j, j + 2).toInt(16).toByte()
			i++
			j += 2
		}
		return b
	}
	
	/**
	 * Any 11-character input passes. Otherwise the input fails when it is all digits, and the
	 * empty string also fails, because "^[0-9]{0}$" matches it.
	 */
	fun isValidAccount(account: String): Boolean {
		if (account.length == 11) {
			return true//手机，跳过
		}
		//必须不能全是数字
		return !Pattern.compile("^[0-9]{" + account.length + "}$").matcher(account).find()
	}
	
	
	//________________________________________________________________________________________________关键词过滤相关
	fun containsEmoji(input: String): Boolean {
		//由正则表达式进行信息的识别
		val patterns = "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D" +
		"\uDFFF]|[\uD83E\uDC00-\uD83E\uDFFF]|[\u2100-" +
		"\u32FF]|[0-\u007F][\u20D0-\u20FF]|[\u0080-\u00FF]"
		// The pattern matches supplementary characters with high surrogates D83C to D83E, symbols
		// from U+2100 to U+32FF, an ASCII character followed by a combining mark from U+20D0 to
		// U+20FF, or any Latin-1 Supplement character.
		return Pattern.compile(patterns).matcher(input).find()
	}
	/**
	 * Returns true when no CJK ideograph from U+4E00 to U+9FA5, ASCII letter or digit appears
	 * anywhere. This includes the empty string.
	 */
	fun isAllSymbols(input: String): Boolean {
		return !Pattern.compile("[\u4e00-\u9fa5A-Za-z0-9]+").matcher(input).find()
	}
	/**
	 * Returns true when the input is empty or contains at least one character outside ideographs,
	 * ASCII letters, digits, punctuation and whitespace.
	 */
	fun containsOnlyAllowedChars(input: String): Boolean {
		return !Pattern.compile("^[\u4e00-\u9fa5A-Za-z0-9\\p{P}\\s]+$").matcher(input).find()
	}
	
	/**
	 * Counts ASCII letters and Unicode digits. Any other character makes both counts fall short,
	 * so the result is false.
	 */
	fun isValidNickname(strNickname: String): Boolean {
		var nDigit = 0
		var nLetter = 0
		var bValid = false
		val length = strNickname.length
		for (i in 0 until length) {//迭代每个字符
			val ch = strNickname[i]//单个字符
			if (ch.isDigit()) {
				//是数字
				nDigit++
				continue
			}
			//是字母
			if (ch in 'a'..'z' || ch in 'A'..'Z') {
				nLetter++
				continue
			}
		}
		//全数字或全字母
		if (nDigit == strNickname.length ||
		    nLetter == strNickname.length) {
			// Reached only when every character is a digit or every character is a letter. The
			// empty string also qualifies, because both counts equal 0.
			return true
		}
		return bValid
	}
	
	fun isVirtualPhone(strPhone: String): Boolean {
		// Matches exactly 11 characters: 1, then 7, then one character from the class [0,1], then
		// eight digits.
		return Pattern.compile("^[1]" + "[7]" + "[0,1]" + "[0-9]{8}$").matcher(strPhone).find()
	}
	
	fun isInvalidPhone(strPhone: String): Boolean {
		// Returns true unless the input is exactly 11 digits beginning with 1 followed by a digit
		// from 3 to 9.
		return !Pattern.compile("^[1]" + "[3-9]" + "[0-9]{9}$").matcher(strPhone).find()
	}
	
	fun parseQueryParams(url: String): HashMap<String, String> {
		val hashMap: HashMap<String, String> = HashMap<String, String>()
		// Takes the text between the first and second "?". A URL without "?" throws
		// ArrayIndexOutOfBoundsException.
		val keyValues = url.split("\\?".toRegex()).toTypedArray()[1].split("&".toRegex()).toTypedArray()
		for (keyValue in keyValues) {
			val param = keyValue.split("=".toRegex()).toTypedArray()
			// A pair without "=" throws. For "a=b=c", only "b" is stored. A repeated key keeps its
			// last value. Values are stored without percent-decoding.
			hashMap[param[0]] = param[1]
		}
		return hashMap
	}
	
	/**
	 * 银行卡脱敏，前6后4
	 *
	 */
	fun maskBankCardNo(strBankCardNo: String): String {
		// k always equals j. Indices 6 through length-5 become "*". For example,
		// "6222021234567890" gives "622202******7890". Strings of 10 or fewer characters stay
		// unchanged.
		val chars = strBankCardNo.toCharArray()
		val list = ArrayList<Char>(strBankCardNo.length)
		var k = 0
		var j = 0
		while (j < strBankCardNo.length) {
			var ch = chars[j]
			if (k in 6..strBankCardNo.length - 5)//第6-最后四位
			{
				ch = '*'
			}
			k++
			list.add(ch)
			j++
		}
		val printChars = list.toCharArray()
		return String(printChars)
	}
	
	/**
	 * 手机号码脱敏，前3后4
	 *
	 */
	fun maskPhone(strPhone: String): String {
		// Keeps indices 0 to 2 and 7 onward. For example, "13812345678" gives "138****5678". Input
		// shorter than seven characters throws.
		var strMaskPhone = strPhone.substring(0, 3)
		strMaskPhone += "****"
		strMaskPhone += strPhone.substring(7, strPhone.length)
		return strMaskPhone
	}
	
	/**
	 * 真实姓名脱敏，仅保留最后一个字符
	 *
	 */
	fun maskName(strName: String): String {
		// One "*" is written per character except the last. For example, "abc" gives "**c".
		if (TextUtils.isEmpty(strName)) return ""
		var strMaskName = ""
		val count = strName.length
		var i = 1
		while (i < count) {
			strMaskName += "*"
			i++
		}
		strMaskName += strName.substring(strName.length - 1, strName.length)
		return strMaskName
	}
	
	/**
	 * 用户名脱敏，除第一个字符，其他为*
	 *
	 */
	fun maskUserName(strUserName: String): String {
		// Only index 0 survives. For example, "abcd" gives "a***", and an empty string gives "".
		val ch = strUserName.toCharArray()
		val list = ArrayList<Char>(strUserName.length)
		var k = 0
		var j = 0
		while (j < strUserName.length) {
			var ch2 = ch[j]
			if (k != 0)//非第一个字符
			{
				ch2 = '*'
			}
			k++
			list.add(ch2)
			j++
		}
		val ch3 = list.toCharArray()
		return String(ch3)
	}
	
	/**
	 * If i is at least the length, the whole string is returned as one element. An i of 0 with
	 * non-empty data throws ArithmeticException.
	 */
	fun splitByLength(data: String, i: Int): ArrayList<String> {
		val recvDatas = ArrayList<String>()
		if (i >= data.length) {
			recvDatas.add(data)
		} else {
			// A partial tail adds one more chunk. For example, length 10 with i 4 gives "0123",
			// "4567" and "89".
			var count = data.length / i
			if (data.length % i != 0) {
				count++
			}
			for (index in 0 until count) {
				var data2 = ""
				if (index != count - 1) {
					data2 = data.substring(index * i, (index + 1) * i)
				} else {
					data2 = data.substring(index * i)
				}
				recvDatas.add(data2)
			}
		}
		return recvDatas
	}
}
