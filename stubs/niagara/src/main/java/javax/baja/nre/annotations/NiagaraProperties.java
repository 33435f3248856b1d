// Stand-in for the Niagara host API: container of NiagaraProperty annotations.
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NiagaraProperties
{
  NiagaraProperty[] value() default {};
}
