// Stand-in for the Niagara host API: a boolean with its status.
package javax.baja.status;

import javax.baja.sys.Context;

/**
 * Value and status here are fixed at construction; Niagara's BStatusBoolean is a struct whose
 * value and status can each be set.
 */
public final class BStatusBoolean extends BStatusValue
{
  public BStatusBoolean() { this(false, BStatus.ok); }

  public BStatusBoolean(boolean value, BStatus status)
  {
    super(status);
    this.value = value;
  }

  public boolean getValue() { return value; }

  @Override
  public String valueToString(Context cx) { return String.valueOf(value); }

  @Override
  public BStatusValue withStatus(BStatus status) { return new BStatusBoolean(value, status); }

  private final boolean value;
}
