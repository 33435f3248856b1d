// Stand-in for the Niagara host API: a driver message to an address (this driver sends none).
package com.tridium.ndriver.comm;

import com.tridium.ndriver.datatypes.BAddress;

public abstract class NMessage
{
  protected NMessage(BAddress address) {}
}
