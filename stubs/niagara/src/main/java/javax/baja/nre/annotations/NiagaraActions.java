// Stand-in for the Niagara host API: container of NiagaraAction annotations.
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NiagaraActions
{
  NiagaraAction[] value();
}
