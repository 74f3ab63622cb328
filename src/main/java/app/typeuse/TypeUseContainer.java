/*
 * A runtime-retained annotation for type uses and type parameters, tied to NullabilityMarker
 * through Polymorphic. It declares no elements.
 */
package app.typeuse;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import rl.Polymorphic;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE_USE, ElementType.TYPE_PARAMETER })
@Polymorphic(NullabilityMarker.class)
public @interface TypeUseContainer {
}
