/*
 * Exercises the device manager and point manager views against a TestStation, which each test
 * opens in try-with-resources so it is closed when the test ends. Each test loads a manager on a
 * container (the network or a device's points), checks the text the manager table renders, then
 * runs the Discover command. Because the learn list fills later, each test polls it with await
 * before reading entries. The device test goes on to use Add and checks the created device, how
 * learn entries match existing components, and what a repeated Add does. The command helper picks
 * a manager command by its label.
 */
package com.evvarix.belimoiot.ui;

import static com.evvarix.belimoiot.TestStation.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvarix.belimoiot.BEvvarixIoTDevice;
import com.evvarix.belimoiot.TestStation;
import com.evvarix.belimoiot.learn.BBelimoiotLearnDeviceEntry;
import com.evvarix.belimoiot.learn.BBelimoiotLearnPointEntry;

import java.util.Arrays;

import javax.baja.sys.BComponent;
import javax.baja.workbench.mgr.MgrController.IMgrCommand;
import javax.baja.workbench.mgr.MgrTable;

import org.junit.jupiter.api.Test;

/** The device manager and point manager views with their learn lists. */
class ManagerTest
{
  @Test
  void deviceManagerListsDevicesAndLearnsTheCloudDevices() throws Exception
  {
    try (TestStation s = new TestStation())
    {
      // Two devices give the table a header line plus two rows, so the split at 38 expects three
      // lines.
      s.addDevice("AHU1", "dev-001");
      s.addDevice("AHU2", "dev-002");
      BEvvarixIoTDeviceManager mgr = new BEvvarixIoTDeviceManager();
      mgr.doLoadValue(s.network, null);
      MgrTable table = mgr.getModel().getTable();
      String[] lines = table.toString().split("\n");
      assertEquals("Name | Type | Exts | status | enabled | health | deviceid", lines[0]);
      // Only the prefix up to the health column is compared; the rest of the row is not checked.
      assertTrue(lines[1].startsWith("AHU1 | EvvarixIoTDevice | points | {ok} | true | "), lines[1]);
      assertEquals(3, lines.length);

      // The row index is zero-based, so row 1 is the second device, AHU2.
      table.select(1);
      assertEquals("AHU2", mgr.getSelectedDevices()[0].getName());

      command(mgr.getController().getCommands(), "Discover").invoke(null);
      // Discover fills the learn list after the call returns, so the test polls until three roots
      // exist instead of reading them at once.
      await(() -> mgr.getLearn().getRoots().length == 3);
      BBelimoiotLearnDeviceEntry entry = (BBelimoiotLearnDeviceEntry)mgr.getLearn().getRoots()[2];
      assertEquals("dev-003", entry.getDeviceid());
      assertEquals("Server room sensor", entry.getDevicename());
      assertEquals("Munich", entry.getAddresscity());
      // toTypes gives the component type that Add would create for this entry.
      assertEquals(BEvvarixIoTDevice.TYPE, mgr.getLearn().toTypes(entry)[0].getType());

      mgr.getLearn().select(2);
      command(mgr.getController().getCommands(), "Add").invoke(null);
      // The new device is named from the entry's device name with SlotPath escaping, so each space
      // becomes $20.
      BEvvarixIoTDevice added = (BEvvarixIoTDevice)s.network.get("Server$20room$20sensor");
      assertEquals("dev-003", added.getDeviceid());
      // Waits until the added device is ok and has a non-empty serial number before it checks the
      // device name.
      await(() -> added.getStatus().isOk() && added.getSerialnumber().length() > 0);
      assertEquals("Server room sensor", added.getDevicename());
      assertTrue(mgr.getLearn().isExisting(entry, added));
      // Root 0 is a different cloud device, so it must not match the added one.
      assertFalse(mgr.getLearn().isExisting(mgr.getLearn().getRoots()[0], added));
      // Entry 2 is still selected, so this second Add must not create a duplicate and the count
      // stays at three.
      command(mgr.getController().getCommands(), "Add").invoke(null);
      assertEquals(3, s.network.getDevices().length);
    }
  }

  @Test
  void pointManagerListsPointsOffersDiscoverOnlyAndLearnsThePoints() throws Exception
  {
    try (TestStation s = new TestStation())
    {
      BEvvarixIoTDevice device = s.addDeviceWithPoints("AHU1", "dev-001");
      BEvvarixIoTPointManager mgr = new BEvvarixIoTPointManager();
      mgr.doLoadValue(device.getPoints(), null);
      String table = mgr.getModel().getTable().toString();
      assertTrue(table.startsWith("Path | Name | Type | Out | enabled | facets | tuningPolicyName"), table);
      assertTrue(table.contains("/Ecosystem/AHU1/points/mode | mode | BEnumWritable | "), table);
      // Seven lines in all, counting the header.
      assertEquals(7, table.split("\n").length);

      // Only Discover is enabled here; Add and Edit appear in the list but are disabled.
      assertEquals("[Add (disabled), Edit (disabled), Discover]", Arrays.toString(mgr.getController().getCommands()));
      command(mgr.getController().getCommands(), "Discover").invoke(null);
      await(() -> mgr.getLearn().getRoots().length == 6);
      assertEquals("dev-001", ((BBelimoiotLearnPointEntry)mgr.getLearn().getRoots()[0]).getDeviceid());
      // The first learned point must not be matched to the existing mode point.
      assertFalse(mgr.getLearn().isExisting(mgr.getLearn().getRoots()[0], (BComponent)device.getPoints().get("mode")));
    }
  }

  /**
   * Returns the first command whose label equals the given text exactly; orElseThrow fails the
   * test with NoSuchElementException when no command has that label.
   */
  private static IMgrCommand command(IMgrCommand[] commands, String label)
  {
    return Arrays.stream(commands).filter(c -> c.getLabel().equals(label)).findFirst().orElseThrow();
  }
}
