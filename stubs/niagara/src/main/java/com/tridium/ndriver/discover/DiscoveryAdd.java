// Stand-in for the Niagara host API: what Workbench's discovery view does when the user adds a
// discovered object: a component of the leaf's first valid type, a point's facets from the leaf,
// the leaf's updateTarget, then added under the parent. A component the leaf finds existing there
// (a device of the network, a point of the device ext) is returned instead.
package com.tridium.ndriver.discover;

import javax.baja.control.BControlPoint;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;

public final class DiscoveryAdd
{
  public static BComponent add(BComponent parent, BNDiscoveryLeaf leaf, String name)
  {
    BComponent[] existing = parent instanceof BDeviceNetwork ? ((BDeviceNetwork)parent).getDevices() : parent.getChildren(BControlPoint.class);
    for (BComponent c : existing)
      if (leaf.isExisting(c)) return c;
    BComponent c = (BComponent)leaf.getValidDatabaseTypes()[0].getInstance();
    if (leaf instanceof BNPointDiscoveryLeaf)
    {
      BFacets facets = ((BNPointDiscoveryLeaf)leaf).getDiscoveryPointFacets();
      if (facets != null) ((BControlPoint)c).setFacets(facets);
    }
    leaf.updateTarget(c);
    parent.add(name, c);
    return c;
  }

  private DiscoveryAdd() {}
}
