// Stand-in for the Niagara host API: a point device ext whose discovery it hosts itself.
package com.tridium.ndriver.point;

import com.tridium.ndriver.discover.BINDiscoveryHost;
import com.tridium.ndriver.discover.BNDiscoveryPreferences;

import javax.baja.driver.point.BPointDeviceExt;
import javax.baja.sys.Property;

public abstract class BNPointDeviceExt extends BPointDeviceExt implements BINDiscoveryHost
{
  public static final Property discoveryPreferences = newProperty(0, new BNDiscoveryPreferences(), null);

  public BNDiscoveryPreferences getDiscoveryPreferences() { return (BNDiscoveryPreferences)get(discoveryPreferences); }

  public void setDiscoveryPreferences(BNDiscoveryPreferences v) { set(discoveryPreferences, v, null); }
}
