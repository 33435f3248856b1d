// Stand-in for the Niagara host API: a number with its status.
package javax.baja.status;

import javax.baja.sys.BFacets;
import javax.baja.sys.Context;

public final class BStatusNumeric extends BStatusValue
{
  public BStatusNumeric() { this(0, BStatus.ok); }

  public BStatusNumeric(double value, BStatus status)
  {
    super(status);
    this.value = value;
  }

  public double getValue() { return value; }

  @Override
  public String valueToString(Context cx)
  {
    // Only the units facet shapes the text here; Niagara's numeric formatting also applies other
    // facets, such as precision.
    Object units = cx instanceof BFacets ? ((BFacets)cx).get("units") : null;
    return units == null ? String.valueOf(value) : value + " " + units;
  }

  @Override
  public BStatusValue withStatus(BStatus status) { return new BStatusNumeric(value, status); }

  private final double value;
}
