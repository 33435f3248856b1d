/*
 * Runs a whole driver session without a user interface. main first copies seven arguments into the
 * network's ecosystem configuration and starts a station that holds a history service and the
 * network. It pings until the network reports ok, giving up after 20 retries, then runs device
 * discovery. For each device found it adds the device, runs point discovery on its points
 * extension, adds each point and subscribes it through one shared Subscriber. After a fixed wait
 * it prints the tree with the recursive print method, dumps the network's debug report, stops the
 * station and ends the process.
 */
package example;

import com.evvarix.belimoiot.BEvvarixDigitalEcosystem;
import com.evvarix.belimoiot.BEvvarixIoTDevice;
import com.evvarix.belimoiot.comm.BEcosystemConfig;
import com.evvarix.belimoiot.discovery.BEcosystemDeviceDiscoveryLeaf;
import com.evvarix.belimoiot.discovery.BEcosystemDeviceDiscoveryPreferences;
import com.evvarix.belimoiot.point.BEvvarixIoTPointDeviceExt;
import com.tridium.ndriver.discover.BINDiscoveryObject;
import com.tridium.ndriver.discover.BNDiscoveryJob;
import com.tridium.ndriver.discover.BNPointDiscoveryLeaf;
import com.tridium.ndriver.discover.DiscoveryAdd;
import com.tridium.ndriver.poll.BNPollScheduler;

import javax.baja.control.BControlPoint;
import javax.baja.driver.BDevice;
import javax.baja.history.BHistoryService;
import javax.baja.naming.SlotPath;
import javax.baja.security.BPassword;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BStation;
import javax.baja.sys.Subscriber;

/**
 * The start: a short station that does the host's part. It sets the network up from its
 * arguments, pings it, discovers and adds the devices and their points, subscribes the points,
 * waits for a poll cycle, prints the station's tree and the network's debug report, and exits.
 *
 * Arguments: accessTokenUrl apiBaseUrl apiIdentifier username password clientId clientSecret
 */
public final class ExampleStation
{
  public static void main(String[] args) throws Exception
  {
    // With any argument count other than seven, the program exits with code 2 before anything is
    // built.
    if (args.length != 7)
    {
      System.err.println("usage: ExampleStation accessTokenUrl apiBaseUrl apiIdentifier username password clientId clientSecret");
      System.exit(2);
    }
    BStation station = new BStation();
    BEvvarixDigitalEcosystem network = new BEvvarixDigitalEcosystem();
    BEcosystemConfig config = network.getEcosystemConfig();
    config.setAccessTokenUrl(args[0]);
    config.setApiBaseUrl(args[1]);
    config.setApiIdentifier(args[2]);
    config.setUsername(args[3]);
    // The password, client id and client secret are all stored as BPassword values.
    config.setPassword(BPassword.make(args[4]));
    config.setApiClientId(BPassword.make(args[5]));
    config.setApiClientSecret(BPassword.make(args[6]));
    // BRelTime.make takes milliseconds, so the normal poll rate is one second, which fits inside
    // the 2500 ms wait at 174.
    network.getPollScheduler().set(BNPollScheduler.normalRate, BRelTime.make(1000));
    station.add("HistoryService", new BHistoryService());
    station.add("Ecosystem", network);
    station.start();

    network.ping();
    // the cloud may still be starting
    for (int i = 0; i < 20 && !network.getStatus().isOk(); i++)
    {
      // This allows at most 20 retries 500 ms apart, about ten seconds in all. The program then
      // prints the status and goes on even if the network is still not ok.
      Thread.sleep(500);
      network.ping();
    }
    System.out.println("Network ping: " + network.getStatus() + " " + network.getFaultCause());

    // get() turns the returned reference into the job itself. join blocks until discovery
    // finishes, so getDiscoveryObjects holds every device found.
    BNDiscoveryJob devices = (BNDiscoveryJob)network.submitDiscoveryJob(new BEcosystemDeviceDiscoveryPreferences()).get();
    devices.join();
    Subscriber subscriber = new Subscriber();
    for (BINDiscoveryObject found : devices.getDiscoveryObjects())
    {
      BEcosystemDeviceDiscoveryLeaf leaf = (BEcosystemDeviceDiscoveryLeaf)found;
      // Creates the device from its leaf under the SlotPath-escaped device name; the cast expects
      // each added component to be a BEvvarixIoTDevice.
      BEvvarixIoTDevice device = (BEvvarixIoTDevice)DiscoveryAdd.add(network, leaf, SlotPath.escape(leaf.getDevicename()));
      BEvvarixIoTPointDeviceExt points = device.getPoints();
      // Point discovery is built by hand on the points extension with its own preferences, then
      // submitted and joined, so each device's points are added before the next device is handled.
      BNDiscoveryJob job = new BNDiscoveryJob(points);
      job.setDiscoveryPreferences(points.getDiscoveryPreferences());
      job.submit(null);
      job.join();
      for (BINDiscoveryObject p : job.getDiscoveryObjects())
      {
        BNPointDiscoveryLeaf pointLeaf = (BNPointDiscoveryLeaf)p;
        // Each added point is subscribed through the same Subscriber so that it gets polled.
        subscriber.subscribe(DiscoveryAdd.add(points, pointLeaf, SlotPath.escape(pointLeaf.getDiscoveryName())));
      }
    }

    Thread.sleep(2500);
    print(station, "");
    network.DebugReport();
    station.stop();
    // System.exit ends the process even if other threads are still running after stop.
    System.exit(0);
  }

  /** The tree: devices with their status, points with their value and status. */
  private static void print(BComponent c, String indent)
  {
    // The station root has no name and is shown as "Station"; every other name is unescaped for
    // display.
    String name = c.getName() == null ? "Station" : SlotPath.unescape(c.getName());
    if (c instanceof BControlPoint)
    {
      // Control points are leaves here: one line each with their toString(null) text, and no
      // recursion into them.
      System.out.println(indent + name + " = " + c.toString(null));
      return;
    }
    // Devices also show their status. Children are printed one level deeper with two more spaces
    // of indent.
    System.out.println(indent + name + " (" + c.getType() + ")" + (c instanceof BDevice ? " " + ((BDevice)c).getStatus() : ""));
    for (BComponent kid : c.getChildren(BComponent.class)) print(kid, indent + "  ");
  }
}
