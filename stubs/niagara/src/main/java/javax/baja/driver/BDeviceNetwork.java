// Stand-in for the Niagara host API: a network of devices with its monitor and tuning policies.
package javax.baja.driver;

import java.util.ArrayList;
import java.util.List;

import javax.baja.driver.ping.BPingMonitor;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BDeviceNetwork extends BPingable
{
  public static final Property monitor = newProperty(0, new BPingMonitor(), null);
  public static final Property tuningPolicies = newProperty(0, new BComponent(), null);

  public BPingMonitor getMonitor() { return (BPingMonitor)get(monitor); }

  public BComponent getTuningPolicies() { return (BComponent)get(tuningPolicies); }

  /** The devices under this network, those in device folders too. */
  public BDevice[] getDevices()
  {
    List<BDevice> list = new ArrayList<>();
    collect(this, list);
    return list.toArray(new BDevice[0]);
  }

  private static void collect(BComponent parent, List<BDevice> list)
  {
    for (BComponent kid : parent.getChildren(BComponent.class))
    {
      if (kid instanceof BDevice) list.add((BDevice)kid);
      else if (kid instanceof BDeviceFolder) collect(kid, list);
    }
  }

  public static final Type TYPE = Sys.loadType(BDeviceNetwork.class);
}
