// Stand-in for the Niagara host API: an immutable value, shared between slots.
package javax.baja.sys;

public abstract class BSimple extends BValue
{
  @Override
  public BValue newCopy() { return this; }
}
