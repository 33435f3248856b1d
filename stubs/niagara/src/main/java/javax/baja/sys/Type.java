// Stand-in for the Niagara host API: the type of a class, with the frozen slots its static fields
// declare (superclass first, in declaration order; a redeclared name replaces the inherited slot).
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.baja.registry.TypeInfo;

public final class Type
{
  Type(Class<?> cls) { this.cls = cls; }

  public boolean is(Type t) { return t.cls.isAssignableFrom(cls); }

  public TypeInfo getTypeInfo() { return new TypeInfo(this); }

  public Class<?> getTypeClass() { return cls; }

  /** The class name without the B prefix, as the host shows it. */
  @Override
  public String toString()
  {
    String n = cls.getSimpleName();
    return n.length() > 1 && n.charAt(0) == 'B' && Character.isUpperCase(n.charAt(1)) ? n.substring(1) : n;
  }

  synchronized List<Slot> getSlots()
  {
    if (slots != null) return slots;
    boolean complete = true;
    LinkedHashMap<String, Slot> map = new LinkedHashMap<>();
    Class<?> s = cls.getSuperclass();
    if (s != null && BComplex.class.isAssignableFrom(s))
      for (Slot slot : Sys.loadType(s).getSlots()) map.put(slot.getName(), slot);
    for (Field f : cls.getDeclaredFields())
    {
      if (!Modifier.isStatic(f.getModifiers()) || !Slot.class.isAssignableFrom(f.getType())) continue;
      try
      {
        f.setAccessible(true);
        Slot slot = (Slot)f.get(null);
        if (slot != null) map.put(slot.getName(), slot);
        else complete = false;
      }
      catch (IllegalAccessException e) { throw new IllegalStateException(e); }
    }
    List<Slot> list = new ArrayList<>(map.values());
    // an instance made while its class still initializes sees only the slots set so far
    if (complete) slots = list;
    return list;
  }

  private final Class<?> cls;
  private List<Slot> slots;
}
