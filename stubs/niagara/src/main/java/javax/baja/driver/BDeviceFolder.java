// Stand-in for the Niagara host API: a folder of devices under a network.
package javax.baja.driver;

import com.tridium.driver.util.DrUtil;

import javax.baja.sys.BComponent;

public abstract class BDeviceFolder extends BComponent
{
  public BDeviceNetwork getNetwork() { return (BDeviceNetwork)DrUtil.getParent(this, BDeviceNetwork.TYPE); }
}
