package com.evvarix.belimoiot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.evvarix.belimoiot.helpers.HelperEnumeration;

import javax.baja.sys.BEnumRange;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on: where components may go, and enumeration tags. */
class RulesTest
{
  @Test
  void componentsGoOnlyWhereTheirParentsAllow() throws Exception
  {
    try (TestStation s = new TestStation())
    {
      assertThrows(IllegalArgumentException.class, () -> s.network.add("nested", new BEvvarixDigitalEcosystem()));
      assertThrows(IllegalArgumentException.class, () -> s.station.add("device", new BEvvarixIoTDevice()));
      assertThrows(IllegalArgumentException.class, () -> s.station.add("history", new BEvvarixIoTHistoryExt()));

      // devices in nested groups belong to the network
      s.network.ping();
      BEvvarixIoTGroup group = new BEvvarixIoTGroup();
      s.network.add("building", group);
      BEvvarixIoTGroup floor = new BEvvarixIoTGroup();
      group.add("floor", floor);
      BEvvarixIoTDevice device = new BEvvarixIoTDevice();
      device.setDeviceid("dev-003");
      floor.add("sensor", device);
      assertSame(device, s.network.getDevices()[0]);
      assertSame(s.network, floor.getEvvarixDigitalEcosystem());
      assertEquals("Server room sensor", device.getDevicename());
    }
  }

  @Test
  void enumerationTagsAreUniqueEscapedAndCappedToTheValues()
  {
    BEnumRange range = (BEnumRange)HelperEnumeration.createEnumerationFacets("0|1|2", "Mode 0:Off 1:On 2:Off").get("range");
    assertEquals("Off", range.getTag(1));
    assertEquals("Off0", range.getTag(3));
    assertEquals("a$20b|c", HelperEnumeration.adaptEnumeration("0|1", "x 0:a b 1:c 2:d"));
    assertNull(HelperEnumeration.createEnumerationFacets("0|1", null));
  }
}
