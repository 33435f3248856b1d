// Stand-in for the Niagara host API: a type a manager offers to create.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.sys.Type;

public final class MgrTypeInfo
{
  public static MgrTypeInfo make(BComponent prototype) { return new MgrTypeInfo(prototype.getType()); }

  public static MgrTypeInfo[] makeArray(Type type) { return new MgrTypeInfo[] { new MgrTypeInfo(type) }; }

  private MgrTypeInfo(Type type) { this.type = type; }

  public Type getType() { return type; }

  @Override
  public String toString() { return type.toString(); }

  private final Type type;
}
