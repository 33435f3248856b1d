// Stand-in for the Niagara host API: an enum point whose set action writes its value.
package javax.baja.control;

import javax.baja.status.BStatusEnum;
import javax.baja.sys.Action;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BEnumWritable extends BEnumPoint
{
  public static final Action set = newAction(0, new BStatusEnum(), null);

  public void set(BStatusEnum v) { invoke(set, v, null); }

  public void doSet(BStatusEnum v) { written(v); }

  public static final Type TYPE = Sys.loadType(BEnumWritable.class);
}
