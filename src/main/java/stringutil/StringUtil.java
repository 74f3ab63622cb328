package stringutil;

public final class StringUtil {
    private StringUtil() {
    }

    /**
     * True for null or "". A string of spaces is not empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
