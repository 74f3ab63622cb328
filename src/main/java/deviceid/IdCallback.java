package deviceid;

/**
 * One call delivers both the result code and the result text.
 */
public interface IdCallback {
    /**
     * @param code   返回的结果码
     * @param result 结果信息
     */
    void onResult(int code, String result);
}
