/*
 * Tests placement rules and the enumeration helpers. It checks which parents accept a network, a
 * device and a history extension, and that devices in nested groups are found by the network. It
 * shows how enumeration tags are built from a value list and a description string. Last, it checks
 * that a text profile entry without a format is rejected.
 */
package com.evvarix.belimoiot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.evvarix.belimoiot.helpers.HelperEnumeration;
import com.evvarix.belimoiot.point.BEvvarixPointProfile;

import javax.baja.sys.BEnumRange;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

/** The rules the jobs rest on: where components may go, and enumeration tags. */
class RulesTest
{
  @Test
  void componentsGoOnlyWhereTheirParentsAllow() throws Exception
  {
    try (TestStation s = new TestStation())
    {
      // A network inside a network, and a device or history extension placed straight in the
      // station, are each refused with `IllegalArgumentException`.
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
      // The device two group levels down is the network's first device, and the inner group still
      // resolves the network.
      assertSame(device, s.network.getDevices()[0]);
      assertSame(s.network, floor.getEvvarixDigitalEcosystem());
      // The name comes from the cloud, loaded because the network was pinged before the device was
      // added.
      assertEquals("Server room sensor", device.getDevicename());
    }
  }

  @Test
  void enumerationTagsAreUniqueEscapedAndCappedToTheValues()
  {
    // Values 0, 1 and 2 take ordinals 1, 2 and 3. The second "Off", at ordinal 3, becomes "Off0"
    // so tags stay unique.
    BEnumRange range = (BEnumRange)HelperEnumeration.createEnumerationFacets("0|1|2", "Mode 0:Off 1:On 2:Off").get("range");
    assertEquals("Off", range.getTag(1));
    assertEquals("Off0", range.getTag(3));
    // The leading word is dropped, "a b" is escaped to "a$20b", and "2:d" is dropped because the
    // values stop at 1.
    assertEquals("a$20b|c", HelperEnumeration.adaptEnumeration("0|1", "x 0:a b 1:c 2:d"));
    // Without a description there is no range facet at all.
    assertNull(HelperEnumeration.createEnumerationFacets("0|1", null));

    // two-digit markers
    BEnumRange eleven = (BEnumRange)HelperEnumeration.createEnumerationFacets("0|1|2|3|4|5|6|7|8|9|10",
        "Step 0:s0 1:s1 2:s2 3:s3 4:s4 5:s5 6:s6 7:s7 8:s8 9:s9 10:s10").get("range");
    // Ordinal 11 gets "s10", so the marker "10:" is read whole rather than as "1" followed by
    // "0:".
    assertEquals("s9", eleven.getTag(10));
    assertEquals("s10", eleven.getTag(11));
  }

  @Test
  void aTextProfileEntryWithoutFormatIsInvalid()
  {
    JSONObject entry = new JSONObject();
    entry.put("bMg3Fgui.displayname", "Note");
    entry.put("default.name", "note");
    entry.put("default.basetype", "text");
    BEvvarixPointProfile profile = new BEvvarixPointProfile("note", entry);
    // A text basetype needs a format to be valid, and an invalid entry is not treated as a string
    // point.
    assertFalse(profile.getValid());
    assertFalse(profile.getIsString());
  }
}
