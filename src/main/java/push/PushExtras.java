package push;

/**
 * class including extras of push messages.
 */
public class PushExtras {
  /**
   * interface for push extra keys.
   */
  public interface PushExtraKeys {
    // 消息id
    String MESSAGE_ID = "EXTRA_MESSAGE_ID";
    // 是否是mcs通知
    String IS_MCS = "EXTRA_IS_MCS";
    // 通知发布时间
    String POST_TIME = "EXTRA_POST_TIME";
    // 通知id
    String NOTIFY_ID = "EXTRA_NOTIFY_ID";
    // 统计数据
    String STATISTIC_DATA = "EXTRA_STATISTIC_DATA";
    // 自动清除
    String AUTO_DELETE = "EXTRA_AUTO_DELETE";
    /**
     * The key string reads "IMPORTANT" while the name says IMPORTANCE; stored extras depend on the
     * string.
     */
    String IMPORTANCE_LEVEL = "EXTRA_IMPORTANT_LEVEL";

    // 推送通知重要级别
    int IMPORTANCE_HIGHEST = 7;
    /**
     * This scale, from -1 to 7, differs from the 0–2 levels in PushLevels.ImportanceLevel.
     */
    int IMPORTANCE_HIGH = 5;
    int IMPORTANCE_MEDIUM = 3;
    int IMPORTANCE_LOW = 1;
    int IMPORTANCE_UNKNOWN = -1; // 重要级别未知
    int IMPORTANCE_NONE = 0; // 通知级别为none
  }
}
