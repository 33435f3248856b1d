// Stand-in for the Niagara host API: a named property or action of a complex.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class Slot
{
  Slot(String name, Class<?> owner, int flags)
  {
    this.name = name;
    this.owner = owner;
    this.flags = flags;
  }

  /** A frozen slot is named by the static field that holds it. */
  public final String getName()
  {
    if (name == null)
    {
      for (Field f : owner.getDeclaredFields())
      {
        try
        {
          if (Modifier.isStatic(f.getModifiers()) && Slot.class.isAssignableFrom(f.getType()))
          {
            f.setAccessible(true);
            if (f.get(null) == this) return name = f.getName();
          }
        }
        catch (IllegalAccessException e) { throw new IllegalStateException(e); }
      }
      throw new IllegalStateException("slot without a field in " + owner.getName());
    }
    return name;
  }

  public final int getDefaultFlags() { return flags; }

  @Override
  public String toString() { return getName(); }

  private String name;
  final Class<?> owner;
  private final int flags;
}
