// Stand-in for the Niagara host API: a reference to an object. Ords that the host registers (a
// submitted job's) resolve through get().
package javax.baja.naming;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BOrd extends BSimple
{
  public static BOrd register(String s, BObject target)
  {
    targets.put(s, target);
    return new BOrd(s);
  }

  private BOrd(String s) { this.s = s; }

  public BObject get()
  {
    BObject target = targets.get(s);
    if (target == null) throw new IllegalStateException("Unresolved ord " + s);
    return target;
  }

  @Override
  public String toString() { return s; }

  private static final Map<String, BObject> targets = new ConcurrentHashMap<>();
  private final String s;
}
