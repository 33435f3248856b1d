// Stand-in for the Niagara host API: a history record of a string.
package javax.baja.history;

import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStringTrendRecord extends BTrendRecord
{
  public BStringTrendRecord set(BAbsTime timestamp, String value, BStatus status)
  {
    super.set(timestamp, value, status);
    return this;
  }

  public static final Type TYPE = Sys.loadType(BStringTrendRecord.class);
}
