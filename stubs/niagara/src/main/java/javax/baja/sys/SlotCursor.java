// Stand-in for the Niagara host API: walks the slots of a complex.
package javax.baja.sys;

import java.util.List;

public final class SlotCursor<T extends Slot>
{
  SlotCursor(BComplex owner, List<T> slots)
  {
    this.owner = owner;
    this.slots = slots;
  }

  public boolean next()
  {
    return ++index < slots.size();
  }

  /** Moves to the next slot whose value is an instance of the class. */
  public boolean next(Class<?> cls)
  {
    while (next())
      if (cls.isInstance(get())) return true;
    return false;
  }

  /** The value of the current slot. */
  public BValue get() { return owner.get(slots.get(index).getName()); }

  private final BComplex owner;
  private final List<T> slots;
  private int index = -1;
}
