// Stand-in for the Niagara host API: the device manager's rows: the devices under the loaded value.
package javax.baja.driver.ui.device;

import javax.baja.driver.BDevice;
import javax.baja.sys.BComponent;
import javax.baja.workbench.mgr.MgrModel;

public abstract class DeviceModel extends MgrModel
{
  protected DeviceModel(BDeviceManager manager) { super(manager); }

  @Override
  protected BComponent[] makeRows(BComponent value) { return value.getChildren(BDevice.class); }
}
