/*
 * Declares a single-method callback that receives one non-null string.
 */
package app.support;

import org.jetbrains.annotations.NotNull;

public interface StringCallback {
    void onResult(@NotNull String text);
}
