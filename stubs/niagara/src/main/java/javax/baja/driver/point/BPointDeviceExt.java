// Stand-in for the Niagara host API: the device extension that holds a device's proxy points.
package javax.baja.driver.point;

import com.tridium.driver.util.DrUtil;

import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BPointDeviceExt extends BComponent
{
  public abstract Type getDeviceType();

  public abstract Type getPointFolderType();

  public abstract Type getProxyExtType();

  public BDeviceNetwork getNetwork() { return (BDeviceNetwork)DrUtil.getParent(this, BDeviceNetwork.TYPE); }

  public BDevice getDevice() { return (BDevice)getParent(); }

  public static final Type TYPE = Sys.loadType(BPointDeviceExt.class);
}
