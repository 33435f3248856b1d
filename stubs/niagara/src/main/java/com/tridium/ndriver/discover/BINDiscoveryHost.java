// Stand-in for the Niagara host API: a component whose discovery job asks it for the objects found.
package com.tridium.ndriver.discover;

public interface BINDiscoveryHost
{
  BINDiscoveryObject[] getDiscoveryObjects(BNDiscoveryPreferences prefs) throws Exception;
}
