// Stand-in for the Niagara host API: a growable list whose arrays have the element class.
package javax.baja.nre.util;

import java.util.ArrayList;
import java.util.List;

public class Array<T>
{
  public Array(Class<T> cls) { this.cls = cls; }

  public void add(T item) { items.add(item); }

  public boolean contains(Object item) { return items.contains(item); }

  /** The items in an array of the element class. */
  @SuppressWarnings("unchecked")
  public T[] array() { return items.toArray((T[])java.lang.reflect.Array.newInstance(cls, items.size())); }

  public T[] trim() { return array(); }

  private final Class<T> cls;
  private final List<T> items = new ArrayList<>();
}
