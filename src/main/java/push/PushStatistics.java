/*
 * String event names for push statistics, kept as constants inside a source-retained annotation
 * type.
 */
package push;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * class for statistics values.
 */
public class PushStatistics {

  /**
   * interface of statistics event names.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface PushEventNames {
    // 通知事件
    String SHOW = "push_show";
    /**
     * Each value is a push_ prefixed event name, and every name here differs from the others.
     */
    String NO_SHOW = "push_no_show";
    String READ_MESSAGE = "push_read_message";
    String CLICK = "push_click";
    String DELETE = "push_delete";
    String CHANNEL_NONE_IMPORTANCE = "push_channel_none_importance";
    String APP_NO_SHOW = "push_app_no_show";
  }
}
