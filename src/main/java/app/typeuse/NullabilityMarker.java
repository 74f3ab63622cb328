/*
 * A runtime-retained annotation for type uses and type parameters, with an empty DirectSupertypes
 * list and HierarchyDefault. TypeUseSpec lists it as its direct supertype.
 */
package app.typeuse;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import rl.DirectSupertypes;
import rl.HierarchyDefault;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE_USE, ElementType.TYPE_PARAMETER })
@DirectSupertypes({})
@HierarchyDefault
public @interface NullabilityMarker {
}
