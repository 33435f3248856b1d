// Stand-in for the Niagara host API: a value made of named slots. Each instance holds its own
// values and flags; component defaults are copied for each new instance, simples are shared.
package javax.baja.sys;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class BComplex extends BValue implements BIPropertyContainer
{
  protected BComplex()
  {
    for (Slot s : Sys.loadType(getClass()).getSlots())
    {
      BValue v = s instanceof Property ? ((Property)s).getDefaultValue() : null;
      if (v instanceof BComplex) v = adopt((BComplex)v.newCopy(), s.getName());
      slots.put(s.getName(), new Entry(s, v, s.getDefaultFlags()));
    }
  }

  /**
   * These factories drop the facets argument, so the resulting slots carry none; Niagara keeps the
   * facets on the slot, where Slot.getFacets() returns them.
   */
  protected static Property newProperty(int flags, BValue def, BFacets facets)
  {
    return new Property(null, CALLER.getCallerClass(), flags, def, facets);
  }

  protected static Property newProperty(int flags, boolean def, BFacets facets)
  {
    return new Property(null, CALLER.getCallerClass(), flags, BBoolean.make(def), facets);
  }

  protected static Property newProperty(int flags, int def, BFacets facets)
  {
    return new Property(null, CALLER.getCallerClass(), flags, BInteger.make(def), facets);
  }

  protected static Property newProperty(int flags, String def, BFacets facets)
  {
    return new Property(null, CALLER.getCallerClass(), flags, BString.make(def), facets);
  }

  protected static Action newAction(int flags, BFacets facets)
  {
    return new Action(CALLER.getCallerClass(), flags, null, facets);
  }

  protected static Action newAction(int flags, BValue parameterDefault, BFacets facets)
  {
    return new Action(CALLER.getCallerClass(), flags, parameterDefault, facets);
  }

////////////////////////////////////////////////////////////////
// Slots
////////////////////////////////////////////////////////////////

  public final BComplex getParent() { return parent; }

  public final String getName() { return name; }

  public final synchronized Slot getSlot(String name)
  {
    Entry e = slots.get(name);
    return e == null ? null : e.slot;
  }

  public final Property getProperty(String name)
  {
    Slot s = getSlot(name);
    return s instanceof Property ? (Property)s : null;
  }

  public final synchronized BValue get(String name)
  {
    Entry e = slots.get(name);
    return e == null ? null : e.value;
  }

  public final BValue get(Property p) { return get(p.getName()); }

  public final Property[] getPropertiesArray() { return properties().toArray(new Property[0]); }

  @Override
  public final SlotCursor<Property> getProperties() { return new SlotCursor<>(this, properties()); }

  /** The property values that are instances of the class, in slot order. */
  @SuppressWarnings("unchecked")
  public final <T> T[] getChildren(Class<T> cls)
  {
    List<T> kids = new ArrayList<>();
    for (Property p : properties())
    {
      BValue v = get(p);
      if (cls.isInstance(v)) kids.add((T)v);
    }
    return kids.toArray((T[])Array.newInstance(cls, kids.size()));
  }

  public final synchronized int getFlags(Slot slot) { return entry(slot).flags; }

  public final synchronized void setFlags(Slot slot, int flags) { entry(slot).flags = flags; }

  public final void set(Property p, BValue v) { set(p, v, null); }

  /** Sets the value; the component is told through changed() with its own property. */
  public final void set(Property p, BValue v, Context cx)
  {
    Entry e;
    BValue old;
    synchronized (this)
    {
      e = entry(p);
      old = e.value;
      e.value = v instanceof BComplex ? adopt((BComplex)v, e.slot.getName()) : v;
    }
    if (old instanceof BComplex && old != v) released((BComplex)old);
    valueSet((Property)e.slot, v, cx, false);
  }

  public final Property add(String name, BValue v) { return add(name, v, 0, null); }

  public final Property add(String name, BValue v, int flags) { return add(name, v, flags, null); }

  /** Adds a dynamic property; a component child must find this parent legal. */
  public final Property add(String name, BValue v, int flags, Context cx)
  {
    if (v instanceof BComponent && !((BComponent)v).isParentLegal((BComponent)this))
      throw new IllegalArgumentException(v.getType() + " is not legal under " + getType());
    Property p = new Property(name, null, flags, v, null);
    synchronized (this)
    {
      // A duplicate name throws IllegalArgumentException here; Niagara throws its own
      // DuplicateSlotException.
      if (slots.containsKey(name)) throw new IllegalArgumentException("Duplicate slot " + name);
      if (v instanceof BComplex) adopt((BComplex)v, name);
      slots.put(name, new Entry(p, v, flags));
    }
    valueSet(p, v, cx, true);
    return p;
  }

  public final String getString(Property p) { return ((BString)get(p)).getString(); }

  public final void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }

  public final boolean getBoolean(Property p) { return ((BBoolean)get(p)).getBoolean(); }

  public final void setBoolean(Property p, boolean v, Context cx) { set(p, BBoolean.make(v), cx); }

  public final int getInt(Property p) { return ((BInteger)get(p)).getInt(); }

  public final void setInt(Property p, int v, Context cx) { set(p, BInteger.make(v), cx); }

  /** A new instance of the same class with copies of this one's slot values and flags. */
  @Override
  public BValue newCopy()
  {
    BComplex copy;
    try { copy = getClass().getDeclaredConstructor().newInstance(); }
    catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
    for (Property p : properties())
    {
      BValue v = get(p);
      if (v != null) v = v.newCopy();
      if (copy.getSlot(p.getName()) == null) copy.add(p.getName(), v, getFlags(p));
      else
      {
        copy.set(copy.getProperty(p.getName()), v);
        copy.setFlags(p, getFlags(p));
      }
    }
    return copy;
  }

  /** Called after a value was set or added; components start children and report changes. */
  void valueSet(Property p, BValue v, Context cx, boolean added) {}

  /** Called for a child that was replaced. */
  void released(BComplex child) { child.parent = null; }

  private synchronized List<Property> properties()
  {
    List<Property> list = new ArrayList<>();
    for (Entry e : slots.values())
      if (e.slot instanceof Property) list.add((Property)e.slot);
    return list;
  }

  private Entry entry(Slot slot)
  {
    Entry e = slots.get(slot.getName());
    // A missing slot throws IllegalArgumentException here, where Niagara throws
    // NoSuchSlotException.
    if (e == null) throw new IllegalArgumentException("No slot " + slot.getName() + " on " + getType());
    return e;
  }

  private BComplex adopt(BComplex child, String name)
  {
    // The child is taken over even if it already has a parent; Niagara refuses a child that is
    // already parented and throws AlreadyParentedException.
    child.parent = this;
    child.name = name;
    return child;
  }

  private static final class Entry
  {
    Entry(Slot slot, BValue value, int flags)
    {
      this.slot = slot;
      this.value = value;
      this.flags = flags;
    }

    final Slot slot;
    BValue value;
    int flags;
  }

  private static final StackWalker CALLER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);
  private final LinkedHashMap<String, Entry> slots = new LinkedHashMap<>();
  private BComplex parent;
  private String name;
}
