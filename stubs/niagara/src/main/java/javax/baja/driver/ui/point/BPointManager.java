// Stand-in for the Niagara host API: the Workbench view of the proxy points of a device.
package javax.baja.driver.ui.point;

import javax.baja.workbench.mgr.BAbstractManager;

public abstract class BPointManager extends BAbstractManager
{
}
