/*
 * Holds one empty static method whose only content is its SinceKotlin annotation.
 */
package app.compat;

import kotlin.SinceKotlin;

public final class JavaVersionCompat {
    @SinceKotlin(version = "1.6")
    public static void sinceJava16() {
    }
}
