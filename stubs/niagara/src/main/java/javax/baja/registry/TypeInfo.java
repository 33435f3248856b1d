// Stand-in for the Niagara host API: registry information about a type, which can make instances.
package javax.baja.registry;

import javax.baja.sys.BObject;
import javax.baja.sys.Type;

public final class TypeInfo
{
  public TypeInfo(Type type) { this.type = type; }

  public Type getType() { return type; }

  /** A new instance made by the type's public no-argument constructor. */
  public BObject getInstance()
  {
    try { return (BObject)type.getTypeClass().getDeclaredConstructor().newInstance(); }
    catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
  }

  @Override
  public String toString() { return type.toString(); }

  private final Type type;
}
