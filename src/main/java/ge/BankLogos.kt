package ge

/**
 * Addresses of the bank logos and H5 pages that the app loads from its web server.
 */
object BankLogos {
    private const val WEB_HOST = "http://www.company.example"
    private const val FILE_HOST = "https://oss.example"

    /**
     * The logo of the bank with this code, e.g. "ICBC"; small picks the small variant.
     */
    fun logoUrl(small: Boolean, bankCode: String): String {
        return "$FILE_HOST/bank/logo/" + (if (small) "small" else "large") + "/$bankCode.png"
    }

    /**
     * A banner whose link equals this address opens the customer-service chat instead of a page.
     */
    fun getCustomerServiceUrl(): String = "$WEB_HOST/homepage/customerService.html"

    fun getInvitePageUrl(): String = "$WEB_HOST/homepage/invite.html"

    /**
     * Whether the address is a page on the app's own web server.
     */
    fun isWebHostPage(url: String?): Boolean = url?.startsWith("$WEB_HOST/") == true

    /**
     * The guard page shown in the chat and call screens; it talks to GuardJsBridge.
     */
    fun getGuardUrl(): String = "$WEB_HOST/homepage/guard.html"
}
