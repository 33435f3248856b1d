// Stand-in for the Niagara host API: a component that exposes a virtual space whose components it
// makes on demand. The space runs while the gateway runs.
package javax.baja.virtual;

import javax.baja.naming.SlotPath;
import javax.baja.space.BComponentSpace;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;

public abstract class BVirtualGateway extends BComponent
{
  public abstract void loadVirtualSlots(BVirtualComponent parent);

  /** Makes the one slot of that name under the parent; null when there is none. */
  protected abstract Property addVirtualSlot(BVirtualComponent parent, String virtualPathName);

  public synchronized BComponentSpace getVirtualSpace()
  {
    if (space == null)
    {
      BVirtualComponent root = new BVirtualComponent();
      root.gateway = this;
      space = new BComponentSpace(root);
      if (isRunning()) root.start();
    }
    return space;
  }

  /**
   * Resolves a path like "Device/devicename" from the root: a missing slot is added on its own, or
   * else its parent's slots are loaded.
   */
  public BComponent resolveVirtual(String path)
  {
    BVirtualComponent c = (BVirtualComponent)getVirtualSpace().getRootComponent();
    for (String name : path.split("/"))
    {
      BValue v = c.get(SlotPath.escape(name));
      if (v == null)
      {
        if (addVirtualSlot(c, name) == null) c.loadSlots();
        v = c.get(SlotPath.escape(name));
      }
      if (!(v instanceof BVirtualComponent)) return null;
      c = (BVirtualComponent)v;
    }
    return c;
  }

  @Override
  public void started() throws Exception
  {
    if (space != null) space.getRootComponent().start();
  }

  @Override
  public void stopped() throws Exception
  {
    if (space != null) space.getRootComponent().stop();
  }

  private BComponentSpace space;
}
