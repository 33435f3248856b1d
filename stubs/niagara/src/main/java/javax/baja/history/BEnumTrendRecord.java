// Stand-in for the Niagara host API: a history record of an enum.
package javax.baja.history;

import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BEnumTrendRecord extends BTrendRecord
{
  public BEnumTrendRecord set(BAbsTime timestamp, BEnum value, BStatus status)
  {
    super.set(timestamp, value, status);
    return this;
  }

  public static final Type TYPE = Sys.loadType(BEnumTrendRecord.class);
}
