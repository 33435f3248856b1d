// Stand-in for the Niagara host API: the network's monitor. While running it pings the network and
// each of its devices every pingFrequency.
package javax.baja.driver.ping;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;

public class BPingMonitor extends BComponent
{
  public static final Property pingFrequency = newProperty(0, BRelTime.makeMinutes(5), null);
  public static final Action pingAll = newAction(Flags.HIDDEN, null);

  /** The network first, then its devices. */
  public BIPingable[] getPingables()
  {
    List<BIPingable> list = new ArrayList<>();
    BDeviceNetwork network = (BDeviceNetwork)getParent();
    list.add(network);
    for (BDevice d : network.getDevices()) list.add(d);
    return list.toArray(new BIPingable[0]);
  }

  public void doPingAll()
  {
    for (BIPingable p : getPingables())
    {
      try { p.doPing(); }
      catch (RuntimeException e) { log.log(Level.WARNING, "ping failed", e); }
    }
  }

  @Override
  public void started() { ticket = Clock.schedulePeriodically(this, (BRelTime)get(pingFrequency), pingAll, null); }

  @Override
  public void stopped() { ticket.cancel(); }

  private Clock.Ticket ticket;
  private static final Logger log = Logger.getLogger("driver.monitor");
}
