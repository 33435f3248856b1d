// Stand-in for the Niagara host API: a device folder of a driver network.
package com.tridium.ndriver;

import javax.baja.driver.BDeviceFolder;

public abstract class BNDeviceFolder extends BDeviceFolder
{
}
