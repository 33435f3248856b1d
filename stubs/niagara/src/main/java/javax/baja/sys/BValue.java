// Stand-in for the Niagara host API: a value that can sit in a property.
package javax.baja.sys;

public abstract class BValue extends BObject
{
  /** A copy that can be placed elsewhere; simples are immutable and return themselves. */
  public abstract BValue newCopy();
}
