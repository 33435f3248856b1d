// Stand-in for the Niagara host API: the Workbench view of the devices under a network or folder.
package javax.baja.driver.ui.device;

import javax.baja.workbench.mgr.BAbstractManager;

public abstract class BDeviceManager extends BAbstractManager
{
}
