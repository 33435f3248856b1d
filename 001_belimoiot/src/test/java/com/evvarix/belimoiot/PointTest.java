/*
 * Tests points from the device's data profile to the cloud and back. Discovery turns profile
 * entries into typed leaves with facets and current values. Adding a leaf creates a control point
 * with a proxy extension, and polling converts cloud datapoints into each point kind. Writes are
 * sent to the cloud and then read back. Points are subscribed through a `Subscriber` so they are
 * polled, and the asynchronous reads and writes are awaited.
 */
package com.evvarix.belimoiot;

import static com.evvarix.belimoiot.TestStation.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.evvarix.belimoiot.discovery.BEcosystemPointDiscoveryLeaf;
import com.evvarix.belimoiot.point.BBBooleanWritable;
import com.evvarix.belimoiot.point.BBEnumWritable;
import com.evvarix.belimoiot.point.BBNumericPoint;
import com.evvarix.belimoiot.point.BBNumericWritable;
import com.evvarix.belimoiot.point.BBStringPoint;
import com.evvarix.belimoiot.point.BEvvarixIoTProxyExt;
import com.tridium.ndriver.discover.BINDiscoveryObject;
import com.tridium.ndriver.discover.DiscoveryAdd;

import java.util.Map;
import java.util.TreeMap;

import javax.baja.control.BControlPoint;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.Subscriber;
import javax.baja.units.BUnit;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

/** Point discovery, adding a discovered point, reading and writing points. */
class PointTest
{
  @Test
  void discoveryTypesTheProfileEntriesAndLeavesOutHiddenAndInvalidOnes() throws Exception
  {
    try (TestStation s = new TestStation())
    {
      BEvvarixIoTDevice device = s.addDevice("AHU1", "dev-001");
      // A `TreeMap` sorts the leaves by point id, so the check does not depend on discovery order.
      Map<String, BEcosystemPointDiscoveryLeaf> leafs = new TreeMap<>();
      for (BINDiscoveryObject o : TestStation.discover(device.getPoints(), device.getPoints().getDiscoveryPreferences()))
        leafs.put(((BEcosystemPointDiscoveryLeaf)o).getPointId(), (BEcosystemPointDiscoveryLeaf)o);
      // Six leaves remain once hidden and invalid profile entries are left out; "eprcloud.flow"
      // keeps its dotted id.
      assertEquals("[enabled, eprcloud.flow, label, mode, position, setpoint]", leafs.keySet().toString());

      BEcosystemPointDiscoveryLeaf position = leafs.get("position");
      // The first valid type follows the entry's kind: a read-only numeric point with a "%" units
      // facet for position.
      assertEquals(BBNumericPoint.TYPE, position.getValidDatabaseTypes()[0].getType());
      assertEquals(BUnit.getUnit("%"), position.getDiscoveryPointFacets().get("units"));
      assertEquals("Damper position", position.getPointCaption());
      // The current value is the device's datapoint value, as text.
      assertEquals("42.5", position.getCurrentValue());
      assertEquals(BBBooleanWritable.TYPE, leafs.get("enabled").getValidDatabaseTypes()[0].getType());
      // Boolean leaves carry no facets.
      assertNull(leafs.get("enabled").getDiscoveryPointFacets());
      assertEquals(BBStringPoint.TYPE, leafs.get("label").getValidDatabaseTypes()[0].getType());

      BEcosystemPointDiscoveryLeaf mode = leafs.get("mode");
      assertEquals(BBEnumWritable.TYPE, mode.getValidDatabaseTypes()[0].getType());
      // Tags "Off|On|Auto" take ordinals 1 to 3, as the range lookups below confirm.
      assertEquals("Off|On|Auto", mode.getEnumeration());
      BEnumRange range = (BEnumRange)mode.getDiscoveryPointFacets().get("range");
      assertEquals("Off", range.getTag(1));
      assertEquals("Auto", range.getTag(3));

      // added: the point carries the leaf's fields and a proxy ext of its point id
      BControlPoint point = (BControlPoint)DiscoveryAdd.add(device.getPoints(), mode, "mode");
      assertEquals("mode", ((BBEnumWritable)point).getPointid());
      assertEquals("Operating mode", ((BBEnumWritable)point).getPointCaption());
      assertEquals(range, point.getFacets().get("range"));
      // The profile marks mode writable, so its proxy may write to the cloud.
      assertEquals(true, ((BEvvarixIoTProxyExt)point.getProxyExt()).getCanWrite());
    }
  }

  @Test
  void pollingConvertsEachKindAndFailsOnAMissingDatapoint() throws Exception
  {
    try (TestStation s = new TestStation())
    {
      BEvvarixIoTDevice device = s.addDeviceWithPoints("AHU1", "dev-001");
      // This point's id has no datapoint on the device, so its read must fail.
      BBNumericPoint missing = new BBNumericPoint();
      BEvvarixIoTProxyExt ext = new BEvvarixIoTProxyExt();
      ext.setPointid("nothere");
      missing.setProxyExt(ext);
      device.getPoints().add("missing", missing);
      Subscriber subscriber = new Subscriber();
      // Subscribing each point gets it polled.
      for (BControlPoint p : device.getPoints().getChildren(BControlPoint.class)) subscriber.subscribe(p);

      BBNumericPoint position = (BBNumericPoint)device.getPoints().get("position");
      // Waiting for the first successful poll before checking the converted values.
      await(() -> position.getProxyExt().getStatus() == BStatus.ok);
      assertEquals(42.5, ((BStatusNumeric)position.getOutStatusValue()).getValue());
      assertEquals(true, ((BStatusBoolean)point(device, "enabled").getOutStatusValue()).getValue());
      // A string point's output shows the text with its status.
      assertEquals("Supply air, level 1 {ok}", point(device, "label").getOutStatusValue().toString());
      BControlPoint mode = point(device, "mode");
      assertEquals(3, ((BStatusEnum)mode.getOutStatusValue()).getValue().getOrdinal());
      // Ordinal 3 displays as "Auto", the third tag of the range.
      assertEquals("Auto {ok}", mode.toString(null));

      // The missing datapoint faults only this proxy, and the cause names the id.
      assertEquals(BStatus.fault, missing.getProxyExt().getStatus());
      assertEquals("No data for Pointid 'nothere'", missing.getProxyExt().getFaultCause());
    }
  }

  @Test
  void writesReachTheCloudAndReadBackTheSame() throws Exception
  {
    try (TestStation s = new TestStation())
    {
      // Writes change the cloud data shared by every test in this JVM. These go to dev-002,
      // leaving dev-001's values, which other tests assert, unchanged.
      BEvvarixIoTDevice device = s.addDeviceWithPoints("exhaust", "dev-002");
      Subscriber subscriber = new Subscriber();
      for (BControlPoint p : device.getPoints().getChildren(BControlPoint.class)) subscriber.subscribe(p);

      ((BBNumericWritable)point(device, "setpoint")).set(new BStatusNumeric(65.5, BStatus.ok));
      ((BBBooleanWritable)point(device, "enabled")).set(new BStatusBoolean(true, BStatus.ok));
      ((BBEnumWritable)point(device, "mode")).set(new BStatusEnum(BDynamicEnum.make(2), BStatus.ok));

      // Ordinal 2 reaches the cloud as value 1, one below the ordinal. Waiting on mode, the last
      // write sent, before checking the others.
      await(() -> cloudValue(s, "mode") != null && ((Number)cloudValue(s, "mode")).intValue() == 1);
      assertEquals(65.5, ((Number)cloudValue(s, "setpoint")).doubleValue());
      assertEquals(true, cloudValue(s, "enabled"));
      assertEquals(BStatus.ok, point(device, "mode").getProxyExt().getStatus());

      // read back by the next polls
      BControlPoint mode = point(device, "mode");
      // The next polls bring the written values back: value 1 reads as ordinal 2, shown as "On",
      // and the setpoint as 65.5.
      await(() -> device.getDatapoints() != null && "On {ok}".equals(mode.toString(null)) && point(device, "setpoint").toString(null).startsWith("65.5"));
    }
  }

  private static BControlPoint point(BEvvarixIoTDevice device, String name)
  {
    return (BControlPoint)device.getPoints().get(name);
  }

  /**
   * Reads dev-002's stored value straight from the cloud through the resources, bypassing the
   * points.
   */
  private static Object cloudValue(TestStation s, String pointId)
  {
    JSONObject datapoints = (JSONObject)s.network.getEcosystemResources().getDevice("dev-002").get("datapoints");
    return ((JSONObject)datapoints.get(pointId)).get("value");
  }
}
