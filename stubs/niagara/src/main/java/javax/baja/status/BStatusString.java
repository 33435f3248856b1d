// Stand-in for the Niagara host API: a string with its status.
package javax.baja.status;

import javax.baja.sys.Context;

public final class BStatusString extends BStatusValue
{
  public BStatusString() { this("", BStatus.ok); }

  public BStatusString(String value, BStatus status)
  {
    super(status);
    this.value = value;
  }

  public String getValue() { return value; }

  @Override
  public String valueToString(Context cx) { return value; }

  @Override
  public BStatusValue withStatus(BStatus status) { return new BStatusString(value, status); }

  private final String value;
}
