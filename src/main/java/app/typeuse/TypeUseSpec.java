/*
 * A runtime-retained type-use annotation placed directly under NullabilityMarker. Its
 * LiteralsQualifier is set to the STRING category and its DefaultAt to the LOWER_BOUND location;
 * it declares no elements.
 */
package app.typeuse;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import rl.DefaultAt;
import rl.DirectSupertypes;
import rl.LiteralCategory;
import rl.LiteralsQualifier;
import rl.UseLocation;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE_USE, ElementType.TYPE_PARAMETER })
@LiteralsQualifier(LiteralCategory.STRING)
@DefaultAt(UseLocation.LOWER_BOUND)
@DirectSupertypes(NullabilityMarker.class)
public @interface TypeUseSpec {
}
