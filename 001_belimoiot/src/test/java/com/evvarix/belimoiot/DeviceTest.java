/*
 * Checks devices end to end through `TestStation`. Discovery turns the paged cloud device list
 * into leaves, and a leaf added to the network becomes a device filled from the cloud. A device
 * added directly reads its datapoints by polling and reports its status on ping. Each test opens
 * its own `TestStation` and stops it through try-with-resources, while the cloud server behind it
 * is shared by the whole JVM.
 */
package com.evvarix.belimoiot;

import static com.evvarix.belimoiot.TestStation.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvarix.belimoiot.discovery.BEcosystemDeviceDiscoveryLeaf;
import com.evvarix.belimoiot.discovery.BEcosystemDeviceDiscoveryPreferences;
import com.tridium.ndriver.discover.BINDiscoveryObject;
import com.tridium.ndriver.discover.BNDiscoveryJob;
import com.tridium.ndriver.discover.DiscoveryAdd;

import java.time.Duration;

import javax.baja.status.BStatus;

import org.json.simple.JSONArray;
import org.junit.jupiter.api.Test;

/** Device discovery, adding a discovered device, and a device's start, ping and poll. */
class DeviceTest
{
  @Test
  void discoveryPagesTheCloudDevicesIntoLeavesThatBecomeDevices() throws Exception
  {
    try (TestStation s = new TestStation())
    {
      // Ping first so the network holds a token before the discovery job reads the device list.
      s.network.ping();
      BNDiscoveryJob job = (BNDiscoveryJob)s.network.submitDiscoveryJob(new BEcosystemDeviceDiscoveryPreferences()).get();
      job.join();
      BINDiscoveryObject[] found = job.getDiscoveryObjects();
      // The cloud serves two devices a page, so the third device, dev-003, could only be found by
      // fetching a second page. The log line confirms that page was loaded.
      assertEquals(3, found.length);
      assertTrue(job.log().getMessages().contains("Loading device dev-003"));
      BEcosystemDeviceDiscoveryLeaf leaf = (BEcosystemDeviceDiscoveryLeaf)found[2];
      assertEquals("dev-003", leaf.getDeviceid());
      assertEquals("Server room sensor", leaf.getDevicename());
      assertEquals("IT Operations South", leaf.getOwnername());
      assertEquals("Munich", leaf.getAddresscity());
      assertEquals("/dataprofiles/sensor-1", leaf.getProfileref());

      // Serial number and profile name are not leaf fields; they show the device was loaded from
      // the cloud once added.
      BEvvarixIoTDevice device = (BEvvarixIoTDevice)DiscoveryAdd.add(s.network, leaf, "sensor");
      assertEquals("dev-003", device.getDeviceid());
      assertEquals("SN-00003-SR", device.getSerialnumber());
      assertEquals("Room sensor", device.getProfilename());
      // `isExisting` tells this cloud device apart from another leaf's, so only the matching leaf
      // counts as already added.
      assertTrue(leaf.isExisting(device));
      assertFalse(((BEcosystemDeviceDiscoveryLeaf)found[0]).isExisting(device));
      // Adding the same leaf again returns the existing device instead of creating a second one
      // named "again".
      assertSame(device, DiscoveryAdd.add(s.network, leaf, "again"));
    }
  }

  @Test
  void theDeviceListEndsAtAPageThatFails() throws Exception
  {
    // The token is dropped as soon as the first paged reply arrives, so the request for the second
    // page fails.
    try (TestStation s = new TestStation(); AutoCloseable cut = s.invalidateTokenAfterAPage())
    {
      s.network.ping();
      // The timeout makes a paging loop that keeps retrying the failing page fail the test instead
      // of hanging it.
      JSONArray devices = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> s.network.getEcosystemResources().getDevices(null));
      // Only the two devices of the first page remain.
      assertEquals(2, devices.size());
    }
  }

  @Test
  void deviceLoadsPollsAndPings() throws Exception
  {
    try (TestStation s = new TestStation())
    {
      // `addDevice` pings the network and sets polling to 100 ms before adding the device.
      BEvvarixIoTDevice device = s.addDevice("AHU1", "dev-001");
      assertEquals("AHU 1 supply damper", device.getDevicename());
      assertEquals("Facility Services North", device.getOwnername());
      assertEquals("/dataprofiles/actuator-1", device.getProfileref());

      // Datapoints arrive by polling, not on add, so the test waits for the first cloud read.
      await(() -> device.getDatapoints() != null && !device.getLastCloudRead().isNull());
      // Datapoints are keyed by point id, each an object with a `value` field.
      assertEquals(42.5, ((Number)((org.json.simple.JSONObject)device.getDatapoints().get("position")).get("value")).doubleValue());

      device.ping();
      assertEquals(BStatus.ok, device.getStatus());
      assertTrue(device.getHealth().startsWith("Ok"));
    }
  }

  @Test
  void pingFailsForAnUnknownIdAndAnUndefIdIsAConfigFault() throws Exception
  {
    try (TestStation s = new TestStation())
    {
      // An id the cloud does not know fails on ping, and no cloud read time is recorded.
      BEvvarixIoTDevice unknown = s.addDevice("unknown", "dev-999");
      unknown.ping();
      assertTrue(unknown.getStatus().isDown());
      assertEquals("Data resource missing", unknown.getFaultCause());
      assertTrue(unknown.getLastCloudRead().isNull());

      // This id is a config fault as soon as the device is added, before any ping.
      BEvvarixIoTDevice undef = s.addDevice("undef", "undef-x");
      assertTrue(undef.getStatus().isFault());
      assertEquals("Invalid device id", undef.getFaultCause());

      // With the network disabled, a device ping fails on that alone and no datapoints are read.
      s.network.setEnabled(false);
      BEvvarixIoTDevice ok = s.addDevice("ok", "dev-002");
      ok.ping();
      assertEquals("Network disabled", ok.getFaultCause());
      assertNull(ok.getDatapoints());
    }
  }
}
