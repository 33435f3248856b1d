// Stand-in for the Niagara host API: a folder of proxy points under a device.
package com.tridium.ndriver.point;

import com.tridium.driver.util.DrUtil;

import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.sys.BComponent;

public abstract class BNPointFolder extends BComponent
{
  public BDeviceNetwork getNetwork() { return (BDeviceNetwork)DrUtil.getParent(this, BDeviceNetwork.TYPE); }

  public BDevice getDevice() { return (BDevice)DrUtil.getParent(this, BDevice.TYPE); }
}
