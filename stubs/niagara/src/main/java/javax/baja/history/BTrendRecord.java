// Stand-in for the Niagara host API: one history record: a time, a value and its status.
package javax.baja.history;

import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;

public abstract class BTrendRecord extends BObject
{
  public BAbsTime getTimestamp() { return timestamp; }

  public Object getValue() { return value; }

  void set(BAbsTime timestamp, Object value, BStatus status)
  {
    this.timestamp = timestamp;
    this.value = value;
    this.status = status;
  }

  @Override
  public String toString() { return timestamp + " " + value + " " + status; }

  private BAbsTime timestamp = BAbsTime.NULL;
  private Object value;
  private BStatus status = BStatus.ok;
}
