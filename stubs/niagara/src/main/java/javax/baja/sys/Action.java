// Stand-in for the Niagara host API: a slot invoked as do<Name>(argument).
package javax.baja.sys;

public final class Action extends Slot
{
  Action(Class<?> owner, int flags, BValue parameterDefault, BFacets facets)
  {
    super(null, owner, flags);
    this.parameterDefault = parameterDefault;
  }

  public BValue getParameterDefault() { return parameterDefault; }

  private final BValue parameterDefault;
}
