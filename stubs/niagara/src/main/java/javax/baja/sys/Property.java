// Stand-in for the Niagara host API: a slot holding a value.
package javax.baja.sys;

public final class Property extends Slot
{
  Property(String name, Class<?> owner, int flags, BValue defaultValue, BFacets facets)
  {
    super(name, owner, flags);
    this.defaultValue = defaultValue;
  }

  public BValue getDefaultValue() { return defaultValue; }

  /** The type of the default value. */
  public Type getType() { return defaultValue == null ? Sys.loadType(BValue.class) : defaultValue.getType(); }

  private final BValue defaultValue;
}
