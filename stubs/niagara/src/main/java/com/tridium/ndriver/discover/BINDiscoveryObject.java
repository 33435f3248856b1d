// Stand-in for the Niagara host API: an object a discovery finds.
package com.tridium.ndriver.discover;

public interface BINDiscoveryObject
{
}
