/*
 * Stand-in for the support library's android.support.annotation.Nullable, which no registry here
 * serves: a marker with no behaviour.
 */
package android.support.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Nullable {
}
