// Stand-in for the Niagara host API: a marker read by nothing here; slots come from the static fields.
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NiagaraType
{
}
