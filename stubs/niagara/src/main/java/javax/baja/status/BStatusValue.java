// Stand-in for the Niagara host API: a value with its status. Immutable here, so a copy is a new
// equal instance.
package javax.baja.status;

import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;

public abstract class BStatusValue extends BSimple
{
  protected BStatusValue(BStatus status) { this.status = status; }

  public BStatus getStatus() { return status; }

  /** The value as text with the context's facets (units, enum tags). */
  public abstract String valueToString(Context cx);

  /** This value with another status. */
  public abstract BStatusValue withStatus(BStatus status);

  @Override
  public BValue newCopy() { return withStatus(status); }

  @Override
  public String toString(Context cx) { return valueToString(cx) + " " + status; }

  @Override
  public String toString() { return toString(null); }

  private final BStatus status;
}
