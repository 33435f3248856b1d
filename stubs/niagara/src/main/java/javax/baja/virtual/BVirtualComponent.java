// Stand-in for the Niagara host API: a component of a virtual space, whose slots its gateway loads
// on demand: loadSlots() asks the gateway once.
package javax.baja.virtual;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;

public class BVirtualComponent extends BComponent
{
  /** The gateway of the space this component is in, or null outside one. */
  public BVirtualGateway getVirtualGateway()
  {
    for (BComplex c = this; c != null; c = c.getParent())
      if (c instanceof BVirtualComponent && ((BVirtualComponent)c).gateway != null) return ((BVirtualComponent)c).gateway;
    return null;
  }

  public final void loadSlots()
  {
    BVirtualGateway g;
    synchronized (this)
    {
      if (loaded) return;
      loaded = true;
      g = getVirtualGateway();
    }
    if (g != null) g.loadVirtualSlots(this);
  }

  BVirtualGateway gateway;
  private boolean loaded;
}
