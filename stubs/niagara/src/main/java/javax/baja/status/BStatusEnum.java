// Stand-in for the Niagara host API: an enum value with its status.
package javax.baja.status;

import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

/**
 * Immutable here; Niagara's is a struct with settable value and status.
 */
public final class BStatusEnum extends BStatusValue
{
  public BStatusEnum() { this(BDynamicEnum.make(0), BStatus.ok); }

  public BStatusEnum(BEnum value, BStatus status)
  {
    super(status);
    this.value = value;
  }

  public BEnum getValue() { return value; }

  @Override
  public String valueToString(Context cx) { return ((BObject)value).toString(cx); }

  @Override
  public BStatusValue withStatus(BStatus status) { return new BStatusEnum(value, status); }

  private final BEnum value;
}
