package annotations;

import androidx.annotation.NonNull;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines a mapping between a string "value" and one or more integer flags.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface StringMapping {
    /**
     * This string is the mapped value; with SOURCE retention, these annotations cannot be read at
     * runtime.
     */
    @NonNull String value();
    @NonNull IntMapping[] intMapping() default {};

    /**
     * Defines how an individual {@link Integer} flag maps to the {@link StringMapping}'s value.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({})
    @interface IntMapping {
        int value();
        @NonNull String name();
        // A mask of 0 is the default when no mask is given.
        int mask() default 0;
    }
}
