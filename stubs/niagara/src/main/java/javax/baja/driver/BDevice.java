// Stand-in for the Niagara host API: a device under a network.
package javax.baja.driver;

import com.tridium.driver.util.DrUtil;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BDevice extends BPingable
{
  public abstract Type getNetworkType();

  public BDeviceNetwork getNetwork() { return (BDeviceNetwork)DrUtil.getParent(this, BDeviceNetwork.TYPE); }

  public static final Type TYPE = Sys.loadType(BDevice.class);
}
