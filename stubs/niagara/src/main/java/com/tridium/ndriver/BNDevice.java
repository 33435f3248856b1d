// Stand-in for the Niagara host API: a device of a driver network.
package com.tridium.ndriver;

import javax.baja.driver.BDevice;

public abstract class BNDevice extends BDevice
{
}
