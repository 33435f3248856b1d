/*
 * Tests the device's virtual gateway. Its root holds a "Device" node and one node per datapoint,
 * each exposing virtual properties. A property's value is read by polling while it is subscribed,
 * and its status follows the device. One station on dev-001 checks, in order: loading, polling, a
 * late poll after unsubscribing, failing reads, and a device ping that goes down.
 */
package com.evvarix.belimoiot;

import static com.evvarix.belimoiot.TestStation.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvarix.belimoiot.virtual.BEvvarixIoTVirtualDevice;
import com.evvarix.belimoiot.virtual.BEvvarixIoTVirtualGateway;
import com.evvarix.belimoiot.virtual.BEvvarixIoTVirtualPoint;
import com.evvarix.belimoiot.virtual.BEvvarixIoTVirtualProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.baja.naming.SlotPath;
import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Flags;
import javax.baja.sys.Subscriber;
import javax.baja.virtual.BVirtualComponent;

import org.junit.jupiter.api.Test;

/** The device's virtual gateway: its space, polled virtual properties and their status. */
class VirtualGatewayTest
{
  @Test
  void spaceHoldsDeviceAndPointsWhosePropertiesPollAndFollowTheDevice() throws Exception
  {
    try (TestStation s = new TestStation())
    {
      BEvvarixIoTDevice device = s.addDevice("AHU1", "dev-001");
      // The space lists points from the device's datapoints, so the first read must finish before
      // browsing.
      await(() -> device.getDatapoints() != null);
      BEvvarixIoTVirtualGateway gateway = device.getVirtualGateway();
      BVirtualComponent root = (BVirtualComponent)gateway.getVirtualSpace().getRootComponent();
      // Children exist only after `loadSlots`.
      root.loadSlots();
      assertEquals("[Device, enabled, flow, label, mode, position, setpoint]", new TreeSet<>(names(root)).toString());

      BEvvarixIoTVirtualDevice vDevice = (BEvvarixIoTVirtualDevice)root.get("Device");
      // Resolving by path reaches the property before the device node's slots have been loaded.
      BEvvarixIoTVirtualProperty serial = (BEvvarixIoTVirtualProperty)gateway.resolveVirtual("Device/serialnumber");
      assertEquals("SN-00001-AHU1", serial.getValue().toString());
      vDevice.loadSlots();
      assertTrue(names(vDevice).contains("devicename") && names(vDevice).contains("profileref"));

      BEvvarixIoTVirtualPoint setpoint = (BEvvarixIoTVirtualPoint)root.get("setpoint");
      setpoint.loadSlots();
      assertEquals("Position setpoint", ((BEvvarixIoTVirtualProperty)setpoint.get("pointCaption")).getValue().toString());
      BEvvarixIoTVirtualProperty current = (BEvvarixIoTVirtualProperty)setpoint.get("currentValue");
      // The value stays stale until something subscribes.
      assertEquals(BStatus.stale, current.getStatus());
      new Subscriber().subscribe(setpoint);
      await(() -> current.getStatus().isOk());
      // Subscription polls the current setpoint value of dev-001, 50.0.
      assertEquals("50.0", current.getValue().toString());

      // unsubscribed, a poll that completes late does not make it polled again
      Subscriber view = new Subscriber();
      view.subscribe(current);
      view.unsubscribe(current);
      current.doPoll();
      current.setValue(BString.make("unpolled"));
      // Half a second leaves ample time for the late poll to finish and try to store its value.
      Thread.sleep(500);
      assertEquals("unpolled", current.getValue().toString());

      // a point without a point id fails its read
      BEvvarixIoTVirtualPoint noId = new BEvvarixIoTVirtualPoint("noId", "pointName;noId;currentValue;1;");
      // Transient, so the test node is not kept with the station.
      root.add("noId", noId, Flags.TRANSIENT);
      noId.loadSlots();
      new Subscriber().subscribe(noId);
      BEvvarixIoTVirtualProperty noIdValue = (BEvvarixIoTVirtualProperty)noId.get("currentValue");
      await(() -> noIdValue.getStatus().isFault());

      // nor does a point id the device has no data for
      BEvvarixIoTVirtualPoint noData = new BEvvarixIoTVirtualPoint("noData", "pointId;nothere;currentValue;1;");
      root.add("noData", noData, Flags.TRANSIENT);
      noData.loadSlots();
      new Subscriber().subscribe(noData);
      BEvvarixIoTVirtualProperty noDataValue = (BEvvarixIoTVirtualProperty)noData.get("currentValue");
      await(() -> noDataValue.getStatus().isFault());

      // Switching to an id the cloud does not know and pinging takes the device down. Point and
      // device properties both follow it.
      device.setDeviceid("dev-999");
      device.ping();
      assertTrue(current.getStatus().isDown());
      assertTrue(serial.getStatus().isDown());
    }
  }

  private static List<String> names(BComponent c)
  {
    List<String> names = new ArrayList<>();
    for (BComponent kid : c.getChildren(BComponent.class)) names.add(SlotPath.unescape(kid.getName()));
    return names;
  }
}
