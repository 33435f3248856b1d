// Stand-in for the Niagara host API: the device manager's commands: Add, Edit and Discover.
package javax.baja.driver.ui.device;

import javax.baja.workbench.mgr.MgrController;

public abstract class DeviceController extends MgrController
{
  protected DeviceController(BDeviceManager manager) { super(manager); }

  @Override
  protected IMgrCommand[] makeCommands()
  {
    return append(super.makeCommands(), new IMgrCommand[] { discover });
  }
}
