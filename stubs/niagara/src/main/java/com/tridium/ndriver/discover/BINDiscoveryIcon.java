// Stand-in for the Niagara host API: a discovered object with an icon of its own.
package com.tridium.ndriver.discover;

import javax.baja.sys.BIcon;

public interface BINDiscoveryIcon
{
  BIcon getDiscoveryIcon();
}
