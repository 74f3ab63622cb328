/*
 * Three integer importance levels, from 0 for lowest to 2 for highest, held in a source-retained
 * annotation.
 */
package push;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PushLevels {
  @Retention(RetentionPolicy.SOURCE)
  public @interface ImportanceLevel {
    // 低
    int IMPORTANCE_MIN = 0;
    // 中
    int IMPORTANCE_MID = 1;
    // 高
    int IMPORTANCE_MAX = 2;
  }
}
