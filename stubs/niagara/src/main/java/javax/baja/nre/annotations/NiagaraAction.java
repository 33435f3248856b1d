// Stand-in for the Niagara host API: documents an action; the static Action field is what counts.
package javax.baja.nre.annotations;

import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@Repeatable(NiagaraActions.class)
public @interface NiagaraAction
{
  String name();
  int flags() default 0;
  String parameterType() default "";
  String defaultValue() default "";
  String returnType() default "";
}
