// Stand-in for the Niagara host API: a number point whose set action writes its value.
package javax.baja.control;

import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNumericWritable extends BNumericPoint
{
  public static final Action set = newAction(0, new BStatusNumeric(), null);

  public void set(BStatusNumeric v) { invoke(set, v, null); }

  public void doSet(BStatusNumeric v) { written(v); }

  public static final Type TYPE = Sys.loadType(BNumericWritable.class);
}
