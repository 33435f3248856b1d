package com.evvarix.belimoiot;

import com.evvarix.belimoiot.comm.BEcosystemConfig;
import com.evvarix.belimoiot.point.BEvvarixIoTPointDeviceExt;
import com.tridium.ndriver.discover.BINDiscoveryHost;
import com.tridium.ndriver.discover.BINDiscoveryObject;
import com.tridium.ndriver.discover.BNDiscoveryJob;
import com.tridium.ndriver.discover.BNDiscoveryPreferences;
import com.tridium.ndriver.discover.BNPointDiscoveryLeaf;
import com.tridium.ndriver.discover.DiscoveryAdd;
import com.tridium.ndriver.poll.BNPollScheduler;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.baja.history.BHistoryService;
import javax.baja.naming.SlotPath;
import javax.baja.security.BPassword;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BStation;

import stub.cloud.CloudServer;

/**
 * The host's part for the tests: a running station with a history service and an ecosystem
 * network set up for the cloud stand-in on this machine, which runs once per test JVM with the
 * sample data (port 443, as the driver fixes it; two devices a page).
 */
public final class TestStation implements AutoCloseable
{
  public final BStation station = new BStation();
  public final BEvvarixDigitalEcosystem network = new BEvvarixDigitalEcosystem();

  public TestStation() throws Exception
  {
    startCloud();
    configure(network.getEcosystemConfig(), "secret-pass");
    station.add("HistoryService", new BHistoryService());
    station.start();
    station.add("Ecosystem", network);
  }

  public static void configure(BEcosystemConfig config, String password)
  {
    config.setAccessTokenUrl("https://localhost/");
    config.setApiBaseUrl("https://localhost/");
    config.setApiIdentifier("https://localhost/api/");
    config.setUsername("operator@example.com");
    config.setPassword(BPassword.make(password));
    config.setApiClientId(BPassword.make("client-1234"));
    config.setApiClientSecret(BPassword.make("client-secret-5678"));
  }

  /** A pinged network, polling every 100 ms, with a device of that cloud id. */
  public BEvvarixIoTDevice addDevice(String name, String deviceId)
  {
    network.ping();
    network.getPollScheduler().set(BNPollScheduler.normalRate, BRelTime.make(100));
    BEvvarixIoTDevice device = new BEvvarixIoTDevice();
    device.setDeviceid(deviceId);
    network.add(name, device);
    return device;
  }

  /** A device of that cloud id with its discovered points added. */
  public BEvvarixIoTDevice addDeviceWithPoints(String name, String deviceId) throws Exception
  {
    BEvvarixIoTDevice device = addDevice(name, deviceId);
    BEvvarixIoTPointDeviceExt points = device.getPoints();
    for (BINDiscoveryObject leaf : discover(points, points.getDiscoveryPreferences()))
      DiscoveryAdd.add(points, (BNPointDiscoveryLeaf)leaf, SlotPath.escape(((BNPointDiscoveryLeaf)leaf).getDiscoveryName()));
    return device;
  }

  /**
   * Until closed, the token is invalidated as soon as a paged reply has arrived, as if it ran out
   * there, so the next page request fails.
   */
  public AutoCloseable invalidateTokenAfterAPage()
  {
    Logger log = Logger.getLogger("EvvarixIoT.resources");
    Handler h = new Handler()
    {
      @Override public void publish(LogRecord r)
      {
        if (r.getMessage().startsWith("getRequest response: ") && r.getMessage().contains("\"paging\""))
          network.getEcosystemAuthorization().InvalidateToken();
      }
      @Override public void flush() {}
      @Override public void close() {}
    };
    log.addHandler(h);
    log.setLevel(Level.FINEST);
    return () -> {
      log.removeHandler(h);
      log.setLevel(null);
    };
  }

  /** Runs a discovery job on the host and waits for what it finds. */
  public static BINDiscoveryObject[] discover(BINDiscoveryHost host, BNDiscoveryPreferences prefs) throws Exception
  {
    BNDiscoveryJob job = new BNDiscoveryJob(host);
    job.setDiscoveryPreferences(prefs);
    job.submit(null);
    job.join();
    return job.getDiscoveryObjects();
  }

  /** Waits up to five seconds for the condition. */
  public static void await(BooleanSupplier condition) throws InterruptedException
  {
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
    assertTrue(condition.getAsBoolean(), "condition not met in time");
  }

  @Override
  public void close() { station.stop(); }

  private static synchronized void startCloud() throws Exception
  {
    if (cloud == null)
      cloud = CloudServer.start(Path.of(System.getProperty("cloud.data")), 443, Path.of(System.getProperty("cloud.keystore")), "changeit", 2, 3600);
  }

  private static CloudServer cloud;
}
