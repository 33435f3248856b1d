// Stand-in for the Niagara host API: a boolean point whose set action writes its value.
package javax.baja.control;

import javax.baja.status.BStatusBoolean;
import javax.baja.sys.Action;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBooleanWritable extends BBooleanPoint
{
  public static final Action set = newAction(0, new BStatusBoolean(), null);

  public void set(BStatusBoolean v) { invoke(set, v, null); }

  public void doSet(BStatusBoolean v) { written(v); }

  public static final Type TYPE = Sys.loadType(BBooleanWritable.class);
}
