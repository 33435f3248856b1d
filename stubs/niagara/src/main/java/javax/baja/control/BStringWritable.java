// Stand-in for the Niagara host API: a string point whose set action writes its value.
package javax.baja.control;

import javax.baja.status.BStatusString;
import javax.baja.sys.Action;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStringWritable extends BStringPoint
{
  public static final Action set = newAction(0, new BStatusString(), null);

  public void set(BStatusString v) { invoke(set, v, null); }

  public void doSet(BStatusString v) { written(v); }

  public static final Type TYPE = Sys.loadType(BStringWritable.class);
}
