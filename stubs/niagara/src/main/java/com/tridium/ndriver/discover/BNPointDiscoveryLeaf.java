// Stand-in for the Niagara host API: a discovered point, with its name and facets.
package com.tridium.ndriver.discover;

import javax.baja.sys.BFacets;

public abstract class BNPointDiscoveryLeaf extends BNDiscoveryLeaf
{
  public abstract String getDiscoveryName();

  public abstract BFacets getDiscoveryPointFacets();
}
