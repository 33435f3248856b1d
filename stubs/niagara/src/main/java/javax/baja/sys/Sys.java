// Stand-in for the Niagara host API: the type registry and the running services.
package javax.baja.sys;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Sys
{
  public static Type loadType(Class<?> cls) { return types.computeIfAbsent(cls, Type::new); }

  /** The running service registered under the type, or one whose type is of it. */
  public static BComponent getService(Type type)
  {
    for (BIService s : services)
      for (Type t : s.getServiceTypes())
        if (t.is(type)) return (BComponent)s;
    throw new ServiceNotFoundException(type.toString());
  }

  static void register(BIService service) { services.add(service); }

  static void unregister(BIService service) { services.remove(service); }

  private static final Map<Class<?>, Type> types = new ConcurrentHashMap<>();
  private static final CopyOnWriteArrayList<BIService> services = new CopyOnWriteArrayList<>();

  private Sys() {}
}
