// Stand-in for the Niagara host API: a facet given as source text in a slot annotation.
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Facet
{
  String name() default "";
  String value() default "";
}
