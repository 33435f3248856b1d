// Stand-in for the Niagara host API: a history record of a number.
package javax.baja.history;

import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNumericTrendRecord extends BTrendRecord
{
  public BNumericTrendRecord set(BAbsTime timestamp, double value, BStatus status)
  {
    super.set(timestamp, value, status);
    return this;
  }

  public static final Type TYPE = Sys.loadType(BNumericTrendRecord.class);
}
