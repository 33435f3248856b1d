// Stand-in for the Niagara host API: a column naming the device extensions of a device.
package javax.baja.driver.ui.device;

import java.util.StringJoiner;

import javax.baja.driver.BDevice;
import javax.baja.driver.point.BPointDeviceExt;
import javax.baja.sys.BComponent;
import javax.baja.workbench.mgr.MgrColumn;

public class DeviceExtsColumn extends MgrColumn
{
  /** The prototype is a device of the kind the table shows. */
  public DeviceExtsColumn(BDevice prototype) { super("Exts"); }

  @Override
  public String toText(BComponent row)
  {
    StringJoiner j = new StringJoiner(", ");
    for (BPointDeviceExt ext : row.getChildren(BPointDeviceExt.class)) j.add(ext.getName());
    return j.toString();
  }
}
