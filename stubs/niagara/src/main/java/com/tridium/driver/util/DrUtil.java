// Stand-in for the Niagara host API: driver helpers.
package com.tridium.driver.util;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Type;

public final class DrUtil
{
  /** The nearest ancestor of the type, or null. */
  public static BComponent getParent(BComponent c, Type type)
  {
    for (BComplex p = c.getParent(); p != null; p = p.getParent())
      if (p.getType().is(type)) return (BComponent)p;
    return null;
  }

  private DrUtil() {}
}
